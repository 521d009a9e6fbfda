/*
 * One child-expression entry: time, subject, student name, class, face image, count, content, url
 * and attr strings. It also holds a list of ChildrenExpressionItemPicVO pictures.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class ChildrenExpressionItemVO {

	private String time;
	private String subjectName;
	private String studentName;
	private String className;
	private String studentFace;
	/**
	 * A String, so callers must parse it before doing arithmetic.
	 */
	private String count;
	private String content;
	private String url;
	private String attr;
	/**
	 * Left null unless assigned; nothing here defaults it to an empty list.
	 */
	private List<ChildrenExpressionItemPicVO> pics;

	public String getTime() {
		return time;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassName() {
		return className;
	}

	public String getStudentFace() {
		return studentFace;
	}

	public String getCount() {
		return count;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getAttr() {
		return attr;
	}

	public List<ChildrenExpressionItemPicVO> getPics() {
		return pics;
	}

}
