/*
 * BaseVO carrying a logo and a summary string, both read-only.
 */
package com.almevel.android.hscomm3.pojo;

public class SchoolInfoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String logo;
	private String summary;

	public String getLogo() {
		return logo;
	}

	public String getSummary() {
		return summary;
	}
}
