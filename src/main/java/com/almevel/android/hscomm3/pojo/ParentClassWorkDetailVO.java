/*
 * Homework detail record with three groups of text plus attachments: content with datas,
 * parentContent with parent, and teacherContent with teacher. Each attachment list holds
 * AnnexInfoVO entries. Subject, flag, state, teacher name, work id and two icon strings sit
 * alongside them, and BaseVO adds the error fields. Setters store values as given and getters
 * return them unchanged.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

public class ParentClassWorkDetailVO extends BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;// 作业内容
	private String subjectId;// 科目
	private String subjectName;// 科目名称
	private String flag;// 状态
	private String state;// 批阅状态
	private List<AnnexInfoVO> datas;// 作业附件
	private String teacherName;
	private String studentWorkId;
	private String parentContent;
	/**
	 * Attachment list paired with parentContent. Like datas and teacher it holds AnnexInfoVO
	 * entries and is null until set.
	 */
	private List<AnnexInfoVO> parent;
	private String teacherContent;
	private List<AnnexInfoVO> teacher;
	/**
	 * parentIcon and teacherIcon are plain strings stored as received; nothing here loads or
	 * checks them.
	 */
	private String parentIcon;
	private String teacherIcon;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Returns the list object itself rather than a copy. Anything a caller adds to or removes from
	 * it is therefore seen by every other holder of this object.
	 */
	public List<AnnexInfoVO> getDatas() {
		return datas;
	}

	public void setDatas(List<AnnexInfoVO> datas) {
		this.datas = datas;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getStudentWorkId() {
		return studentWorkId;
	}

	public void setStudentWorkId(String studentWorkId) {
		this.studentWorkId = studentWorkId;
	}

	public String getParentContent() {
		return parentContent;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public List<AnnexInfoVO> getParent() {
		return parent;
	}

	public void setParent(List<AnnexInfoVO> parent) {
		this.parent = parent;
	}

	public String getTeacherContent() {
		return teacherContent;
	}

	public void setTeacherContent(String teacherContent) {
		this.teacherContent = teacherContent;
	}

	public List<AnnexInfoVO> getTeacher() {
		return teacher;
	}

	public void setTeacher(List<AnnexInfoVO> teacher) {
		this.teacher = teacher;
	}

	public String getParentIcon() {
		return parentIcon;
	}

	public void setParentIcon(String parentIcon) {
		this.parentIcon = parentIcon;
	}

	public String getTeacherIcon() {
		return teacherIcon;
	}

	public void setTeacherIcon(String teacherIcon) {
		this.teacherIcon = teacherIcon;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The three attachment lists are printed through List.toString, so each AnnexInfoVO's own
	 * toString sets how they read.
	 */
	@Override
	public String toString() {
		return "ParentClassWorkDetailVO [content=" + content + ", subjectId="
				+ subjectId + ", subjectName=" + subjectName + ", flag=" + flag
				+ ", state=" + state + ", datas=" + datas + ", teacherName="
				+ teacherName + ", studentWorkId=" + studentWorkId
				+ ", parentContent=" + parentContent + ", parent=" + parent
				+ ", teacherContent=" + teacherContent + ", teacher="
				+ teacher + ", parentIcon=" + parentIcon + ", teacherIcon="
				+ teacherIcon + "]";
	}

}
