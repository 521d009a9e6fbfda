/*
 * One lesson period across a week: its period number and a list of subject strings, one per day.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//某周某节课程信息
public class ScheduleWeekItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int courseOrder; // 第几节

	private List<String> courseWeekday = new ArrayList<String>(); // 一周的科目

	/**
	 * Pre-fills seven empty strings, so callers can set any day index from 0 to 6 with List.set
	 * without sizing the list first. setCourseWeekday can replace it with a list of any length.
	 */
	public ScheduleWeekItemVO() {
		for (int i = 0; i < 7; i++) { // 每周七天各占一项
			courseWeekday.add("");
		}
	}

	public int getCourseOrder() {
		return courseOrder;
	}

	public void setCourseOrder(int courseOrder) {
		this.courseOrder = courseOrder;
	}

	public List<String> getCourseWeekday() {
		return courseWeekday;
	}

	public void setCourseWeekday(List<String> courseWeekday) {
		this.courseWeekday = courseWeekday;
	}

	@Override
	public String toString() {
		return "ScheduleWeekItemVO [courseOrder=" + courseOrder
				+ ", courseWeekday=" + courseWeekday + "]";
	}

}
