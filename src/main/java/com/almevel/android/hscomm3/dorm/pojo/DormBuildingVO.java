/*
 * Carries one dormitory building's id, name and dorm count, all as strings. It is Serializable and
 * exposes getters only, so its own code never assigns the fields.
 */
package com.almevel.android.hscomm3.dorm.pojo;

import java.io.Serializable;

public class DormBuildingVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String buildingId;
	private String buildingName;
	private String dormCount;

	public String getBuildingId() {
		return buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public String getDormCount() {
		return dormCount;
	}
}
