/*
 * Builds a fixed week timetable as a row of columns: one label column numbering periods 1 to 8,
 * then six day columns of eight fixed-size cells each. setData places each course in the cell
 * given by its weekday and course order, shows its subject name there and makes that cell
 * clickable. onClick reads the day and period back from the cell's tag and shows the stored
 * course's class, period, subject and teacher in a dialog. courseGrid and textGrid share the same
 * [day][period] indexing, and the tag written when the cells are built must match it.
 */
package com.almevel.android.hscomm3.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.pojo.ScheduleCourseVO;
import com.almevel.android.hscomm3.pojo.ScheduleWeekdayVO;

import java.util.List;

public class ScheduleGridView extends LinearLayout implements View.OnClickListener {

	private Context context;

	// 课程表的表格：x轴为星期、y轴为课时
	private TextView[][] textGrid;
	/**
	 * Holds the course behind each cell, indexed [day 0-5][period 0-7] like textGrid; prepareData
	 * puts an empty object in every slot, and setData replaces the slots that get a course.
	 */
	private ScheduleCourseVO[][] courseGrid;

	// 表格的高宽
	private static final int gridHeight = 40;
	/**
	 * Cell sizes in dp, converted to pixels with DensityUtil.dip2px when the cells are built.
	 */
	private static final int gridWidth = 54;

	public ScheduleGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		prepareData();
	}

	public ScheduleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		prepareData();
	}

	public ScheduleGridView(Context context) {
		super(context);
		this.context = context;

		prepareData();
	}

	/**
	 * Every constructor calls this, so the cells exist before setData runs; the label column is
	 * added first so it comes before the six day columns in this LinearLayout.
	 */
	private void prepareData() {
		// 准备数据
		courseGrid = new ScheduleCourseVO[6][8];
		textGrid = new TextView[6][8];

		// 第一列，课时的编号
		LinearLayout ll = new LinearLayout(context);
		LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp0);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);

		for (int iTime = 0; iTime < 8; iTime++) {
			TextView temp = new TextView(context);
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					DensityUtil.dip2px(context, gridHeight));
			temp.setLayoutParams(lp1);
			temp.setGravity(Gravity.CENTER);
			temp.setPadding(5, 0, 5, 0);
			temp.setBackgroundResource(R.drawable.background_with_grey_bord);
			// Labels run from 1 to 8 while the array index runs from 0 to 7.
			temp.setText(iTime + 1 + "");

			ll.addView(temp);
		}
		this.addView(ll);

		for (int iDay = 0; iDay < 6; iDay++) {

			LinearLayout row = new LinearLayout(context);

			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(lp);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setGravity(Gravity.CENTER_HORIZONTAL);

			for (int iTime = 0; iTime < 8; iTime++) {
				courseGrid[iDay][iTime] = new ScheduleCourseVO();

				textGrid[iDay][iTime] = new TextView(context);
				textGrid[iDay][iTime].setLayoutParams(new LayoutParams(
						DensityUtil.dip2px(context, gridWidth), DensityUtil
								.dip2px(context, gridHeight)));

				textGrid[iDay][iTime]
						.setBackgroundResource(R.drawable.background_with_grey_bord);

				textGrid[iDay][iTime].setGravity(Gravity.CENTER);
				textGrid[iDay][iTime].setSingleLine();
				textGrid[iDay][iTime]
						.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textGrid[iDay][iTime].setText("");
				// The tag records the cell's own indices, e.g. day 2, period 1 gives "2,1", which
				// onClick splits to find the course.
				textGrid[iDay][iTime].setTag(iDay + "," + iTime);

				row.addView(textGrid[iDay][iTime]);
			}

			this.addView(row);
		}
	}

	public void setData(List<ScheduleWeekdayVO> scheduleVOs) {
		if (scheduleVOs != null && !scheduleVOs.isEmpty()) {

			for (ScheduleWeekdayVO weekVO : scheduleVOs) {

				// Weekday numbers start at 1, so weekday 3 maps to day index 2; a weekday outside
				// 1 to 6 or a course order outside 1 to 8 indexes past the arrays and throws.
				int iDay = weekVO.getWeekday() - 1;

				List<ScheduleCourseVO> dayVOs = weekVO.getCourses();
				if (dayVOs != null && !dayVOs.isEmpty()) {
					for (ScheduleCourseVO dayVO : dayVOs) {

						int iTime = dayVO.getCourseOrder() - 1;

						// Only courses with a subject name fill a cell; other entries, and cells
						// not named in the list, keep their earlier text and listener, so a second
						// call does not clear the grid.
						if (!TextUtils.isEmpty(dayVO.getSubjectName())) {

							courseGrid[iDay][iTime] = dayVO;

							textGrid[iDay][iTime].setText(dayVO.getSubjectName());
							// A listener is attached only here, so cells that never received a
							// course do not respond to clicks.
							textGrid[iDay][iTime].setOnClickListener(this);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the "day,period" string set in prepareData; e.g. "4,7" gives day 4 and period
		// 7.
		String[] dt = ((String) v.getTag()).split(",");
		int iDay = Integer.valueOf(dt[0]);
		int iTime = Integer.valueOf(dt[1]);

		if (courseGrid[iDay][iTime] != null) {
			String sContent = "";
			sContent += "班级：" + courseGrid[iDay][iTime].getClassName() + " \n";
			sContent += "课时：" + "第" + courseGrid[iDay][iTime].getCourseOrder()
					+ "节课" + " \n";
			sContent += "科目：" + courseGrid[iDay][iTime].getSubjectName()
					+ " \n";
			sContent += "教师：" + courseGrid[iDay][iTime].getTeacherName()
					+ " \n";

			TextView content = new TextView(context);
			
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			content.setBackgroundColor(getResources().getColor(R.color.common_background));
			content.setPadding(30, 30, 30, 30);
			content.setTextSize(20);
			content.setTextColor(context.getResources().getColor(
					R.color.black));
			content.setText(sContent);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setView(content);
			builder.show();
		}
	}
}
