/*
 * BaseVO with one extra read-only string, uid.
 */
package com.almevel.android.hscomm3.pojo;

public class RegistCheckNameVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String uid;

	public String getUid() {
		return uid;
	}
}
