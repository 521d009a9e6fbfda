/*
 * Read-only record of one recharge, with time, money, balance and terminalNo all kept as strings
 * rather than numbers.
 */
package com.almevel.android.hscomm3.pojo;

public class RechargeVO {

	private String time;
	private String money;
	private String balance;
	private String terminalNo;

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public String getBalance() {
		return balance;
	}

	public String getTerminalNo() {
		return terminalNo;
	}
}
