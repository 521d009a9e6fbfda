/*
 * Robolectric tests of IM group chats: creating a group, quitting it, adding and removing members,
 * dismissing it, and two refusals. They build on ChatTest's IM sign-in and switch helpers and on a
 * stub server whose chatGroups array in AppHost.server().db is read directly to check members
 * after each step. Static helpers drive the screens: showGroups opens the groups tab, createGroup
 * walks name, member picker and confirm, menu taps a title-bar popup item, and confirm presses a
 * dialog's positive button. pick, rows and row find list entries by the texts their row views
 * render, building each view from the adapter.
 */
package com.almevel.android.hscomm3.imss.imgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.ChatActivity;
import com.almevel.android.hscomm3.comm.activity.ChatTest;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.util.HXimUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	static void showGroups(AppHost host, HomeActivity home) throws Exception {
		// Contacts tab, then the groups radio button; settle lets the group lists load.
		home.findViewById(R.id.btn_container_contacts).performClick();
		((RadioGroup) home.findViewById(R.id.rg_contacts_groups)).check(R.id.radio_btn_groups);
		host.settle(300);
	}

	/** Taps the member of the member picker's section, as a person does. */
	static void pick(ExpandableListView list, int section, String name) {
		// The section is expanded first so its children have flat positions; each child view is
		// built from the adapter to read its texts. The flat position comes from the packed child
		// position: section 1, child 0, with section 0 collapsed, is flat position 2. A missing
		// member fails with its name.
		list.expandGroup(section);
		for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(section); c++) {
			View row = list.getExpandableListAdapter().getChildView(section, c, false, null, list);
			if (ChatTest.textsOf(row).contains(name)) {
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section, c));
				list.performItemClick(row, flat, 0);
				return;
			}
		}
		throw new AssertionError("no member " + name);
	}

	static String rows(android.app.Activity screen, int id) {
		// Joins the texts of every row, each view built fresh from the adapter, so rows off screen
		// are covered too.
		ListView list = screen.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(ChatTest.textsOf(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/**
	 * Index of the first row whose texts contain the given text; none found fails the test.
	 */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (ChatTest.textsOf(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Title "创建" → name → members → "确定". */
	static void createGroup(AppHost host, HomeActivity home, String name, int section, String member) throws Exception {
		home.findViewById(R.id.title_groups_create).performClick();
		CreateNameActivity naming = host.until(CreateNameActivity.class);
		((EditText) naming.findViewById(R.id.et_create_name)).setText(name);
		naming.findViewById(R.id.btn_right).performClick();
		CreateMemberActivity picker = host.until(CreateMemberActivity.class);
		ExpandableListView list = picker.findViewById(R.id.expand_create_member);
		// The picker loads its members after opening, so the chosen section must have children
		// before pick runs.
		host.until(() -> list.getExpandableListAdapter().getChildrenCount(section) > 0);
		pick(list, section, member);
		picker.findViewById(R.id.btn_right).performClick();
		host.until(HomeActivity.class);
		// Ends back on HomeActivity with the new name visible, so a caller can open the group
		// straight away.
		host.until(() -> host.screen().contains(name));
	}

	/** The title's right button of the screen in front, then the popup's item. */
	static void menu(AppHost host, com.almevel.android.hscomm3.comm.BaseActivity screen, int item) throws Exception {
		// item is a row index in the latest popup Robolectric recorded for the application. On
		// GroupInfoActivity the tests use 0 to quit as a member and, as owner, 0 to add, 1 to
		// remove and 2 to dismiss.
		screen.getRightBtn1().performClick();
		ListView items = Shadows.shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_subject);
		items.performItemClick(null, item, item);
		host.settle(100);
	}

	static void confirm(AppHost host) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(300);
	}

	static void open(AppHost host, HomeActivity home, String group) throws Exception {
		// The created-groups list is used only when it is visible and its texts hold the name;
		// otherwise the group is looked for in the joined list.
		ListView list = home.findViewById(R.id.lv_group_my_create).getVisibility() == View.VISIBLE
				&& ChatTest.textsOf(home.findViewById(R.id.lv_group_my_create)).contains(group)
				? home.findViewById(R.id.lv_group_my_create) : home.findViewById(R.id.lv_group_my_join);
		int pos = row(list, group);
		list.performItemClick(null, pos, pos);
		host.until(ChatActivity.class);
	}

	@Test
	public void teacherCreatesGroupParentQuits() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = ChatTest.imSwitchTo(host, ChatTest.imSignIn(host, "parent"), "teacher");
		showGroups(host, home);
		// A teacher with no groups yet sees the empty-groups text.
		host.until(() -> host.screen().contains("还没有群组"));

		// too few members: the creator alone
		home.findViewById(R.id.title_groups_create).performClick();
		CreateNameActivity naming = host.until(CreateNameActivity.class);
		((EditText) naming.findViewById(R.id.et_create_name)).setText("家委会");
		naming.findViewById(R.id.btn_right).performClick();
		host.until(CreateMemberActivity.class).findViewById(R.id.btn_right).performClick();
		// Confirming with nobody picked is refused with a toast; two back presses leave without
		// creating.
		assertEquals("群成员至少为2人!", ShadowToast.getTextOfLatestToast());
		host.current().onBackPressed();
		host.until(CreateNameActivity.class).onBackPressed();

		createGroup(host, home = host.until(HomeActivity.class), "家委会", 1, "李强");
		assertEquals("群创建成功！", ShadowToast.getTextOfLatestToast());
		// The members read back list the picked contact's id before the creator's 1001; the later
		// members check reads this same object.
		JsonObject group = AppHost.server().db.getAsJsonArray("chatGroups").get(0).getAsJsonObject();
		assertEquals("[\"2001\",\"1001\"]", group.get("members").toString());

		// As the parent, the group shows up among joined groups and its info screen lists the
		// parent and the teacher 王芳.
		home = ChatTest.switchTo(host, home, "parent");
		showGroups(host, home);
		host.until(() -> host.screen().contains("家委会"));
		open(host, home, "家委会");
		ChatActivity chat = (ChatActivity) host.current();
		chat.getRightBtn1().performClick();
		GroupInfoActivity info = host.until(GroupInfoActivity.class);
		host.until(() -> rows(info, R.id.lv_group_members).contains("李明的家长"));
		assertTrue(host.screen().contains("王芳"));

		// Item 0 for a non-owner quits after confirmation, leaving only the creator 1001 in the
		// members.
		menu(host, info, 0);
		confirm(host);
		host.until(HomeActivity.class);
		host.until(() -> host.screen().contains("还没有加入任何群组"));
		assertEquals("[\"1001\"]", group.get("members").toString());
	}

	@Test
	public void ownerAddsRemovesAndDismisses() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = ChatTest.imSwitchTo(host, ChatTest.imSignIn(host, "parent"), "teacher");
		showGroups(host, home);
		createGroup(host, home, "语文组", 1, "李强");
		open(host, home, "语文组");
		((ChatActivity) host.current()).getRightBtn1().performClick();
		GroupInfoActivity info = host.until(GroupInfoActivity.class);
		host.until(() -> rows(info, R.id.lv_group_members).contains("李强"));

		// add a teacher of class 1
		menu(host, info, 0);
		CreateMemberActivity picker = host.until(CreateMemberActivity.class);
		ExpandableListView list = picker.findViewById(R.id.expand_create_member);
		// Section 0 of the picker is where the class-1 teacher 陈刚 is picked from.
		host.until(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
		pick(list, 0, "陈刚");
		// the chat service is lost: neither side adds him, and sending again once it is back works
		EMChatManager.getInstance().logout();
		picker.findViewById(R.id.btn_right).performClick();
		host.until(() -> "添加群成员失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed add the server's members are still the two from creation.
		assertEquals("[\"2001\",\"1001\"]", AppHost.server().db.getAsJsonArray("chatGroups").get(0).getAsJsonObject()
				.get("members").toString());
		// The picker keeps its selection, so pressing confirm again after the IM login retries the
		// same add.
		HXimUtil.login();
		picker.findViewById(R.id.btn_right).performClick();
		host.until(GroupInfoActivity.class);
		assertEquals("添加群成员成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(info, R.id.lv_group_members).contains("陈刚"));

		// remove him again
		menu(host, info, 1);
		EditMemberActivity edit = host.until(EditMemberActivity.class);
		ListView members = edit.findViewById(R.id.lv_group_edit_members);
		// picked from a search, whose rows stand at other positions than in the whole list
		((EditText) edit.findViewById(R.id.et_search)).setText("陈刚");
		edit.findViewById(R.id.btn_search).performClick();
		int pos = row(members, "陈刚");
		// Unlike the null views used elsewhere, the row view is passed, with the position found by
		// row() in the filtered list.
		members.performItemClick(members.getAdapter().getView(pos, null, members), pos, pos);
		edit.getRightBtn1().performClick();
		confirm(host);
		host.until(GroupInfoActivity.class);
		assertFalse(rows(info, R.id.lv_group_members).contains("陈刚"));
		// The server's members are polled, as the screen can drop him before the server's list
		// changes.
		host.until(() -> AppHost.server().db.getAsJsonArray("chatGroups").get(0).getAsJsonObject()
				.get("members").toString().equals("[\"2001\",\"1001\"]"));

		// dismiss: gone from the lists and from the IM service
		menu(host, info, 2);
		confirm(host);
		home = host.until(HomeActivity.class);
		host.until(() -> host.screen().contains("还没有群组"));
		// Dismissing empties chatGroups on the server as well as the lists.
		assertEquals(0, AppHost.server().db.getAsJsonArray("chatGroups").size());
	}

	@Test
	public void sixthGroupAndChatWithYourselfAreRefused() throws Exception {
		AppHost host = new AppHost();
		// the teacher is also the parent of a pupil of her class, so her own account is among her contacts
		JsonArray children = new JsonArray();
		children.add("3003");
		// Adds a children array holding 3003 to the teacher's user 1001 on the stub server.
		AppHost.server().find("users", "uid", "1001").add("children", children);
		HomeActivity home = ChatTest.imSignIn(host, "teacher");
		// five groups of the teacher's, on the IM service and on the server
		for (int i = 1; i <= 5; i++) {
			// Each group is created on the IM service first, and its IM id is stored with creator
			// 1001 and members 1001 and 2001, so all five count as the teacher's own.
			JsonObject g = new JsonObject();
			g.addProperty("groupId", "g" + i);
			g.addProperty("imGroupId", EMGroupManager.getInstance()
					.createPrivateGroup("群" + i, "", new String[] { "hx2001" }, false, 100).getGroupId());
			g.addProperty("groupName", "群" + i);
			g.addProperty("creatorId", "1001");
			JsonArray members = new JsonArray();
			members.add("1001");
			members.add("2001");
			g.add("members", members);
			AppHost.server().db.getAsJsonArray("chatGroups").add(g);
		}
		showGroups(host, home);
		host.until(() -> rows(home, R.id.lv_group_my_create).contains("群5"));
		home.findViewById(R.id.title_groups_create).performClick();
		// With five created groups, the create button is refused with a toast before any screen
		// opens.
		assertEquals("每个教师最多只能创建5个群!", ShadowToast.getTextOfLatestToast());

		// A text message sent to hx1001, the IM id the refusal below treats as the teacher's own,
		// puts a conversation in the message list; the callback ignores every outcome.
		EMMessage note = EMMessage.createSendMessage(EMMessage.Type.TXT);
		note.addBody(new TextMessageBody("给自己的备忘"));
		note.setReceipt("hx1001");
		EMChatManager.getInstance().sendMessage(note, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		home.findViewById(R.id.btn_container_msg).performClick();
		host.until(() -> rows(home, R.id.list).contains("给自己的备忘"));
		ListView list = home.findViewById(R.id.list);
		int pos = row(list, "给自己的备忘");
		list.performItemClick(null, pos, pos);
		// Opening that conversation is refused with a toast, and HomeActivity stays in front.
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof HomeActivity);
	}
}
