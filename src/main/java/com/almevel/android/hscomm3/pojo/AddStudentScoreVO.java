/*
 * BaseVO subclass carrying one student to score (id, name, picture) and the progress strings
 * currentNo and allCount, all with getters only.
 */
package com.almevel.android.hscomm3.pojo;

public class AddStudentScoreVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String studentId;
	private String studentName;
	private String studentPic;
	private String currentNo;
	private String allCount;

	public String getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getStudentPic() {
		return studentPic;
	}

	public String getCurrentNo() {
		return currentNo;
	}

	public String getAllCount() {
		return allCount;
	}

}
