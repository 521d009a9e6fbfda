/*
 * Class exam summary holding the total and participating counts, the average score and a list of
 * per-student results. The three summary getters pass through parseZero, so null or empty values
 * read as "0", while toString prints the raw fields.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.util.List;

public class ExamDetailVO extends BaseVO {
	private static final long serialVersionUID = -1720950618940577147L;
	private String allCount;
	private String partCount;
	private String avgScores;
	private List<ExamStudentVO> datas;

	public String getAllCount() {
		return parseZero(allCount);
	}

	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}

	public String getPartCount() {
		return parseZero(partCount);
	}

	public void setPartCount(String partCount) {
		this.partCount = partCount;
	}

	public String getAvgScores() {
		return parseZero(avgScores);
	}

	public void setAvgScores(String avgScores) {
		this.avgScores = avgScores;
	}

	public List<ExamStudentVO> getDatas() {
		return datas;
	}

	public void setDatas(List<ExamStudentVO> datas) {
		this.datas = datas;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty. An avgScores of "" yields "0", and
	 * "87.5" is returned unchanged.
	 */
	private String parseZero(final String str) {
		return TextUtils.isEmpty(str) ? "0" : str;
	}

	@Override
	public String toString() {
		return "ExamDetailVO [allCount=" + allCount + ", partCount="
				+ partCount + ", avgScores=" + avgScores + ", datas=" + datas
				+ "]";
	}

}
