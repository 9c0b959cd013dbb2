/*
 * Stand-in for the Easemob chat SDK 2.x singleton com.easemob.chat.EMChatManager: an in-memory
 * chat service inside this process. Each account has its own conversations; a message sent by one
 * account is put into the recipients' conversations as an unread received message and reported
 * as EventNewMessage to the event listeners while, or as soon as, the recipient is logged in.
 * Callbacks and events run on the main looper.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	// 账号 -> (对方用户名或聊天室 id -> 会话)
	private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMChatRoomChangeListener> roomListeners = new ArrayList<EMChatRoomChangeListener>();
	// 账号不在线时收到的消息, 登录时再通知
	private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Any non-empty username and password log in without a check against accounts, where the
	 * Easemob server verifies them; messages kept while the account was offline are then reported
	 * as new.
	 */
	public synchronized void login(String username, String password, final EMCallBack cb) {
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			post(() -> cb.onError(-1, "invalid username or password"));
			return;
		}
		currentUser = username;
		for (EMConversation c : store(username).values())
			c.unload();
		post(() -> cb.onSuccess());
		List<EMMessage> waiting = offline.remove(username);
		if (waiting != null)
			for (EMMessage m : waiting)
				notifyNewMessage(m);
	}

	public synchronized void logout(final EMCallBack cb) {
		currentUser = null;
		if (cb != null)
			post(() -> cb.onSuccess());
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void registerEventListener(EMEventListener l, EMNotifierEvent.Event[] events) {
		eventListeners.put(l, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener l) {
		eventListeners.remove(l);
	}

	private Hashtable<String, EMConversation> store(String account) {
		Hashtable<String, EMConversation> s = stores.get(account);
		if (s == null) {
			s = new Hashtable<String, EMConversation>();
			stores.put(account, s);
		}
		return s;
	}

	private EMConversation conversation(String account, String key, EMConversation.EMConversationType type) {
		EMConversation c = store(account).get(key);
		if (c == null) {
			c = new EMConversation(key, type);
			store(account).put(key, c);
		}
		return c;
	}

	private static EMConversation.EMConversationType typeOf(EMMessage msg) {
		return EMConversation.EMConversationType.valueOf(msg.chatType.name());
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username, rooms.containsKey(username)
				? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat);
	}

	// 只列出有消息的会话
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		for (EMConversation c : store(currentUser).values())
			if (c.getAllMsgCount() > 0)
				all.put(c.getUserName(), c);
		return all;
	}

	public synchronized boolean deleteConversation(String username) {
		return store(currentUser).remove(username) != null;
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation c = store(currentUser).get(username);
		if (c != null)
			c.clear();
		return c != null;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : store(currentUser).values()) {
			EMMessage m = c.find(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	// 先存进发送者的会话再返回; 同一条消息重发时不再存第二次
	public synchronized void sendMessage(EMMessage msg, EMCallBack cb) {
		msg.from = currentUser;
		msg.status = EMMessage.Status.SUCCESS;
		EMConversation c = conversation(currentUser, msg.to, typeOf(msg));
		if (c.find(msg.msgId) == null) {
			msg.msgTime = System.currentTimeMillis();
			c.add(msg);
			deliver(msg);
		}
		// This callback runs at once on the caller's thread, not posted like the others here,
		// whereas the Easemob SDK sends in the background and reports later.
		if (cb != null)
			cb.onSuccess();
	}

	// 单聊送到对方; 群聊和聊天室送到除发送者外的成员
	private void deliver(EMMessage msg) {
		boolean single = msg.chatType == EMMessage.ChatType.Chat;
		List<String> users = new ArrayList<String>();
		if (single)
			users.add(msg.to);
		else if (rooms.containsKey(msg.to))
			users.addAll(rooms.get(msg.to).members);
		users.remove(msg.from);
		for (String user : users) {
			EMMessage in = msg.received();
			conversation(user, single ? msg.from : msg.to, typeOf(msg)).add(in);
			if (user.equals(currentUser)) {
				notifyNewMessage(in);
			} else {
				if (!offline.containsKey(user))
					offline.put(user, new ArrayList<EMMessage>());
				offline.get(user).add(in);
			}
		}
	}

	private void notifyNewMessage(final EMMessage m) {
		post(() -> {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners().entrySet())
				if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage))
					e.getKey().onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, m));
		});
	}

	private synchronized Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners() {
		return new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>(eventListeners);
	}

	private synchronized List<EMChatRoomChangeListener> roomListeners() {
		return new ArrayList<EMChatRoomChangeListener>(roomListeners);
	}

	// 当前用户成为成员; 回调在主线程
	public synchronized void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> cb) {
		final String user = currentUser;
		if (user == null) {
			post(() -> cb.onError(-1, "not logged in"));
			return;
		}
		EMChatRoom room = rooms.get(roomId);
		// A room that does not exist yet is made on first join here, whereas Easemob rooms must
		// already exist on its server.
		if (room == null) {
			room = new EMChatRoom(roomId, new ArrayList<String>());
			rooms.put(roomId, room);
		}
		final EMChatRoom joined = room;
		final boolean added = !room.members.contains(user) && room.members.add(user);
		post(() -> {
			cb.onSuccess(joined);
			if (added)
				for (EMChatRoomChangeListener l : roomListeners())
					l.onMemberJoined(roomId, user);
		});
	}

	public synchronized EMChatRoom fetchChatRoomFromServer(String roomId) throws EaseMobException {
		// No server is asked: the room comes from those joined in this process and an unknown id
		// throws, where Easemob fetches it from its server.
		EMChatRoom room = rooms.get(roomId);
		if (room == null)
			throw new EaseMobException("chat room not found: " + roomId);
		return new EMChatRoom(roomId, room.members);
	}

	public synchronized void leaveChatRoom(final String roomId) {
		final String user = currentUser;
		EMChatRoom room = rooms.get(roomId);
		if (room != null && room.members.remove(user))
			post(() -> {
				for (EMChatRoomChangeListener l : roomListeners())
					l.onMemberExited(roomId, roomId, user);
			});
	}

	public synchronized void addChatRoomChangeListener(EMChatRoomChangeListener l) {
		roomListeners.add(l);
	}

	public synchronized void removeChatRoomChangeListener(EMChatRoomChangeListener l) {
		roomListeners.remove(l);
	}
}
