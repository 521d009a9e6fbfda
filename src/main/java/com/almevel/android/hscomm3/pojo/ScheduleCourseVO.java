package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

/**
 * One course slot in a schedule: courseOrder as an int, plus subject name, class name, teacher
 * name and teacher icon. Only courseOrder is settable. Being Serializable, it can be passed in an
 * Intent or Bundle.
 */
public class ScheduleCourseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int courseOrder;
	private String subjectName;
	private String className;
	private String teacherName;
	private String teacherIcon;

	public int getCourseOrder() {
		return courseOrder;
	}

	public void setCourseOrder(int courseOrder) {
		this.courseOrder = courseOrder;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacherIcon() {
		return teacherIcon;
	}
}
