// Stand-in for the IM SDK (com.easemob): one chat message.
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	public Direct direct;
	public Status status = Status.CREATE;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId;
	String from;
	private String to;
	long msgTime;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgId = String.valueOf(ids.incrementAndGet());
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The copy that lands in a receiver's conversation. */
	EMMessage copyForReceiver() {
		// In this stub a received message is made in process by copying the sent one, sharing its
		// body object, rather than arriving from the Easemob server.
		EMMessage m = new EMMessage(type);
		m.direct = Direct.RECEIVE;
		m.status = Status.SUCCESS;
		m.chatType = chatType;
		m.body = body;
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Receiver: an IM account name, or a group id for a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
