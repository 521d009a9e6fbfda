/*
 * Robolectric tests that drive the app's sign-in, account switch, home list and chat screens
 * through AppHost. AppHost's until() waits for an activity or a condition, and its screen() gives
 * the visible text. The helpers here sign in or switch accounts through the side menu and the
 * login screen, and check whether the IM client is signed in as "hx" plus the user's uid. They
 * also read rows of the home ListView by building each row from its adapter and collecting its
 * texts. The tests cover a class notice and a pushed class-work item reaching a parent, a chat
 * message reaching the teacher with an unread count, and the IM account opening only on a second
 * sign-in.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.MyPushIntentService;
import com.almevel.android.hscomm3.thirdparty.easemob.utils.HXPreferenceUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Signs in; an account new to the IM service is opened by the first sign-in, so it signs in again. */
	public static HomeActivity imSignIn(AppHost host, String user) throws Exception {
		HomeActivity home = SignInTest.signIn(host, user, "123456");
		// When the IM client is not yet signed in as this user, switching to the same user
		// performs a second sign-in, and that second HomeActivity is returned.
		return imReady() ? home : switchTo(host, home, user);
	}

	/** Switches account, signing in twice for an account new to the IM service. */
	public static HomeActivity imSwitchTo(AppHost host, HomeActivity home, String user) throws Exception {
		home = switchTo(host, home, user);
		// Same retry as imSignIn: a second switch to the same user is made only if the first left
		// the IM client on another account.
		return imReady() ? home : switchTo(host, home, user);
	}

	/** Side menu "切换账号", then the login screen. */
	public static HomeActivity switchTo(AppHost host, HomeActivity home, String user) throws Exception {
		// After this click the IM client is signed out; imAccountOpensOnFirstSignIn asserts its
		// current user is null once the login screen shows.
		home.findViewById(R.id.menu_switch).performClick();
		LoginActivity login = host.until(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_psd_et)).setText("123456");
		login.findViewById(R.id.login_sure_btn).performClick();
		// A new HomeActivity is returned, and callers go on with it rather than with the one they
		// passed in.
		return host.until(HomeActivity.class);
	}

	static boolean imReady() {
		// Worked case: uid 1002 gives "hx1002", the value imAccountOpensOnFirstSignIn expects
		// after the second sign-in. A null current user makes equals return false, so imReady is
		// false.
		return ("hx" + MainHolder.Instance().getUser().getUid()).equals(EMChatManager.getInstance().getCurrentUser());
	}

	/** The texts of a view and its children, as AppHost.screen() shows them. */
	public static String textsOf(View v) {
		StringBuilder sb = new StringBuilder();
		// Only the TextView's own visibility is tested, and empty texts are skipped. Each text is
		// written as " [text]", so a row with labels a and b yields " [a] [b]"; tests match "[1]"
		// against this form.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		// The instanceof test sits in the loop condition, so a leaf view runs no iterations.
		// Children are visited depth-first in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(textsOf(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Each row is built afresh with getView(i, null, list), so the search does not depend on which
	 * rows are laid out. It returns the first matching index, and an AssertionError fails the test
	 * when no row has the text.
	 */
	static int row(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (textsOf(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Whether the row shows its unread count. */
	static boolean unread(ListView list, String text) throws Exception {
		// The row is looked up by text, then the visibility of its unread_msg_number view decides
		// the result.
		return list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.unread_msg_number).getVisibility() == View.VISIBLE;
	}

	static String rowTexts(ListView list, String text) throws Exception {
		return textsOf(list.getAdapter().getView(row(list, text), null, list));
	}

	@Test
	public void noticesOpenTheirScreens() throws Exception {
		AppHost host = new AppHost();
		// the teacher's class message to class 1, pushed as the send screen pushes it, is the parent's newest notice
		HomeActivity teacher = SignInTest.signIn(host, "teacher", "123456");
		MyPushIntentService.send2ClassPushmsg("1", "运动会报名", "1");
		// Waits until the notice is stored on the server before switching, so the parent's list is
		// loaded after the notice exists.
		host.until(() -> AppHost.server().find("notices", "content", "运动会报名") != null);
		HomeActivity home = switchTo(host, teacher, "parent");
		ListView list = home.findViewById(R.id.list);
		host.until(() -> host.screen().contains("运动会报名") && host.screen().contains("学期评语"));
		assertFalse(host.screen().contains("春游通知"));
		assertTrue(unread(list, "运动会报名"));

		// a class-work push reaches the push service
		String text = "{\"keyType\":\"0\",\"keyContent\":\"明天交一篇作文\",\"keyTime\":\"2026-04-21 08:00:00\"}";
		// The intent's "body" extra is JSON whose "text" field is itself a JSON string, hence the
		// escaped inner object.
		Intent push = new Intent().putExtra("body", new JSONObject().put("text", text).toString());
		// The service is built by Robolectric and onStartCommand is called directly with the same
		// intent, as a delivered push would be.
		Robolectric.buildIntentService(MyPushIntentService.class, push).create().get().onStartCommand(push, 0, 1);
		host.until(() -> host.screen().contains("明天交一篇作文"));
		// The pushed class-work item becomes the first row of the list.
		assertEquals(0, row(list, "明天交一篇作文"));

		int notice = row(list, "运动会报名");
		// The item is clicked with a null view, and the row index is passed as both position and
		// id.
		list.performItemClick(null, notice, notice);
		// Opening the notice selects the class-message tab button; the notice row then no longer
		// shows its unread count.
		host.until(() -> home.findViewById(R.id.btn_container_classmsg).isSelected());
		assertFalse(unread(list, "运动会报名"));
	}

	@Test
	public void chatReachesTheTeacherUnread() throws Exception {
		AppHost host = new AppHost();
		// the teacher's IM account is open before the parent writes
		HomeActivity home = imSwitchTo(host, imSignIn(host, "teacher"), "parent");
		// the contacts tab opens the chat with a teacher like this
		home.startActivity(new Intent(home, ChatActivity.class).putExtra("guestUserId", "1001")
				.putExtra("guestUserName", "王芳").putExtra("userId", "hx1001"));
		ChatActivity chat = host.until(ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("王老师好[ee_1]");
		chat.findViewById(R.id.btn_send).performClick();
		host.until(() -> host.screen().contains("王老师好"));
		assertTrue(host.screen().contains("王芳"));
		chat.onBackPressed();

		home = switchTo(host, host.until(HomeActivity.class), "teacher");
		ListView list = home.findViewById(R.id.list);
		host.until(() -> host.screen().contains("王老师好"));
		// The teacher's row for the conversation shows the sender's name and, in textsOf's bracket
		// form, the unread count 1.
		assertTrue(rowTexts(list, "王老师好").contains("[李强]"));
		assertTrue(rowTexts(list, "王老师好").contains("[1]"));
		int pos = row(list, "王老师好");
		list.performItemClick(null, pos, pos);
		chat = host.until(ChatActivity.class);
		assertTrue(host.screen().contains("王老师好"));
		chat.onBackPressed();
		home = host.until(HomeActivity.class);
		// Polled rather than asserted, as the row's count clears only after the list refreshes on
		// return to the home screen.
		host.until(() -> !rowTexts(list, "王老师好").contains("[1]"));

		// swipe "delete": the conversation leaves the list
		ViewGroup swipeRow = (ViewGroup) list.getAdapter().getView(row(list, "王老师好"), null, list);
		((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0).performClick();
		// settle(300) gives the delete and the list refresh time to finish before the screen is
		// checked.
		host.settle(300);
		assertFalse(host.screen().contains("王老师好"));
	}

	@Test
	public void imAccountOpensOnFirstSignIn() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher2", "123456");
		// One second after the first sign-in the IM client is still not on "hx1002". The assertion
		// message carries the current user if it fails.
		host.settle(1000);
		assertFalse(EMChatManager.getInstance().getCurrentUser(), "hx1002".equals(EMChatManager.getInstance().getCurrentUser()));

		// A second sign-in of the same user signs the IM client in as hx1002 and stores the user's
		// nick in HXPreferenceUtils.
		home = switchTo(host, home, "teacher2");
		assertEquals("hx1002", EMChatManager.getInstance().getCurrentUser());
		assertEquals("陈刚", HXPreferenceUtils.getInstance().getCurrentUserNick());

		home.findViewById(R.id.menu_switch).performClick();
		host.until(LoginActivity.class);
		// Switching account signs the IM client out, leaving no current user.
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
	}
}
