/*
 * MResourcesVO specialised to ChildrenExpressionItemVO entries, with no fields of its own.
 */
package com.almevel.android.hscomm3.pojo;

public class ChildrenExpressionListVO extends MResourcesVO<ChildrenExpressionItemVO> {

	private static final long serialVersionUID = 1L;

}
