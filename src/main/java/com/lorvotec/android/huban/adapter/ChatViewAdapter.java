/*
 * Chat-list adapter backed by the static listItem rows. initData rebuilds those rows: a
 * comment-notification row and a system-push row when each list has entries, then one row per
 * one-to-one conversation that has a last message and whose user is neither blocked nor shielded.
 * It then sorts the rows and raises or clears the new-message signal. getView always reads
 * listItem and draws the avatar, name, time, preview text, silent icon and an unread badge. The
 * row whose user code equals CommonConfig.getAboveAllChat is highlighted and sorted first.
 */
package com.lorvotec.android.huban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.struct.SinglePushInfo;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.lorvotec.android.huban.view.BadgeView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatViewAdapter extends SimpleAdapter
{
	/**
	 * Parallel arrays: mapkey[i] is drawn into view mapres[i]. UnRead shares chat_item_img with
	 * UserLogo because the badge is anchored on the avatar.
	 */
	private static String[] mapkey = new String[] { "UserLogo", "UserName", "MsgTime", "MsgValue",
			"Silent", "UnRead" };
	private static int[] mapres = new int[] { R.id.chat_item_img, R.id.chat_item_title,
			R.id.chat_item_time, R.id.chat_item_value, R.id.chat_item_alarm, R.id.chat_item_img };

	/**
	 * One static list shared by all instances and filled by initData; the first two constructors
	 * bind to it directly.
	 */
	public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public ChatViewAdapter(Context context, int resource)
	{
		super(context, listItem, resource, mapkey, mapres);
	}

	public ChatViewAdapter(Context context, int resource, String[] from, int[] to)
	{
		super(context, listItem, resource, from, to);
	}

	/**
	 * This constructor takes its own data, but getView still reads every value from listItem.
	 */
	public ChatViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View listView = null;
		try
		{
			if (convertView == null)
			{
				listView = LayoutInflater.from(CommonConfig.getGlobleContext()).inflate(
						R.layout.listitem_activity_chat, parent, false);
			}
			else
				listView = convertView;

			// Recycled views keep their old background, so both branches set one explicitly.
			if (listItem.get(position).get("UserCode").toString()
					.equalsIgnoreCase(CommonConfig.getAboveAllChat()))
				listView.setBackgroundResource(R.color.main_back);
			else
				listView.setBackgroundResource(R.color.transparent);

			for (int i = 0; i < mapkey.length; i++)
			{
				if (mapkey[i].equals("UserLogo"))
				{
					ImageView inneriv = (ImageView) listView.findViewById(mapres[i]);
					// Notification rows store a drawable id as an Integer, and conversation rows
					// store a URL String. Cancelling the pending load first stops an earlier URL
					// load on a recycled view from overwriting the drawable.
					if (listItem.get(position).get(mapkey[i]) instanceof Integer)
					{
						ImageLoader.getInstance().cancelDisplayTask(inneriv);
						inneriv.setImageResource((Integer) listItem.get(position).get(mapkey[i]));
					}
					else
						ImageLoader.getInstance().displayImage(
								(String) listItem.get(position).get(mapkey[i]), inneriv);
				}
				else if (mapkey[i].equals("UserName"))
				{
					TextView innertv = (TextView) listView.findViewById(mapres[i]);
					innertv.setText((String) listItem.get(position).get(mapkey[i]));
				}
				else if (mapkey[i].equals("MsgTime"))
				{
					TextView innertv = (TextView) listView.findViewById(mapres[i]);
					// MsgTime is stored as a String of the time value and is turned into display
					// text by StaticFunction.getTimeDescription.
					innertv.setText(StaticFunction.getTimeDescription((String) listItem.get(position)
							.get(mapkey[i])));
				}
				else if (mapkey[i].equals("MsgValue"))
				{
					EmojiconTextView innertv = (EmojiconTextView) listView.findViewById(mapres[i]);
					innertv.setText((String) listItem.get(position).get(mapkey[i]));
				}
				else if (mapkey[i].equals("Silent"))
				{
					ImageView inneriv = (ImageView) listView.findViewById(mapres[i]);
					// Silent holds a Boolean; only true shows the alarm icon, and INVISIBLE keeps
					// its space in the layout.
					if (listItem.get(position).get(mapkey[i]).equals(true))
					{
						inneriv.setVisibility(View.VISIBLE);
					}
					else
						inneriv.setVisibility(View.INVISIBLE);
				}
				else if (mapkey[i].equals("UnRead"))
				{
					BadgeView bv;
					// The badge is created once per row view and kept in the view's tag, so a
					// recycled view reuses its badge instead of stacking new ones.
					if (listView.getTag() == null)
					{
						bv = new BadgeView(CommonConfig.getGlobleContext(),
								listView.findViewById(mapres[i]));
						listView.setTag(bv);
					}
					else
						bv = (BadgeView) listView.getTag();

					if ((Integer) listItem.get(position).get(mapkey[i]) > 0)
					{
						// Counts above 99 are capped in the text: 150 shows 99+, 7 shows 7, and 0
						// hides the badge.
						bv.setText((Integer) listItem.get(position).get(mapkey[i]) > 99 ? "99+"
								: listItem.get(position).get(mapkey[i]).toString());
						bv.show();
					}
					else
						bv.hide();
				}
			}
		}
		catch (NumberFormatException ex)
		{
			LogUtility.i("ChatViewAdapter", ex.getMessage());
		}
		return listView;
	}

	public static void initData()
	{
		// Rows are rebuilt from scratch on every call; unreadmsg totals unread items across all
		// rows for the signal sent at the end.
		listItem.clear();
		int unreadmsg = 0;
		ArrayList<SinglePushInfo> notifylist = PushDataSet.getCommentNotifyList();
		if (!notifylist.isEmpty())
		{
			int unreadcount = 0;
			for (SinglePushInfo info : notifylist)
			{
				if (!info.isReaded())
					unreadcount++;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UserLogo", R.drawable.commentnotify);
			map.put("UserName", CommonConfig.getGlobleContext()
					.getString(R.string.string_static_notify));
			map.put("UserCode", ProjectDefine.USER_SYSTEM_NOTI);
			// The first entry of the list supplies the preview text and time, and the count of
			// unread entries drives the badge.
			map.put("MsgValue", notifylist.get(0).getPushContent());
			map.put("MsgTime", notifylist.get(0).getPushTime() + "");
			map.put("Silent", false);
			map.put("UnRead", unreadcount);

			listItem.add(map);
			unreadmsg += unreadcount;
		}

		ArrayList<SinglePushInfo> pushlist = PushDataSet.getSystemPushList();
		if (!pushlist.isEmpty())
		{
			int unreadcount = 0;
			for (SinglePushInfo info : pushlist)
			{
				if (!info.isReaded())
					unreadcount++;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UserLogo", R.drawable.systemnotify);
			map.put("UserName", CommonConfig.getGlobleContext().getString(R.string.string_static_push));
			map.put("UserCode", ProjectDefine.USER_SYSTEM_PUSH);
			map.put("MsgValue", pushlist.get(0).getPushContent());
			map.put("MsgTime", pushlist.get(0).getPushTime() + "");
			map.put("Silent", false);
			map.put("UnRead", unreadcount);

			listItem.add(map);
			unreadmsg += unreadcount;
		}

		Hashtable<String, EMConversation> convlist = EMChatManager.getInstance()
				.getAllConversations();
		Enumeration<EMConversation> en = convlist.elements();
		while (en.hasMoreElements())
		{
			EMConversation conv = en.nextElement();
			// Chat rooms and conversations with no message left (history cleared) are skipped, and
			// so are users that are blocked or shielded.
			if (conv.getType() != EMConversation.EMConversationType.ChatRoom && conv.getLastMessage() != null)
			{
				String user = conv.getUserName();
				if (UserDataSet.getBlockByUserCode(user) == false		// 不是拉黑
						&& UserDataSet.shieldThisUser(user) == false)	// 没有屏蔽
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					EMMessage.Type tp = conv.getLastMessage().getType();
					String msg = "";
					long time = conv.getLastMessage().getMsgTime();
					map.put("UserLogo", CommonConfig.IMAGE_URL
							+ UserDataSet.getLogoByUserCode(user) + ProjectDefine.PIC_URL_MIN);
					map.put("UserName", UserDataSet.getNickByUserCode(user));
					map.put("UserCode", user);
					switch (tp)
					{
					case TXT:
						String temp = conv.getLastMessage().getBody().toString();
						// Drops the first five characters and the last one of the body's string
						// form; a 12-character string keeps indices 5 through 10, six characters.
						msg = (String) temp.subSequence(5, temp.length() - 1);
						break;
					case IMAGE:
						msg = CommonConfig.getGlobleContext().getResources()
								.getString(R.string.string_hint_picture);
						break;
					case LOCATION:
						msg = CommonConfig.getGlobleContext().getResources()
								.getString(R.string.string_hint_location);
						break;
					case VOICE:
						msg = CommonConfig.getGlobleContext().getResources()
								.getString(R.string.string_hint_voice);
						break;
					}
					// Types not listed in the switch leave the preview as an empty string.
					map.put("MsgValue", msg);
					map.put("MsgTime", time + "");
					map.put("Silent", UserDataSet.getSilentByUserCode(user));
					map.put("UnRead", conv.getUnreadMsgCount());

					listItem.add(map);
					// Added to the same total as the notification rows, so any unread conversation
					// triggers notifyNewMessage below.
					unreadmsg += conv.getUnreadMsgCount();
				}
			}
		}

		sortList();

		if (unreadmsg > 0)
			HandleHelper.getInstance().notifyNewMessage();
		else
			HandleHelper.getInstance().notifyNewMessageClear();
	}

	private static void sortList()
	{
		Comparator<HashMap<String, Object>> comparator = new Comparator<HashMap<String, Object>>()
		{
			public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2)
			{
				// The pinned user code compares as greatest. Other rows compare by MsgTime
				// strings, case-insensitive and character by character, so equal-length time
				// strings order like their numbers.
				return o1.get("UserCode").toString().equalsIgnoreCase(CommonConfig.getAboveAllChat()) ? 1
						: o2.get("UserCode")
								.toString()
								.equalsIgnoreCase(CommonConfig.getAboveAllChat()) ? -1 : o1
								.get("MsgTime")
								.toString()
								.compareToIgnoreCase(o2.get("MsgTime").toString());
			}
		};
		Collections.sort(listItem, comparator);
		// Reversing the ascending sort puts the pinned row first, followed by the greatest MsgTime
		// values.
		Collections.reverse(listItem);
	}
}
