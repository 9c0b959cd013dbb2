/* Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.EMMessage. */
package com.easemob.chat;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicLong seq = new AtomicLong();

	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;
	final Type type;
	MessageBody body;
	ChatType chatType = ChatType.Chat;
	String from, to, msgId;
	long msgTime;
	boolean unread;

	private EMMessage(Type type) {
		this.type = type;
		msgTime = System.currentTimeMillis();
		msgId = msgTime + "-" + seq.incrementAndGet();
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	private static EMMessage create(Type type, MessageBody body, String to) {
		EMMessage m = createSendMessage(type);
		m.body = body;
		m.to = to;
		return m;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		return create(Type.TXT, new TextMessageBody(content), to);
	}

	public static EMMessage createVoiceSendMessage(String filePath, int seconds, String to) {
		return create(Type.VOICE, new VoiceMessageBody(new File(filePath), seconds), to);
	}

	/**
	 * The sendOriginal flag is ignored in this stub, which keeps only the file path. In the SDK,
	 * false lets a large image be compressed before it is sent.
	 */
	public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginal, String to) {
		return create(Type.IMAGE, new ImageMessageBody(new File(imagePath)), to);
	}

	public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
		return create(Type.LOCATION, new LocationMessageBody(address, latitude, longitude), to);
	}

	public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int seconds, String to) {
		File video = new File(videoPath);
		return create(Type.VIDEO, new VideoMessageBody(video, thumbPath, seconds, video.length()), to);
	}

	public static EMMessage createFileSendMessage(String filePath, String to) {
		return create(Type.FILE, new NormalFileMessageBody(new File(filePath)), to);
	}

	// 收件人那边的一份: 同一 id, 未读
	EMMessage received() {
		EMMessage m = new EMMessage(type);
		m.body = body;
		m.chatType = chatType;
		m.from = from;
		m.to = to;
		m.msgId = msgId;
		m.msgTime = msgTime;
		m.status = Status.SUCCESS;
		m.direct = Direct.RECEIVE;
		m.unread = true;
		return m;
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

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public boolean isUnread() {
		return unread;
	}
}
