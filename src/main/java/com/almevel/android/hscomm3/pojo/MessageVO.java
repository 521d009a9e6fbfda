/*
 * Holds one message entry for display: avatar and name as ints, type, title, content, send time,
 * an unread flag and an unread count, all settable. Equality uses only type, title, content and
 * send time, so an entry whose unread state or count changed still matches its older copy in lists
 * and sets.
 */
package com.almevel.android.hscomm3.pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class MessageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int avatar;
	private int name;
	private String type;
	private String title;
	private String content;
	private String sendtime;
	private boolean unread;
	private int unreadNum;

	public int getAvatar() {
		return avatar;
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	// 同一类型的消息, 标题、内容、时间相同即视为同一条
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MessageVO)) {
			return false;
		}
		MessageVO m = (MessageVO) o;
		// TextUtils.equals treats two nulls as equal, so entries with a missing title or time
		// still match each other.
		return TextUtils.equals(type, m.type) && TextUtils.equals(title, m.title)
				&& TextUtils.equals(content, m.content) && TextUtils.equals(sendtime, m.sendtime);
	}

	@Override
	public int hashCode() {
		// Hashing on type alone keeps equal objects hashing alike, since equal messages always
		// share a type; all messages of one type share a bucket.
		return type == null ? 0 : type.hashCode();
	}

}
