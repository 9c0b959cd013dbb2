/*
 * Drives the chat features end to end under Robolectric: each test logs accounts in, walks the
 * screens by clicking views, and checks what lists, toasts, dialogs and notifications then show.
 * Most tests begin with strangersMeet, which creates two accounts, puts both in one station room
 * and opens A's chat with B, leaving a, b, aCode, bCode, mainA and roomA set for the test body.
 * The helpers turn single gestures (send text, record voice, send a picture or place, long-press,
 * pull) into clicks and touch events. bubbles renders a message list as one " | "-joined string
 * for assertions. Asynchronous results are polled with waitUntil, while timer-driven steps advance
 * the main looper by a set time.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.inputmethod.InputMethodManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.activity.ActivityBaiduMap;
import com.lorvotec.android.huban.activity.ActivityChatConfig;
import com.lorvotec.android.huban.activity.ActivityChatInfo;
import com.lorvotec.android.huban.activity.ActivityChatroomUserList;
import com.lorvotec.android.huban.activity.ActivityChats;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivityNotifyList;
import com.lorvotec.android.huban.activity.ActivityPhoneCrush;
import com.lorvotec.android.huban.activity.ActivityPushList;
import com.lorvotec.android.huban.activity.ActivityStationSelector;
import com.lorvotec.android.huban.activity.ActivityUserDetail;
import com.lorvotec.android.huban.activity.ActivityWaitingChat;
import com.lorvotec.android.huban.activity.FowardMessageActivity;
import com.lorvotec.android.huban.adapter.SimpleUserListAdapter;
import com.lorvotec.android.huban.adapter.StationViewAdapter;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.DBOpenHelper;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.view.chatrow.EaseChatMessageList;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.rockerhieu.emojicon.emoji.Emojicon;

/** J23-J29: chats tab, one-to-one chat, forward, chat settings, chat rooms, waiting chat, pushes. */
public class ChatJobsTest extends AppDriver {
	/**
	 * Must equal a station name exactly as a selector list shows it, because pickStation waits
	 * until some row's text equals it.
	 */
	static final String ROOM = "北京首都国际机场";

	/**
	 * J24 (and issues 4, 6): A meets B in a station room, opens B's profile and sends text, an emoji, voice, a
	 * picture and a location, copies one and deletes one on A's side; A's chats tab shows the new chat, and B,
	 * logged in later, gets the new-message events and finds all five.
	 */
	@Test
	public void oneToOneChatReachesTheOtherAccount() {
		// The title shows B's usercode, the details button and the temporary-chat label, because
		// the two accounts are not friends yet.
		ActivityChatInfo chat = strangersMeet(ROOM);
		assertShows(bCode + " | [详情] | 临时会话", texts(chat));

		say(chat, "你好 B");
		chat.findViewById(R.id.chat_btn_emotion).performClick();
		// The emoji grid is not there right after the click, so it is polled for before it is
		// read.
		waitUntil("the emoji panel", () -> find(chat.findViewById(R.id.emojicons), GridView.class) != null);
		GridView emojis = find(chat.findViewById(R.id.emojicons), GridView.class);
		clickRow(emojis, 0);
		// The character is read from the adapter so the bubble comparison below holds whichever
		// emoji sits first in the grid.
		String emoji = ((Emojicon) emojis.getAdapter().getItem(0)).getEmoji();
		chat.findViewById(R.id.chat_btn_send).performClick();
		// Three seconds of recording appears in the bubble as 3″.
		speak(chat, 3);
		sendPicture(chat);
		String place = sendLocation(chat, 2);
		// Five bubbles in send order: text, emoji, voice length, picture and the chosen place's
		// name.
		assertEquals("你好 B | " + emoji + " | 3″ | [picture] | " + place, bubbles(chat));
		// Position 0 is the text message, so copying it puts exactly "你好 B" on the clipboard.
		longPress(chat, 0);
		choose("复制");
		assertEquals("你好 B", clipboard());
		// Position 1 is the emoji; deleting it removes it only on A's side, since B still finds
		// all five messages further down.
		longPress(chat, 1);
		choose("删除");
		assertEquals("你好 B | 3″ | [picture] | " + place, bubbles(chat));

		// After leaving the chat, B's row in the chats tab summarises the last message, the
		// location, as [位置].
		back(chat, R.id.chat_title_return);
		assertShows(bCode + " | [位置]", chatsTab(mainA));

		// Logging in as B makes B the current account. B's tab shows A's chat with 5 unread, the
		// chat dot is visible, and the last notification names A and the location.
		ActivityMain mainB = login(b, "secret1");
		assertShows(aCode + " | [位置] | 5", chatsTab(mainB));
		assertEquals(View.VISIBLE, mainB.findViewById(R.id.dot_chat).getVisibility());
		assertEquals(aCode + ": [位置]", lastNotification());
		clickRow(view(mainB, ActivityChats.class, R.id.list_view_itemlist), 0);
		ActivityChatInfo chatB = next(ActivityChatInfo.class);
		assertEquals("你好 B | " + emoji + " | 3″ | [picture] | " + place, bubbles(chatB));
	}

