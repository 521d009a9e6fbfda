/*
 * One class-and-subject pairing for a teacher, with int ids and names for class, grade and
 * subject, a master flag and a selected flag. Every field has a setter, so instances can be
 * assembled in code, and the class is Serializable so they can be passed in an Intent or Bundle.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class TeacherClassSubjectVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int classId;
	private String className;
	private int gradeId;
	private String gradeName;
	private int subjectId;
	private String subjectName;
	private boolean master;
	/**
	 * Selection state per instance; it is false until setSelected(true) is called and takes no
	 * part in any comparison.
	 */
	private boolean selected;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
