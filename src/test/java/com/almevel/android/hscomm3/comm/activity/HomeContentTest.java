/*
 * Robolectric tests that sign in as a parent, a head teacher and a teacher with no class, then
 * check what each sees on the home screen's tabs: the school brief, the contacts list and its
 * search, and the apps grid. Each test builds a fresh AppHost and signs in through
 * SignInTest.signIn. It then alternates clicks with host.until or host.settle, so asynchronous
 * loads finish before it asserts on host.screen() text or on adapter counts. The helpers report
 * which activity the app asked to launch, find one fragment's view when fragments share ids, and
 * list the grid's app names in order.
 */
package com.almevel.android.hscomm3.comm.activity;

import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.quiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.parents.fragment.TeacherContactsFragment;
import com.almevel.android.hscomm3.teachers.fragment.ParentContactsFragment;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

	/** The screen the app asked to start (taken, so it is not opened here). */
	static Intent started(String activity) {
		// getNextStartedActivity takes the intent off the shadow application's queue, so each call
		// consumes one launch. If nothing was started it yields null, and the next line fails on
		// getComponent.
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		// The regex strips everything up to the last dot, so a name such as
		// ".comm.activity.ChatActivity" becomes "ChatActivity", and callers can pass bare simple
		// names from any package.
		assertEquals(activity, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return i;
	}

	/** The view of the home screen's fragment of that class (several fragments share ids). */
	static View fragment(HomeActivity home, Class<?> cls) {
		// Returns the view of the first attached fragment of that class. If the tab was never
		// shown it returns null, and the caller then fails on its first findViewById.
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	static String apps(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built through the adapter with a null convertView instead of being read
			// from the grid's children, so cells not laid out yet still count. Every name gets a
			// trailing ';', so apps A and B give "A;B;".
			sb.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_extapp_name)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void parentSeesSchoolTeachersAndApps() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");
		home.findViewById(R.id.title_bar_school).performClick();
		// Clicking the school title opens SchoolBriefActivity. The next wait lasts until its text
		// has loaded, and finishing it must bring HomeActivity back before the tabs are used.
		host.until(SchoolBriefActivity.class);
		host.until(() -> host.screen().contains("[学校简介] [实验小学创办于1956年"));
		host.current().finish();
		host.until(HomeActivity.class);

		home.findViewById(R.id.btn_container_contacts).performClick();
		View contacts = fragment(home, TeacherContactsFragment.class);
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		// the sync sent at sign-in is cancelled when the login screen closes; the empty view syncs again
		host.settle(300);
		contacts.findViewById(R.id.empty_view).performClick();
		// The retry sync started from the empty view must fill the list with three rows. The short
		// settle afterwards lets the rows render before host.screen() is read.
		host.until(() -> list.getAdapter().getCount() == 3);
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("[老师] [陈刚] [英语老师] [王芳] [班主任] [语文老师]"));
		((EditText) contacts.findViewById(R.id.et_search)).setText("语文");
		contacts.findViewById(R.id.btn_search).performClick();
		// The search narrows the three teachers down to two. Position 1 of the filtered list is
		// the teacher whose id and name the chat intent must carry.
		host.until(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		Intent chat = started("ChatActivity");
		assertEquals("1001", chat.getStringExtra("guestUserId"));
		assertEquals("王芳", chat.getStringExtra("guestUserName"));
		assertEquals("hx1001", chat.getStringExtra("userId"));

		home.findViewById(R.id.btn_container_app).performClick();
		// Ten apps are shown for a parent, in this order. Position 7 is the eighth entry and only
		// raises a toast, while position 9, the last one, launches DormManagerDetailActivity.
		assertEquals("我的课表;课堂考勤;成绩查询;学期评语;学生表现;请假管理;云书包;安全手表;一卡通;寝室管理;", apps(home));
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		grid.performItemClick(null, 7, 0);
		assertEquals("当前版本不支持该功能，请升级！", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 9, 0);
		started("DormManagerDetailActivity");
		quiet(host);
	}

	@Test
	public void teacherSeesParentsByClassAndApps() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		home.findViewById(R.id.btn_container_contacts).performClick();
		View contacts = fragment(home, ParentContactsFragment.class);
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.list_contacts);
		// Loading is done once group 0, the first class, holds one parent.
		host.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("[三年级(1)班] [李强] [李明的家长] [三年级(2)班]"));
		((EditText) contacts.findViewById(R.id.et_search)).setText("李红");
		contacts.findViewById(R.id.btn_search).performClick();
		host.settle(200);
		assertTrue(host.screen(), host.screen().contains("[李强] [李红的家长]"));
		// An ExpandableListView counts group headers in its flat positions, so position 1 is the
		// first row under the first group header.
		list.performItemClick(null, 1, 0);
		Intent chat = started("ChatActivity");
		assertEquals("李强", chat.getStringExtra("guestUserName"));
		assertEquals("hx2001", chat.getStringExtra("userId"));

		home.findViewById(R.id.btn_container_app).performClick();
		// A teacher gets nine apps. Position 8, the last one, must open SelectStudentActivity with
		// type 11; the default of 0 makes a missing extra fail the assertion.
		assertEquals("我的课表;课堂考勤;学期评语;学生表现;请假管理;安全手表;一卡通;寝室管理;家长管理;", apps(home));
		((GridView) home.findViewById(R.id.gv_extapp)).performItemClick(null, 8, 0);
		assertEquals(11, started("SelectStudentActivity").getIntExtra("type", 0));
		quiet(host);
	}

	@Test
	public void teacherWithoutClassSeesOnlyNoticesAndDorms() throws Exception {
		AppHost host = new AppHost();
		// The extra teacher account, with userAttribute 3, is written into the stub server's users
		// table before sign-in, so the server knows it when the login request arrives.
		AppHost.server().table("users").add(JsonParser.parseString("{\"uid\": \"1003\", \"uuid\": \"T1003\", \"uname\": \"teacher3\","
				+ " \"password\": \"123456\", \"userAttribute\": \"3\", \"realname\": \"周敏\", \"sex\": \"0\"}"));
		HomeActivity home = SignInTest.signIn(host, "teacher3", "123456");
		// The notices list is the only content checked here. After it, the contacts button and
		// radio_tab1 must be hidden and the apps grid must hold a single entry.
		ListView list = ClassMessageTest.waitList(host, home, R.id.swipe_menu_listview);
		assertEquals("清明节放假安排;", ClassMessageTest.titles(list));
		assertEquals(View.GONE, home.findViewById(R.id.btn_container_contacts).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.radio_tab1).getVisibility());
		home.findViewById(R.id.btn_container_app).performClick();
		assertEquals("寝室管理;", apps(home));
		quiet(host);
	}
}
