/*
 * One Robolectric test opens module 0 as the head teacher and checks the schedule screen's day
 * list, its week table with a cell's detail dialog, and the switch back to today. texts
 * concatenates the text of every TextView in a view tree depth first, so a dialog's content can be
 * searched as one string.
 */
package com.almevel.android.hscomm3.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.almevel.android.hscomm3.AppHost;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.view.ScheduleTableView;
import com.almevel.android.hscomm3.teachers.activity.TeacherModulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/** Module 0: the teacher's lessons per day and in the week table, from the timetable on the server. */
	@Test
	public void teacherSeesDayListAndWeekTable() throws Exception {
		AppHost host = new AppHost();
		TeacherModulesTest.openModule(host, SignInTest.signIn(host, "teacher", "123456"), 0);
		ScheduleActivity schedule = host.until(ScheduleActivity.class);
		ListView list = (ListView) schedule.findViewById(R.id.lv_schedule);
		// Eight rows mean the first day's lessons have loaded. The chosen weekday then needs a
		// short settle before host.screen() shows its lessons.
		host.until(() -> list.getAdapter().getCount() == 8);
		schedule.findViewById(R.id.rb_weekday_1).performClick();
		host.settle(100);
		assertTrue(host.screen(), host.screen().contains("[第1节课] [三年级(1)班、语文] [王芳]"));
		assertTrue(host.screen().contains("[第3节课] [三年级(2)班、数学]"));

		schedule.findViewById(R.id.rb_schedule_week).performClick();
		ScheduleTableView table = (ScheduleTableView) schedule.findViewById(R.id.tbl_schedule);
		assertEquals(View.VISIBLE, table.getVisibility());
		// The cell is child 4 of the table and child 5 of that row. Clicking it opens a dialog
		// whose text must name the class.
		TextView friday5 = (TextView) ((TableRow) table.getChildAt(4)).getChildAt(5);
		assertEquals("语文", friday5.getText().toString());
		friday5.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("班级：三年级(1)班"));
		dialog.dismiss();

		schedule.findViewById(R.id.rb_schedule_day).performClick();
		schedule.findViewById(R.id.btnRight1).performClick();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 modulo 7 gives Monday=0
		// through Saturday=5 and Sunday=6. Sunday then checks button 0, the same as Monday. The
		// GMT+8 zone fixes which day counts as today.
		int today = (java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8:00")).get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
		android.widget.RadioGroup days = (android.widget.RadioGroup) schedule.findViewById(R.id.rg_weekday);
		assertTrue(((RadioButton) days.getChildAt(today == 6 ? 0 : today)).isChecked());
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Any TextView subclass, such as a Button, also adds its text. Texts are joined with no
		// separator, so one phrase can run across two adjacent views.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
