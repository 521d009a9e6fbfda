/*
 * A single Robolectric walk through the parent's side of the Ebag module, module 6: the homework
 * list, its filter, answer sheets, search, an unfinished item and the study-condition tab. It
 * signs in through SignInTest.signIn and reuses openModule and rowText from ParentRecordsTest and
 * text and quiet from ParentClassWorkTest. Before sign-in, homework D3 on the stub server is given
 * the current time from StubServer.now(). Lists and sheets fill asynchronously, so each step waits
 * with host.until on an adapter count or a text before asserting.
 */
package com.almevel.android.hscomm3.parents.activity;

import static com.almevel.android.hscomm3.parents.activity.ParentRecordsTest.openModule;
import static com.almevel.android.hscomm3.parents.activity.ParentRecordsTest.rowText;
import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.quiet;
import static com.almevel.android.hscomm3.parents.fragment.ParentClassWorkTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EbagParentTest {

	@Test
	public void homeworkFilterDetailAnswersAndStudy() throws Exception {
		AppHost host = new AppHost();
		AppHost.server().find("dzsbHomeworks", "homeWorkId", "D3").addProperty("time", StubServer.now());
		HomeActivity home = SignInTest.signIn(host, "parent", "123456");
		openModule(home, 6);
		EbagParentActivity ebag = host.until(EbagParentActivity.class);
		ListView list = (ListView) ebag.findViewById(R.id.homework_list);
		// Five homeworks in all; the first row is a finished class practice.
		host.until(() -> list.getAdapter().getCount() == 5);
		assertEquals("古诗默写", rowText(list, 0, R.id.homework_title));
		assertEquals("课堂练习", rowText(list, 0, R.id.homework_type));
		assertEquals("已完成", rowText(list, 0, R.id.tv_work_flag));

		// the filter: 语文, finished, in the last week
		ebag.findViewById(R.id.homework_filter).performClick();
		EbagSelectActivity select = host.until(EbagSelectActivity.class);
		GridView subjects = (GridView) select.findViewById(R.id.ebag_select_gv_subjects);
		// The subject grid fills after opening; its item 1 is 语文, and with the finished type and
		// the last-week range one row remains.
		host.until(() -> subjects.getAdapter().getCount() == 3);
		subjects.performItemClick(null, 1, 1);
		select.findViewById(R.id.ebag_select_type_finished).performClick();
		select.findViewById(R.id.btnRight1).performClick();
		host.until(EbagParentActivity.class);
		host.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("语文", text(ebag, R.id.homework_subject));

		// the class practice's answers
		list.performItemClick(null, 0, 0);
		ParentEbagWorkDetailActivity detail = host.until(ParentEbagWorkDetailActivity.class);
		ListView items = (ListView) detail.findViewById(R.id.ebag_work_detail_list);
		host.until(() -> items.getAdapter() != null);
		assertEquals("课堂练习详情", text(detail, R.id.homework_detail_title_tv));
		// The practice's detail shows one item of three questions, which opens the answer sheet.
		assertEquals("3题", rowText(items, 0, R.id.work_count_tv));
		items.performItemClick(null, 0, 0);
		EbagQdetailsActivity answers = host.until(EbagQdetailsActivity.class);
		// The sheet's counts arrive after it opens, so the wait is on one of them before the
		// others are read.
		host.until(() -> "2".equals(text(answers, R.id.ebag_qqdetails_kg_w)));
		assertEquals("1", text(answers, R.id.ebag_qqdetails_kg_r));
		answers.findViewById(R.id.ebag_qdetails_back).performClick();
		host.until(ParentEbagWorkDetailActivity.class).findViewById(R.id.btn_back).performClick();

		// a search; an after-class homework's answers; an unfinished preview can't be opened
		host.until(EbagParentActivity.class);
		((EditText) ebag.findViewById(R.id.et_search)).setText("单元");
		ebag.findViewById(R.id.search_action).performClick();
		host.until(() -> list.getAdapter().getCount() == 1 && "第一单元课后练习".equals(rowText(list, 0, R.id.homework_title)));
		list.performItemClick(null, 0, 0);
		ParentEbagWorkDetailActivity after = host.until(ParentEbagWorkDetailActivity.class);
		ListView afterItems = (ListView) after.findViewById(R.id.ebag_work_detail_list);
		host.until(() -> afterItems.getAdapter() != null);
		afterItems.performItemClick(null, 0, 0);
		EbagQdetailsActivity sheet = host.until(EbagQdetailsActivity.class);
		host.until(() -> "2".equals(text(sheet, R.id.ebag_qqdetails_kg_r)));
		assertEquals("2", text(sheet, R.id.ebag_qqdetails_kg_w));
		assertEquals("1", text(sheet, R.id.ebag_qqdetails_zg_r));
		assertEquals("1", text(sheet, R.id.ebag_qqdetails_zg_w));
		// finish returns through the screens as the back buttons above do.
		sheet.finish();
		host.until(ParentEbagWorkDetailActivity.class).finish();
		host.until(EbagParentActivity.class);
		((EditText) ebag.findViewById(R.id.et_search)).setText("Unit 3");
		ebag.findViewById(R.id.search_action).performClick();
		// Searching Unit 3 finds an unfinished preview; tapping its item only shows a toast and
		// opens no sheet.
		host.until(() -> list.getAdapter().getCount() == 1 && "未完成".equals(rowText(list, 0, R.id.tv_work_flag)));
		list.performItemClick(null, 0, 0);
		ParentEbagWorkDetailActivity preview = host.until(ParentEbagWorkDetailActivity.class);
		ListView previewItems = (ListView) preview.findViewById(R.id.ebag_work_detail_list);
		host.until(() -> previewItems.getAdapter() != null);
		previewItems.performItemClick(null, 0, 0);
		assertEquals("还未完成哦", ShadowToast.getTextOfLatestToast());
		preview.finish();

		// study condition: the weakest points of each subject, then the others
		host.until(EbagParentActivity.class).findViewById(R.id.btn_container_study).performClick();
		ListView points = (ListView) ebag.findViewById(R.id.list_course_detail);
		// The study tab lists three knowledge points, the first 字词 with count 2; the other radio
		// button switches to a single row, 标点.
		host.until(() -> points.getAdapter() != null && points.getAdapter().getCount() == 3);
		assertEquals("字词", rowText(points, 0, R.id.studycondition_kname));
		assertEquals("2", rowText(points, 0, R.id.studycondition_kcount));
		ebag.findViewById(R.id.radio_btn_else).performClick();
		host.until(() -> points.getAdapter().getCount() == 1 && "标点".equals(rowText(points, 0, R.id.studycondition_kname)));
		quiet(host);
	}
}
