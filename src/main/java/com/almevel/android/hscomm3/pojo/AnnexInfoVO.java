/*
 * Serializable attachment record with sid, type, name, url and attr strings. isVoice is the one
 * derived check. It puts the literal first in its comparison with type, so a null type gives
 * false.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

public class AnnexInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid;
	private String type;
	private String name;
	private String url;
	private String attr;

	public String getSid() {
		return sid;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getAttr() {
		return attr;
	}

	// type: "1" 图片, "2" 语音, "3" 文件
	public boolean isVoice() {
		return "2".equals(type);
	}

}
