package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One class a teacher is linked to, with its grade and the subjects taught there. TeacherVO
 * flattens these into one row per class and subject.
 */
public class TeachClassesVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String className;
	private int croid;
	private String croName;
	private int gradeId;
	private String gradeName;
	/**
	 * May be null. TeacherVO.setClassSubjectList then still emits one row for this class, with
	 * subject id 0 and an empty subject name.
	 */
	private List<TeachSubjectsVO> teachSubjects;
	/**
	 * Compared as text: only the value "1" makes TeacherVO count this class as one the teacher is
	 * master of. Null or any other value does not.
	 */
	private String classRole;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className
	 *            the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the croid
	 */
	public int getCroid() {
		return croid;
	}

	/**
	 * @param croid
	 *            the croid to set
	 */
	public void setCroid(int croid) {
		this.croid = croid;
	}

	/**
	 * @return the croName
	 */
	public String getCroName() {
		return croName;
	}

	/**
	 * @param croName
	 *            the croName to set
	 */
	public void setCroName(String croName) {
		this.croName = croName;
	}

	/**
	 * @return the gradeId
	 */
	public int getGradeId() {
		return gradeId;
	}

	/**
	 * @param gradeId
	 *            the gradeId to set
	 */
	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	/**
	 * @return the gradeName
	 */
	public String getGradeName() {
		return gradeName;
	}

	/**
	 * @param gradeName
	 *            the gradeName to set
	 */
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassRole() {
		return classRole;
	}

	public void setClassRole(String classRole) {
		this.classRole = classRole;
	}

	/**
	 * @return the teachSubjects
	 */
	public List<TeachSubjectsVO> getTeachSubjects() {
		return teachSubjects;
	}

	/**
	 * @param teachSubjects
	 *            the teachSubjects to set
	 */
	public void setTeachSubjects(List<TeachSubjectsVO> teachSubjects) {
		this.teachSubjects = teachSubjects;
	}

	@Override
	public String toString() {
		return "TeachClassesVO [id=" + id + ", className=" + className + ", croid=" + croid + ", croName=" + croName + ", gradeId="
				+ gradeId + ", gradeName=" + gradeName + ", classRole=" + classRole +", teachSubjects=" + teachSubjects + "]";
	}

}
