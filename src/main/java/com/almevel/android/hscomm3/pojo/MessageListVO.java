/*
 * Message list response holding a list of MessageVO entries and one class homework text with its
 * send time and subject id, alongside the BaseVO error fields. Every getter returns the stored
 * value unchanged, so fields missing from the response stay null.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is already inherited through BaseVO, so naming it here again changes nothing.
 */
public class MessageListVO extends BaseVO implements Serializable{

	private static final long serialVersionUID = 1L;
	private String classHomeWork;
	private String classHomeWorkSendTime;
	private String classHomeWorkSujectId;
	private List<MessageVO> datas;
	
	
	public String getClassHomeWork() {
		return classHomeWork;
	}

	public void setClassHomeWork(String classHomeWork) {
		this.classHomeWork = classHomeWork;
	}

	public String getClassHomeWorkSendTime() {
		return classHomeWorkSendTime;
	}

	public void setClassHomeWorkSendTime(String classHomeWorkSendTime) {
		this.classHomeWorkSendTime = classHomeWorkSendTime;
	}

	public String getClassHomeWorkSujectId() {
		return classHomeWorkSujectId;
	}

	public void setClassHomeWorkSujectId(String classHomeWorkSujectId) {
		this.classHomeWorkSujectId = classHomeWorkSujectId;
	}

	public List<MessageVO> getDatas() {
		return datas;
	}

	public void setDatas(List<MessageVO> datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		// The datas list is printed through List.toString, which calls each MessageVO's own
		// toString.
		return "MessageListVO [classHomeWork=" + classHomeWork
				+ ", classHomeWorkSendTime=" + classHomeWorkSendTime
				+ ", classHomeWorkSujectId=" + classHomeWorkSujectId
				+ ", datas=" + datas + "]";
	}


}
