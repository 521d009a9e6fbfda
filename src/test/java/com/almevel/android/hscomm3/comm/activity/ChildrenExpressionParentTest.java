/*
 * Robolectric test of the child-expression screen as a parent sees it. Entries sit in an
 * ExpandableListView grouped by date, with a school tab and a home tab, and a home entry with a
 * star rating is added and then refused a second time on the same day.
 */
package com.almevel.android.hscomm3.comm.activity;

import static com.almevel.android.hscomm3.parents.activity.ParentRecordsTest.openModule;
import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.quiet;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.parents.activity.ParentAddChildExpressionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChildrenExpressionParentTest {

	/**
	 * Builds the child row afresh (isLastChild false, no convertView) and reads the text of the
	 * TextView with the given id.
	 */
	static String childText(ExpandableListView lv, int group, int child, int id) {
		View v = lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void schoolAndHomeTabsAndAddingAtHome() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");
		openModule(home, 4);
		ChildrenExpressionActivity screen = host.until(ChildrenExpressionActivity.class);
		ExpandableListView lv = (ExpandableListView) screen.findViewById(R.id.child_expression_expan_lv);
		// The adapter is captured once; the waits below read its counts again, so they rely on the
		// same adapter being refilled on each tab switch.
		ExpandableListAdapter groups = lv.getExpandableListAdapter();
		// The school tab shows first, with one date group holding two entries.
		host.until(() -> groups.getGroupCount() == 1 && groups.getChildrenCount(0) == 2);
		assertEquals("2025-03-05", groups.getGroup(0).toString());
		assertEquals("英语教师", childText(lv, 0, 0, R.id.child_class_name));
		assertEquals("英语听写全对。", childText(lv, 0, 0, R.id.content));
		screen.findViewById(R.id.child_expression_child_radio_home).performClick();
		host.until(() -> groups.getGroupCount() == 1 && "2025-03-04".equals(groups.getGroup(0)));
		assertEquals("在家主动整理书包。", childText(lv, 0, 0, R.id.content));

		screen.findViewById(R.id.btnRight1).performClick();
		ParentAddChildExpressionActivity add = host.until(ParentAddChildExpressionActivity.class);
		assertEquals("李明", ((TextView) add.findViewById(R.id.add_child_expression_name)).getText().toString());
		// Sending with no text and no picture or voice is refused with a toast.
		add.findViewById(R.id.btnRight1).performClick();
		assertEquals("请输入文字信息或选择图片,语言", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_child_expression_content)).setText("今天自己洗了袜子。");
		((RatingBar) add.findViewById(R.id.add_child_expression_count)).setRating(4);
		add.findViewById(R.id.btnRight1).performClick();
		host.until(ChildrenExpressionActivity.class);
		assertEquals("表现发送成功！", ShadowToast.getTextOfLatestToast());
		JsonObject sent = AppHost.server().find("expressions", "content", "今天自己洗了袜子。");
		// StubServer.str reads a field of the stored row as a string. The home-tab entry is stored
		// with type "2", and the rating 4 is sent as the count "4".
		assertEquals("2", StubServer.str(sent, "type"));
		assertEquals("4", StubServer.str(sent, "count"));

		// back on the school tab; the new one is listed on the home tab, and a second one the same day is refused
		host.until(() -> groups.getGroupCount() == 1 && groups.getChildrenCount(0) == 2);
		screen.findViewById(R.id.child_expression_child_radio_home).performClick();
		// On the home tab the new entry adds a date group, and it is the only entry in the first
		// group.
		host.until(() -> groups.getGroupCount() == 2 && groups.getChildrenCount(0) == 1);
		assertEquals("今天自己洗了袜子。", childText(lv, 0, 0, R.id.content));
		host.settle(500);
		screen.findViewById(R.id.btnRight1).performClick();
		// A second add on the same day is refused with this toast.
		assertEquals("今天已添加孩子表现!", ShadowToast.getTextOfLatestToast());
		quiet(host);
	}
}
