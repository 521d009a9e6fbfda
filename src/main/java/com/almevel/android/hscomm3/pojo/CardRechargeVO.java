/*
 * MResourcesVO of RechargeVO entries that also carries a rechargeOfMonth string.
 */
package com.almevel.android.hscomm3.pojo;

public class CardRechargeVO extends MResourcesVO<RechargeVO> {

	private static final long serialVersionUID = 1L;

	private String rechargeOfMonth;

	public String getRechargeOfMonth() {
		return rechargeOfMonth;
	}

}
