/*
 * Stand-in for the JPush SDK entry cn.jpush.android.api.JPushInterface. There is no push server:
 * init gives this install a registration id and reports the push channel as connected.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/**
	 * With no server, init only makes sure a local registration id exists and broadcasts a
	 * connected state to this package, whereas JPush first registers with its server.
	 */
	public static void init(Context context) {
		getRegistrationID(context);
		Intent intent = new Intent(ACTION_CONNECTION_CHANGE);
		intent.putExtra(EXTRA_CONNECTION_CHANGE, true);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	// 每次安装一个固定的 id, 存在自己的 SharedPreferences 文件里
	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
