/*
 * Serializable student record with uid, name, classId and icon, each with a getter and setter, so
 * it can be built or edited in code. No equals is defined, so two instances with the same uid stay
 * distinct in collections.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class StudentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String classId;
	private String icon;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
