/*
 * BaseVO subclass describing a bound student: uid, name, icon, and id/name pairs for class, grade,
 * school and edu. It also holds select and flag strings and an active boolean. Every field except
 * flag has a setter, so flag is never assigned by this class's code while the rest can change
 * after the object is built.
 */
package com.almevel.android.hscomm3.pojo;

public class BindStuVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String icon;
	private String classId;
	private String className;
	private String gradeId;
	private String gradeName;
	private String schoolId;
	private String schoolName;
	private String eduId;
	private String eduName;
	/**
	 * A String kept apart from the boolean active; this class does not relate the two.
	 */
	private String select;
	private String flag;
	/**
	 * A primitive, so it starts false until something assigns it.
	 */
	private boolean active;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getEduId() {
		return eduId;
	}

	public void setEduId(String eduId) {
		this.eduId = eduId;
	}

	public String getEduName() {
		return eduName;
	}

	public void setEduName(String eduName) {
		this.eduName = eduName;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
