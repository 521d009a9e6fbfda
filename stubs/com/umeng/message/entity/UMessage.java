// Stand-in for the Umeng push SDK's UMessage: the fields the app reads, taken from the message JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String custom;
	public String title;
	public String text;
	public int builder_id;

	public UMessage(JSONObject json) {
		custom = json.optString("custom", null);
		title = json.optString("title", null);
		text = json.optString("text", null);
		builder_id = json.optInt("builder_id");
	}
}
