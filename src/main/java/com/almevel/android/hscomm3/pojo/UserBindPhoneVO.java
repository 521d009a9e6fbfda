/*
 * BaseVO with two read-only strings, flag and bindPhone.
 */
package com.almevel.android.hscomm3.pojo;

public class UserBindPhoneVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String flag;
	private String bindPhone;

	public String getFlag() {
		return flag;
	}

	public String getBindPhone() {
		return bindPhone;
	}
}
