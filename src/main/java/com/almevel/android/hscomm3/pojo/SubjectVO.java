/*
 * Subject with an id and a name plus a selected flag, all settable. The flag holds selection state
 * per instance and is false until setSelected(true) is called.
 */
package com.almevel.android.hscomm3.pojo;

public class SubjectVO {

	private String subjectId;
	private String subjectName;
	private boolean selected;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
