/*
 * Term remark as shown to a parent: term id and name, teacher face, name and role, subject, text,
 * send time, voice attachments, and a showTitle flag that is the only settable field. Equality and
 * hashing use term id, teacher name, send time and content. As a result, two copies of one remark
 * match even when their other fields differ.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 家长端学期评语. Also its own comparator: newer terms first, order within a term kept.
 */
public class ParentTermRemarkVO implements Comparator<ParentTermRemarkVO> {

	private int termId;
	private String termName;
	private String teacherFace;
	private String teacherName;
	private String teacherRole;// 1班主任 0任课老师
	private String subjectName;
	private String content;
	private String sendTime;
	private List<AnnexInfoVO> voiceUrls;
	/**
	 * Display flag only; it takes no part in equality, hashing or ordering.
	 */
	private boolean showTitle;

	public int getTermId() {
		return termId;
	}

	public String getTermName() {
		return termName;
	}

	public String getTeacherFace() {
		return teacherFace;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacherRole() {
		return teacherRole;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public List<AnnexInfoVO> getVoiceUrls() {
		return voiceUrls;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	public int compare(ParentTermRemarkVO lhs, ParentTermRemarkVO rhs) {
		// Reads only the two arguments, so any instance can serve as the comparator. Example: lhs
		// term 5 and rhs term 3 give -1, which puts term 5 first. Equal terms give 0, and a stable
		// sort such as Collections.sort then leaves them in their input order.
		return rhs.termId < lhs.termId ? -1 : (rhs.termId == lhs.termId ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParentTermRemarkVO)) {
			return false;
		}
		ParentTermRemarkVO vo = (ParentTermRemarkVO) o;
		return termId == vo.termId && TextUtils.equals(teacherName, vo.teacherName)
				&& TextUtils.equals(sendTime, vo.sendTime) && TextUtils.equals(content, vo.content);
	}

	@Override
	public int hashCode() {
		// Covers the same four fields as equals, with termId boxed. Arrays.hashCode accepts null
		// entries, which matches TextUtils.equals treating two nulls as equal.
		return Arrays.hashCode(new Object[] { termId, teacherName, sendTime, content });
	}
}
