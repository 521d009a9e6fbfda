/*
 * One row of a leave list, identified by leaveId and classId, with name, student name, type, time,
 * content and two state strings. Unlike LeaveDetailVO it neither extends BaseVO nor is
 * Serializable, and every field is a string.
 */
package com.almevel.android.hscomm3.pojo;

public class LeaveVO {

	private String leaveId;
	private String classId;
	private String name;
	private String studentName;
	private String type;
	private String time;
	private String content;
	private String state;
	private String performState;

	public String getLeaveId() {
		return leaveId;
	}

	public String getClassId() {
		return classId;
	}

	public String getName() {
		return name;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

	public String getPerformState() {
		return performState;
	}

}
