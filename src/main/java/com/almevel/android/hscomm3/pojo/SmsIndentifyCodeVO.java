package com.almevel.android.hscomm3.pojo;

public class SmsIndentifyCodeVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String flag;

	public String getFlag() {
		return flag;
	}
}
