/*
 * Lists a chat conversation's messages inside a pull-to-refresh container. init stores the
 * conversation, and refresh, refreshSelectLast and refreshSeekTo copy its messages into the
 * adapter's array and then position the list. The adapter inflates a sent or received row, shows a
 * timestamp only after a gap, and sends avatar, resend and bubble taps to the
 * MessageListItemClickListener. When the listener does not handle a bubble tap, the list acts
 * itself: it plays voice with one shared MediaPlayer, or opens the picture viewer or the map
 * screen.
 */
package com.lorvotec.android.huban.view.chatrow;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.activity.ActivityBaiduMap;
import com.lorvotec.android.huban.activity.ActivityShowPictures;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.UserDataSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表：下拉刷新 + ListView，显示会话里的文字、图片、语音和位置消息，
 * 发出的在右、收到的在左
 */
public class EaseChatMessageList extends RelativeLayout {
	/**
	 * Five minutes in milliseconds (300000), compared with the difference of two getMsgTime
	 * values.
	 */
	private static final long TIME_GAP = 5 * 60 * 1000;// 相隔5分钟以上才显示时间
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * Null until init; while it is null the adapter shows an empty list.
	 */
	private EMConversation conversation;
	private boolean showUserNick;
	private MessageListItemClickListener itemClickListener;
	/**
	 * player and playingPath together describe the one voice clip that is playing; both are null
	 * when nothing plays.
	 */
	private MediaPlayer player;
	private String playingPath;
	/**
	 * Avatar options: the default face shows while loading, for an empty URI and on failure;
	 * images are cached both in memory and on disk.
	 */
	private DisplayImageOptions faceOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_face).showImageForEmptyUri(R.drawable.default_face)
			.showImageOnFail(R.drawable.default_face).cacheInMemory(true).cacheOnDisc(true).build();

	public interface MessageListItemClickListener {
		void onResendClick(EMMessage message);

		/**
		 * 返回true表示已处理，否则由列表做默认动作(播放语音、看大图、看位置)
		 */
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_chat_message_list, this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_chat_swipe);
		listView = (ListView) findViewById(R.id.view_chat_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * rowProvider(自定义消息行)不支持，传null
	 */
	public void init(String toChatUsername, int chatType, EMConversation conversation, Object rowProvider) {
		// The conversation is the only state kept here; refreshSelectLast then fills the adapter
		// and jumps to the newest row.
		this.conversation = conversation;
		refreshSelectLast();
	}

	public void setShowUserNick(boolean showUserNick) {
		this.showUserNick = showUserNick;
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	public ListView getListView() {
		return listView;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public EMMessage getItem(int position) {
		return adapter.getItem(position);
	}

	public void refresh() {
		adapter.refresh();
	}

	// 刷新并滚到最后一条
	public void refreshSelectLast() {
		adapter.refresh();
		// Selects the last index, count minus one; for example, 12 messages select row 11.
		listView.setSelection(adapter.getCount() - 1);
	}

	// 刷新并停在指定位置(加载更早消息后)
	public void refreshSeekTo(int position) {
		adapter.refresh();
		// The position is an index into the freshly reloaded array, not into the one shown before.
		listView.setSelection(position);
	}

	/**
	 * 播放语音；再点正在播放的那条则停止
	 */
	private void playVoice(String path) {
		// The comparison is taken before the release below, because release clears playingPath;
		// tapping the clip that is playing therefore only stops it.
		boolean same = path.equals(playingPath);
		// Any earlier clip is released first, so at most one player exists at a time.
		if (player != null) {
			player.release();
			player = null;
			playingPath = null;
		}
		if (same) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			// When a clip ends by itself, the player releases itself and clears both fields, so
			// the next tap on that clip starts it again instead of counting as a stop.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					player = null;
					playingPath = null;
				}
			});
			player.start();
			// playingPath is set only after start returned; on an exception it stays null, because
			// the release above already cleared it.
			playingPath = path;
		} catch (Exception e) {
			LogUtility.i("EaseChatMessageList", e.getMessage());
			player.release();
			player = null;
		}
	}

	// 气泡点击的默认动作
	private void onBubbleDefault(EMMessage message) {
		Intent intent;
		// Only voice, image and location have a default action; text and every other type reach
		// the default branch and nothing happens.
		switch (message.getType()) {
		case VOICE:
			playVoice(((VoiceMessageBody) message.getBody()).getLocalUrl());
			break;
		case IMAGE:
			intent = new Intent(getContext(), ActivityShowPictures.class);
			// The picture viewer gets a one-element array holding a file URI built from the local
			// path, plus an empty "imagedes" and an "imageindex" of -1, all read by
			// ActivityShowPictures.
			intent.putExtra("imagelist", new String[] { "file://" + ((ImageMessageBody) message.getBody()).getLocalUrl() });
			intent.putExtra("imagedes", "");
			intent.putExtra("imageindex", -1);
			getContext().startActivity(intent);
			break;
		case LOCATION:
			LocationMessageBody body = (LocationMessageBody) message.getBody();
			intent = new Intent(getContext(), ActivityBaiduMap.class);
			// Latitude, longitude and address travel as three separate extras for the map screen.
			intent.putExtra("latitude", body.getLatitude());
			intent.putExtra("longitude", body.getLongitude());
			intent.putExtra("address", body.getAddress());
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	private class Holder {
		TextView time;
		ImageView avatar;
		TextView nick;
		View bubble;
		TextView text;
		ImageView image;
		TextView resend;
	}

	private class MessageAdapter extends BaseAdapter {
		/**
		 * Snapshot taken by refresh; getView reads only this array, so messages that arrive later
		 * appear only after the next refresh.
		 */
		private EMMessage[] messages = new EMMessage[0];
		/**
		 * Month-day and hour:minute, with no year.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		// 重新取会话里的消息
		void refresh() {
			// A null conversation, or a null message list, becomes an empty array, so getCount
			// returns 0 instead of throwing.
			List<EMMessage> list = conversation == null ? null : conversation.getAllMessages();
			messages = list == null ? new EMMessage[0] : list.toArray(new EMMessage[list.size()]);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.length;
		}

		@Override
		public EMMessage getItem(int position) {
			return messages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep sent and received layouts apart: type 0 is sent and type 1 is
			// received. A recycled convertView therefore always has the layout of its own
			// direction, which is what lets the cast Holder fit.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages[position].direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage message = messages[position];
			boolean send = message.direct == EMMessage.Direct.SEND;
			Holder h;
			// A fresh row inflates the sent or received layout by direction, then looks up its
			// children once and stores them in a Holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						send ? R.layout.view_chat_row_sent : R.layout.view_chat_row_received, parent, false);
				h = new Holder();
				h.time = (TextView) convertView.findViewById(R.id.view_chat_time);
				h.avatar = (ImageView) convertView.findViewById(R.id.view_chat_avatar);
				h.nick = (TextView) convertView.findViewById(R.id.view_chat_nick);
				h.bubble = convertView.findViewById(R.id.view_chat_bubble);
				h.text = (TextView) convertView.findViewById(R.id.view_chat_text);
				h.image = (ImageView) convertView.findViewById(R.id.view_chat_image);
				h.resend = (TextView) convertView.findViewById(R.id.view_chat_resend);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}

			// 时间
			if (position == 0 || message.getMsgTime() - messages[position - 1].getMsgTime() > TIME_GAP) {
				// The time shows on the first row, and on any message more than TIME_GAP after the
				// one before it. For example, messages at 10:00 and 10:04 show only the first
				// time, while 10:00 and 10:06 show both.
				h.time.setText(format.format(new Date(message.getMsgTime())));
				h.time.setVisibility(View.VISIBLE);
			} else {
				// Hiding the time here matters because a recycled row may still show the time of
				// another message.
				h.time.setVisibility(View.GONE);
			}

			// 头像和昵称
			String logo = send ? CommonConfig.getUserLogo() : UserDataSet.getLogoByUserCode(message.getFrom());
			// Sent messages show the logged-in user's own logo, and received ones look up the
			// sender's logo by user code. The URL joins CommonConfig.IMAGE_URL, the logo and
			// ProjectDefine.PIC_URL_MIN.
			ImageLoader.getInstance().displayImage(CommonConfig.IMAGE_URL + logo + ProjectDefine.PIC_URL_MIN, h.avatar,
					faceOptions);
			// Listeners are set again on every bind and capture this row's message, so a recycled
			// row never reports the message it showed before.
			h.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onUserAvatarClick(message.getFrom());
					}
				}
			});
			// One of the row layouts may have no nick view, which findViewById returns as null;
			// when showUserNick is on, the sender's nick is looked up by user code.
			if (h.nick != null) {
				if (showUserNick) {
					h.nick.setText(UserDataSet.getNickByUserCode(message.getFrom()));
					h.nick.setVisibility(View.VISIBLE);
				} else {
					h.nick.setVisibility(View.GONE);
				}
			}

			// 内容
			h.text.setVisibility(View.VISIBLE);
			// Text is made visible and the image hidden before the switch, which resets whatever a
			// recycled row showed; only IMAGE swaps them.
			h.image.setVisibility(View.GONE);
			switch (message.getType()) {
			case TXT:
				h.text.setText(((TextMessageBody) message.getBody()).getMessage());
				break;
			case IMAGE:
				h.text.setVisibility(View.GONE);
				h.image.setVisibility(View.VISIBLE);
				// The image loads from the message's local file path, with the adapter's default
				// image options.
				ImageLoader.getInstance().displayImage(
						"file://" + ((ImageMessageBody) message.getBody()).getLocalUrl(), h.image);
				break;
			case VOICE:
				// Voice rows show the body's length followed by a double-prime mark; for example,
				// 7 shows as 7″.
				h.text.setText(((VoiceMessageBody) message.getBody()).getLength() + "″");
				break;
			case LOCATION:
				h.text.setText(((LocationMessageBody) message.getBody()).getAddress());
				break;
			default:
				h.text.setText("");
				break;
			}

			// 发送失败的可重发
			if (h.resend != null) {
				// Resend shows only for status FAIL; its listener is bound again for each message,
				// like the other listeners.
				h.resend.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
				h.resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onResendClick(message);
						}
					}
				});
			}

			h.bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the first say; a false return, or no listener at all,
					// falls back to onBubbleDefault.
					if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
						onBubbleDefault(message);
					}
				}
			});
			h.bubble.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onBubbleLongClick(message);
					}
					// Returning true consumes the long press even with no listener, so no click
					// follows it.
					return true;
				}
			});
			return convertView;
		}
	}
}
