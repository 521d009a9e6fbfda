/*
 * Builds a ModuleConfigVO from an id and icon, putting the name into a one-entry JSONObject under
 * the key NAME.
 */
package com.almevel.android.hscomm3.pojo;

import org.json.JSONObject;

import java.util.Collections;

/**
 * 扩展应用：只有编号、图标和名称的模块
 */
public class SimpleExtAppVO extends ModuleConfigVO {

	public SimpleExtAppVO(int id, int resIcon, String name) {
		super(id, resIcon, new JSONObject(Collections.singletonMap("NAME", name)));
	}
}
