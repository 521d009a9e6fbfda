/*
 * Term remark as seen by a teacher: student face and name, class, content, send time and voice
 * attachments, all read-only. Equality and hashing use the same four fields and are null-safe.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 老师端学期评语. Equal when student, class, time and content match.
 */
public class TeacherTermRemarkVO {

	private String studentFace;
	private String studentName;
	private String className;
	private String content;
	private String sendTime;
	private List<AnnexInfoVO> voiceUrls;

	public String getStudentFace() {
		return studentFace;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassName() {
		return className;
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TeacherTermRemarkVO)) {
			return false;
		}
		TeacherTermRemarkVO vo = (TeacherTermRemarkVO) o;
		// TextUtils.equals counts two nulls as equal, so remarks missing a send time still match;
		// studentFace and voiceUrls are ignored.
		return TextUtils.equals(studentName, vo.studentName) && TextUtils.equals(className, vo.className)
				&& TextUtils.equals(sendTime, vo.sendTime) && TextUtils.equals(content, vo.content);
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode runs over the four fields compared in equals, and a null field
		// contributes zero, so equal objects always hash alike.
		return Arrays.hashCode(new Object[] { studentName, className, sendTime, content });
	}
}
