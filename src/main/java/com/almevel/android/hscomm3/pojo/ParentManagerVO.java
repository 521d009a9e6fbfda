/*
 * Read-only user summary with uid, uname and smallPic, and no base class.
 */
package com.almevel.android.hscomm3.pojo;

public class ParentManagerVO {

	private String uid;
	private String uname;
	private String smallPic;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getSmallPic() {
		return smallPic;
	}
}