	/**
	 * J27: B turns the phone on the stations list, then joins 广州南站's room; A joins, writes there and finds B
	 * among the members; B, back later, sees the newest 20 messages and pulls the list for the older ones.
	 */
	@Test
	public void chatRoomFromTheStationsList() {
		// Accounts are made by hand rather than with strangersMeet, because B must reach the room
		// through the rebuilt stations screen rather than through enterRoom.
		b = newUser("secret1");
		a = newUser("secret1");
		ActivityMain mainB = login(b, "secret1");
		bCode = CommonConfig.getUsercode();
		ActivityStationSelector selector = stations(mainB);
		// The letter strip is exercised first. Then recreate rebuilds the selector, and the wait
		// compares by identity until the app manager's current activity is the new instance, which
		// is the one the station is picked from.
		dragAlongTheLetters(selector);
		selector.recreate();
		waitUntil("the screen made again", () -> AppManager.getAppManager().currentActivity() != selector);
		ActivityChatInfo roomB = pickStation((FragmentActivity) AppManager.getAppManager().currentActivity(), "广州南站");
		assertShows("广州南站", texts(roomB));

		ActivityChatInfo room = enterRoom(login(a, "secret1"), "广州南站");
		aCode = CommonConfig.getUsercode();
		// 25 messages, five more than the 20 newest that a member who comes back is shown.
		for (int i = 1; i <= 25; i++)
			say(room, "第" + i + "条");
		// A's own list holds all 25, so only its end is checked.
		assertTrue(bubbles(room).endsWith("第24条 | 第25条"));
		room.findViewById(R.id.chat_title_info).performClick();
		ListView list = next(ActivityChatroomUserList.class).findViewById(R.id.list_view);
		SimpleUserListAdapter members = (SimpleUserListAdapter) list.getAdapter();
		// A's own join may come in before or after the fetched list, so only the two members are checked, not their order
		assertEquals(new HashSet<>(Arrays.asList(bCode, aCode)), new HashSet<>(Arrays.asList(members.getItemCode(0), members.getItemCode(1))));

		roomB = enterRoom(login(b, "secret1"), "广州南站");
		// The newest 20 of 25 are numbers 6 to 25, so B's list starts at 第6条. The first pull loads
		// 1 to 5, and the second finds nothing older, which the toast reports.
		assertTrue(bubbles(roomB).startsWith("第6条 | 第7条"));
		pull(roomB);
		assertTrue(bubbles(roomB).startsWith("第1条 | 第2条"));
		assertTrue(bubbles(roomB).endsWith("第24条 | 第25条"));
		pull(roomB);
		assertEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
	}

