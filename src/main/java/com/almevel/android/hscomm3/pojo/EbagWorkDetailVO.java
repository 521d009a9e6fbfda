/*
 * BaseVO subclass for one ebag work detail: sender name, class, send time, subject and userFace.
 * Its items are EbagWorkDetailListVO entries in datas, all read through getters.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class EbagWorkDetailVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String name;
	private String className;
	private String sendTime;
	private String subjectName;
	private String userFace;
	private List<EbagWorkDetailListVO> datas;

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getUserFace() {
		return userFace;
	}

	public List<EbagWorkDetailListVO> getDatas() {
		return datas;
	}

}
