/*
 * Paged list of TeacherClassWorkListItemVO, using the items and page fields from MResourcesVO.
 */
package com.almevel.android.hscomm3.pojo;

public class TeacherClassWorkListVO extends MResourcesVO<TeacherClassWorkListItemVO> {

	private static final long serialVersionUID = 1L;
}