	/** A mistake the chat screen checks: an empty message. Send shows only while there is text to send. */
	@Test
	public void emptyMessageCannotBeSent() {
		ActivityChatInfo room = enterRoom(login(newUser("secret1"), "secret1"), "深圳北站");
		EditText input = room.findViewById(R.id.chat_input_text);
		View send = room.findViewById(R.id.chat_btn_send), more = room.findViewById(R.id.chat_btn_extend);
		// With the input empty, Send is hidden. Typing swaps Send in for the more button, and
		// clearing the text swaps them back.
		assertEquals(View.GONE, send.getVisibility());
		input.setText("早");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		input.setText("");
		assertEquals(View.GONE, send.getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());
		// Sending clears the input, which hides Send again, and the room then holds just that one
		// message.
		say(room, "早");
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, send.getVisibility());
		assertEquals("早", bubbles(room));
	}

	/**
	 * J23: the chats tab lists each chat with its last message beside the comment-notice and system-push rows;
	 * deleting a chat from its context menu removes it.
	 */
	@Test
	public void chatsTabListsChatsAndNotices() {
		ActivityChatInfo chat = strangersMeet("上海浦东国际机场");
		say(chat, "在吗");
		back(chat, R.id.chat_title_return);
		// A comment push naming B and a plain system push; the tab assertions show each lands in
		// its own row, beside the chat with B.
		push("王五评论了你的圈子", "{\"appcode\":\"100001\",\"msgtype\":12,\"usercode\":\"" + bCode
				+ "\",\"username\":\"王五\",\"topiccode\":\"1000000001\"}");
		push("版本更新通知", "{\"appcode\":\"100001\",\"msgtype\":1}");
		String tab = chatsTab(mainA);
		assertShows("系统消息 | 版本更新通知 |", tab);
		assertShows("评论通知 | 王五评论了你的圈子 |", tab);
		assertShows(bCode + " | 在吗", tab);

		// The clipboard is filled before the delete, so the last check shows that the context-menu
		// delete leaves it untouched.
		ClipboardManager clipboard = (ClipboardManager) mainA.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "复制过的文字"));
		ListView rows = view(mainA, ActivityChats.class, R.id.list_view_itemlist);
		contextMenu(row(rows, bCode), "删除");
		assertFalse(chatsTab(mainA).contains(bCode));
		// The chat is gone from the chat library's conversation map as well, not only from the
		// tab's rows.
		assertTrue(EMChatManager.getInstance().getAllConversations().get(bCode) == null);
		assertEquals("复制过的文字", clipboard());
	}

	/** A chat from someone not met before: the chats tab shows his name once his profile has come. */
	@Test
	public void chatsTabNamesSomeoneNew() {
		Other cat = new Other("Cat");
		ActivityMain main = login(newUser("secret1"), "secret1");
		// The message comes from a code the app has not seen before. The tab is polled until the
		// code in its row is replaced by the fetched name.
		messageFrom(cat.code, CommonConfig.getUsercode(), "喵");
		waitUntil("Cat's name", () -> chatsTab(main).contains("Cat | 喵"));
	}

	/** J25: a picture in the room is forwarded to B's chat, picked from the list of chats. */
	@Test
	public void forwardAPictureToAnotherChat() {
		ActivityChatInfo chat = strangersMeet("上海虹桥站");
		say(chat, "给你看张图");
		back(chat, R.id.chat_title_return);
		// The picture is sent in the room, not in the chat with B, and it is forwarded from there.
		sendPicture(roomA);
		longPress(roomA, 0);
		choose("转发");
		FowardMessageActivity forward = next(FowardMessageActivity.class);
		ListView chats = forward.findViewById(R.id.forward_list_view);
		assertEquals(1, chats.getCount()); // 只有和 B 的单聊, 没有聊天室
		clickRow(chats, bCode);
		// Picking a target sends the message and finishes the forward screen straight away.
		assertTrue(forward.isFinishing());
		// The forwarded picture becomes the last message of the chat with B, shown as [图片].
		assertShows(bCode + " | [图片]", chatsTab(mainA));

		ListView chatsOfB = view(login(b, "secret1"), ActivityChats.class, R.id.list_view_itemlist);
		clickRow(chatsOfB, aCode);
		assertEquals("给你看张图 | [picture]", bubbles(next(ActivityChatInfo.class)));
	}

	/** FowardMessageActivity: a text and a voice message are forwarded too (no screen offers it yet, so it is started directly). */
	@Test
	public void forwardATextAndAVoiceMessage() {
		ActivityChatInfo chat = strangersMeet("上海虹桥站");
		say(chat, "转给你");
		speak(chat, 2);
		// Each message in A's chat with B (the text, then the voice) is forwarded by its id back
		// into that same chat. B therefore finds both twice, in that order.
		for (EMMessage message : EMChatManager.getInstance().getConversation(bCode).getAllMessages()) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FowardMessageActivity.class).putExtra("forward_msg_id", message.getMsgId());
			FowardMessageActivity forward = open(FowardMessageActivity.class, intent);
			clickRow((ListView) forward.findViewById(R.id.forward_list_view), bCode);
			assertTrue(forward.isFinishing());
		}
		ListView chatsOfB = view(login(b, "secret1"), ActivityChats.class, R.id.list_view_itemlist);
		clickRow(chatsOfB, aCode);
		assertEquals("转给你 | 2″ | 转给你 | 2″", bubbles(next(ActivityChatInfo.class)));
	}

	/** J26: a stranger's chat settings: add as friend, pin on top, silence, clear the history. */
	@Test
	public void chatSettingsForAStranger() {
		ActivityChatInfo chat = strangersMeet("深圳宝安国际机场");
		say(chat, "你好");
		ActivityChatConfig config = chatSettings(chat);
		assertShows("加为好友 | " + bCode + " | 置顶聊天 | 消息免打扰 | 屏蔽此人 | 清空聊天记录 | 举报 | 加入黑名单", texts(config));
		// 还不是好友: 服务器不让拉黑, 本地也没拉黑 (之后的置顶聊天仍在会话列表里)
		config.findViewById(R.id.chatinfo_function_block).performClick();
		// Confirms the block dialog. The server refuses because B is not a contact yet, and the
		// toast says so.
		answer(null);
		waitUntil("the refusal", () -> "对方不是您的联系人".equals(ShadowToast.getTextOfLatestToast()));
		config.findViewById(R.id.button_addfriend).performClick();
		waitUntil("the answer", () -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the add, the contact list holds B once, not blocked.
		assertEquals(bCode + " ;", contacts());
		// Pin and silence are toggled, then the history is cleared after confirming, which empties
		// the open chat's list.
		config.findViewById(R.id.chatinfo_check_aboveall).performClick();
		config.findViewById(R.id.chatinfo_check_silent).performClick();
		config.findViewById(R.id.chatinfo_message_clear).performClick();
		answer(null);
		assertEquals("", bubbles(chat));

		back(config, R.id.chatinfo_title_return);
		say(chat, "置顶了");
		back(chat, R.id.chat_title_return);
		push("版本更新通知", "{\"appcode\":\"100001\",\"msgtype\":1}");
		// The pinned chat sorts above the system-push row even though the push came later, and it
		// carries the silenced marker.
		assertShows("消息 | 刚刚 | " + bCode + " | [免打扰] | 置顶了 | 刚刚 | 系统消息 | 版本更新通知", chatsTab(mainA));
	}

	/** ActivityChatConfig: blocking a friend twice keeps them blocked; deleting them also clears the chat, as it says. */
	@Test
	public void chatSettingsBlockTwiceAndDelete() {
		ActivityChatInfo chat = strangersMeet("广州白云国际机场");
		say(chat, "你好");
		ActivityChatConfig config = chatSettings(chat);
		config.findViewById(R.id.button_addfriend).performClick();
		waitUntil("the answer", () -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is reset each round, so the second wait cannot pass on the toast left from the
		// first round.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			config.findViewById(R.id.chatinfo_function_block).performClick();
			answer(null);
			waitUntil("the answer", () -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		// Blocking twice still leaves a single contact entry, marked blocked once.
		assertEquals(bCode + " blocked ;", contacts());

		back(config, R.id.chatinfo_title_return);
		config = chatSettings(chat);
		// Deleting the friend empties both the contact list and the chat's history.
		config.findViewById(R.id.chatinfo_function_delete).performClick();
		answer(null);
		waitUntil("the answer", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", contacts());
		assertEquals("", bubbles(chat));
	}

	/** J28: the waiting-room chat and the phone crush screens; no screen of the app opens them, so they are started directly. */
	@Test
	public void waitingChatAndPhoneCrush() {
		login(newUser("secret1"), "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWaitingChat.class).putExtra("Station", "北京南站");
		ActivityWaitingChat waiting = open(ActivityWaitingChat.class, intent);
		assertShows("北京南站", texts(waiting));
		View more = waiting.findViewById(R.id.frame_extend_chat);
		waiting.findViewById(R.id.chat_btn_extend).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		EditText input = waiting.findViewById(R.id.chat_input_text);
		// A tap on the input (down at 0 ms, up at 10 ms) closes the more panel and raises the soft
		// keyboard.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, more.getVisibility());
		assertTrue(shadowOf((InputMethodManager) waiting.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		ActivityPhoneCrush crush = open(ActivityPhoneCrush.class, null);
		crush.findViewById(R.id.crush_btn_crush).performClick();
		// The crush button starts the frame animation set as the image's background.
		assertTrue(((AnimationDrawable) crush.findViewById(R.id.crush_animation_img).getBackground()).isRunning());
		crush.findViewById(R.id.crush_age_confirm).performClick();
		// Confirming the age has to lead on to the main screen.
		next(ActivityMain.class);
	}

	/**
	 * J29: pushes MyReceiver gets land in the system-push list and the comment-notice list, with a notification
	 * for the comment; each list opens from its row in the chats tab and is cleared there.
	 */
	@Test
	public void pushesLandInTheirLists() {
		ActivityMain main = login(newUser("secret1"), "secret1");
		push("今晚系统维护", "{\"appcode\":\"100001\",\"msgtype\":1}");
		push("赵六赞了你的圈子", "{\"appcode\":\"100001\",\"msgtype\":13,\"usercode\":\"10000001\",\"username\":\"赵六\",\"topiccode\":\"1000000002\"}");
		// The comment push posts a notification carrying its text, and it is the latest one
		// posted.
		assertEquals("赵六赞了你的圈子", lastNotification());

		ListView rows = view(main, ActivityChats.class, R.id.list_view_itemlist);
		// Each row opens its own list, and that list's more button clears it. Once both lists are
		// cleared, neither row appears in the chats tab.
		clearList(rows, "系统消息", ActivityPushList.class, "今晚系统维护");
		clearList(rows, "评论通知", ActivityNotifyList.class, "赵六赞了你的圈子");
		String tab = chatsTab(main);
		assertFalse(tab.contains("系统消息"));
		assertFalse(tab.contains("评论通知"));
	}

	/** MyReceiver's kick-off push: 确定 logs in again with a new session; 取消 logs out and closes every screen. */
	@Test
	public void kickOffPushLogsInAgainOrOut() {
		ActivityMain main = login(newUser("secret1"), "secret1");
		// The session before the push is kept, so that the re-login can be seen by the session
		// changing.
		String session = CommonConfig.getSession();
		push("", "{\"appcode\":\"100001\",\"msgtype\":14}");
		assertEquals("您的账号已在其他设备登录，是否重新登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(null);
		// Confirming logs in again without closing the main screen.
		waitUntil("the new logon", () -> !CommonConfig.getSession().equals(session));
		assertFalse(main.isFinishing());

		push("", "{\"appcode\":\"100001\",\"msgtype\":14}");
		// The negative button logs out: every screen finishes, and the old session is polled until
		// keepAlive no longer succeeds with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the screens closed", () -> main.isFinishing());
		String left = CommonConfig.getSession();
		waitUntil("the logout", () -> !keepAlive(left));
	}

	/** ActivityBaiduMap: a place chosen before the phone moves is not sent with the places found after the move. */
	@Test
	public void placesFoundAfterAMoveStartAFreshChoice() {
		ActivityChatInfo room = enterRoom(login(newUser("secret1"), "secret1"), "北京六里桥长途汽车站");
		room.findViewById(R.id.chat_btn_extend).performClick();
		room.findViewById(R.id.chat_btn_location).performClick();
		ActivityBaiduMap map = next(ActivityBaiduMap.class);
		ListView places = map.findViewById(R.id.list_location_poi);
		// Eight places are listed around the first fix before one is chosen.
		waitUntil("places near by", () -> places.getCount() == 8);
		clickRow(places, 5);
		// The static fix is moved and a new request is made. The old coordinates are restored in
		// finally, so later tests see the usual fix even if the wait fails.
		double lat = LocationClient.latitude, lng = LocationClient.longitude;
		try {
			LocationClient.latitude = 31.230;
			LocationClient.longitude = 121.473;
			BaseApplication.mLocationClient.requestLocation();
			waitUntil("places near the new fix", () -> texts(places).startsWith("上海"));
		} finally {
			LocationClient.latitude = lat;
			LocationClient.longitude = lng;
		}
		// Send now carries the first place of the new list, not row 5 chosen before the move: its
		// name and its latitude of 31.234.
		map.findViewById(R.id.btn_location_send).performClick();
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("上海人民广场", result.getStringExtra("address"));
		assertEquals(31.234, result.getDoubleExtra("latitude", 0), 0.0001);
	}

	/**
	 * ActivityBaiduMap before the phone's first fix: a send before any place has come does nothing, the places
	 * around the map's centre come, and the sent place's map opens from its bubble with its own coordinates.
	 */
	@Test
	public void theMapBeforeTheFirstFix() {
		ActivityChatInfo room = enterRoom(login(newUser("secret1"), "secret1"), "北京六里桥长途汽车站");
		// The application's location client is swapped for one without a fix and restored in
		// finally. Requests are held until release runs; release runs again in finally in case the
		// body stopped before it.
		LocationClient gps = withoutFix();
		Runnable release = holdRequests();
		try {
			room.findViewById(R.id.chat_btn_extend).performClick();
			room.findViewById(R.id.chat_btn_location).performClick();
			ActivityBaiduMap map = next(ActivityBaiduMap.class, room);
			// With no places yet, send does nothing and the map stays open.
			map.findViewById(R.id.btn_location_send).performClick();
			assertFalse(map.isFinishing());
			release.run();
			ListView places = map.findViewById(R.id.list_location_poi);
			waitUntil("places near the map's centre", () -> places.getCount() == 8);
			// The first place's shown name, which the sent bubble must end with.
			String place = ((TextView) places.getChildAt(0).findViewById(R.id.text_item_value)).getText().toString();
			map.findViewById(R.id.btn_location_send).performClick();
			returnResult(room, map);
			assertTrue(bubbles(room).endsWith(place));
			ListView list = ((EaseChatMessageList) room.findViewById(R.id.message_list)).getListView();
			// The last bubble is scrolled into view and the empty wait lets layout run. Its child
			// index is the position minus the first visible one, because ListView keeps children
			// only for rows on screen.
			int last = list.getCount() - 1;
			list.setSelection(last);
			waitUntil("layout", () -> true);
			list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(R.id.view_chat_bubble).performClick();
			ActivityBaiduMap shown = next(ActivityBaiduMap.class);
			// A map opened from a bubble hides its send button and only shows the place.
			assertEquals(View.INVISIBLE, shown.findViewById(R.id.btn_location_send).getVisibility());
			back(shown, R.id.btn_location_return);
		} finally {
			release.run();
			BaseApplication.mLocationClient = gps;
		}
	}

	// ---- helpers ----

	/** Mobiles and usercodes of the two accounts (A and B), A's main screen and A's room (strangersMeet). */
	String a, b, aCode, bCode;
	/**
	 * Set by strangersMeet and read by the tests that follow it; tests that build their own
	 * accounts set a, b and the codes directly.
	 */
	ActivityMain mainA;
	ActivityChatInfo roomA;

	/** B waits in a station's room; A logs in, joins it and opens B's profile → (temporary) message → a chat with B. */
	ActivityChatInfo strangersMeet(String station) {
		// B is made, logged in and placed in the room before A logs in, so B is already a member
		// when A opens the member list. Each login makes that account current, so each usercode is
		// read right after its login.
		b = newUser("secret1");
		a = newUser("secret1");
		ActivityMain mainB = login(b, "secret1");
		bCode = CommonConfig.getUsercode();
		enterRoom(mainB, station);
		mainA = login(a, "secret1");
		aCode = CommonConfig.getUsercode();
		roomA = enterRoom(mainA, station);
		return chatWithMember(roomA, bCode);
	}

	/** Find tab → 候车聊天 → that station's chat room. */
	static ActivityChatInfo enterRoom(ActivityMain main, String station) {
		return pickStation(stations(main), station);
	}

	/** Find tab → 候车聊天, once the app has stored the rooms that the find tab fetched (the lists are read when the screen opens). */
	static ActivityStationSelector stations(ActivityMain main) {
		DBOpenHelper db = DBOpenHelper.getInstance();
		// All three kinds of station must be stored before the selector opens, because its lists
		// are read only at that moment.
		waitUntil("the chat rooms", () -> db.queryAirports() != null && db.queryRailwayStations() != null && db.queryBusStations() != null);
		return findRow(main, 4, ActivityStationSelector.class);
	}

	/** Drags a finger along the first station list's letter strip, from its first letter with stations to its last. */
	static void dragAlongTheLetters(FragmentActivity selector) {
		View page = selector.getSupportFragmentManager().getFragments().get(0).getView();
		ViewGroup strip = page.findViewById(R.id.station_view_taglist);
		TextView popout = page.findViewById(R.id.station_view_popout);
		waitUntil("the letters", () -> strip.getChildCount() > 0);
		View from = null, to = null;
		// Each letter is pressed and released in turn, 1 px inside its top edge. The first letter
		// that shows the popout becomes from, and every later one overwrites to, so to ends as the
		// last such letter.
		for (int i = 0; i < strip.getChildCount(); i++) {
			touch(strip, MotionEvent.ACTION_DOWN, strip.getChildAt(i).getTop() + 1);
			if (popout.getVisibility() == View.VISIBLE && from == null)
				from = strip.getChildAt(i);
			else if (popout.getVisibility() == View.VISIBLE)
				to = strip.getChildAt(i);
			touch(strip, MotionEvent.ACTION_UP, strip.getChildAt(i).getTop() + 1);
		}
		// A single drag from from to to then checks that the popout follows the finger: it shows
		// from's letter on press and to's letter after the move.
		touch(strip, MotionEvent.ACTION_DOWN, from.getTop() + 1);
		assertEquals(((TextView) from).getText(), popout.getText());
		touch(strip, MotionEvent.ACTION_MOVE, to.getTop() + 1);
		assertEquals(((TextView) to).getText(), popout.getText());
		touch(strip, MotionEvent.ACTION_UP, to.getTop() + 1);
	}

	/** Taps the station in whichever list (airports, railway or bus stations) has it. */
	static ActivityChatInfo pickStation(FragmentActivity selector, String station) {
		// The lambda cannot assign locals, so the matching list and index are left in this
		// two-slot array.
		Object[] row = new Object[2];
		// Polled because the fragments' lists fill over time. Fragments with no view yet are
		// skipped, and the first list holding the exact name wins.
		waitUntil("the station " + station, () -> {
			for (Fragment f : selector.getSupportFragmentManager().getFragments()) {
				ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.station_view_itemlist);
				for (int i = 0; list != null && i < list.getCount(); i++)
					if (station.equals(((StationViewAdapter) list.getAdapter()).getItemText(i))) {
						row[0] = list;
						row[1] = i;
						return true;
					}
			}
			return false;
		});
		clickRow((ListView) row[0], (Integer) row[1]);
		return next(ActivityChatInfo.class);
	}

	/** In a room: member list → that member's profile → (temporary) message → the one-to-one chat. */
	static ActivityChatInfo chatWithMember(ActivityChatInfo room, String usercode) {
		room.findViewById(R.id.chat_title_info).performClick();
		ActivityChatroomUserList members = next(ActivityChatroomUserList.class);
		ListView list = members.findViewById(R.id.list_view);
		// The single-slot array lets the lambda leave the matching index behind. The loop polls
		// until the adapter exists and holds the usercode.
		int[] row = new int[1];
		waitUntil("the member", () -> {
			SimpleUserListAdapter adapter = (SimpleUserListAdapter) list.getAdapter();
			for (row[0] = 0; adapter != null && row[0] < adapter.getCount(); row[0]++)
				if (usercode.equals(adapter.getItemCode(row[0])))
					return true;
			return false;
		});
		clickRow(list, row[0]);
		ActivityUserDetail profile = next(ActivityUserDetail.class);
		profile.findViewById(R.id.button_sendmessage).performClick();
		return next(ActivityChatInfo.class);
	}

	/** The chat's 详情 button → its ActivityChatConfig. */
	static ActivityChatConfig chatSettings(ActivityChatInfo chat) {
		chat.findViewById(R.id.chat_title_info).performClick();
		return next(ActivityChatConfig.class);
	}

	/** Types into the chat's input and presses Send. */
	static void say(ActivityChatInfo chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input_text)).setText(text);
		View send = chat.findViewById(R.id.chat_btn_send);
		// Send is visible only while the input has text, so this also checks that the text was
		// taken.
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
	}

	/** Holds the record button (after switching to voice input) for some seconds. */
	static void speak(ActivityChatInfo chat, int seconds) {
		chat.findViewById(R.id.chat_btn_modechange).performClick();
		View record = chat.findViewById(R.id.chat_btn_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// The main looper is advanced by the given seconds between down and up, so the recording
		// lasts that long. Voice mode is toggled back afterwards, leaving the chat in text input.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		chat.findViewById(R.id.chat_btn_modechange).performClick();
	}

	/** More → 图片 → ActivityAlbums → its camera cell (the camera app takes a photo) → the photo goes back to the chat. */
	static void sendPicture(ActivityChatInfo chat) {
		chat.findViewById(R.id.chat_btn_extend).performClick();
		chat.findViewById(R.id.chat_btn_picture).performClick();
		ActivityAlbums albums = next(ActivityAlbums.class);
		// External storage is marked mounted before the camera cell is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView photos = albums.findViewById(R.id.albums_grid_photos);
		waitUntil("layout", () -> photos.getChildCount() > 0);
		photos.getChildAt(0).findViewById(R.id.image_camera).performClick();
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera app runs. The test writes a 40×30 JPEG to the albums screen's photoFromCamera
		// file and delivers RESULT_OK for the captured intent, and returnResult then hands the
		// albums result back to the chat.
		try (FileOutputStream out = new FileOutputStream(albums.photoFromCamera)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(albums).receiveResult(camera, Activity.RESULT_OK, null);
		returnResult(chat, albums);
	}

	/** More → 位置 → ActivityBaiduMap → a place near by → 发送; returns the place's name. */
	static String sendLocation(ActivityChatInfo chat, int row) {
		chat.findViewById(R.id.chat_btn_extend).performClick();
		chat.findViewById(R.id.chat_btn_location).performClick();
		ActivityBaiduMap map = next(ActivityBaiduMap.class);
		ListView places = map.findViewById(R.id.list_location_poi);
		waitUntil("places near by", () -> places.getCount() == 8);
		clickRow(places, row);
		// The chosen row's shown name is returned so that callers can match it against the sent
		// bubble.
		String place = ((TextView) places.getChildAt(row).findViewById(R.id.text_item_value)).getText().toString();
		map.findViewById(R.id.btn_location_send).performClick();
		returnResult(chat, map);
		return place;
	}

	/** Every row of the chat's message list, drawn: its text, or [picture] for a picture. */
	static String bubbles(ActivityChatInfo chat) {
		ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh from the adapter rather than read from the list's children,
			// so rows scrolled off screen count too. A visible image view marks a picture;
			// otherwise the row's text view is taken, which covers text, voice length and place
			// names.
			View row = list.getAdapter().getView(i, null, list);
			boolean picture = row.findViewById(R.id.view_chat_image).getVisibility() == View.VISIBLE;
			sb.append(i > 0 ? " | " : "").append(picture ? "[picture]" : ((TextView) row.findViewById(R.id.view_chat_text)).getText());
		}
		return sb.toString();
	}

	/** Long-presses a message's bubble. */
	static void longPress(ActivityChatInfo chat, int position) {
		ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
		// Selecting the position scrolls it into view, and the always-true wait lets layout run so
		// the child exists. The child index is the position minus the first visible position.
		list.setSelection(position);
		waitUntil("layout", () -> true);
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.view_chat_bubble).performLongClick();
	}

	/** Pulls the message list down (its refresh listener), and waits out the half second before it loads. */
	static void pull(ActivityChatInfo chat) {
		SwipeRefreshLayout layout = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getSwipeRefreshLayout();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the chats tab's row, finds the text in the list it opens, clears that list and goes back. */
	static void clearList(ListView rows, String row, Class<? extends Activity> screen, String text) {
		clickRow(rows, row);
		Activity list = next(screen);
		assertShows(text, texts(list));
		// The more button clears the list, and the text must be gone right away, without any wait.
		list.findViewById(R.id.title_more).performClick();
		assertFalse(texts(list).contains(text));
		back(list, R.id.title_return);
	}

	/** The text of the notification posted last. */
	static String lastNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// The last posted notification's EXTRA_TEXT; with no notifications posted, get throws.
		return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
	}

	/** The texts the chats tab shows. */
	static String chatsTab(ActivityMain main) {
		// A wait whose condition is already true, used only so that pending layout runs before the
		// tab's texts are read.
		waitUntil("layout", () -> true);
		return texts(page(main, ActivityChats.class).getView());
	}

	static void assertShows(String part, String shown) {
		// The failure message carries the whole shown text, so a mismatch reveals what was
		// actually there.
		assertTrue("expected \"" + part + "\" in: " + shown, shown.contains(part));
	}
}
