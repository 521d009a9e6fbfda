/*
 * Wraps one list of SubjectVO; the getter returns null when nothing has set it.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class SubjectByGrade {

	private List<SubjectVO> subjectNewsList;

	public List<SubjectVO> getSubjectNewsList() {
		return subjectNewsList;
	}
}
