/*
 * One exam result holding the date, subject, student score and average score. Both score getters
 * turn null or empty values into "0" through parseZero, while date and subject are returned as
 * stored. A missing score therefore reads "0", but a missing date stays null.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

public class ParentExamVO extends BaseVO {

	private static final long serialVersionUID = -1141584641207992894L;

	private String examDate;
	private String subjectName;
	private String stuScore;
	private String avgScore;

	public String getExamDate() {
		return examDate;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getStuScore() {
		return parseZero(stuScore);
	}

	public void setStuScore(String stuScore) {
		this.stuScore = stuScore;
	}

	public String getAvgScore() {
		return parseZero(avgScore);
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	private String parseZero(final String str) {
		return TextUtils.isEmpty(str) ? "0" : str;
	}

	/**
	 * Prints the raw fields rather than the defaulted getter values.
	 */
	@Override
	public String toString() {
		return "ParentExamVO [examDate=" + examDate + ", subjectName="
				+ subjectName + ", stuScore=" + stuScore + ", avgScore="
				+ avgScore + "]";
	}

}
