/*
 * Exercises the parent's class-work tab end to end: paging the homework list, filtering by subject
 * and state, opening one homework and sending feedback twice, checking both the screens and the
 * rows the stub server stores. The static helpers are shared with other tests: pull fakes a drag
 * on a PullToRefreshView, quiet waits until no loading dialog is showing, and text reads a
 * TextView of an activity (ParentRecordsTest imports it).
 */
package com.almevel.android.hscomm3.parents.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.parents.activity.ParentClassWorkDetailActivity;
import com.almevel.android.hscomm3.parents.activity.ParentClassWorkFilterActivity;
import com.almevel.android.hscomm3.parents.activity.ParentWorkRemarkActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParentClassWorkTest {

	/** A finger drag on a pull view: up to load the next page, down to reload. */
	public static void pull(AppHost host, PullToRefreshView view, boolean up) throws Exception {
		// The pull view's second child is taken as the scrolling list; a layout with anything else
		// there makes the cast fail.
		AbsListView content = (AbsListView) view.getChildAt(1);
		// Scrolls to the edge first, at most 20 steps of 500 px with a 50 ms settle each, stopping
		// early once the list cannot scroll further, so the drag starts where the pull view reacts
		// to it.
		for (int i = 0; i < 20 && content.canScrollVertically(up ? 1 : -1); i++) {
			content.scrollListBy(up ? 500 : -500);
			host.settle(50);
		}
		// All three events share one time stamp; only y differs, from 400 to -400 (an 800 px drag
		// up to load more) or to 1200 (800 px down to reload).
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent, bypassing dispatch and interception by parents.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 400, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, up ? -400 : 1200, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, up ? -400 : 1200, 0));
	}

	/** Lets the last answers arrive, so that no loading dialog is left open for the next test. */
	public static void quiet(AppHost host) throws Exception {
		host.settle(300);
		// Either no dialog at all or a hidden latest dialog counts as quiet.
		host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	public static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listFilterDetailAndFeedback() throws Exception {
		AppHost host = new AppHost();
		StubServer s = AppHost.server();
		// Seeds 13 homeworks for class 1: HX1 to HX12 from user 1002 in subject 3, and HX13 from
		// user 1001 in subject 1.
		for (int i = 1; i <= 13; i++) {
			JsonObject hw = new JsonObject();
			hw.addProperty("id", "HX" + i);
			hw.addProperty("uid", i < 13 ? "1002" : "1001");
			hw.addProperty("classId", 1);
			hw.addProperty("subjectId", i < 13 ? 3 : 1);
			hw.addProperty("content", i < 13 ? "Copy the words of lesson " + i + "." : "完成练习册第12页。");
			// The day is 10 plus i, so HX1 is sent on 2025-03-11 and HX13 on 2025-03-23, making
			// HX13 the newest and the first row.
			hw.addProperty("sendTime", "2025-03-" + (10 + i) + " 16:00:00");
			s.table("homeworks").add(hw);
		}
		// A teacher's remark with flag 1 on HX12, the second newest, is what makes row 1 show 已评价.
		JsonObject remarked = new JsonObject();
		remarked.addProperty("studentWorkId", "SW12");
		remarked.addProperty("homeWorkId", "HX12");
		remarked.addProperty("studentId", "3001");
		remarked.addProperty("state", "2");
		remarked.addProperty("flag", "1");
		remarked.addProperty("teacherContent", "Well done.");
		s.table("studentWorks").add(remarked);
		// Counts every class-1 row in the table, not only the 13 added here, so count is the full
		// list length after paging.
		int all = 0;
		for (com.google.gson.JsonElement hw : s.table("homeworks")) {
			all += "1".equals(StubServer.str(hw.getAsJsonObject(), "classId")) ? 1 : 0;
		}
		int count = all;
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");
		home.findViewById(R.id.btn_container_calsswork).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_class_work);
		// The first page holds 12 rows; the upward pull must then load the rest until the list
		// reaches count.
		host.until(() -> list.getAdapter().getCount() == 12);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("完成练习册第12页。", ((TextView) row.findViewById(R.id.tv_work_content)).getText().toString());
		assertEquals("王芳  老师  2025-03-23", ((TextView) row.findViewById(R.id.tv_work_time)).getText().toString());
		assertEquals("已评价", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_work_flag)).getText().toString());
		pull(host, (PullToRefreshView) list.getParent(), true);
		host.until(() -> list.getAdapter().getCount() == count);

		// the filter: 语文, not fed back yet
		home.findViewById(R.id.title_bar_work_parent_filter).performClick();
		ParentClassWorkFilterActivity filter = host.until(ParentClassWorkFilterActivity.class);
		GridView subjects = (GridView) filter.findViewById(R.id.gv_subjects);
		host.until(() -> subjects.getAdapter().getCount() == 3);
		// Position 1 of the three subjects; the rows that follow show it is HX13's subject.
		subjects.performItemClick(null, 1, 1);
		filter.findViewById(R.id.type_unfinished).performClick();
		filter.findViewById(R.id.btnRight1).performClick();
		host.until(HomeActivity.class);
		host.until(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);

		ParentClassWorkDetailActivity detail = host.until(ParentClassWorkDetailActivity.class);
		host.until(() -> "未反馈".equals(text(detail, R.id.tv_work_flag)));
		assertEquals("完成练习册第12页。", text(detail, R.id.tv_work_detail_content));
		assertEquals("王芳  老师", text(detail, R.id.tv_title_teacher_name));
		detail.findViewById(R.id.tv_work_finish).performClick();

		ParentWorkRemarkActivity remark = host.until(ParentWorkRemarkActivity.class);
		// Sending an empty feedback only shows a toast and keeps the screen open.
		remark.findViewById(R.id.btnRight1).performClick();
		assertEquals("作业反馈不能为空!", ShadowToast.getTextOfLatestToast());
		// not finished yet: the title bar's edit button opens the feedback again
		((EditText) remark.findViewById(R.id.et_parent_remark)).setText("还差一题。");
		// With the check box tapped the sent feedback ends as 未完成, and the title bar's edit button
		// becomes visible.
		remark.findViewById(R.id.cb_parent_work_remark).performClick();
		remark.findViewById(R.id.btnRight1).performClick();
		host.until(ParentClassWorkDetailActivity.class);
		host.until(() -> "未完成".equals(text(detail, R.id.tv_work_flag)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRight1).getVisibility());
		detail.findViewById(R.id.btnRight1).performClick();
		remark = host.until(ParentWorkRemarkActivity.class);
		((EditText) remark.findViewById(R.id.et_parent_remark)).setText("做完了，孩子自己检查过。");
		// Sent without the check box, the feedback ends as 已完成; the stored row below gets state 1
		// and flag 1.
		remark.findViewById(R.id.btnRight1).performClick();
		host.until(ParentClassWorkDetailActivity.class);
		host.until(() -> "做完了，孩子自己检查过。".equals(text(detail, R.id.tv_left_content)));
		assertEquals("已完成", text(detail, R.id.tv_work_flag));
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		// The stored row is found by the feedback text itself, since the test does not know its
		// id.
		JsonObject work = s.find("studentWorks", "parentContent", "做完了，孩子自己检查过。");
		assertEquals("1", StubServer.str(work, "state"));
		assertEquals("1", StubServer.str(work, "flag"));

		// no homework of 语文 has a teacher's remark yet: the filter finds nothing
		detail.finish();
		host.until(HomeActivity.class);
		home.findViewById(R.id.title_bar_work_parent_filter).performClick();
		ParentClassWorkFilterActivity again = host.until(ParentClassWorkFilterActivity.class);
		again.findViewById(R.id.type_judged).performClick();
		again.findViewById(R.id.btnRight1).performClick();
		host.until(HomeActivity.class);
		// An empty result shows the load_fail view, found two levels above the list.
		host.until(() -> ((View) list.getParent().getParent()).findViewById(R.id.load_fail).getVisibility() == View.VISIBLE);
		assertTrue(list.getAdapter().isEmpty());
		// Waiting here keeps a loading dialog from leaking into the next test.
		quiet(host);
	}
}
