/*
 * Detail of one class work item as seen by a teacher: subject, teacher, content, an attachment
 * list in urls and a list of TeacherWorkRemarkListVO entries, all read-only on top of BaseVO.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class TeacherClassWorkDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String subjectName;
	private String teacherName;
	private String content;
	private List<AnnexInfoVO> urls;
	private List<TeacherWorkRemarkListVO> datas;

	public String getSubjectName() {
		return subjectName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getContent() {
		return content;
	}

	public List<AnnexInfoVO> getUrls() {
		return urls;
	}

	public List<TeacherWorkRemarkListVO> getDatas() {
		return datas;
	}
}
