/*
 * Pairs a drawable resource id with a label, both set once in the constructor with no setters.
 * ImageTextAdapter shows each pair as one row.
 */
package com.almevel.android.hscomm3.imss.imgroup.pojo;

public class ItemImageTextVO {

    private int itemImage;
    private String itemName;

    public ItemImageTextVO(int itemImage, String itemName) {
        this.itemImage = itemImage;
        this.itemName = itemName;
    }

    public int getItemImage() {
        return itemImage;
    }

    public String getItemName() {
        return itemName;
    }
}
