package com.almevel.android.hscomm3.parents.activity;

import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.quiet;
import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;
import com.almevel.android.hscomm3.comm.activity.WebCjcxActivity;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentRecordsTest {

	/** Taps the module with the given id in the apps grid of the home screen. */
	public static void openModule(HomeActivity home, int id) {
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ModuleConfigVO) grid.getAdapter().getItem(i)).getId() == id) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void attendanceRemarksScoresAndLookup() throws Exception {
		AppHost host = new AppHost();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		AppHost.server().table("attendance").add(JsonParser.parseString("{\"attendClassId\": 509, \"date\": \"" + day
				+ "\", \"classId\": 1, \"subjectId\": 3, \"courseOrder\": 2, \"states\": [{\"studentId\": \"3001\", \"excepState\": \"4\"}]}"));
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");

		// attendance: today, then the history by date
		openModule(home, 1);
		ParentAttendActivity attend = host.until(ParentAttendActivity.class);
		ListView today = (ListView) attend.findViewById(R.id.listView);
		host.until(() -> today.getAdapter().getCount() == 1);
		View row = today.getAdapter().getView(0, null, today);
		assertEquals("第2节课", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("英语", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("事假", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		attend.findViewById(R.id.rb_attend_1).performClick();
		LinearLayout history = (LinearLayout) attend.findViewById(R.id.layout);
		host.until(() -> history.getChildCount() > 0);
		assertTrue(host.screen().contains("[2025-03-04] [第1节课] [语文] [正常] [2025-03-03] [第1节课] [语文] [迟到] [第2节课] [英语] [正常]"));
		attend.finish();

		// term remarks, newest term first
		host.until(HomeActivity.class);
		openModule(home, 3);
		ParentTermRemarkActivity remarks = host.until(ParentTermRemarkActivity.class);
		ListView list = (ListView) remarks.findViewById(R.id.lv_parent_term_remark);
		host.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("2024-2025学年第一学期", rowText(list, 0, R.id.tv_parent_tr_title));
		assertEquals("语文老师(班主任)", rowText(list, 0, R.id.tv_parent_tr_role));
		assertEquals("本学期担任小组长，认真负责。", rowText(list, 0, R.id.tv_parent_tr_content));
		assertEquals("2023-2024学年第二学期", rowText(list, 1, R.id.tv_parent_tr_title));
		assertEquals("英语老师", rowText(list, 1, R.id.tv_parent_tr_role));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_parent_tr_title).getVisibility());
		remarks.finish();

		// exam results, as the message row of type 7 opens them
		host.until(HomeActivity.class);
		home.startActivity(new Intent(home, ParentExamResultListActivity.class));
		ParentExamResultListActivity exams = host.until(ParentExamResultListActivity.class);
		ListView scores = (ListView) exams.findViewById(R.id.list);
		host.until(() -> scores.getAdapter().getCount() == 2);
		assertEquals("2025-03-10", rowText(scores, 0, R.id.time));
		assertEquals("语文", rowText(scores, 0, R.id.subject));
		assertEquals("92.5", rowText(scores, 0, R.id.score));
		assertEquals("88.8", rowText(scores, 0, R.id.average));
		assertEquals(View.GONE, scores.getAdapter().getView(1, null, scores).findViewById(R.id.time).getVisibility());
		exams.finish();

		// score lookup: the school's web page for the current child
		host.until(HomeActivity.class);
		openModule(home, 2);
		WebCjcxActivity web = host.until(WebCjcxActivity.class);
		assertEquals("成绩查询", text(web, R.id.txvTitle));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&type=2&school_id=1&uid=3001"));
		quiet(host);
	}
}
