/*
 * List item model with an id, display text, and left and right icon resource ids.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class SimpleIconVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int resLeft; // 左边资源ID
	private int resRight;// 右边资源ID
	private String txtItem; // 列表显示文本

	public SimpleIconVO() {

	}

	/**
	 * Sets only the text and id, leaving both resource ids at 0 until their setters run.
	 */
	public SimpleIconVO(final String txt, final int id) {
		this.txtItem = txt;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getResLeft() {
		return resLeft;
	}

	public void setResLeft(final int resLeft) {
		this.resLeft = resLeft;
	}

	public int getResRight() {
		return resRight;
	}

	public void setResRight(final int resRight) {
		this.resRight = resRight;
	}

	public String getTxtItem() {
		return txtItem;
	}

	public void setTxtItem(final String txtItem) {
		this.txtItem = txtItem;
	}

	/**
	 * Leaves out id, so two items differing only by id print the same.
	 */
	@Override
	public String toString() {
		return "SimpleIconVO [resLeft=" + resLeft + ", resRight=" + resRight
				+ ", txtItem=" + txtItem + "]";
	}

}
