/*
 * Lays out a week timetable as eight table rows inflated from row_schedule_table, one per period,
 * each holding a period label followed by six day cells. setData writes each course's subject into
 * the cell chosen by its weekday and course order and records the course in courseGrid. Every day
 * cell is clickable, and onClick turns the cell's tag back into indices to show either the course
 * details or a no-class message in a dialog.
 */
package com.almevel.android.hscomm3.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.ScheduleCourseVO;
import com.almevel.android.hscomm3.pojo.ScheduleWeekdayVO;

import java.util.List;

public class ScheduleTableView extends TableLayout implements View.OnClickListener {

	private Context context;

	private ScheduleCourseVO[][] courseGrid;

	public ScheduleTableView(Context context) {
		// Passes null attributes to the two-argument constructor, so prepareData runs once
		// whichever constructor is used.
		this(context, null);

	}

	public ScheduleTableView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;

		prepareData();
	}

	private void prepareData() {
		// 准备数据
		courseGrid = new ScheduleCourseVO[6][8];
		LayoutInflater inflater = LayoutInflater.from(context);
		int offset = 0;
		int itemWidth = 0;
		for (int iTime = 0; iTime < 8; iTime++) {
			// Each inflated row must have at least seven TextView children: index 0 for the period
			// number and 1 to 6 for the days.
			TableRow tableRow = (TableRow) inflater.inflate(
					R.layout.row_schedule_table, null);
			int rowWidth = tableRow.getWidth();
			this.addView(tableRow);
			for (int iDay = 0; iDay <= 6; iDay++) {
				TextView textview = (TextView) tableRow.getChildAt(iDay);
				if (iDay == 0) {
					textview.setText(iTime + 1 + "");
					// The label width and the day-cell width are taken only once, from the first
					// row; the day width is the row width minus the label width, divided by six.
					if (offset == 0) {
						offset = textview.getWidth();
						itemWidth = (rowWidth - offset) / 6;
					}
				} else {
					textview.setText("--");
					// The tag stores the day as a 0-based index, one less than the child index, so
					// it matches courseGrid directly.
					textview.setTag((iDay - 1) + "," + iTime);
					textview.setOnClickListener(this);
					textview.setWidth(itemWidth);
				}
			}
		}
	}

	public void setData(List<ScheduleWeekdayVO> scheduleVOs) {
		if (scheduleVOs != null && !scheduleVOs.isEmpty()) {

			for (ScheduleWeekdayVO weekVO : scheduleVOs) {

				int iDay = weekVO.getWeekday() - 1;

				List<ScheduleCourseVO> dayVOs = weekVO.getCourses();
				if (dayVOs != null && !dayVOs.isEmpty()) {
					for (ScheduleCourseVO dayVO : dayVOs) {
						int iTime = dayVO.getCourseOrder() - 1;

						// Rows are added in period order, so period 5 is child 4; the day cell
						// sits one child to the right of the label, e.g. weekday 2 is child 2.
						TableRow row = (TableRow) this.getChildAt(iTime);
						TextView tv = (TextView) row.getChildAt(iDay + 1);

						if (!TextUtils.isEmpty(dayVO.getSubjectName())) {

							courseGrid[iDay][iTime] = dayVO;

							tv.setText(dayVO.getSubjectName());
						} else {
							courseGrid[iDay][iTime] = null;
							tv.setText("--");
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		String[] dt = ((String) v.getTag()).split(",");
		int iDay = Integer.valueOf(dt[0]);
		int iTime = Integer.valueOf(dt[1]);
		// The header is built from the tag's indices, e.g. tag "1,4" reads as 周2 - 第5节课.
		String sContent = "周" + (iDay + 1) + " - " + "第" + (iTime + 1) + "节课"
				+ " \n";
		if (courseGrid[iDay][iTime] == null) {
			sContent += "当堂无课" + " \n";
		} else {
			sContent += "班级：" + courseGrid[iDay][iTime].getClassName() + " \n";
			sContent += "科目：" + courseGrid[iDay][iTime].getSubjectName()
					+ " \n";
			sContent += "教师：" + courseGrid[iDay][iTime].getTeacherName()
					+ " \n";
		}

		TextView content = new TextView(context);
		content.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT));
		content.setBackgroundColor(this.getResources().getColor(
				R.color.common_background));
		content.setPadding(30, 30, 30, 30);
		content.setTextSize(20);
		content.setTextColor(context.getResources().getColor(R.color.black));
		content.setText(sContent);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(content);
		builder.show();
	}
}
