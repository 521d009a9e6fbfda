/*
 * Serializable term entry with termId, termName and isCurrent, all strings; isCurrent is text, not
 * a boolean.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class TermVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String termId;
	private String termName;
	private String isCurrent;

	public String getTermId() {
		return termId;
	}

	public String getTermName() {
		return termName;
	}

	public String getIsCurrent() {
		return isCurrent;
	}
}
