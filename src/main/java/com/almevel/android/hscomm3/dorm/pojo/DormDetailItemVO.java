/*
 * Holds one entry/exit record of a dorm detail: its date, time, machine name and ioType, each kept
 * as a string with a getter only.
 */
package com.almevel.android.hscomm3.dorm.pojo;

public class DormDetailItemVO {

	private String ioDate;
	private String ioTime;
	private String machineName;
	private String ioType;

	public String getIoDate() {
		return ioDate;
	}

	public String getIoTime() {
		return ioTime;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getIoType() {
		return ioType;
	}
}
