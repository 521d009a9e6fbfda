/*
 * Read-only pair of strings, qsort and flag, added to BaseVO's fields.
 */
package com.almevel.android.hscomm3.pojo;

public class ParentEbagKtlxVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String qsort;
	private String flag;

	public String getQsort() {
		return qsort;
	}

	public String getFlag() {
		return flag;
	}
}
