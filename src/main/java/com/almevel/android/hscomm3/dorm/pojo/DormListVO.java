/*
 * Carries one dorm's id, name and student count as strings. It is Serializable with a fixed
 * serialVersionUID and has getters only.
 */
package com.almevel.android.hscomm3.dorm.pojo;

import java.io.Serializable;

public class DormListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dormId;
	private String dormName;
	private String stuCount;

	public String getDormId() {
		return dormId;
	}

	public String getDormName() {
		return dormName;
	}

	public String getStuCount() {
		return stuCount;
	}
}
