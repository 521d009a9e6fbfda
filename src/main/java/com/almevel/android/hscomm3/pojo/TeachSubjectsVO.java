/*
 * Serializable subject entry with an int id and a name, both read-only.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class TeachSubjectsVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String subjectName;

	public int getId() {
		return id;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
