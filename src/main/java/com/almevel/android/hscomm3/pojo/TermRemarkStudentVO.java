/*
 * Student row for term remarks with id, name, class id, icon and isRemarked, all strings. As a
 * result, isRemarked must be compared as text rather than read as a boolean.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class TermRemarkStudentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentId;
	private String name;
	private String classId;
	private String icon;
	private String isRemarked;

	public String getStudentId() {
		return studentId;
	}

	public String getName() {
		return name;
	}

	public String getClassId() {
		return classId;
	}

	public String getIcon() {
		return icon;
	}

	public String getIsRemarked() {
		return isRemarked;
	}
}
