/*
 * One day's timetable holding a date string, a weekday number and a list of ScheduleCourseVO
 * courses.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//某天课程信息
public class ScheduleWeekdayVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date; // 2014-09-01

	private int weekday; // 1 2 3 4 5 6 7

	private List<ScheduleCourseVO> courses = new ArrayList<ScheduleCourseVO>();

	/**
	 * Creates eight courses with course orders 1 through 8, so index i holds period i+1; for
	 * example, courses.get(2) is period 3. setCourses can later replace this list with one of a
	 * different size.
	 */
	public ScheduleWeekdayVO() {
		for (int i = 1; i <= 8; i++) {
			ScheduleCourseVO item = new ScheduleCourseVO();
			item.setCourseOrder(i);
			courses.add(item);
		}
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public List<ScheduleCourseVO> getCourses() {
		return courses;
	}

	public void setCourses(List<ScheduleCourseVO> courses) {
		this.courses = courses;
	}

	@Override
	public String toString() {
		return "ScheduleWeekdayVO [date=" + date + ", weekday=" + weekday
				+ ", courses=" + courses + "]";
	}

}
