/*
 * Returns a role-specific subclass of a user record, chosen by its userAttribute code.
 */
package com.almevel.android.hscomm3.pojo;

public class VOFactory {

	/**
	 * 区分 用户的角色，包括老师、家长等
	 * @param userVO
	 * @return
	 */
	public static UserVO makeExtUserVO(UserVO userVO) {
		UserVO vo = userVO;
		// Code "3" builds a TeacherVO and "5" a ParentVO; any other code, including null (read as
		// "0"), returns the same object unchanged.
		if ("3".equals(vo.getUserAttribute())) {
			vo = new TeacherVO(vo);
		}else if("5".equals(userVO.getUserAttribute())){
			vo = new ParentVO(vo);
		}
		return vo;
	}
}
