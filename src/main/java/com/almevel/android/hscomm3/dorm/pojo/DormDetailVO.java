/*
 * Describes a student's dorm detail: the student's icon, name, class and outId, the building and
 * dorm names, and a list of DormDetailItemVO records in datas. It extends BaseVO and adds getters
 * only.
 */
package com.almevel.android.hscomm3.dorm.pojo;

import com.almevel.android.hscomm3.pojo.BaseVO;

import java.util.List;

public class DormDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	/**
	 * Not initialized here, so it stays null unless something assigns it.
	 */
	private List<DormDetailItemVO> datas;
	private String notNullDate;
	private String stuIcon;
	private String stuName;
	private String buildingName;
	private String dormName;
	private String className;
	private String outId;

	public List<DormDetailItemVO> getDatas() {
		return datas;
	}

	public String getNotNullDate() {
		return notNullDate;
	}

	public String getStuIcon() {
		return stuIcon;
	}

	public String getStuName() {
		return stuName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public String getDormName() {
		return dormName;
	}

	public String getClassName() {
		return className;
	}

	public String getOutId() {
		return outId;
	}
}
