/*
 * Holds three string values for one question record (qorder, qtype and istrue) plus the BaseVO
 * error fields. The getters return them unchanged, and they are null when unset.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

/**
 * 家长课后作业实体classes
 */

public class ParentEbagKhzyVO extends BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String qorder;
	private String qtype;
	private String istrue;

	public String getQorder() {
		return qorder;
	}

	public void setQorder(String qorder) {
		this.qorder = qorder;
	}

	public String getQtype() {
		return qtype;
	}

	public void setQtype(String qtype) {
		this.qtype = qtype;
	}

	public String getIstrue() {
		return istrue;
	}

	public void setIstrue(String istrue) {
		this.istrue = istrue;
	}

}
