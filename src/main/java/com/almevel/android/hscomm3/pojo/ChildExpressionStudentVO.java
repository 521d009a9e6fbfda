/*
 * One student in a child-expression list: id, name, classId, face image and state, all strings
 * with getters only.
 */
package com.almevel.android.hscomm3.pojo;

public class ChildExpressionStudentVO {

	private String studentId;
	private String studentName;
	private String classId;
	private String studentFace;
	private String state;

	public String getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassId() {
		return classId;
	}

	public String getStudentFace() {
		return studentFace;
	}

	public String getState() {
		return state;
	}

}
