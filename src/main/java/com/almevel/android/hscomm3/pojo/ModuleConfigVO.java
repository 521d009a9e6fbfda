/*
 * Module configuration that pairs a caller-supplied id and icon resource with name, version, flag
 * and info read from a JSON object. It has no setters, so the values are fixed once the object is
 * built.
 */
package com.almevel.android.hscomm3.pojo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 模块配置
 * 
 */
public class ModuleConfigVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;// 实体对应ID
	private int resIcon;// 对应列表ICON
	private String name;// 列表名称
	private String version;
	private String flag;// 状态
	private String info;// 提示信息

	public ModuleConfigVO(final int id, final int resIcon, JSONObject jo) {
		this.id = id;
		this.resIcon = resIcon;
		// The four keys are read in order inside one try. If a key is missing, getString throws,
		// and that field and every later one stay null. For example, a missing "FLAG" leaves flag
		// and info null while name and version are set.
		try {
			this.name = jo.getString("NAME");
			this.version = jo.getString("VERSION");
			this.flag = jo.getString("FLAG");
			this.info = jo.getString("INFO");
		} catch (Exception e) {
		}
	}

	public int getId() {
		return id;
	}

	public int getResIcon() {
		return resIcon;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getFlag() {
		return flag;
	}

	public String getInfo() {
		return info;
	}

	@Override
	public String toString() {
		return "ModuleConfigVO [id=" + id + ", resIcon=" + resIcon + ", name="
				+ name + ", version=" + version + ", flag=" + flag + ", info="
				+ info + "]";
	}

}
