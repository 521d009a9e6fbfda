/*
 * Holds one leave record's detail: student and agreer names, start and end times, content, state,
 * performState, refusal and a list of AnnexInfoVO attachments. It adds these to BaseVO and
 * declares no setters, so nothing in the class assigns the fields.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class LeaveDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String studentName;
	private String agreerName;
	private String startTime;
	private String endTime;
	private String content;
	private String state;
	private String performState;
	private String refusal;
	/**
	 * Attachment list; it stays null when never assigned, so callers must check it before
	 * iterating.
	 */
	private List<AnnexInfoVO> datas;

	public String getStudentName() {
		return studentName;
	}

	public String getAgreerName() {
		return agreerName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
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

	public String getRefusal() {
		return refusal;
	}

	public List<AnnexInfoVO> getDatas() {
		return datas;
	}

}
