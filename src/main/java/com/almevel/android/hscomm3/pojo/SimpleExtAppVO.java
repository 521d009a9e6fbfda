package com.almevel.android.hscomm3.pojo;

public class SimpleExtAppVO {

	private int id;
	private int resIcon;
	private String name;

	public SimpleExtAppVO(int id, int resIcon, String name) {
		this.id = id;
		this.resIcon = resIcon;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getResIcon() {
		return resIcon;
	}

	public String getName() {
		return name;
	}
}
