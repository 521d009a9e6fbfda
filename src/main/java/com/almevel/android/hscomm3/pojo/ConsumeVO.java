/*
 * One card consumption entry: time, place, terminal and money, all strings with getters only.
 */
package com.almevel.android.hscomm3.pojo;

public class ConsumeVO {

	private String time;
	private String place;
	private String terminal;
	private String money;

	public String getTime() {
		return time;
	}

	public String getPlace() {
		return place;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getMoney() {
		return money;
	}

}
