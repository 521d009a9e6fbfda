/*
 * One remark entry under a work item, with studentWorkId, parent name, student name, parent icon
 * and flag, all read-only strings; TeacherClassWorkDetailVO holds a list of these. Being
 * Serializable, it can be passed in an Intent or Bundle.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class TeacherWorkRemarkListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentWorkId;
	private String parentName;
	private String studentName;
	private String parentIcon;
	private String flag;

	public String getStudentWorkId() {
		return studentWorkId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getParentIcon() {
		return parentIcon;
	}

	public String getFlag() {
		return flag;
	}
}
