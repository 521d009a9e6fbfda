/*
 * One student's exam result: name, picture, score and recordTime, all strings with getters only.
 */
package com.almevel.android.hscomm3.pojo;

public class ExamStudentVO {

	private String studentName;
	private String studentPic;
	private String score;
	private String recordTime;

	public String getStudentName() {
		return studentName;
	}

	public String getStudentPic() {
		return studentPic;
	}

	public String getScore() {
		return score;
	}

	public String getRecordTime() {
		return recordTime;
	}

}
