/*
 * One exam entry holding the test id, exam date, participating and total counts, and the class
 * average. The count and average getters turn empty values into "0" through parseZero, while
 * testId and testTime are returned as stored. It implements Serializable directly and has no
 * BaseVO error fields.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class ExamVO implements Serializable {

	private static final long serialVersionUID = -1355223944830586970L;
	private String testId;// 试卷ID
	private String testTime;// 考试日期
	private String partCount;//参考人数
	private String allCount;// 总人数
	private String avgScore;// 班级平均分

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	
	public String getPartCount() {
		return parseZero(partCount);
	}

	public void setPartCount(String partCount) {
		this.partCount = partCount;
	}

	public String getAllCount() {
		return parseZero(allCount);
	}

	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}

	public String getAvgScore() {
		return parseZero(avgScore);
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	// 为空时返回"0"
	private String parseZero(final String str) {
		return TextUtils.isEmpty(str) ? "0" : str;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so a null count shows as null here even though its getter returns
		// "0".
		return "ExamVO [testId=" + testId + ", testTime=" + testTime
				+ ", partCount=" + partCount + ", allCount=" + allCount
				+ ", avgScore=" + avgScore + "]";
	}

}
