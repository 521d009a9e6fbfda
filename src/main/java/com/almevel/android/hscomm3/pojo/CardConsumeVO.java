/*
 * MResourcesVO of ConsumeVO entries that also carries a consumeOfMonth string.
 */
package com.almevel.android.hscomm3.pojo;

public class CardConsumeVO extends MResourcesVO<ConsumeVO> {

	private static final long serialVersionUID = 1L;

	private String consumeOfMonth;

	public String getConsumeOfMonth() {
		return consumeOfMonth;
	}

}
