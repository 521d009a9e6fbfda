/*
 * Serializable per-student attendance entry: an int studentId, plus name, icon and excepState
 * strings, each with a getter and setter.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class AttendDetailItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int here, so an unset id reads 0 rather than null, unlike the String ids elsewhere.
	 */
	private int studentId;
	private String studentName;
	private String studentIcon;
	private String excepState;

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIcon() {
		return studentIcon;
	}

	public void setStudentIcon(String studentIcon) {
		this.studentIcon = studentIcon;
	}

	public String getExcepState() {
		return excepState;
	}

	public void setExcepState(String excepState) {
		this.excepState = excepState;
	}

}
