/*
 * Posts status-bar notifications through one NotificationManager. Chat messages go through
 * onNewMsg, which filters and formats the text; pushes go through sendNotification. Both end in
 * notify, which checks the attention setting, picks or creates a channel for the current sound and
 * vibration settings, and posts with a tap intent aimed at MyReceiver. Instances are created by
 * EaseUI.init with the application context.
 */
package com.lorvotec.android.huban.importutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lorvotec.android.huban.base.MyReceiver;
import com.lorvotec.android.huban.struct.ContactUserInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;

/**
 * 通知栏提醒: 新聊天消息及推送, 遵从消息提醒设置; 点击后发出CLEAR_NOTI_ACTION广播
 */
public class EaseNotifier {
	/**
	 * Every chat message posts under this one ID, so a newer message replaces the previous one
	 * instead of stacking.
	 */
	private static final int MSG_NOTIFY_ID = 525;
	private final Context appContext;
	private final NotificationManager manager;

	EaseNotifier(Context context) {
		appContext = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	//--收到的新聊天消息; 免打扰的会话不提醒
	public void onNewMsg(EMMessage message) {
		if (message == null || message.direct != EMMessage.Direct.RECEIVE)
			return;
		// Group and chat-room messages are muted per conversation (the target ID); one-to-one
		// messages are muted per sender.
		String key = (message.getChatType() == EMMessage.ChatType.GroupChat
				|| message.getChatType() == EMMessage.ChatType.ChatRoom) ? message.getTo() : message.getFrom();
		if (UserDataSet.getSilentByUserCode(key))
			return;
		// Used when message display is off, so both the content and the sender stay hidden.
		String text = "你有一条新消息";
		if (CommonConfig.getMessageDisplayOrNot()) {
			ContactUserInfo contact = UserDataSet.getContactByUsercode(message.getFrom());
			text = (contact != null ? contact.getNickName() : message.getFrom()) + ": " + describe(message);
		}
		notify(MSG_NOTIFY_ID, text);
	}

	private static String describe(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			// Only text messages show their actual content; other types get a fixed label.
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		default:
			return "[消息]";
		}
	}

	//--推送提醒(评论通知、联系人请求), 每种推送一条
	public void sendNotification(String text, int pushType) {
		// pushType doubles as the notification ID, so each push type keeps only its latest
		// notification.
		notify(pushType, text);
	}

	//--清除所有提醒
	public void reset() {
		// Removes chat and push notifications alike.
		manager.cancelAll();
	}

	private void notify(int id, String text) {
		if (!CommonConfig.getMessageAttentionOrNot())
			return;
		boolean sound = CommonConfig.getMessageSoundOrNot();
		boolean vibrate = CommonConfig.getMessageVibrateOrNot();
		//--声音、振动由通知渠道决定, 每种组合一个渠道
		String channelId = "huban_msg_" + (sound ? 1 : 0) + (vibrate ? 1 : 0);
		if (manager.getNotificationChannel(channelId) == null) {
			NotificationChannel channel = new NotificationChannel(channelId, CommonConfig.getAppName(),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound)
				channel.setSound(null, null);
			channel.enableVibration(vibrate);
			manager.createNotificationChannel(channel);
		}
		Intent click = new Intent(ProjectDefine.CLEAR_NOTI_ACTION).setClass(appContext, MyReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent; FLAG_IMMUTABLE is required on newer Android releases.
		PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(appContext, channelId)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(CommonConfig.getAppName())
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		manager.notify(id, notification);
	}
}
