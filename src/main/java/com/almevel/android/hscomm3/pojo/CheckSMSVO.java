/*
 * FlagVO result that also carries a sessionId string.
 */
package com.almevel.android.hscomm3.pojo;

public class CheckSMSVO extends FlagVO {

	private static final long serialVersionUID = 1L;

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

}
