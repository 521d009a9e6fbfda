/*
 * Drives whole account flows from app launch through AppHost under Robolectric against StubServer.
 * These are password recovery, sign-up, children and sex changes, the teacher profile and avatar,
 * phone binding and password change, update checks, push settings, and the about pages. Each test
 * makes a fresh AppHost, clicks real views and calls until so the looper and server reach a state.
 * It then checks the screen, toasts and the server's tables. A toast checked right after a click
 * comes from a check made on the click itself; one reached through untilToast needs the server's
 * answer.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.comm.Settings;
import com.almevel.android.hscomm3.parents.activity.ParentInfoActivity;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.teachers.activity.TeacherInfoActivity;
import com.almevel.android.hscomm3.thirdparty.imagecrop.CropImageActivity;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.almevel.android.hscomm3.util.VerificationCode;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Account, profile, settings, about and push jobs, from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The cast throws ClassCastException if the id is not an EditText. The text is set in one
	 * step, not typed key by key.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for any TextView subclass, EditText included.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Matches only the latest toast. If an earlier toast with the same text is still the latest,
	 * this returns at once.
	 */
	private static void untilToast(AppHost host, String text) throws Exception {
		host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Looks up the server's users table by uname, so asserts see what the server stored, not what
	 * the app shows.
	 */
	private static JsonObject user(String uname) {
		return AppHost.server().find("users", "uname", uname);
	}

	/** The code the stand-in server "sent" last to the phone. */
	private static String smsCode(AppHost host, String phone) throws Exception {
		// Waits first, since the code arrives only after the app's request reaches the server.
		host.until(() -> AppHost.server().find("sms", "phone", phone) != null);
		JsonObject last = null;
		for (JsonElement e : AppHost.server().table("sms")) {
			// Scans the whole table and keeps the last row for this phone, so when one phone got
			// several codes, the one stored latest wins.
			last = phone.equals(StubServer.str(e.getAsJsonObject(), "phone")) ? e.getAsJsonObject() : last;
		}
		return StubServer.str(last, "code");
	}

	/**
	 * Waits for LoginActivity first, so it also works when the login screen is still being opened.
	 */
	private static void login(AppHost host, String user, String password) throws Exception {
		LoginActivity login = host.until(LoginActivity.class);
		type(login, R.id.login_username_et, user);
		type(login, R.id.login_psd_et, password);
		login.findViewById(R.id.login_sure_btn).performClick();
	}

	/**
	 * Must follow the click that opened the dialog. The latest dialog has to be an AlertDialog or
	 * the cast fails.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Recovers a password in three steps on one screen: picture code, SMS code, new password. Each
	 * wrong code is rejected before the right one is accepted. It ends by signing in with the new
	 * password.
	 */
	@Test
	public void findPasswordBySmsThenSignInWithTheNewOne() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		host.until(LoginActivity.class).findViewById(R.id.forget_password_tv).performClick();
		FindPasswordActivity find = host.until(FindPasswordActivity.class);
		type(find, R.id.name, "parent");
		type(find, R.id.et_image_verification_code, "????");
		find.findViewById(R.id.bt_next).performClick();
		// The picture code is checked on the click itself, so the toast is read without waiting.
		assertEquals("验证码不正确，请重新输入!", ShadowToast.getTextOfLatestToast());

		// getCode returns the code of the last getBitmap, which is the image this screen drew, so
		// typing it passes the first step.
		type(find, R.id.et_image_verification_code, VerificationCode.getInstance().getCode());
		find.findViewById(R.id.bt_next).performClick();
		host.until(() -> find.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
		// The second step shows the account's phone with its middle digits masked.
		assertEquals("139*****001", text(find, R.id.phoneNum));
		type(find, R.id.et_sms_verification_code, "000000");
		find.findViewById(R.id.bt_next).performClick();
		// A wrong SMS code is only refused once the server answers, so the toast is awaited.
		untilToast(host, "短信验证失败!");
		type(find, R.id.et_sms_verification_code, smsCode(host, "13900000001"));
		find.findViewById(R.id.bt_next).performClick();
		host.until(() -> find.findViewById(R.id.ll_step3).getVisibility() == View.VISIBLE);
		type(find, R.id.password, "654321");
		type(find, R.id.confirm_password, "654321");
		find.findViewById(R.id.bt_next).performClick();

		host.until(ResetPasswordSuccessActivity.class).findViewById(R.id.btn_retry_login).performClick();
		login(host, "parent", "654321");
		host.until(HomeActivity.class);
	}

	/**
	 * Signs up a parent. It enters the student's ID number and name, then a login name (first a
	 * taken one), then a password, and then completes the profile that opens after the first
	 * sign-in.
	 */
	@Test
	public void parentSignsUpAndCompletesTheProfile() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.until(PreLoginActivity.class).findViewById(R.id.regist_btn).performClick();
		RegistActivity regist = host.until(RegistActivity.class);
		type(regist, R.id.et_student_ID, "11010120150303");
		type(regist, R.id.et_student_name, "赵乐");
		regist.findViewById(R.id.next_btn).performClick();
		// The 14-digit ID number fails a check on the click itself, before any request.
		assertEquals("请输入正确的身份证号!", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.et_student_ID, "110101201503030035");
		regist.findViewById(R.id.next_btn).performClick();
		host.until(() -> regist.findViewById(R.id.et_login_name).getVisibility() == View.VISIBLE);
		type(regist, R.id.et_login_name, "parent");
		regist.findViewById(R.id.next_btn).performClick();
		// The taken login name is refused by the server, so this waits for the toast.
		untilToast(host, "该用户名已被注册");
		type(regist, R.id.et_login_name, "zhaoba");
		regist.findViewById(R.id.next_btn).performClick();
		host.until(() -> regist.findViewById(R.id.lyt_password).getVisibility() == View.VISIBLE);
		type(regist, R.id.password, "123456");
		type(regist, R.id.confirm_password, "123456");
		regist.findViewById(R.id.next_btn).performClick();

		// the new parent has no name yet: login result 105 opens the profile to complete it
		host.until(LoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		ParentInfoActivity info = host.until(ParentInfoActivity.class);
		assertTrue(host.screen().contains("完成基本信息"));
		// The student name given at sign-up is attached to the signed-in user.
		assertEquals("赵乐", ((ParentVO) MainHolder.Instance().getUser()).getStu().getName());
		info.findViewById(R.id.lyt_name).performClick();
		ModifyNameActivity name = host.until(ModifyNameActivity.class);
		type(name, R.id.modify_name_et, "赵刚");
		name.findViewById(R.id.modify_sure_btn).performClick();
		host.until(ParentInfoActivity.class);
		assertEquals("赵刚", text(info, R.id.tv_name));
		// Changing the name sets the server's isHasName flag to "1".
		assertEquals("1", StubServer.str(user("zhaoba"), "isHasName"));
	}

	/**
	 * A parent with two children adds a third, binds it, unbinds the second, selects a child and
	 * changes sex, checking the server after each step.
	 */
	@Test
	public void parentManagesChildrenAndSex() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "parent", "123456").findViewById(R.id.menu_personinfo).performClick();
		ParentInfoActivity info = host.until(ParentInfoActivity.class);
		ListView list = (ListView) info.findViewById(R.id.list_children);
		assertEquals(2, list.getAdapter().getCount());

		info.findViewById(R.id.btn_add_child).performClick();
		type(info, R.id.et_student_ID, "110101201503030035");
		type(info, R.id.et_student_name, "赵乐");
		info.findViewById(R.id.btn_confirm).performClick();
		host.until(() -> list.getAdapter().getCount() == 3);
		// the row view is reused from the first child, as when the list scrolls
		View reused = list.getAdapter().getView(0, null, list);
		// A view made for row 0 and rebound to row 2 must bind the third child. This checks that
		// the adapter sets up the button again for each position.
		list.getAdapter().getView(2, reused, list).findViewById(R.id.btn_bind).performClick();
		untilToast(host, "绑定成功!");
		assertEquals(3, user("parent").getAsJsonArray("children").size());

		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_unbind).performClick();
		confirm();
		untilToast(host, "解除绑定成功!");
		// Unbinding row 1 removes the middle child, so the first and the added child remain, in
		// that order.
		assertEquals("[\"3001\",\"3003\"]", user("parent").getAsJsonArray("children").toString());

		// Row 1 is now the child added above, so picking it makes that child the user's current
		// student.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("赵乐", ((ParentVO) MainHolder.Instance().getUser()).getStu().getName());

		info.findViewById(R.id.radio_woman).performClick();
		confirm();
		untilToast(host, "修改成功！");
		// Choosing woman and confirming stores sex "0" on the server.
		assertEquals("0", StubServer.str(user("parent"), "sex"));
	}

	/**
	 * Checks the teacher profile fields, then changes the avatar. The test plays the gallery,
	 * returns a picture to the profile screen, crops it and waits for the saved image file.
	 */
	@Test
	public void teacherProfileAndAvatar() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "teacher", "123456").findViewById(R.id.menu_personinfo).performClick();
		TeacherInfoActivity info = host.until(TeacherInfoActivity.class);
		assertEquals("wangfang@school.example", text(info, R.id.tv_email));
		assertEquals("实验小学", text(info, R.id.tv_school));
		// Class lines are joined with "\r\n", two spaces separating class and subject.
		assertEquals("三年级(1)班  语文\r\n三年级(2)班  数学", text(info, R.id.tv_class));

		info.findViewById(R.id.iv_face_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.local_pictures).performClick();
		// settle lets AppHost move the pick intent, which has no component, into outside, since no
		// activity of the app handles it.
		host.settle(200);
		Intent pick = host.outside.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery: a picture on the card, found through its media content uri
		File photo = new File(FileUtil.getSDCardRootPath(), "photo.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			// Answers any query with one row whose DATA column holds the photo's path, whatever
			// the uri or projection, so the app resolves the picked uri to the file.
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				c.addRow(new Object[] { photo.getPath() });
				return c;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// The result goes straight to the profile screen's shadow, because the gallery was never
		// an activity in AppHost's stack.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.until(CropImageActivity.class).findViewById(R.id.btn_crop_image_done).performClick();
		host.until(TeacherInfoActivity.class);
		// The picture path is set only after the crop finishes, so the test waits for it before
		// checking that the file has content.
		host.until(() -> MainHolder.Instance().getUser().getBigPic().endsWith(".jpg"));
		assertTrue(new File(MainHolder.Instance().getUser().getBigPic()).length() > 0);
	}

	/**
	 * As a teacher, binds a phone and then unbinds it, each through an SMS code, and then changes
	 * the password. Each step checks both the security screen and the server's user row.
	 */
	@Test
	public void bindAndUnbindPhoneThenChangePassword() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "teacher", "123456").findViewById(R.id.menu_safe).performClick();
		AccountSecurityActivity safe = host.until(AccountSecurityActivity.class);
		assertEquals("当前版本：1.0", text(safe, R.id.tx_version_name));
		safe.findViewById(R.id.rl_bind_tel).performClick();
		VerificationPhoneActivity bind = host.until(VerificationPhoneActivity.class);
		type(bind, R.id.phoneNum, "1371234");
		bind.findViewById(R.id.verificationCode).performClick();
		// A seven-digit number is refused on the click, before any SMS is sent.
		assertEquals("请输入有效的11位电话号码", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.phoneNum, "13712345678");
		bind.findViewById(R.id.verificationCode).performClick();
		// The code is read before the wrong one is typed. smsCode also waits for the send to reach
		// the server.
		String code = smsCode(host, "13712345678");
		type(bind, R.id.verification_code_et, "000000");
		bind.findViewById(R.id.verification_next_btn).performClick();
		untilToast(host, "验证码错误");
		type(bind, R.id.verification_code_et, code);
		bind.findViewById(R.id.verification_next_btn).performClick();
		host.until(BindPhoneSuccessActivity.class).findViewById(R.id.btn_sure).performClick();
		host.until(AccountSecurityActivity.class);
		// Coming back from the success screen, the security screen shows the newly bound number.
		assertEquals("13712345678", text(safe, R.id.tv_phone));
		assertEquals("13712345678", StubServer.str(user("teacher"), "mobilephone"));

		safe.findViewById(R.id.rl_bind_tel_already).performClick();
		VerificationPhoneActivity unbind = host.until(VerificationPhoneActivity.class);
		// When unbinding, the number field is locked to the bound phone.
		assertFalse(unbind.findViewById(R.id.phoneNum).isEnabled());
		// Removing the first sms row makes smsCode wait for the unbind code, instead of finding
		// the row left by the bind.
		AppHost.server().table("sms").remove(0);
		unbind.findViewById(R.id.verificationCode).performClick();
		type(unbind, R.id.verification_code_et, smsCode(host, "13712345678"));
		unbind.findViewById(R.id.verification_next_btn).performClick();
		host.until(UnBindPhoneSuccessActivity.class).onBackPressed();
		host.until(AccountSecurityActivity.class);
		// After unbinding, the bind row shows again and the server's phone is empty.
		assertEquals(View.VISIBLE, safe.findViewById(R.id.rl_bind_tel).getVisibility());
		assertEquals("", StubServer.str(user("teacher"), "mobilephone"));

		safe.findViewById(R.id.rl_modify_pwd).performClick();
		ModifyPasswordActivity pwd = host.until(ModifyPasswordActivity.class);
		type(pwd, R.id.et_old_pwd, "123456");
		type(pwd, R.id.et_new_pwd, "12345");
		type(pwd, R.id.et_confirm_pwd, "12345");
		pwd.findViewById(R.id.bt_save).performClick();
		// A five-character new password fails the length check on the click.
		assertEquals("输入内容长度必须在6-14个字符之间", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_new_pwd, "abc1234");
		type(pwd, R.id.et_confirm_pwd, "abc1235");
		pwd.findViewById(R.id.bt_save).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// The confirmation is corrected at the same time, so only the old password is wrong and
		// the server must reject it.
		type(pwd, R.id.et_old_pwd, "111111");
		type(pwd, R.id.et_confirm_pwd, "abc1234");
		pwd.findViewById(R.id.bt_save).performClick();
		untilToast(host, "原密码错误");
		type(pwd, R.id.et_old_pwd, "123456");
		pwd.findViewById(R.id.bt_save).performClick();
		// A successful change sends the user back to the login screen.
		host.until(LoginActivity.class);
		assertEquals("abc1234", StubServer.str(user("teacher"), "password"));
	}

	/**
	 * Offers a newer version at launch, where cancelling goes on to sign-in. Then, from the menu,
	 * it downloads the package, and after lowering the served version it reports the app is
	 * current.
	 */
	@Test
	public void checkUpdateFromSplashAndMenu() throws Exception {
		AppHost host = new AppHost();
		Files.write(new File(AppHost.server().files, "app-1.1.apk").toPath(), new byte[4096]);
		JsonObject version = AppHost.server().db.getAsJsonObject("version");
		version.addProperty("versionCode", "2");
		version.addProperty("versionName", "1.1");
		version.addProperty("versionNote", "修复已知问题");
		// The download url points at StubServer's own port and files path, so the package written
		// above is served.
		version.addProperty("downloadUrl", "http://127.0.0.1:" + StubServer.PORT + "/files/app-1.1.apk");
		// a newer version is offered at the start; cancelling goes on
		host.launch();
		CheckUpdateActivity offer = host.until(CheckUpdateActivity.class);
		host.until(() -> offer.findViewById(R.id.ll_new_version_info).getVisibility() == View.VISIBLE);
		assertEquals("1.1", text(offer, R.id.tv_new_version_code));
		offer.findViewById(R.id.btn_cancel).performClick();
		host.until(PreLoginActivity.class).findViewById(R.id.login_sure_btn).performClick();
		login(host, "teacher", "123456");

		host.until(HomeActivity.class).findViewById(R.id.menu_update).performClick();
		CheckUpdateActivity update = host.until(CheckUpdateActivity.class);
		host.until(() -> update.findViewById(R.id.ll_new_version_info).getVisibility() == View.VISIBLE);
		update.findViewById(R.id.btn_download).performClick();
		File apk = new File(FileUtil.getSDCardRootPath() + "/app/1.1.apk");
		// Waiting for the full 4096 bytes, not just for the file to exist, makes sure the download
		// has finished.
		host.until(() -> apk.length() == 4096);

		// Lowering the served versionCode to 1 makes the same menu check report no newer version.
		version.addProperty("versionCode", "1");
		host.until(HomeActivity.class).findViewById(R.id.menu_update).performClick();
		CheckUpdateActivity check = host.until(CheckUpdateActivity.class);
		host.until(() -> check.findViewById(R.id.ll_no_new_version).getVisibility() == View.VISIBLE);
		assertEquals("当前已是最新版本：1.0", text(check, R.id.tv_no_new_version));
	}

	/**
	 * Sends a class push and plays its arrival on the device, which must show one notification and
	 * broadcast a new-message action. It then turns class messages off in settings, clears the IM
	 * conversations, and delivers the same push again, which must show nothing.
	 */
	@Test
	public void settingsSwitchesRuleThePushNotifications() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "teacher", "123456");
		MyPushIntentService.send2ClassPushmsg("1", "明天春游", "1");
		// The server stores one push row per recipient, each with the sender in "from". The test
		// waits for one row and reads another.
		host.until(() -> AppHost.server().find("pushes", "uid", "2001") != null);
		assertEquals("1001", StubServer.str(AppHost.server().find("pushes", "uid", "1002"), "from"));
		String body = StubServer.str(AppHost.server().find("pushes", "uid", "2001"), "body");
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service is built and started by hand with the stored body, standing for a push
		// arriving on this phone.
		Robolectric.buildService(MyPushIntentService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
		host.until(() -> shadowOf(nm).size() == 1);
		assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.ACTION_NEW_MSG".equals(i.getAction())));
		// Clearing here means the later count of zero reflects only the second delivery.
		nm.cancelAll();

		// switching class messages off in the settings screen suppresses the next one
		host.current().findViewById(R.id.menu_setting).performClick();
		SettingActivity setting = host.until(SettingActivity.class);
		// The preference list appears only after the settings fragment attaches, so the test waits
		// for it.
		host.until(() -> setting.findViewById(android.R.id.list) != null);
		ListView prefs = (ListView) setting.findViewById(android.R.id.list);
		// Rows are clicked by position. Position 2 turns class messages off, and after position 0
		// the personal-message preference is disabled.
		prefs.performItemClick(null, 2, 0);
		assertFalse(Settings.isAccecptClassMsg(setting));
		prefs.performItemClick(null, 0, 0);
		PreferenceFragment fragment = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.main_fragment);
		assertFalse(fragment.findPreference("settings_accept_personal_msg").isEnabled());
		// the first sign-in only opens the IM account: sign in to IM again, as the next start does
		host.until(() -> {
			HXimUtil.login();
			return HXimUtil.isLogined();
		});
		// Opening a conversation leaves the list non-empty, as the next assert checks, so the
		// clearing done through position 7 can be seen.
		EMChatManager.getInstance().getConversation("hx2001");
		assertFalse(EMChatManager.getInstance().getAllConversations().isEmpty());
		prefs.performItemClick(null, 7, 0);
		confirm();
		host.until(() -> EMChatManager.getInstance().getAllConversations().isEmpty());
		Robolectric.buildService(MyPushIntentService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
		// settle, not until, because the check is that no notification appears.
		host.settle(1000);
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * Walks the four about entries: home and help pages, feedback (empty text refused, then stored
	 * on the server for the user), and contact, from which an admin screen loads, edits and saves
	 * the app's config.
	 */
	@Test
	public void aboutPagesFeedbackAndAdminConfig() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "teacher", "123456").findViewById(R.id.menu_about).performClick();
		AboutActivity about = host.until(AboutActivity.class);
		ListView list = (ListView) about.findViewById(R.id.lstAboutup);
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		host.until(AboutHomeActivity.class).onBackPressed();
		host.until(AboutActivity.class);
		list.performItemClick(null, 1, 0);
		// The help screen's gallery holds three pages.
		assertEquals(3, ((android.widget.Gallery) host.until(AboutHelpActivity.class).findViewById(R.id.mygallery)).getCount());
		host.current().onBackPressed();
		host.until(AboutActivity.class);

		list.performItemClick(null, 2, 0);
		AboutFeedbackActivity feedback = host.until(AboutFeedbackActivity.class);
		feedback.findViewById(R.id.btnCommit).performClick();
		// Empty feedback is refused on the click, before any request.
		assertEquals("你还没有填入任何意见哦！", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.txeFeedback, "希望增加成绩提醒");
		feedback.findViewById(R.id.btnCommit).performClick();
		untilToast(host, "提交成功");
		assertEquals("希望增加成绩提醒", StubServer.str(AppHost.server().find("suggestions", "uid", "1001"), "suggestion"));
		feedback.onBackPressed();
		host.until(AboutActivity.class);

		list.performItemClick(null, 3, 0);
		AboutContactActivity contact = host.until(AboutContactActivity.class);
		// Five taps on the trigger come before the admin_config click that opens the admin screen.
		for (int i = 0; i < 5; i++) {
			contact.findViewById(R.id.admin_trigger).performClick();
		}
		contact.findViewById(R.id.admin_config).performClick();
		AdminConfigActivity admin = host.until(AdminConfigActivity.class);
		admin.findViewById(R.id.btn_load).performClick();
		// The loaded config names the test server's host and port.
		assertTrue(text(admin, R.id.txt_config).contains("127.0.0.1:18080"));
		type(admin, R.id.txt_config, text(admin, R.id.txt_config).replace("我的课表", "课程表"));
		admin.findViewById(R.id.btn_save).performClick();
		// The edit is read back through MyConfig, so the save must outlast the screen.
		assertTrue(com.almevel.android.hscomm3.volley.MyConfig.getInstance().loadConfig().contains("课程表"));
	}
}
