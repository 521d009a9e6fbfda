/*
 * Holds one picture string for a ChildrenExpressionItemVO's pics list.
 */
package com.almevel.android.hscomm3.pojo;

public class ChildrenExpressionItemPicVO {

	private String pic;

	public String getPic() {
		return pic;
	}

}
