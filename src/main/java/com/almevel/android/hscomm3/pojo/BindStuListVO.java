/*
 * Response wrapper carrying a list of bound students, plus the error fields it inherits from
 * BaseVO.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class BindStuListVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private List<BindStuVO> datas;

	public List<BindStuVO> getDatas() {
		return datas;
	}

	public void setDatas(List<BindStuVO> datas) {
		this.datas = datas;
	}
	

}
