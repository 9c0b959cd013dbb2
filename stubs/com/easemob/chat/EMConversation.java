/*
 * Stand-in for the Easemob chat SDK 2.x type com.easemob.chat.EMConversation: the stored messages
 * of one peer or room, oldest first, of which the newest "loaded" ones are in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	private EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int loaded;

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	public EMConversationType getType() {
		return type;
	}

	public String getUserName() {
		return username;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages)
			if (m.unread)
				n++;
		return n;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : messages)
			m.unread = false;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages.subList(messages.size() - loaded, messages.size()));
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	// 从库中取 startMsgId 之前(为 null 时取最新)的至多 pageSize 条, 并放进内存
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
		if (end < 0)
			return new ArrayList<EMMessage>();
		int start = Math.max(0, end - pageSize);
		loaded = Math.max(loaded, messages.size() - start);
		return new ArrayList<EMMessage>(messages.subList(start, end));
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	public synchronized void removeMessage(String msgId) {
		int i = indexOf(msgId);
		if (i < 0)
			return;
		if (i >= messages.size() - loaded)
			loaded--;
		messages.remove(i);
	}

	synchronized void add(EMMessage m) {
		type = EMConversationType.valueOf(m.chatType.name());
		messages.add(m);
		loaded++;
	}

	synchronized EMMessage find(String msgId) {
		int i = indexOf(msgId);
		return i < 0 ? null : messages.get(i);
	}

	synchronized void clear() {
		messages.clear();
		loaded = 0;
	}

	// 登录时如同重新读库: 内存里只留最新一条
	synchronized void unload() {
		loaded = Math.min(messages.size(), 1);
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).msgId.equals(msgId))
				return i;
		return -1;
	}
}
