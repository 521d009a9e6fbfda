/*
 * Robolectric tests of the class-message tab, covering both teachers and parents. They list
 * messages newest first, page through them by a pull-up drag, filter by a subject popup and by
 * tabs, open a detail with pictures, an annex download and read receipts, create a message with
 * its field checks and push, delete, and search. The helpers open the tab and wait for rows or the
 * fail view, join row titles, click inside the latest popup window, drag the pull container, and
 * build message rows for the server's classMessages table.
 */
package com.almevel.android.hscomm3.comm.activity;

import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.quiet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.teachers.activity.CreateClassMsgActivity;
import com.almevel.android.hscomm3.teachers.activity.SelectClassActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassMessageTest {

	/** The class message tab of the home screen, once its list (or its fail view) has loaded. */
	static ListView openClassMessages(AppHost host, HomeActivity home) throws Exception {
		home.findViewById(R.id.btn_container_classmsg).performClick();
		return waitList(host, home, R.id.swipe_menu_listview);
	}

	static ListView waitList(AppHost host, android.app.Activity a, int id) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		// settle(300) lets the load start. The wait then ends on either rows or the fail view, so
		// an empty result does not keep until() polling.
		host.settle(300).until(() -> list.getAdapter().getCount() > 0 || failShown(list));
		return list;
	}

	/** The load-fail view beside the list's pull container. */
	static boolean failShown(ListView list) {
		// The list's parent is the PullToRefreshView, and load_fail is found by id inside that
		// container's parent.
		return ((View) list.getParent().getParent()).findViewById(R.id.load_fail).getVisibility() == View.VISIBLE;
	}

	static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each title is followed by ';', so two rows give "a;b;" and an empty list gives "".
			sb.append(((TextView) row.findViewById(R.id.tv_msg_title)).getText()).append(';');
		}
		return sb.toString();
	}

	static void clickPopup(AppHost host, int listOrViewId, int position) throws Exception {
		// This is the most recent popup shown through the application's shadow, so a click that
		// opens the popup must come first.
		PopupWindow pop = shadowOf(AppHost.app()).getLatestPopupWindow();
		View v = pop.getContentView().findViewById(listOrViewId);
		if (v instanceof ListView) {
			((ListView) v).performItemClick(null, position, 0);
		} else {
			// A ListView gets an item click at the position with id 0; any other view is clicked.
			// settle(200) then lets the popup's handler run.
			v.performClick();
		}
		host.settle(200);
	}

	/** Pulls the list's container up by a finger drag, as a person loads the next page. */
	static void pullUp(AppHost host, ListView list) throws Exception {
		PullToRefreshView pull = (PullToRefreshView) list.getParent();
		// Moves the selection to the last row so the list sits at its end before the drag.
		list.setSelection(list.getAdapter().getCount() - 1);
		host.settle(200);
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent: down at y 400, a move to y 0 after 50 ms, and up
		// after 100 ms, which is a 400 px upward drag at x 100.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	static JsonObject message(String mid, String classId, String title) {
		JsonObject m = new JsonObject();
		m.addProperty("mid", mid);
		m.addProperty("type", "1");
		m.addProperty("classId", classId);
		m.addProperty("sendUid", "1001");
		m.addProperty("sendPerson", "王芳");
		m.addProperty("title", title);
		m.addProperty("content", title);
		// The seconds come from the last two digits of mid, so "821" gives ":21", and the time
		// order follows the mid.
		m.addProperty("sendTime", "2024-02-01 08:00:" + mid.substring(mid.length() - 2));
		m.add("datas", new JsonArray());
		m.add("readers", new JsonArray());
		return m;
	}

	@Test
	public void teacherListsFiltersAndPagesMessages() throws Exception {
		AppHost host = new AppHost();
		// i runs from 10 to 21, adding 12 rows with mids "810" to "821" and titles numbered 10 to
		// 21, all for class "1".
		for (int i = 10; i < 22; i++) {
			AppHost.server().table("classMessages").add(message("8" + i, "1", "旧通知" + i));
		}
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		ListView list = openClassMessages(host, home);
		// The first page holds 12 rows: the three existing messages, then the old ones from 21
		// downward. Pulling up brings the count to 15, ending with the oldest, number 10.
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(titles(list), titles(list).startsWith("春游通知;数学测验安排;家长会通知;旧通知21;"));

		pullUp(host, list);
		host.until(() -> list.getAdapter().getCount() == 15);
		assertTrue(titles(list).endsWith("旧通知10;"));

		home.findViewById(R.id.title_bar_filter).performClick();
		// Picking position 2 in the subject popup narrows the list to one message.
		clickPopup(host, R.id.lv_pop_subject, 2);
		host.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("数学测验安排;", titles(list));

		home.findViewById(R.id.radio_tab2).performClick();
		host.until(() -> titles(list).equals("清明节放假安排;"));
		home.findViewById(R.id.radio_tab3).performClick();
		host.until(() -> titles(list).equals("教职工体检安排;图书馆开放时间调整;"));
		// The tab-3 list shows no search bar.
		assertEquals(View.GONE, home.findViewById(R.id.include_search).getVisibility());
		quiet(host);
	}

	@Test
	public void parentReadsMessageAndOANotice() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");
		ListView list = openClassMessages(host, home);
		assertEquals("春游通知;家长会通知;", titles(list));
		View row = list.getAdapter().getView(0, null, list);
		// The first row shows the annex icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg_annex).getVisibility());

		list.performItemClick(null, 0, 0);
		ClassMsgDetailActivity detail = host.until(ClassMsgDetailActivity.class);
		host.until(() -> ((TextView) detail.findViewById(R.id.tv_class_msg_title)).getText().length() > 0);
		assertTrue(host.screen(), host.screen().contains("[班级通知] [春游通知] [发件人:王芳] [2024年04月08日] [09:00:00]"));
		assertTrue(host.screen().contains("[春游安全须知.doc]"));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.lyt_msg_detail_voices)).getChildCount());
		// Opening the detail records the parent's uid 3001 among the readers of message 501 on the
		// server.
		assertTrue(AppHost.server().find("classMessages", "mid", "501").getAsJsonArray("readers").toString().contains("3001"));

		GridView pics = (GridView) detail.findViewById(R.id.gv_msg_detail);
		pics.getAdapter().getView(0, null, pics).findViewById(R.id.iv_work_img).performClick();
		// The picture tap is checked through the next started intent rather than by waiting for
		// PicShowActivity.
		Intent show = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(PicShowActivity.class.getName(), show.getComponent().getClassName());
		TextView annex = (TextView) ((LinearLayout) detail.findViewById(R.id.lyt_msg_detail_annexs)).getChildAt(0).findViewById(R.id.annex_state);
		annex.performClick();
		// The annex state reads "查看" once the download ends. The saved file under Annex/<uid>/ is
		// named by the annex id with its extension, and it must match the server file byte for
		// byte.
		host.until(() -> "查看".equals(annex.getText().toString()));
		assertArrayEquals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/stubserver/files/spring-trip.doc")), java.nio.file.Files.readAllBytes(new java.io.File(
				com.almevel.android.hscomm3.util.FileUtil.getSDCardRootPath() + "/Annex/" + com.almevel.android.hscomm3.comm.MainHolder.Instance().getUser().getUid() + "/603.doc").toPath()));

		// The next button moves the detail to the other message.
		detail.findViewById(R.id.ryt_class_msg_next).performClick();
		host.until(() -> host.screen().contains("[家长会通知]"));
		detail.onBackPressed();
		host.until(HomeActivity.class);
		host.settle(500);
		View read = list.getAdapter().getView(0, null, list);
		// A read message's title is drawn in the grey colour.
		assertEquals(home.getResources().getColor(R.color.grey), ((TextView) read.findViewById(R.id.tv_msg_title)).getCurrentTextColor());

		home.findViewById(R.id.radio_tab3).performClick();
		host.until(() -> titles(list).startsWith("教职工体检安排;"));
		list.performItemClick(null, 0, 0);
		host.until(OADetailActivity.class);
		host.until(() -> host.screen().contains("请空腹前往"));
		assertTrue(host.screen(), host.screen().contains("[OA通知] [教职工体检安排] [发件人:校长办公室] [2024年04月02日]"));
		// Opening the OA notice records the reader on the server's oaNotices row, as class
		// messages do.
		assertTrue(AppHost.server().find("oaNotices", "mid", "701").getAsJsonArray("readers").toString().contains("3001"));
		quiet(host);
	}

	@Test
	public void teacherSendsMessageThatParentsSee() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		openClassMessages(host, home);
		home.findViewById(R.id.title_bar_add).performClick();
		CreateClassMsgActivity create = host.until(CreateClassMsgActivity.class);
		View send = create.findViewById(R.id.btnRight1);
		// Sending is checked in a set order: receiver first, then title, then content, each
		// missing field giving its own toast.
		send.performClick();
		assertEquals("请先选择收件人！", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.btn_receiver).performClick();
		SelectClassActivity select = host.until(SelectClassActivity.class);
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("[选择班级] [三年级(1)班全体家长] [三年级(2)班全体家长]"));
		((ListView) select.findViewById(R.id.lv_select_class)).performItemClick(null, 1, 0);
		((ListView) select.findViewById(R.id.lv_select_class)).performItemClick(null, 0, 0);
		select.findViewById(R.id.btnRight1).performClick();
		host.until(CreateClassMsgActivity.class);
		assertEquals("三年级(1)班 全体家长", ((TextView) create.findViewById(R.id.txv_receiver)).getText().toString());
		send.performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edt_title)).setText("运动会报名");
		send.performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edt_content)).setText("请于周五前报名参加校运动会。");
		send.performClick();

		host.until(HomeActivity.class);
		assertEquals("通知发送成功！", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) home.findViewById(R.id.swipe_menu_listview);
		host.until(() -> titles(list).startsWith("运动会报名;"));
		boolean pushed = false;
		for (JsonElement e : AppHost.server().table("pushes")) {
			JsonObject row = e.getAsJsonObject();
			// The |= keeps any earlier match, so one push row for uid 2001 that carries the title
			// is enough.
			pushed |= "2001".equals(row.get("uid").getAsString()) && row.get("body").getAsString().contains("运动会报名");
		}
		assertTrue(pushed);

		// The same switch steps as ChatTest.switchTo, written out inline.
		home.findViewById(R.id.menu_switch).performClick();
		LoginActivity login = host.until(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText("parent");
		((EditText) login.findViewById(R.id.login_psd_et)).setText("123456");
		login.findViewById(R.id.login_sure_btn).performClick();
		ListView parentList = openClassMessages(host, host.until(HomeActivity.class));
		// The parent's list now starts with the new message.
		assertEquals("运动会报名;春游通知;家长会通知;", titles(parentList));
		quiet(host);
	}

	@Test
	public void teacherDeletesMessages() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		ListView list = openClassMessages(host, home);
		// The long click is sent straight to the listener, with a null view, for row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ClassMsgDeleteActivity delete = host.until(ClassMsgDeleteActivity.class);
		delete.findViewById(R.id.btn_msg_delete).performClick();
		// Deleting with nothing selected is refused with a toast.
		assertEquals("请先选择要删除的通知!", ShadowToast.getTextOfLatestToast());
		((ListView) delete.findViewById(R.id.lv_msg_delete)).performItemClick(null, 0, 0);
		delete.findViewById(R.id.btn_msg_delete).performClick();
		host.until(HomeActivity.class);
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// Deleting row 0 removes message 501 from both the list and the server.
		host.until(() -> titles(list).equals("数学测验安排;家长会通知;"));
		assertNull(AppHost.server().find("classMessages", "mid", "501"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		delete = host.until(ClassMsgDeleteActivity.class);
		// btn_msg_select followed by delete empties the list, so the fail view shows and the
		// adapter count is 0.
		delete.findViewById(R.id.btn_msg_select).performClick();
		delete.findViewById(R.id.btn_msg_delete).performClick();
		host.until(HomeActivity.class);
		host.until(() -> failShown(list));
		assertEquals(0, list.getAdapter().getCount());
		quiet(host);
	}

	@Test
	public void teacherSearchesMessages() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		openClassMessages(host, home);
		home.findViewById(R.id.iv_class_msg_serach).performClick();
		// Searching with an empty field starts no activity.
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());

		((EditText) home.findViewById(R.id.et_class_msg_search)).setText("通知");
		home.findViewById(R.id.iv_class_msg_serach).performClick();
		ClassMsgSearchActivity search = host.until(ClassMsgSearchActivity.class);
		ListView results = waitList(host, search, R.id.lv_class_msg_search);
		assertEquals("春游通知;家长会通知;关于加强学生安全教育的通知;", titles(results));

		search.findViewById(R.id.lyt_spinner_class_msg).performClick();
		// After picking type 0 in the popup, "复习" finds a message whose title does not contain it,
		// so this search matches a field other than the title.
		clickPopup(host, R.id.msg_type_content, 0);
		((EditText) search.findViewById(R.id.et_class_msg_search)).setText("复习");
		search.findViewById(R.id.iv_class_msg_serach).performClick();
		host.until(() -> titles(results).equals("数学测验安排;"));

		((EditText) search.findViewById(R.id.et_class_msg_search)).setText("运动会");
		search.findViewById(R.id.iv_class_msg_serach).performClick();
		// With no hits the empty view shows, and its message quotes the query.
		host.until(() -> search.findViewById(R.id.search_empty_view).getVisibility() == View.VISIBLE);
		assertEquals("用尽全力没有帮你搜索出关于\"运动会\"的通知!",
				((TextView) search.findViewById(R.id.tv_search_empty)).getText().toString());
		quiet(host);
	}
}
