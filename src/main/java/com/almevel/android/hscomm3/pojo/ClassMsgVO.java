/*
 * MResourcesVO of ClassMsgItemVO rows, with no fields of its own.
 */
package com.almevel.android.hscomm3.pojo;

public class ClassMsgVO extends MResourcesVO<ClassMsgItemVO> {

	private static final long serialVersionUID = 1L;

}
