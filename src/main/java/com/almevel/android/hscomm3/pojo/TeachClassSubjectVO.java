package com.almevel.android.hscomm3.pojo;

import java.util.List;

/**
 * BaseVO holding one list of TeachClassesVO, read-only and null until assigned.
 */
public class TeachClassSubjectVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private List<TeachClassesVO> teachClasses;

	public List<TeachClassesVO> getTeachClasses() {
		return teachClasses;
	}
}
