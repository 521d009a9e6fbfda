/*
 * Wraps the single label that PopWindowTextAdapter shows for each row.
 */
package com.almevel.android.hscomm3.dorm.pojo;

public class PopWindowTextVO {

	private String itemName;

	public PopWindowTextVO(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}
}
