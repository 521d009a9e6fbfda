/*
 * Serializable attendance record for one class session. It holds the date, attendClassId, classId,
 * class and subject names, courseOrder, an overall state, and the per-student AttendDetailItemVO
 * list in states. ParentAttendDailyAdapter hands one record to each row.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

public class AttendRecordVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private int attendClassId;
	private int classId;
	private String className;
	private String subjectName;
	private int courseOrder;
	private String state;
	private List<AttendDetailItemVO> states;

	public String getDate() {
		return date;
	}

	public int getAttendClassId() {
		return attendClassId;
	}

	public int getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public int getCourseOrder() {
		return courseOrder;
	}

	public String getState() {
		return state;
	}

	public List<AttendDetailItemVO> getStates() {
		return states;
	}

}
