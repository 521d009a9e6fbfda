/*
 * One OA list item with mid, title, creater time and name, state and comment. Only the creater
 * time and name have setters, so code can overwrite those two after the item is filled.
 */
package com.almevel.android.hscomm3.pojo;

public class OAItemVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String mid;
	private String title;
	private String createrTime;
	private String createrName;
	private String state;
	private String comment;

	public String getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getCreaterTime() {
		return createrTime;
	}

	public void setCreaterTime(String createrTime) {
		this.createrTime = createrTime;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getState() {
		return state;
	}

	public String getComment() {
		return comment;
	}
}
