/*
 * Robolectric tests covering leave requests from the parent and head-teacher side, the extension
 * screens behind the deprecated apps grid, and the school card. Leave tests seed the stub server's
 * "leaves" table with rows from leave(), drive the screens by clicks, and then assert both on the
 * UI and on the "leaves" and "pushes" tables the app wrote to. pickTime turns the time picker's
 * year wheel with synthetic touch events. attachPicture hands a file to the picture fragment's
 * onActivityResult, so no gallery screen is involved. ExtAppHost hosts ExtAppFragment in a bare
 * activity so its grid can be reached at all.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.fragment.ExtAppFragment;
import com.almevel.android.hscomm3.comm.view.WheelView;
import com.almevel.android.hscomm3.pojo.SimpleExtAppVO;
import com.almevel.android.hscomm3.teachers.activity.SelectStudentActivity;
import com.almevel.android.hscomm3.teachers.activity.TeacherModulesTest;
import com.almevel.android.hscomm3.tempext.ExtChengjiDetailActivity;
import com.almevel.android.hscomm3.tempext.ExtChengjiListActivity;
import com.almevel.android.hscomm3.tempext.ExtParentClassActivity;
import com.almevel.android.hscomm3.tempext.ExtParentClassDetailActivity;
import com.almevel.android.hscomm3.tempext.ExtRongyuListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveCardTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position, int id) {
		// The row is built through the adapter with a null convertView, so positions off screen
		// can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Picks an entry of the card screen's time filter dialog. */
	private static void filter(AppHost host, CardActivity card, int position) throws Exception {
		// btnRight1 opens the filter dialog, which ShadowDialog reports as the latest one. The
		// click passes the position as the item id as well, and the wait ends only once the dialog
		// has closed, which shows the choice was taken.
		card.findViewById(R.id.btnRight1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.lv_time_filter)).performItemClick(null, position, position);
		host.until(() -> !dialog.isShowing());
	}

	/** Opens the time picker of the given row, turns its year wheel by some rows and confirms. */
	private static void pickTime(AppHost host, CreateLeaveActivity create, int row, int years) throws Exception {
		create.findViewById(row).performClick();
		LeaveSelectTimeActivity pick = host.until(LeaveSelectTimeActivity.class);
		WheelView year = (WheelView) pick.findViewById(R.id.year);
		// The drag starts at y=500 and moves up by 40 dp per year, converted to pixels. At density
		// 1.0, years=2 gives 500-80=420. years=0 gives a move of zero, which leaves the wheel
		// where it was.
		float to = 500 - years * 40 * year.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp t and one x of 0, so only the vertical distance
		// differs between the events.
		year.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		year.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
		year.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
		// Confirming closes the picker. Waiting for CreateLeaveActivity keeps the next pickTime or
		// click from running against the picker.
		pick.findViewById(R.id.time_confirm).performClick();
		host.until(CreateLeaveActivity.class);
	}

	/** The picture the gallery would hand back, given through the picture fragment's own result handling. */
	private static void attachPicture(CreateLeaveActivity create) throws Exception {
		// A bundled drawable is copied into external storage under DCIM, so the path handed back
		// points at a real file. REPLACE_EXISTING lets a second call in the same test overwrite
		// it.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/note.png");
		picture.getParentFile().mkdirs();
		Files.copy(new File("res/drawable/leave_agree.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Fragment pics = create.getSupportFragmentManager().findFragmentById(R.id.fly_create_leave_add_pics);
		// The fragment's result handling is called directly with request code 302, RESULT_OK and a
		// "filename" extra, as the gallery's return would arrive.
		pics.onActivityResult(302, Activity.RESULT_OK, new Intent().putExtra("filename", picture.getPath()));
	}

	private static JsonObject leave(String id, String studentId, String state, String agreerId, String refusal) {
		JsonObject l = new JsonObject();
		// Every field is stored as a string. The applier is always 2001 and the class always 1,
		// content is "请假" plus the id, and time is the server's current time. Tests below pass
		// state "0" for pending, and the server then holds "1" after approval and "2" after
		// refusal.
		for (String[] kv : new String[][] { { "leaveId", id }, { "applierId", "2001" }, { "classId", "1" },
				{ "studentId", studentId }, { "content", "请假" + id }, { "type", "1" }, { "state", state },
				{ "startTime", "2024-5-6 08:00:00" }, { "endTime", "2024-5-7 17:00:00" }, { "time", StubServer.now() },
				{ "agreerId", agreerId }, { "refusal", refusal } }) {
			l.addProperty(kv[0], kv[1]);
		}
		// An empty datas array is added so each seeded row has the key that uploaded requests
		// carry their pictures in.
		l.add("datas", new JsonArray());
		return l;
	}

	@Test
	public void parentAsksForLeaveAndSeesTheOutcome() throws Exception {
		AppHost host = new AppHost();
		// One refused leave is seeded, with agreer 1001 and a refusal text, so the list later
		// shows it beside the new request.
		AppHost.server().table("leaves").add(leave("900", "3001", "2", "1001", "病假条不清楚，请重新提交"));
		TeacherModulesTest.openModule(host, SignInTest.signIn(host, "parent", "123456"), 5);
		LeaveActivity list = host.until(LeaveActivity.class);
		list.findViewById(R.id.btnRight1).performClick();
		CreateLeaveActivity create = host.until(CreateLeaveActivity.class);
		assertEquals("收件方:王芳(班主任)", text(create, R.id.tv_create_leave_receiver));
		// The start is moved one year on and the end not at all, so the end is earlier than the
		// start. The app must answer with a toast and leave the end-time label empty.
		pickTime(host, create, R.id.lyt_start_time, 1);
		pickTime(host, create, R.id.lyt_end_time, 0);
		assertEquals("结束时间应该比开始时间晚！", ShadowToast.getTextOfLatestToast());
		assertEquals("结束时间:", text(create, R.id.tv_end_time));
		pickTime(host, create, R.id.lyt_end_time, 2);
		((EditText) create.findViewById(R.id.edt_create_leave_content)).setText("孩子发烧，请假看病");
		// Sending without a picture must be stopped with a toast, before any upload.
		create.findViewById(R.id.btnRight1).performClick();
		assertEquals("请上传图片凭证！", ShadowToast.getTextOfLatestToast());

		attachPicture(create);
		create.findViewById(R.id.btnRight1).performClick();
		host.until(LeaveActivity.class);
		assertEquals("请假单发送成功！", ShadowToast.getTextOfLatestToast());
		// Index 1 is used because the seeded leave sits at index 0 and the new request is appended
		// after it.
		JsonObject sent = AppHost.server().table("leaves").get(1).getAsJsonObject();
		assertEquals("孩子发烧，请假看病", sent.get("content").getAsString());
		assertEquals("1", sent.getAsJsonArray("datas").get(0).getAsJsonObject().get("type").getAsString());
		// The push body is JSON whose "text" field is itself a JSON string, so it is parsed twice
		// to reach keyType.
		String push = AppHost.server().find("pushes", "uid", "1001").get("body").getAsString();
		String message = JsonParser.parseString(push).getAsJsonObject().get("text").getAsString();
		assertEquals("8", JsonParser.parseString(message).getAsJsonObject().get("keyType").getAsString());

		ListView rows = (ListView) list.findViewById(R.id.leave_list);
		// The new request shows at position 0 and the seeded refused one at position 1, which the
		// click below opens.
		host.until(() -> rows.getCount() == 2);
		assertEquals("孩子发烧，请假看病", row(rows, 0, R.id.content));
		rows.performItemClick(null, 1, 1);
		LeaveDetailActivity detail = host.until(LeaveDetailActivity.class);
		host.until(() -> text(detail, R.id.tv_receiver).equals("批假人: 王芳 (班主任)"));
		assertEquals("病假条不清楚，请重新提交", text(detail, R.id.tv_leave_detail_refusal));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_agree).getVisibility());
	}

	@Test
	public void headTeacherReviewsAndAsksForLeave() throws Exception {
		AppHost host = new AppHost();
		// Two pending leaves are seeded for different students. Row 0 is the request for 3003 with
		// id 901, as the server checks below show.
		AppHost.server().table("leaves").add(leave("900", "3001", "0", "", ""));
		AppHost.server().table("leaves").add(leave("901", "3003", "0", "", ""));
		TeacherModulesTest.openModule(host, SignInTest.signIn(host, "teacher", "123456"), 5);
		LeaveActivity list = host.until(LeaveActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.leave_list);
		host.until(() -> rows.getCount() == 2);
		rows.performItemClick(null, 0, 0);
		LeaveDetailActivity detail = host.until(LeaveDetailActivity.class);
		host.until(() -> detail.findViewById(R.id.lyt_leave_tip3).getVisibility() == View.VISIBLE);
		assertEquals("请假人: 赵乐(学生)", text(detail, R.id.tv_receiver));
		// approved meanwhile elsewhere: the server refuses and the screen stays
		AppHost.server().find("leaves", "leaveId", "901").addProperty("state", "1");
		detail.findViewById(R.id.btn_leave_detail_agree).performClick();
		host.until(() -> "该请假单已审批".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		AppHost.server().find("leaves", "leaveId", "901").addProperty("state", "0");
		detail.findViewById(R.id.btn_leave_detail_agree).performClick();
		// After approval the screen returns to the list, and only the still-pending leave 900
		// remains in it.
		host.until(() -> host.current() == list && rows.getCount() == 1);

		// Position 0 is now leave 900. Refusing it must first fail on empty content, then bring
		// the detail screen back with the refusal shown and the action area hidden.
		rows.performItemClick(null, 0, 0);
		LeaveDetailActivity second = host.until(LeaveDetailActivity.class);
		host.until(() -> second.findViewById(R.id.lyt_leave_tip3).getVisibility() == View.VISIBLE);
		second.findViewById(R.id.btn_leave_detail_disagree).performClick();
		LeaveRefuseActivity refuse = host.until(LeaveRefuseActivity.class);
		refuse.findViewById(R.id.btnRight1).performClick();
		assertEquals("内容不能为空，特殊字符将被过滤！", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.edt_leave_refuse_content)).setText("期中考试，请改天");
		refuse.findViewById(R.id.btnRight1).performClick();
		host.until(() -> host.current() == second && text(second, R.id.tv_leave_detail_refusal).equals("期中考试，请改天"));
		assertEquals(View.GONE, second.findViewById(R.id.lyt_leave_tip3).getVisibility());
		// The server must hold both outcomes: 901 approved as "1" and 900 refused as "2".
		assertEquals("1", AppHost.server().find("leaves", "leaveId", "901").get("state").getAsString());
		assertEquals("2", AppHost.server().find("leaves", "leaveId", "900").get("state").getAsString());

		second.finish();
		host.until(() -> host.current() == list);
		// radio_leave_approval switches the list. Both handled requests then show in it.
		list.findViewById(R.id.radio_leave_approval).performClick();
		host.until(() -> rows.getCount() == 2);

		// the head teacher asks for leave for a student of the class
		list.findViewById(R.id.btnRight1).performClick();
		CreateLeaveActivity create = host.until(CreateLeaveActivity.class);
		create.findViewById(R.id.btn_create_leave_receiver).performClick();
		ListView students = (ListView) host.until(SelectStudentActivity.class).findViewById(R.id.list_contacts);
		host.until(() -> students.getCount() == 3);
		// A real row view is passed here, while the other clicks in these tests pass null.
		// Position 1 is the student whose name must appear as the receiver.
		students.performItemClick(students.getAdapter().getView(1, null, students), 1, 1);
		host.until(() -> host.current() == create);
		assertEquals("李明", text(create, R.id.tv_create_leave_receiver));
		pickTime(host, create, R.id.lyt_start_time, 1);
		pickTime(host, create, R.id.lyt_end_time, 2);
		attachPicture(create);
		create.findViewById(R.id.btnRight1).performClick();
		host.until(() -> host.current() == list);
		// Index 2 follows the two seeded rows. When the head teacher applies for a student,
		// studentId is the student, applierId is the teacher and type is "2", while seeded rows
		// use "1".
		JsonObject sent = AppHost.server().table("leaves").get(2).getAsJsonObject();
		assertEquals("3001 1001 2", sent.get("studentId").getAsString() + " " + sent.get("applierId").getAsString() + " "
				+ sent.get("type").getAsString());
	}

	/** A plain screen showing the deprecated apps grid, which the app itself never shows. */
	public static class ExtAppHost extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The frame gets the id fragment_container, because the transaction adds the fragment
			// into that id. commitNow attaches it within onCreate, so the grid exists as soon as
			// the screen does.
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.fragment_container);
			setContentView(frame);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ExtAppFragment()).commitNow();
		}
	}

	private static Activity open(AppHost host, Class<? extends Activity> screen) throws Exception {
		// The screen is started from whatever activity is current. The method returns once that
		// screen has become current.
		host.current().startActivity(new Intent(host.current(), screen));
		return host.until(screen);
	}

	@Test
	public void extensionScreens() throws Exception {
		AppHost host = new AppHost();
		SignInTest.signIn(host, "parent", "123456");
		GridView grid = (GridView) open(host, ExtAppHost.class).findViewById(R.id.gv_extapp);
		// The grid holds seven entries. Entry 5 opens LeaveActivity, which is finished at once to
		// get back.
		assertEquals(7, grid.getCount());
		assertEquals("请假管理", ((SimpleExtAppVO) grid.getItemAtPosition(5)).getName());
		grid.performItemClick(null, 5, 5);
		host.until(LeaveActivity.class).finish();

		ListView articles = (ListView) open(host, ExtParentClassActivity.class).findViewById(R.id.lst_parentclass);
		// Position 1 is the second article, whose title and the start of whose body are checked.
		assertEquals(7, articles.getCount());
		articles.performItemClick(null, 1, 1);
		Activity article = host.until(ExtParentClassDetailActivity.class);
		assertEquals("怎样科学的提高孩子的专注力？", text(article, R.id.title));
		assertTrue(text(article, R.id.detail).startsWith("专注力可以练出来。"));
		article.finish();

		ListView exams = (ListView) open(host, ExtChengjiListActivity.class).findViewById(R.id.list);
		// Three exams are listed with 275 in the first row. Its detail shows the class and grade
		// totals and three rows.
		assertEquals(3, exams.getCount());
		assertEquals("275", row(exams, 0, R.id.tvScore));
		exams.performItemClick(null, 0, 0);
		Activity exam = host.until(ExtChengjiDetailActivity.class);
		assertEquals("班级总评分：262.5  年级总评分：258.0", text(exam, R.id.clsScore));
		assertEquals(3, ((ListView) exam.findViewById(R.id.list)).getCount());
		exam.finish();

		ListView honours = (ListView) open(host, ExtRongyuListActivity.class).findViewById(R.id.list);
		// Three honours are listed, and the first row's title is checked.
		assertEquals(3, honours.getCount());
		assertEquals("三好学生", row(honours, 0, R.id.title));
	}

	@Test
	public void parentSeesTheSchoolCard() throws Exception {
		AppHost host = new AppHost();
		TeacherModulesTest.openModule(host, SignInTest.signIn(host, "parent", "123456"), 8);
		CardActivity card = host.until(CardActivity.class);
		// Balance and both running totals arrive asynchronously, so the wait covers all three
		// before the other labels are read.
		host.until(() -> text(card, R.id.iv_balance).equals("¥86.50") && !text(card, R.id.consume_count).isEmpty()
				&& !text(card, R.id.recharge_count).isEmpty());
		assertEquals("李明", text(card, R.id.iv_username));
		assertEquals("卡号:2015010100012", text(card, R.id.iv_cardno));
		assertEquals("¥8.50", text(card, R.id.last_consume));
		assertEquals("¥50.00", text(card, R.id.last_recharge));

		card.findViewById(R.id.tab_consume_view).performClick();
		// On the consume tab, filter entry 2 switches to the three-month range. The list must then
		// hold three rows totalling 20.50.
		filter(host, card, 2);
		host.until(() -> ((ListView) card.findViewById(R.id.consume_list)).getCount() == 3);
		assertEquals("近3个月累计消费", text(card, R.id.consume_count_lable));
		assertEquals("¥20.50", text(card, R.id.consume_count));

		card.findViewById(R.id.tab_recharge_view).performClick();
		// On the recharge tab, filter entry 4 switches to the one-year range. The two recharges
		// total 150.00, and row 1 shows a balance of 57.00.
		filter(host, card, 4);
		ListView recharges = (ListView) card.findViewById(R.id.recharge_list);
		host.until(() -> recharges.getCount() == 2);
		assertEquals("近1年累计充值", text(card, R.id.recharge_count_lable));
		assertEquals("¥150.00", text(card, R.id.recharge_count));
		assertEquals("账户余额:¥57.00", row(recharges, 1, R.id.balance));
	}

	@Test
	public void teacherIsTurnedAwayFromTheCard() throws Exception {
		AppHost host = new AppHost();
		TeacherModulesTest.openModule(host, SignInTest.signIn(host, "teacher", "123456"), 8);
		// Module 8 for a teacher must only raise the toast. The settle gives any pending launch
		// time to happen before checking that HomeActivity is still current.
		host.until(() -> "一卡通查询目前仅支持家长用户使用".equals(ShadowToast.getTextOfLatestToast()));
		host.settle(300);
		assertTrue(host.current() instanceof HomeActivity);
	}
}
