/*
 * Robolectric tests of the dormitory module for parents and teachers, each signing in through
 * SignInTest.signIn and reaching the screens through the apps grid or by starting an activity
 * directly. Data comes from the stub server behind AppHost.server(); record adds card-machine rows
 * to its dormRecords table before the screen that reads them opens. Lists fill asynchronously, so
 * each check first waits with host.until on a count or text, then matches host.screen(), a dump of
 * the visible texts in brackets. pullUp drives PullToRefreshView with raw touch events to load the
 * next page.
 */
package com.almevel.android.hscomm3.dorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.LeaveSelectTimeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.WheelView;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DormTest {

	/** Signs in and taps module 9 (寝室管理) on the apps tab. */
	private static HomeActivity openDorm(AppHost host, String user) throws Exception {
		// Every sign-in in this class uses the password 123456, as in SignInTest.
		HomeActivity home = SignInTest.signIn(host, user, "123456");
		home.findViewById(R.id.btn_container_app).performClick();
		// settle lets the apps tab show and its grid get its adapter before the items are read.
		host.settle(200);
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		for (int i = 0; i < grid.getCount(); i++) {
			// The module is found by its ModuleConfigVO id, so its place in the grid does not
			// matter; if no item has id 9, nothing is clicked and the caller's next wait fails.
			if (((ModuleConfigVO) grid.getItemAtPosition(i)).getId() == 9) {
				grid.performItemClick(null, i, i);
			}
		}
		return home;
	}

	/** Scrolls the list to its end and pulls it up, as a finger does. */
	private static void pullUp(AppHost host, ListView list) throws Exception {
		// The list is moved to its last item and laid out first, so the drag below starts from the
		// end of the list.
		list.setSelection(list.getCount() - 1);
		host.settle(100);
		// The cast requires the list to sit directly inside a PullToRefreshView.
		PullToRefreshView pull = (PullToRefreshView) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Down at y 900, move to y 100 and up there: an upward drag of 800 pixels, all three
		// events with the same timestamp.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A card machine's record, made the given minutes ago by the school's clock (GMT+8, as the app's). */
	private static String record(String uid, int minutesAgo, String machine) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The L keeps the product a long: as an int, minutesAgo above 35791 would overflow past
		// 2^31 milliseconds. Example: 1500 minutes gives 90,000,000 ms, a time 25 hours before
		// now.
		String time = format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		JsonObject r = new JsonObject();
		r.addProperty("uid", uid);
		r.addProperty("ioTime", time);
		r.addProperty("ioType", "1");
		r.addProperty("machineName", machine);
		AppHost.server().table("dormRecords").add(r);
		// The same formatted string is returned, so a test can look for it verbatim on the screen.
		return time;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void parentSeesTheChildsDormAndRecordsPageByPage() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = openDorm(host, "parent");
		// For a parent the module opens straight on the child's detail screen, whose first page
		// holds three groups.
		DormManagerDetailActivity detail = host.until(DormManagerDetailActivity.class);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.dorm_detail_listview);
		host.until(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("李明", text(detail, R.id.dorm_detail_name));
		assertEquals("101宿舍", text(detail, R.id.dorm_detail_dorm));
		assertEquals("学号:20150101", text(detail, R.id.dorm_detail_id));
		assertTrue(host.screen(), host.screen().contains("[男生1号楼] [101宿舍] [三年级(1)班]"));
		assertTrue(host.screen(), host.screen().contains("[2026-11-05] [1号楼大门] [21:10:02 进宿舍]"));

		// Pulling up loads the next page, adding a fourth group whose group object is a date
		// string.
		pullUp(host, list);
		host.until(() -> list.getExpandableListAdapter().getGroupCount() == 4);
		assertEquals("2026-11-02", list.getExpandableListAdapter().getGroup(3));

		// the dorm web page, opened for the parent's child
		home.startActivity(new Intent(home, DormWebActivity.class));
		// The web page is opened directly; for a parent its URL ends with type=2 and the child's
		// uid 3001, the children id checked in SignInTest.
		WebView web = (WebView) host.until(DormWebActivity.class).findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&type=2&school_id=1&uid=3001"));
	}

	@Test
	public void teacherSeesRecentRecordsOfTheClassAndOpensOne() throws Exception {
		AppHost host = new AppHost();
		// The record, one minute old, is made before the module opens, so the recent list's first
		// load already holds it as its only row.
		String time = record("3003", 1, "1号楼侧门");
		openDorm(host, "teacher");
		DormNewStudentsActivity recent = host.until(DormNewStudentsActivity.class);
		ListView list = (ListView) recent.findViewById(R.id.lv_dorm_students);
		host.until(() -> list.getCount() == 1);
		assertTrue(host.screen(), host.screen().contains("[赵乐] [三年级(1)班] [学号:暂无] [" + time + "]"));

		// Tapping the row opens the detail screen for that student, which lists the record's
		// machine name.
		list.performItemClick(null, 0, 0);
		DormManagerDetailActivity detail = host.until(DormManagerDetailActivity.class);
		host.until(() -> "赵乐".equals(text(detail, R.id.dorm_detail_name)));
		assertTrue(host.screen(), host.screen().contains("[1号楼侧门]"));
	}

	@Test
	public void teacherSearchesStudentsByNameInATimeRange() throws Exception {
		AppHost host = new AppHost();
		// the time pickers read the device's clock, which Robolectric starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Two students' records, 25 and about 26.7 hours old; the search for 李 below expects both
		// students, with 3001's record time shown beside 李明.
		String time = record("3001", 1500, "1号楼大门");
		record("3002", 1600, "2号楼大门");
		openDorm(host, "teacher");
		host.until(DormNewStudentsActivity.class).findViewById(R.id.btnRight1).performClick();
		DormManagerSearchActivity search = host.until(DormManagerSearchActivity.class);
		search.findViewById(R.id.lyt_spinner_class_msg).performClick();
		// The spinner opens a popup whose item 1 switches the search to names, as the label check
		// confirms.
		PopupWindow pop = shadowOf(AppHost.app()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.lv_pop_subject)).performItemClick(null, 1, 1);
		assertEquals("姓名", text(search, R.id.tv_spinner_class_msg));
		((EditText) search.findViewById(R.id.et_class_msg_search)).setText("李");
		search.findViewById(R.id.dorm_search_submit).performClick();
		// Submitting before a start time is picked is refused with a toast and stays on the search
		// screen.
		assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.lyt_start_time).performClick();
		// The start picker is confirmed with its defaults; only the end's year is moved below.
		host.until(LeaveSelectTimeActivity.class).findViewById(R.id.time_confirm).performClick();
		host.until(DormManagerSearchActivity.class).findViewById(R.id.lyt_end_time).performClick();
		LeaveSelectTimeActivity picker = host.until(LeaveSelectTimeActivity.class);
		// the year wheel starts at last year: the end is turned to this year
		((WheelView) picker.findViewById(R.id.year)).setDefault(1);
		picker.findViewById(R.id.time_confirm).performClick();
		host.until(DormManagerSearchActivity.class);
		// The chosen times are read back from the search screen so the result header can be
		// compared exactly.
		String start = text(search, R.id.tv_start_time), end = text(search, R.id.tv_end_time);

		search.findViewById(R.id.dorm_search_submit).performClick();
		TeacherDormStudentsActivity found = host.until(TeacherDormStudentsActivity.class);
		ListView list = (ListView) found.findViewById(R.id.lv_dorm_students);
		host.until(() -> list.getCount() == 2);
		// Header format, traced: "学生搜索", two spaces, the search text, a newline, then start, " - "
		// and end.
		assertEquals("学生搜索  李\n" + start + " - " + end, text(found, R.id.tv_dorm_students_tip));
		assertTrue(host.screen(), host.screen().contains("[李明] [三年级(1)班] [学号:20150101] [" + time + "] [李红]"));

		// nobody of that name: the empty view
		found.finish();
		host.until(DormManagerSearchActivity.class);
		((EditText) search.findViewById(R.id.et_class_msg_search)).setText("王");
		search.findViewById(R.id.dorm_search_submit).performClick();
		TeacherDormStudentsActivity none = host.until(TeacherDormStudentsActivity.class);
		// Waiting for the latest dialog to close means the search has answered before checking
		// that load_fail replaced the pull list.
		host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, none.findViewById(R.id.load_fail).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.pull_view).getVisibility());
	}

	@Test
	public void buildingsDormsStudentsAndTheWebPage() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		// The teacher's chain of buildings, dorms and students starts from
		// TeacherDormBuildingActivity, opened directly.
		home.startActivity(new Intent(home, TeacherDormBuildingActivity.class));
		ListView buildings = (ListView) host.until(TeacherDormBuildingActivity.class).findViewById(R.id.lv_dorm_building);
		host.until(() -> buildings.getCount() == 2);
		assertTrue(host.screen(), host.screen().contains("[男生1号楼] [2间宿舍] [女生2号楼] [1间宿舍]"));

		// The first building has two dorms; the first dorm, 101, has the two students its row
		// counts.
		buildings.performItemClick(null, 0, 0);
		ListView dorms = (ListView) host.until(TeacherDormListActivity.class).findViewById(R.id.lv_dorm_list);
		host.until(() -> dorms.getCount() == 2);
		assertTrue(host.screen(), host.screen().contains("[男生1号楼]") && host.screen().contains("[101] [2名学生] [102] [0名学生]"));

		dorms.performItemClick(null, 0, 0);
		ListView students = (ListView) host.until(TeacherDormStudentsActivity.class).findViewById(R.id.lv_dorm_students);
		host.until(() -> students.getCount() == 2);
		assertTrue(host.screen(), host.screen().contains("[101]") && host.screen().contains("[李明]") && host.screen().contains("[赵乐]"));

		home.startActivity(new Intent(home, DormWebActivity.class));
		WebView web = (WebView) host.until(DormWebActivity.class).findViewById(R.id.webview);
		// For a teacher the URL ends with type=1 and the school id, with no uid unlike the
		// parent's.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&type=1&school_id=1"));
	}
}
