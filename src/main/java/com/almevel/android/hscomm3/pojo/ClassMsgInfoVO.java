/*
 * Full class message: title, sender, send time and content, with its attachments as AnnexInfoVO
 * entries in datas. It extends BaseVO with getters only.
 */
package com.almevel.android.hscomm3.pojo;

import java.util.List;

public class ClassMsgInfoVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private String title;
	private String sendPerson;
	private String sendTime;
	private String content;
	private List<AnnexInfoVO> datas;

	public String getTitle() {
		return title;
	}

	public String getSendPerson() {
		return sendPerson;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}

	public List<AnnexInfoVO> getDatas() {
		return datas;
	}

}
