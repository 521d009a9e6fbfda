/*
 * Drives the teacher's modules against the stub server: class work, attendance, exam results, term
 * remarks, child expressions and parent management. Rows are found by the bracketed texts of every
 * TextView inside them (texts, row, tapRow), so the checks depend on what is shown rather than on
 * positions. Most tests then read the stored rows through StubServer.find and str. Two of them
 * close every open screen through parentAfter and sign in as the parent, to see the same data from
 * that side.
 */
package com.almevel.android.hscomm3.teachers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.HomeActivity;
import com.almevel.android.hscomm3.comm.activity.SignInTest;
import com.almevel.android.hscomm3.pojo.ModuleConfigVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherModulesTest {

	/** Home tab 4, then the module with the given id in its grid. */
	public static void openModule(AppHost host, HomeActivity home, int id) throws Exception {
		// Unlike the parent helper, this one switches to the apps tab first and waits for the grid
		// to exist. It taps the first match only and throws AssertionError when no module has the
		// id.
		home.findViewById(R.id.btn_container_app).performClick();
		host.until(() -> home.findViewById(R.id.gv_extapp) != null);
		GridView grid = (GridView) home.findViewById(R.id.gv_extapp);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ModuleConfigVO) grid.getAdapter().getItem(i)).getId() == id) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no module " + id);
	}

	/** The row of the list (or grid) whose texts contain the given text, tapped. */
	static void tapRow(AppHost host, android.widget.AbsListView list, String text) throws Exception {
		// The wait keeps no result, so the index is looked up again; the built row view is passed
		// so that the click listener receives a real view.
		host.until(() -> row(list, text) >= 0);
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int row(android.widget.AbsListView list, String text) {
		// The adapter check lets this run before an adapter is set, and returns -1 then; otherwise
		// it gives the first row whose texts contain the text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks the view tree depth first, wrapping each TextView's text in brackets; a row with texts
	 * A and B gives "[A][B]", so a search for "[A]" matches a whole text while "A" also matches a
	 * part of one.
	 */
	static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView) {
			sb.append('[').append(((android.widget.TextView) v).getText()).append(']');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static void toast(AppHost host, String text) throws Exception {
		// Matches any toast shown so far with exactly this text, not only the latest one.
		host.until(() -> ShadowToast.showedToast(text));
	}

	/** Tab 3: a homework for class 2 is sent and listed; the parent's feedback on an older one gets a remark. */
	@Test
	public void classWork() throws Exception {
		AppHost host = new AppHost();
		// Seeds a parent's feedback on homework H3 that has no teacherContent yet, so the list
		// counts it as 1/1 and the detail lists a 未评价 parent.
		AppHost.server().table("studentWorks").add(com.google.gson.JsonParser.parseString("{\"studentWorkId\": \"W9\", "
				+ "\"homeWorkId\": \"H3\", \"studentId\": \"3001\", \"state\": \"1\", \"flag\": \"1\", \"parentUid\": \"2001\", "
				+ "\"parentContent\": \"已经做完了\", \"parent\": []}"));
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		home.findViewById(R.id.btn_container_calsswork).performClick();
		ListView works = (ListView) home.findViewById(R.id.lv_class_work);
		host.until(() -> row(works, "[完成练习册第12页。]") >= 0);
		assertTrue(texts(works.getAdapter().getView(row(works, "[完成练习册第12页。]"), null, works)).contains("已反馈/已完成 : 1/1"));

		home.findViewById(R.id.title_bar_add).performClick();
		CreateClassWorkActivity create = host.until(CreateClassWorkActivity.class);
		// Sending without a receiver only shows a toast; after a class is chosen, an empty content
		// gives the second toast.
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "请先选择收件人！");
		create.findViewById(R.id.btn_work_receiver).performClick();
		SelectClassActivity select = host.until(SelectClassActivity.class);
		tapRow(host, (ListView) select.findViewById(R.id.lv_select_class), "三年级(2)班");
		select.findViewById(R.id.btnRight1).performClick();
		host.until(CreateClassWorkActivity.class);
		assertTrue(host.screen(), host.screen().contains("[三年级(2)班 全体家长]"));
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "内容不能为空！");
		((EditText) create.findViewById(R.id.edt_work_content)).setText("预习第三课生字");
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "作业发送成功！");
		host.until(HomeActivity.class);
		host.until(() -> row(works, "预习第三课生字") == 0);
		// The stored homework takes class 2 from the chosen class and uid 1001 from the signed-in
		// teacher.
		JsonObject hw = AppHost.server().find("homeworks", "content", "预习第三课生字");
		assertEquals("2", StubServer.str(hw, "classId"));
		assertEquals("2", StubServer.str(hw, "subjectId"));
		assertEquals("1001", StubServer.str(hw, "uid"));

		home.findViewById(R.id.title_bar_filter).performClick();
		// The class filter is a popup window whose list is lv_pop_subject; choosing class 1 hides
		// the new class-2 homework again.
		ListView pop = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_subject);
		tapRow(host, pop, "三年级(1)班");
		host.until(() -> row(works, "预习第三课生字") < 0 && row(works, "[完成练习册第12页。]") == 0);

		tapRow(host, works, "[完成练习册第12页。]");
		TeacherClassWorkDetailActivity detail = host.until(TeacherClassWorkDetailActivity.class);
		host.until(() -> host.screen().contains("[已反馈1人]"));
		assertTrue(host.screen(), host.screen().contains("[03月05日生成的班级作业]"));
		ListView parents = (ListView) detail.findViewById(R.id.lv_teach_work_parent_list);
		// Only the seeded parent is still 未评价, so this opens the remark screen showing that
		// parent's text.
		tapRow(host, parents, "未评价");
		TeacherClassWorkRemarkActivity remark = host.until(TeacherClassWorkRemarkActivity.class);
		host.until(() -> host.screen().contains("[已经做完了]"));
		remark.findViewById(R.id.btn_work_remark_commit).performClick();
		toast(host, "评语不能为空!");
		((EditText) remark.findViewById(R.id.et_work_remark)).setText("背得很流利，继续保持");
		remark.findViewById(R.id.btn_work_remark_commit).performClick();
		host.until(TeacherClassWorkDetailActivity.class);
		host.until(() -> row(parents, "已评价") == 0);
		assertEquals("背得很流利，继续保持", StubServer.str(AppHost.server().find("studentWorks", "studentWorkId", "W9"), "teacherContent"));
	}

	/** Module 1: today's lesson, a student marked late on the server, found so by a search and counted after; the history; the parent's day. */
	@Test
	public void attendance() throws Exception {
		AppHost host = new AppHost();
		// Calendar counts Sunday as 1 to Saturday as 7; (d + 5) % 7 + 1 maps Monday (2) to 1 and
		// Sunday (1) to 7, so the lesson lands on today.
		int weekday = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		AppHost.server().db.add("lessons", com.google.gson.JsonParser.parseString("[{\"classId\": 1, \"subjectId\": 1, "
				+ "\"teacherId\": \"1001\", \"weekday\": " + weekday + ", \"courseOrder\": 2}]"));
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		openModule(host, home, 1);
		TeacherAttendActivity attend = host.until(TeacherAttendActivity.class);
		host.until(() -> host.screen().contains("[无人考勤异常]"));
		tapRow(host, (ListView) attend.findViewById(R.id.listView), "[第2节课][三年级(1)班、语文]");
		TeacherAttendSelectActivity select = host.until(TeacherAttendSelectActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.gv_stu_grid);
		tapRow(host, grid, "李明");
		// Item 2 of the state dialog is the state that the next wait expects as 迟到.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		host.until(() -> row(grid, "[李明][迟到]") >= 0);
		((EditText) select.findViewById(R.id.et_search)).setText("李明");
		select.findViewById(R.id.btn_search).performClick();
		host.until(() -> grid.getAdapter().getCount() == 1 && row(grid, "[李明][迟到]") == 0);
		// Going back, the attendance screen must count one abnormal student for that lesson.
		select.onBackPressed();
		host.until(TeacherAttendActivity.class);
		host.until(() -> host.screen().contains("[语文、三年级(1)班] [第2节课] [1人考勤异常] [李明] [迟到]"));

		attend.findViewById(R.id.rb_attend_1).performClick();
		host.until(() -> host.screen().contains("[2025-03-04] [语文、三年级(1)班] [第1节课] [1人考勤异常] [赵乐] [旷课]"));

		// The parent's today list then shows the same lesson, subject and late mark that the
		// teacher set.
		HomeActivity parent = parentAfter(host, attend, home);
		com.almevel.android.hscomm3.parents.activity.ParentRecordsTest.openModule(parent, 1);
		ListView day = (ListView) host.until(com.almevel.android.hscomm3.parents.activity.ParentAttendActivity.class).findViewById(R.id.listView);
		host.until(() -> row(day, "[第2节课]") == 0 && row(day, "[语文]") == 0 && row(day, "[迟到]") == 0);
	}

	/** The given screens closed, the parent signs in. */
	private static HomeActivity parentAfter(AppHost host, android.app.Activity... open) throws Exception {
		for (android.app.Activity screen : open) {
			screen.finish();
		}
		// Waits until no activity is current, so the sign-in starts on a fresh screen stack.
		host.until(() -> host.current() == null);
		return SignInTest.signIn(host, "parent", "123456");
	}

	/** An exam created for class 1 (as a type-7 message opens it), its scores entered one student after another; the parent's list. */
	@Test
	public void examResults() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		home.startActivity(new android.content.Intent(home, ExamResultAnalysisActivity.class));
		ExamResultAnalysisActivity exams = host.until(ExamResultAnalysisActivity.class);
		ListView list = (ListView) exams.findViewById(R.id.list);
		host.until(() -> row(list, "[语文][88.8][2/2]") >= 0);
		assertTrue(host.screen().contains("[三年级(1)班成绩分析]"));
		exams.findViewById(R.id.btnRight1).performClick();
		// Confirming the dialog creates an empty exam, which becomes row 0 with average 0 and 0 of
		// 2 scores.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.until(() -> row(list, "[语文][0][0/2]") == 0);

		exams.findViewById(R.id.btnRight2).performClick();
		// Class 2 has a single exam row of its own; switching back to class 1 lets the new exam be
		// tapped by its 0/2.
		tapRow(host, (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_subject), "三年级(2)班");
		host.until(() -> host.screen().contains("[三年级(2)班成绩分析]") && list.getAdapter().getCount() == 1 && row(list, "[数学][99.0][1/1]") == 0);
		exams.findViewById(R.id.btnRight2).performClick();
		tapRow(host, (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_subject), "三年级(1)班");
		tapRow(host, list, "[0/2]");

		ExamResultDetailActivity detail = host.until(ExamResultDetailActivity.class);
		host.until(() -> detail.findViewById(R.id.btn_record).getVisibility() == android.view.View.VISIBLE);
		detail.findViewById(R.id.btn_record).performClick();
		ExamResultRecordActivity record = host.until(ExamResultRecordActivity.class);
		host.until(() -> host.screen().contains("[1/2]") && host.screen().contains("[李明]"));
		EditText score = (EditText) record.findViewById(R.id.score);
		record.findViewById(R.id.btn_next).performClick();
		toast(host, "请输入成绩！");
		// 1000 is refused; the field itself keeps one decimal, so 95.57 reads back as 95.5.
		score.setText("1000");
		record.findViewById(R.id.btn_next).performClick();
		toast(host, "请输入正确成绩！");
		score.setText("95.57");
		assertEquals("95.5", score.getText().toString());
		record.findViewById(R.id.btn_next).performClick();
		host.until(() -> host.screen().contains("[2/2]") && host.screen().contains("[赵乐]"));
		score.setText("88");
		record.findViewById(R.id.btn_done).performClick();
		toast(host, "成绩录入完成！");
		host.until(ExamResultDetailActivity.class);
		ListView students = (ListView) detail.findViewById(R.id.list);
		host.until(() -> row(students, "[李明]") >= 0 && row(students, "[88]") >= 0);
		// The average of 95.5 and 88 is 91.75, shown rounded as 91.8; once all scores are in, the
		// record button is hidden.
		assertTrue(host.screen(), host.screen().contains("[91.8] [2/2]"));
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.btn_record).getVisibility());

		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		HomeActivity parent = parentAfter(host, detail, exams, home);
		parent.startActivity(new android.content.Intent(parent, com.almevel.android.hscomm3.parents.activity.ParentExamResultListActivity.class));
		ListView scores = (ListView) host.until(com.almevel.android.hscomm3.parents.activity.ParentExamResultListActivity.class).findViewById(R.id.list);
		// The parent's list shows the new exam first, dated today, with the score 95.5 entered
		// first.
		host.until(() -> row(scores, "[" + today + "]") == 0 && row(scores, "[语文]") == 0 && row(scores, "[95.5]") == 0);
	}

	/** Module 3: a remark for 李明 in the current term, from a phrase of the second list, sent and listed. */
	@Test
	public void termRemarks() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = SignInTest.signIn(host, "teacher", "123456");
		openModule(host, home, 3);
		TeacherTermRemarkActivity remarks = host.until(TeacherTermRemarkActivity.class);
		ListView list = (ListView) remarks.findViewById(R.id.lv_teacher_term_remark);
		// The screen opens on the term the stub server marks as current.
		host.until(() -> host.screen().contains("[2024-2025学年第一学期]") && row(list, "[本学期担任小组长，认真负责。]") == 0);
		remarks.findViewById(R.id.btnRight1).performClick();
		CreateTermRemarkActivity create = host.until(CreateTermRemarkActivity.class);
		assertTrue(host.screen().contains("[学期: 2024-2025学年第一学期]"));
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "请先选择学生！");
		create.findViewById(R.id.btn_create_tr_student).performClick();
		TermRemarkSelectStudenrActivity students = host.until(TermRemarkSelectStudenrActivity.class);
		tapRow(host, (ListView) students.findViewById(R.id.list_contacts), "[赵乐]");
		host.until(CreateTermRemarkActivity.class);
		assertTrue(host.screen(), host.screen().contains("[学生: 赵乐  三年级(1)班]"));
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "请添加语音或者文字！");

		create.findViewById(R.id.btn_create_tr_simple).performClick();
		TermRemarkSimpleActivity simple = host.until(TermRemarkSimpleActivity.class);
		simple.findViewById(R.id.tv_tr_simple_title).performClick();
		// The popup picks a phrase category; the tapped text is a part of the longer phrase that
		// is later stored.
		tapRow(host, (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_subject), "品德行为");
		tapRow(host, (ListView) simple.findViewById(R.id.lv_tr_simple), "你待人有礼貌");
		host.until(CreateTermRemarkActivity.class);
		create.findViewById(R.id.btnRight1).performClick();
		toast(host, "学期评语发送成功！");
		host.until(TeacherTermRemarkActivity.class);
		host.until(() -> row(list, "[赵乐][三年级(1)班][你待人有礼貌，尊敬老师，团结同学。]") == 0);
		// The stored remark carries the chosen student 3003, the current term 2 and subject 1.
		JsonObject saved = AppHost.server().find("termRemarks", "studentId", "3003");
		assertEquals("2", StubServer.str(saved, "termId"));
		assertEquals("1", StubServer.str(saved, "subjectId"));

		remarks.findViewById(R.id.btnRight1).performClick();
		host.until(CreateTermRemarkActivity.class).findViewById(R.id.btn_create_tr_student).performClick();
		ListView left = (ListView) host.until(TermRemarkSelectStudenrActivity.class).findViewById(R.id.list_contacts);
		host.until(() -> row(left, "三年级(1)班") >= 0).settle(300);
		// row gives -1 or an index of 0 or more, so the sum plus 1 is -1 only when both give -1:
		// neither student is offered again this term.
		assertEquals(-1, row(left, "[李明]") + row(left, "[赵乐]") + 1);

		// between terms none is current: the screen opens on the first term
		AppHost.server().find("terms", "termId", "2").addProperty("isCurrent", "0");
		openModule(host, home, 3);
		host.until(TeacherTermRemarkActivity.class);
		host.until(() -> host.screen().contains("[2023-2024学年第二学期]"));
	}

	/** Module 4 "+": an expression for 李明 from a template with four stars, kept on the server; he is then done for today. */
	@Test
	public void childExpression() throws Exception {
		AppHost host = new AppHost();
		openModule(host, SignInTest.signIn(host, "teacher", "123456"), 4);
		host.until(com.almevel.android.hscomm3.comm.activity.ChildrenExpressionActivity.class).findViewById(R.id.btnRight1).performClick();
		TeacherAddChildExpressionActivity add = host.until(TeacherAddChildExpressionActivity.class);
		add.findViewById(R.id.btnRight1).performClick();
		toast(host, "请选择学生");
		add.findViewById(R.id.add_child_expresssion_select_btn).performClick();
		TeacherAddChildExpreSelectStudentActivity students = host.until(TeacherAddChildExpreSelectStudentActivity.class);
		tapRow(host, (ListView) students.findViewById(R.id.list_contacts), "[李明]");
		host.until(TeacherAddChildExpressionActivity.class);
		assertTrue(host.screen(), host.screen().contains("[学生] [李明] [三年级(1)班]"));
		add.findViewById(R.id.btnRight1).performClick();
		toast(host, "请输入文字信息或录入语言");
		add.findViewById(R.id.add_child_expression_mb).performClick();
		tapRow(host, (ListView) host.until(ChildrenExpressionTempletActivity.class).findViewById(R.id.templet_listView), "作业书写工整");
		host.until(TeacherAddChildExpressionActivity.class);
		((android.widget.RatingBar) add.findViewById(R.id.add_child_expression_count)).setRating(4);
		add.findViewById(R.id.btnRight1).performClick();
		toast(host, "表现发送成功！");
		host.until(com.almevel.android.hscomm3.comm.activity.ChildrenExpressionActivity.class);
		JsonObject saved = AppHost.server().find("expressions", "content", "作业书写工整，按时完成。");
		assertEquals("3001", StubServer.str(saved, "studentId"));
		assertEquals("1", StubServer.str(saved, "subjectId"));
		// The four stars are stored as count 4, with type 1.
		assertEquals("4", StubServer.str(saved, "count"));
		assertEquals("1", StubServer.str(saved, "type"));

		// The current screen is the expression list again, whose right button opens a new
		// expression.
		host.current().findViewById(R.id.btnRight1).performClick();
		host.until(TeacherAddChildExpressionActivity.class).findViewById(R.id.add_child_expresssion_select_btn).performClick();
		ListView left = (ListView) host.until(TeacherAddChildExpreSelectStudentActivity.class).findViewById(R.id.list_contacts);
		host.until(() -> row(left, "[赵乐]") >= 0);
		// The student who got an expression today is no longer offered, while the other one is.
		assertEquals(-1, row(left, "[李明]"));
	}

	/** Module 10: the head teacher's class, 李明's bound parent, unbound on the server. */
	@Test
	public void managerParents() throws Exception {
		AppHost host = new AppHost();
		openModule(host, SignInTest.signIn(host, "teacher", "123456"), 10);
		SelectStudentActivity students = host.until(SelectStudentActivity.class);
		tapRow(host, (ListView) students.findViewById(R.id.list_contacts), "[李明]");
		ManagerParentsActivity parents = host.until(ManagerParentsActivity.class);
		ListView list = (ListView) parents.findViewById(R.id.lv_manager_parents);
		tapRow(host, list, "[李强]");
		// Confirming the unbind empties the list at once, and the parent user 2001 keeps only
		// child 3002 on the server.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		toast(host, "解除绑定成功!");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("[\"3002\"]", AppHost.server().find("users", "uid", "2001").get("children").toString());
	}
}
