/*
 * One item in an ebag work detail: type, objId, objName, objState, studentCardId, qCount, qType
 * and donwFlag, all strings with getters only.
 */
package com.almevel.android.hscomm3.pojo;

public class EbagWorkDetailListVO {

	private String type;
	private String objId;
	private String objName;
	private String objState;
	private String studentCardId;
	/**
	 * Held as a String, so any counting needs a parse first.
	 */
	private String qCount;
	private String qType;
	private String donwFlag;

	public String getType() {
		return type;
	}

	public String getObjId() {
		return objId;
	}

	public String getObjName() {
		return objName;
	}

	public String getObjState() {
		return objState;
	}

	public String getStudentCardId() {
		return studentCardId;
	}

	public String getqCount() {
		return qCount;
	}

	public String getqType() {
		return qType;
	}

	public String getDonwFlag() {
		return donwFlag;
	}

}
