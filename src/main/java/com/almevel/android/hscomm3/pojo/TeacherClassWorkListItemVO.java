/*
 * One row of the teacher's class work list: id, subject, class, content, send time, feedback and
 * complete. All are kept as strings, and feedback and complete are not parsed into numbers or
 * flags here.
 */
package com.almevel.android.hscomm3.pojo;

public class TeacherClassWorkListItemVO {

	private String id;
	private String subjectName;
	private String className;
	private String content;
	private String sendTime;
	private String feedback;
	private String complete;

	public String getId() {
		return id;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getComplete() {
		return complete;
	}
}
