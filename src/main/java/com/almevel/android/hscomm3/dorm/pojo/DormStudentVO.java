/*
 * Describes one student in a dorm list: uid, icon, name, class, outId and ioTime. All are strings,
 * with getters and no setters in this class.
 */
package com.almevel.android.hscomm3.dorm.pojo;

public class DormStudentVO {

	private String uid;
	private String stuIcon;
	private String stuName;
	private String className;
	private String outId;
	private String ioTime;

	public String getUid() {
		return uid;
	}

	public String getStuIcon() {
		return stuIcon;
	}

	public String getStuName() {
		return stuName;
	}

	public String getClassName() {
		return className;
	}

	public String getOutId() {
		return outId;
	}

	public String getIoTime() {
		return ioTime;
	}
}
