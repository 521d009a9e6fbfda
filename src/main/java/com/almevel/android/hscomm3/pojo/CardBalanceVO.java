/*
 * Card information response holding name, icon, card number, balance, and the latest consumption
 * and recharge amounts with their times. Every value is kept as a string exactly as received, and
 * BaseVO adds the error fields. Each getter returns its field with no conversion or default, so a
 * value the response omitted stays null.
 */
package com.almevel.android.hscomm3.pojo;

/**
 * 卡信息
 */

public class CardBalanceVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	/** 卡名称 **/
	private String name;
	/** 卡icon **/
	private String icon;
	/** 余额 **/
	private String balance;
	/** 卡号 **/
	private String cardNo;
	/** 最近消费**/
	private String lastConsume;
	/** 最近消费时间**/
	private String lastConsumeTime;
	/** 最近充值**/
	private String lastRecharge;
	/** 最近充值时间**/
	private String lastRechargeTime;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The balance is a string, so callers that do arithmetic with it must parse it themselves and
	 * handle null.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	
	public String getLastConsume() {
		return lastConsume;
	}

	public void setLastConsume(String lastConsume) {
		this.lastConsume = lastConsume;
	}

	public String getLastConsumeTime() {
		return lastConsumeTime;
	}

	public void setLastConsumeTime(String lastConsumeTime) {
		this.lastConsumeTime = lastConsumeTime;
	}

	public String getLastRecharge() {
		return lastRecharge;
	}

	public void setLastRecharge(String lastRecharge) {
		this.lastRecharge = lastRecharge;
	}

	public String getLastRechargeTime() {
		return lastRechargeTime;
	}

	public void setLastRechargeTime(String lastRechargeTime) {
		this.lastRechargeTime = lastRechargeTime;
	}

	/**
	 * Lists every card field for logging; the inherited error fields are not included.
	 */
	@Override
	public String toString() {
		return "CardBalanceVO [name=" + name + ", icon=" + icon + ", balance="
				+ balance + ", cardNo=" + cardNo + ", lastConsume="
				+ lastConsume + ", lastConsumeTime=" + lastConsumeTime
				+ ", lastRecharge=" + lastRecharge + ", lastRechargeTime="
				+ lastRechargeTime + "]";
	}




}
