/*
 * Dispatches push broadcasts by intent action, mostly logging them, with three branches doing real
 * work. Custom messages go to processCustomMessage, which parses the JSON extras and routes each
 * one by its msgtype. The message is stored in PushDataSet, HandleHelper is told to refresh the
 * matching screen, and a notification may be posted through the EaseUI notifier. A connection
 * change re-reads the JPush registration id into CommonConfig, and the app's clear-notification
 * action resets the notifier and relaunches the app. A kickoff message logs the session out and
 * finishes every activity, after a confirm dialog if the app is in front.
 */
package com.lorvotec.android.huban.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.easemob.util.EasyUtils;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.importutils.EaseUI;
import com.lorvotec.android.huban.struct.LogoutRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras are printed only when the intent carries a bundle; the branches below read the
		// same bundle.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			LogUtility.i(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));
		}
		//------收到註冊ID
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The id is only logged here; CommonConfig gets its copy in the connection-change
			// branch.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtility.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		//------收到自定义消息
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogUtility.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			//----在此传入信息处理进程中进行接收处理------------------------------
			processCustomMessage(context, bundle);
		//------收到推送
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtility.i(TAG, "[MyReceiver] 接收到推送下来的通知: " + notificationId);
		//------用户点了推送消息
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtility.i(TAG, "[MyReceiver] 用户点击打开了通知:" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			//---在此传入点击通知后进入处理进程
			OnCustomMessageOpen(context, bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			LogUtility.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// On every connectivity change, whether connected is true or false, the registration
			// id is fetched again and stored in CommonConfig.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtility.i(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			//----每次网络环境变化时获取ID
			CommonConfig.setJPushId(JPushInterface.getRegistrationID(context));
			LogUtility.i("JPush", "[MyReceiver] GetJPushId - " + CommonConfig.getJPushId());
		//------自定义消息,点击清除推送信息栏信息
		}else if(ProjectDefine.CLEAR_NOTI_ACTION.equals(intent.getAction())){
			LogUtility.i(TAG, "[MyReceiver]" + intent.getAction() +"notify opened");
			//--清除所有消息提醒
			EaseUI.getInstance().getNotifier().reset();
			Intent msgIntent = null;
			// Resolves the launch intent of this app's own package and starts it from the
			// application context held by CommonConfig, after all pending notifications were
			// reset.
			msgIntent = CommonConfig.getGlobleContext().getPackageManager().getLaunchIntentForPackage(CommonConfig.getGlobleContext().getPackageName());
			CommonConfig.getGlobleContext().startActivity(msgIntent);
		}else {
			LogUtility.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Notification id and connection flag are read with their own typed getters because they
		// are not strings; every other key is read with getString.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//--------自定义-----本地传值为Json格式------处理接收推送信息
	private void processCustomMessage(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// Nothing happens for an empty extras string; all routing depends on the JSON in extras.
		if (!StaticFunction.isEmpty(extras)) {
			JSONObject extraJson;
			try {
				// getString and getInt throw JSONException when a key is missing, so a message
				// without appcode or msgtype, or a topic message without username or topiccode, is
				// dropped as a whole by the catch below.
				extraJson = new JSONObject(extras);
				if (null != extraJson && extraJson.length() > 0) {
					String appcode = extraJson.getString("appcode");
					// Falls back to "0" when the sender code is absent.
					String fromusercode ="0";
					if(extraJson.has("usercode")){
						fromusercode = extraJson.getString("usercode");
					}
					int msgtype = extraJson.getInt("msgtype");
					String confirmlogid = "";
					// Defaults used by the user-confirm case when the JSON lacks confirmtype or
					// content.
					int confirmtype = ProjectDefine.REQUEST_OLDFRIEND;
					String content ="";
					// A msgtype matching none of these cases is parsed but ignored.
					switch (msgtype) {
					//----系统推送--每次收到推送后需手动刷新
					case ProjectDefine.PUSHER_TYPE_COMMON:
						// System pushes carry no sender or topic, so empty strings are stored and
						// only the chat list is refreshed, without a notification.
						PushDataSet.putSystemPushIntoList("", "", "", msgtype, message);
						HandleHelper.getInstance().notifyChatListRefresh();
						break;
					case ProjectDefine.PUSHER_TYPE_TOPIC_COMMENT:
					case ProjectDefine.PUSHER_TYPE_TOPIC_APPROVE:
						String username = extraJson.getString("username");
						String topiccode = extraJson.getString("topiccode");
						PushDataSet.putCommentNotifyIntoList(fromusercode, username, topiccode, msgtype, message);
						//--------添加通知栏提醒---------点击进入点赞列表------------
						HandleHelper.getInstance().notifyChatListRefresh();
						// Comments and approvals both post the notification with the comment type,
						// so both open the same screen.
						EaseUI.getInstance().getNotifier().sendNotification(message,ProjectDefine.PUSHER_TYPE_TOPIC_COMMENT);
						break;
					case ProjectDefine.PUSHER_TYPE_TOPIC:
						HandleHelper.getInstance().notifyNewLifeMoment();
						break;
					case ProjectDefine.PUSHER_TYPE_KICKOFF:
						//----手机客户端被踢下线-----关闭所有界面-----退到登录页面
						//----登录页面返回后,应用退出
						if(EasyUtils.isAppRunningForeground(context)){
							// The Handler binds to the looper of the thread running onReceive and
							// receives the dialog's OK or cancel result.
							Handler dialogHandler = new Handler() {
								
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									// OK logs on again with the stored account and password. The
									// callback acts only on result 2, then logs out and finishes
									// all activities; any other result does nothing.
									case ProjectDefine.MSG_DIALOG_OK:
										//----重新登录请求挤下线的请求
										StaticFunction.forceLogon(CommonConfig.getUserAccount(), CommonConfig.getUserPass(false),new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												switch (msg.what) {
													case 2:
														//----退出，登出应用
														LogoutRequest lr = new LogoutRequest(CommonConfig.getSession());
														HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST,null);
														//----关闭所有Activity，后应用集体退出程序
														AppManager.getAppManager().finishAllActivity();
													break;
												}
											}
										});
										break;
									// Cancel logs out right away and closes all activities.
									case ProjectDefine.MSG_DIALOG_CANCL:
										//----退出，登出应用----退出当前活动界面，自动回到登录页面
										LogoutRequest lr = new LogoutRequest(CommonConfig.getSession());
										HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST,null);
										//----关闭所有Activity，后应用集体退出程序
										AppManager.getAppManager().finishAllActivity();
										break;
									default:
										break;
									}
								}
							};
							StaticFunction.showComfirmCanclDialog(R.string.alart_kickoff, dialogHandler);
						}else{
							LogoutRequest lr = new LogoutRequest(CommonConfig.getSession());
							HTTPConnectHelper.getInstance().doSomethingBackground(lr, HTTPConnectHelper.REQUEST_TYPE_POST,null);
							//----关闭所有Activity，后应用集体退出程序
							AppManager.getAppManager().finishAllActivity();
						}
						break;
					case ProjectDefine.PUSHER_TYPE_USER_CONFIRM:
						if(extraJson.has("content")){
							content = extraJson.getString("content");
						}
						if(extraJson.has("confirmtype")){
							confirmtype = extraJson.getInt("confirmtype");
						}
						if(extraJson.has("confirmlogid")){
							confirmlogid = extraJson.getString("confirmlogid");
						}else{
							 // Without a server id, the current time in milliseconds serves as the
							 // request's id.
							 confirmlogid = String.valueOf(System.currentTimeMillis());
						}
						// REQUEST_OLDFRIEND is also the default, so a message without confirmtype
						// refreshes the contact list too.
						if(confirmtype == ProjectDefine.REQUEST_OLDFRIEND){
							//--如果收到将加用户为联系人,则直接请求服务器,将用户信息存在本地
							UserDataSet.refreshContactList();
						}
						PushDataSet.putContactReqIntoList(fromusercode, content, confirmtype,confirmlogid);
						//--------添加通知栏提醒---------点击进入联系人请求确认
						HandleHelper.getInstance().notifyNewContact();
						// Unlike the topic case, the notification is posted with the actual
						// msgtype.
						EaseUI.getInstance().getNotifier().sendNotification(message,msgtype);
						break;
					}
				}
			} catch (JSONException e) {
				// malformed extras are ignored
			}

		}
	}
	
	//--------自定义-----处理点击推送信息
	private void OnCustomMessageOpen(Context context, Bundle bundle){
	}
}
