/*
 * Paged list of User entries, with page and total page taken from MResourcesVO.
 */
package com.almevel.android.hscomm3.pojo;

import com.almevel.android.hscomm3.thirdparty.easemob.domain.User;

public class ParentContactListVO extends MResourcesVO<User> {

	private static final long serialVersionUID = 1L;
}
