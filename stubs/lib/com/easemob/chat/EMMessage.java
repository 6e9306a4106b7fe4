// Stand-in for the Easemob chat SDK (online service): one chat message. createSendMessage stamps
// the current user as sender and the time.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type type;
	private MessageBody body;
	private String from;
	private String to;
	private final long msgTime;

	private EMMessage(Type type, Direct direct, String from, long msgTime) {
		this.type = type;
		this.direct = direct;
		this.from = from;
		this.msgTime = msgTime;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), System.currentTimeMillis());
	}

	/** The copy the receipt gets. */
	EMMessage received() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE, from, msgTime);
		copy.body = body;
		copy.to = to;
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
