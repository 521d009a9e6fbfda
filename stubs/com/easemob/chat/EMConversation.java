// Stand-in for the IM SDK (com.easemob): the messages an account has with one peer or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String userName;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName, EMConversationType type) {
		this.userName = userName;
		this.type = type;
	}

	void addMessage(EMMessage message) {
		synchronized (EMChatManager.LOCK) {
			messages.add(message);
			if (message.direct == EMMessage.Direct.RECEIVE) {
				unreadMsgCount++;
			}
		}
	}

	/** Peer IM name, or the group id of a group conversation. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	public EMConversationType getType() {
		return type;
	}

	public List<EMMessage> getAllMessages() {
		synchronized (EMChatManager.LOCK) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	public EMMessage getLastMessage() {
		synchronized (EMChatManager.LOCK) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public int getMsgCount() {
		synchronized (EMChatManager.LOCK) {
			return messages.size();
		}
	}

	/** Marks all messages read. */
	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
