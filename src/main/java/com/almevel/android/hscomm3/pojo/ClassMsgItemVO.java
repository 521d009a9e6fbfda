/*
 * Serializable summary row of a class message: mid, title, msgType, sendTime, state and flag
 * strings, plus a selected flag.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class ClassMsgItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mid;
	private String title;
	private String msgType;
	private String sendTime;
	private String state;
	private String flag;
	/**
	 * The one field with a setter, so a list can mark rows selected without touching the message
	 * data.
	 */
	private boolean selected;

	public String getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getState() {
		return state;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
