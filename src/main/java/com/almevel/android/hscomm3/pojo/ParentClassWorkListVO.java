/*
 * Paged list of ParentClassWorkListItemVO, using the items, page and total page from MResourcesVO.
 */
package com.almevel.android.hscomm3.pojo;

public class ParentClassWorkListVO extends MResourcesVO<ParentClassWorkListItemVO> {

	private static final long serialVersionUID = 1L;
}
