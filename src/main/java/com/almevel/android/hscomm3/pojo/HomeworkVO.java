/*
 * Serializable homework summary: id, type, title, time, subject, class name and state. All are
 * strings exposed by getters only, with a fixed serialVersionUID of 1L.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class HomeworkVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String homeWorkId;
	private String homeWorkType;
	private String title;
	private String time;
	private String subjectName;
	private String className;
	private String state;

	public String getHomeWorkId() {
		return homeWorkId;
	}

	public String getHomeWorkType() {
		return homeWorkType;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getState() {
		return state;
	}

}
