/*
 * One entry in the parent-side class work list: studentWorkId, subject, content, teacher, send
 * time and flag, all strings with getters only. Being Serializable, instances can be placed in an
 * Intent or Bundle.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class ParentClassWorkListItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentWorkId;
	private String subjectName;
	private String content;
	private String teacherName;
	private String sendTime;
	private String flag;

	public String getStudentWorkId() {
		return studentWorkId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getContent() {
		return content;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getFlag() {
		return flag;
	}
}
