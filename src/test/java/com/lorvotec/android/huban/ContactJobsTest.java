/*
 * Robolectric tests drive the app's contact screens end to end: each logs a user in through the
 * inherited driver, waits for the contacts tab to reach a given row count, then taps rows, buttons
 * and dialogs and checks lists, toasts, started screens and the contact lists held on both sides.
 * Server replies and pushes arrive asynchronously, so every check that depends on one polls a
 * predicate through waitUntil rather than trusting a single idle of the main looper. AddressBook
 * serves a static table, so a test sets its rows before registering it under the contacts
 * authority. The push helpers build one message and extra pair each, so a test can deliver one
 * push or several back to back.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import com.easemob.chat.EMChatManager;
import com.lorvotec.android.huban.activity.ActivityBlockList;
import com.lorvotec.android.huban.activity.ActivityChatConfig;
import com.lorvotec.android.huban.activity.ActivityChatInfo;
import com.lorvotec.android.huban.activity.ActivityContactGroup;
import com.lorvotec.android.huban.activity.ActivityContactNew;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivityMobileContactList;
import com.lorvotec.android.huban.activity.ActivitySearchUser;
import com.lorvotec.android.huban.activity.ActivitySecurityConfig;
import com.lorvotec.android.huban.activity.ActivityShowPictures;
import com.lorvotec.android.huban.activity.ActivityUserAlbum;
import com.lorvotec.android.huban.activity.ActivityUserDetail;
import com.lorvotec.android.huban.struct.ContactRequestInfo;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.PushDataSet;
import com.lorvotec.android.huban.utility.UserDataSet;

/** Issue 11: the contacts jobs J9-J15. */
public class ContactJobsTest extends AppDriver {
	/** The phone's address book: answers the app's query of ContactsContract's phone rows. */
	public static class AddressBook extends PhoneProvider {
		/**
		 * The table every query returns; it starts empty, so registering the provider without
		 * assigning rows yields an empty cursor.
		 */
		static String[][] rows = {};

		/**
		 * Ignores the Uri, selection, arguments and sort order: every call returns all rows, so
		 * any filtering of numbers happens only in the app's own matching.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor's columns are exactly the caller's projection, so the app's query decides
			// the column names the rows are read under.
			MatrixCursor c = new MatrixCursor(columns);
			// Values are placed by position: {"Bobby Phone", mobile} gives the first requested
			// column the name and the second the number. MatrixCursor rejects a row whose length
			// differs from the column count, so the projection must have two columns.
			for (String[] row : rows)
				c.addRow(row);
			return c;
		}
	}

	// ---- J9-J15 ----

	/**
	 * J9: the contacts tab lists contacts under their letter; a letter divider opens nothing, a contact row opens the
	 * profile; dragging along the letter strip moves through the sections.
	 */
	@Test
	public void contactsTabListsByLetterAndOpensProfile() {
		// Only Bob and Zed add me, so the tab holds the new-friends row plus a divider and a
		// contact for each letter: 1 + 2 + 2 = 5 rows.
		Other me = new Other("Amy"), bob = new Other("Bob"), zed = new Other("Zed");
		bob.add(me.code, "");
		zed.add(me.code, "");
		ListView list = contactsTab(me, 5);
		// Row 0 is the new-friends entry and each letter divider precedes its contacts, so the B
		// divider is at index 1 and Bob at index 2.
		assertEquals("新的朋友 | B | Bob | Z | Zed |", texts(list));
		// Idling the main looper after clicking the divider lets any posted start run before the
		// check that nothing was started.
		clickRow(list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		clickRow(list, 2);
		// Clicking Bob's row must start the profile, which is then awaited until it shows his
		// nickname.
		profile("Bob");

		ViewGroup strip = (ViewGroup) list.getRootView().findViewById(R.id.contact_view_taglist);
		TextView popout = (TextView) list.getRootView().findViewById(R.id.contact_view_popout);
		// Strip children are taken by index; only Z's text is checked, so B at index 3 rests on
		// the strip's order.
		View b = strip.getChildAt(3), z = strip.getChildAt(27);
		assertEquals("Z", ((TextView) z).getText());
		// Touching at top + 1 puts the point inside the child rather than on its edge with the one
		// above.
		touch(strip, MotionEvent.ACTION_DOWN, b.getTop() + 1);
		assertEquals("B", popout.getText().toString());
		touch(strip, MotionEvent.ACTION_MOVE, z.getTop() + 1);
		assertEquals("Z", popout.getText().toString());
		// Moving onto Z selects list position 3, the Z divider: 新的朋友 0, B 1, Bob 2, Z 3.
		assertEquals(3, list.getSelectedItemPosition());
		touch(strip, MotionEvent.ACTION_UP, z.getTop() + 1);
		// Lifting the finger hides the popout entirely, not just empties it.
		assertEquals(View.GONE, popout.getVisibility());
	}

	/** J10: a request that needs my confirmation comes as a push; I accept it, delete it, clear the list, invite by QQ. */
	@Test
	public void newFriendsAcceptDeleteClearAndInvite() {
		Other me = new Other("Amy"), bob = new Other("Bob"), cat = new Other("Cat");
		// With my need-confirm set, Bob's add stays a pending request that only my acceptance
		// completes.
		me.needConfirm();
		bob.add(me.code, "I am Bob");
		ListView contacts = contactsTab(me, 1);
		// The push carries confirmtype 1 and the log id the server holds for Bob's request to me,
		// so accepting later resolves that exact request.
		contactPush(bob, "I am Bob", 1, server.confirmLogId(bob.code, me.code));
		View dot = contacts.getRootView().findViewById(R.id.dot_contact);
		assertEquals(View.VISIBLE, dot.getVisibility());

		clickRow(contacts, 0);
		ActivityContactNew screen = next(ActivityContactNew.class);
		// Opening the new-friends screen clears the dot the push raised.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.addfriend_list_view);
		waitUntil("Bob's request", () -> texts(list).equals("接受 | Bob | I am Bob |"));
		list.getChildAt(0).findViewById(R.id.addfriend_item_button).performClick();
		waitUntil("the accepted request", () -> texts(list).equals("已添加 | Bob | I am Bob |"));
		assertEquals("接受请求成功", ShadowToast.getTextOfLatestToast());
		// Accepting writes both sides: Bob's list now holds my code with an empty memo.
		assertEquals(me.code + " ;", bob.contacts());
		// The tab behind this screen updates without being reopened.
		assertEquals("新的朋友 | B | Bob |", texts(contacts));

		contextMenu(list.getChildAt(0), "删除");
		waitUntil("the deleted request", () -> list.getCount() == 0);

		// Cat's log id "7" is never accepted here; only listing and clearing use this request.
		contactPush(cat, "I am Cat", 1, "7");
		waitUntil("Cat's request", () -> texts(list).equals("接受 | Cat | I am Cat |"));
		screen.findViewById(R.id.addfriend_button_clear).performClick();
		waitUntil("the cleared list", () -> list.getCount() == 0);

		// The QQ invite's outcome is visible only in the log, so logging is switched on around the
		// click and off again; the first entry under ActivityContactNew must be the share
		// callback's "Arg1:" line with the share action.
		LogUtility.enableLog(); // the screen's share listener only logs
		screen.findViewById(R.id.addfriend_function_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LogUtility.disableLog();
		assertEquals("Arg1:" + Platform.ACTION_SHARE, ShadowLog.getLogsForTag("ActivityContactNew").get(0).msg);
	}

	/** J11: searching a user by mobile lists them (and keeps their need-confirm); the row opens their profile; the next search shows none of its rows, even when it finds nothing. */
	@Test
	public void searchFindsUserAndOpensProfile() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		// The search result must carry Bob's need-confirm flag into UserDataSet, checked right
		// after the result shows.
		bob.needConfirm();
		ActivityContactNew screen = newFriends(me);
		ListView list = search(screen, bob.mobile);
		waitUntil("the result", () -> list.getCount() == 1);
		assertEquals("Bob | [性别] | LV.1 |", texts(list));
		assertTrue(UserDataSet.isUserNeedComfirm(bob.code));
		clickRow(list, 0);
		ActivityUserDetail profile = profile("Bob");
		// Bob is not a contact yet: send-message is hidden and add-friend shown.
		assertEquals(View.GONE, profile.findViewById(R.id.button_sendmessage).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.button_addfriend).getVisibility());

		// list.getContext() is the search screen, closed through its title return before the next
		// search.
		back((Activity) list.getContext(), R.id.title_return);
		// A number no user has; the fresh search screen's list is empty both at once and after the
		// failure toast, so it never shows the earlier result.
		ListView second = search(screen, "13000000000");
		assertEquals(0, second.getCount());
		waitUntil("the answer", () -> "查找失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, second.getCount());
	}

	/** J12: the phone book is matched against the users (only the registered mobile shows); adding makes a contact. */
	@Test
	public void phoneContactsMatchAndAdd() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		// Bob's registered mobile, an unregistered mobile and a landline: only the first row
		// matches a user.
		AddressBook.rows = new String[][] { { "Bobby Phone", bob.mobile }, { "Nobody", "13000000001" }, { "Office", "010-12345678" } };
		// Registered after the rows are set, since query reads them on each call.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		ListView contacts = contactsTab(me, 1);
		clickRow(contacts, 0);
		ActivityContactNew newFriends = next(ActivityContactNew.class);
		newFriends.findViewById(R.id.addfriend_function_phone).performClick();
		ActivityMobileContactList screen = next(ActivityMobileContactList.class);
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// The matched row shows Bob's app name and, after the prefix, his name in the phone book.
		waitUntil("the match", () -> texts(list).equals("添加 | Bob | 手机联系人:Bobby Phone |"));
		list.getChildAt(0).findViewById(R.id.addfriend_item_button).performClick();
		waitUntil("the added contact", () -> texts(list).equals("已添加 | Bob | 手机联系人:Bobby Phone |"));
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertEquals(me.code + " ;", bob.contacts());

		back(screen, R.id.title_return);
		// Leaving both screens returns to the tab, which must reload to list Bob.
		back(newFriends, R.id.addfriend_title_return);
		waitUntil("Bob in the contacts tab", () -> texts(contacts).equals("新的朋友 | B | Bob |"));
	}

	/** J13: add a friend who needs confirmation, with a note; once accepted: memo, message, album, avatar, delete (with the chat). */
	@Test
	public void profileAddWithNoteThenMemoMessageAlbumAvatarDelete() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		bob.needConfirm();
		ListView contacts = contactsTab(me, 1);
		clickRow(contacts, 0);
		// Searches Bob's mobile from the new-friends screen and opens the first result.
		clickRow(search(next(ActivityContactNew.class), bob.mobile), 0);
		profile("Bob").findViewById(R.id.button_addfriend).performClick();
		// The note is given to the dialog the add button opens.
		answer("Hi Bob, Amy here");
		waitUntil("the request", () -> "发送请求成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server now holds a confirm log from me to Bob; its id is what Bob accepts.
		String logId = server.confirmLogId(me.code, bob.code);
		assertTrue(logId != null);
		ContactRequestInfo request = PushDataSet.getContactReqList().get(0);
		assertEquals(bob.code + " 3", request.getUserCode() + " " + request.getRequestType()); // 等待验证

		// Bob accepts on the server, then the confirmtype 4 push tells my app, which adds him to
		// the tab.
		bob.accept(logId);
		contactPush(bob, "", 4, logId);
		waitUntil("the new contact", () -> texts(contacts).equals("新的朋友 | B | Bob |"));
		// Row 2 is Bob, after 新的朋友 and the B divider.
		clickRow(contacts, 2);
		ActivityUserDetail friend = profile("Bob");
		friend.findViewById(R.id.userinfo_title_more).performClick();
		choose("设置备注名");
		answer("Bobby");
		waitUntil("the memo", () -> "设置备注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Bobby", ((TextView) friend.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("新的朋友 | B | Bobby |", texts(contacts));
		// The memo is stored in my contacts on the server, after Bob's code, as well as shown on
		// the profile and tab.
		assertEquals(bob.code + " Bobby;", contacts());

		friend.findViewById(R.id.button_sendmessage).performClick();
		ActivityChatInfo chat = next(ActivityChatInfo.class);
		assertEquals(bob.code, chat.getIntent().getStringExtra("userId"));
		((EditText) chat.findViewById(R.id.chat_input_text)).setText("Hello Bob");
		chat.findViewById(R.id.chat_btn_send).performClick();
		// Sending puts one message in the EMChatManager conversation keyed by Bob's code; deleting
		// the friend later empties it.
		assertEquals(1, EMChatManager.getInstance().getConversation(bob.code).getAllMsgCount());
		friend.findViewById(R.id.user_info_album).performClick();
		assertEquals(bob.code, next(ActivityUserAlbum.class).getIntent().getStringExtra("usercode"));
		friend.findViewById(R.id.user_info_face).performClick();
		next(ActivityShowPictures.class);

		friend.findViewById(R.id.userinfo_title_more).performClick();
		choose("删除好友");
		// answer(null) confirms the deletion dialog with no text.
		answer(null);
		waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新的朋友 |", texts(contacts));
		assertEquals("", contacts());
		assertEquals("", bob.contacts()); // 也从对方的通讯录里删了
		// Deleting the friend also removes the chat with him.
		assertEquals(0, EMChatManager.getInstance().getConversation(bob.code).getAllMsgCount());
	}

	/** J14: a blocked friend is in the block list and out of the contacts; unblocking brings them back. */
	@Test
	public void blockListUnblock() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		bob.add(me.code, "");
		// Three rows: 新的朋友, the B divider and Bob.
		ListView contacts = contactsTab(me, 3);
		block(contacts, 2);
		// Blocking flags Bob in my server contacts and takes him out of the tab.
		assertEquals(bob.code + " blocked ;", contacts());
		assertEquals("新的朋友 |", texts(contacts));

		ListView list = (ListView) blockList(contacts).findViewById(R.id.list_view);
		assertEquals("Bob | [性别] |", texts(list));
		clickRow(list, 0);
		choose("移出黑名单");
		waitUntil("the unblock", () -> "移出黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		// Unblocking removes the row at once, clears the flag and restores Bob to the tab.
		assertEquals(0, list.getCount());
		assertEquals(bob.code + " ;", contacts());
		assertEquals("新的朋友 | B | Bob |", texts(contacts));
	}

	/** J15: me tab → 设置 → 联系人分组 shows the contact groups (two rows); return closes it. */
	@Test
	public void contactGroupsFromSettings() {
		// Settings row 6 opens the contact groups screen.
		ActivityContactGroup groups = fromSettings(contactsTab(new Other("Amy"), 1), 6, ActivityContactGroup.class);
		assertEquals("联系人分组", ((TextView) groups.findViewById(R.id.text_title_group)).getText().toString());
		assertEquals(2, ((ListView) groups.findViewById(R.id.list_view_group)).getCount());
		groups.findViewById(R.id.group_title_return).performClick();
		assertTrue(groups.isFinishing());
	}

	// ---- a mistake a screen checks ----

	/** ActivitySearchUser queries nothing for a keyword under six characters: the list stays empty. */
	@Test
	public void searchKeywordTooShortFindsNothing() {
		Other me = new Other("Amy");
		new Other("Bob");
		// "Bob" has three characters, under six, so no query is sent; the 500 ms wait gives any
		// async call time to show a result or toast before both are checked absent.
		ListView list = search(newFriends(me), "Bob");
		idleFor(500);
		assertEquals(0, list.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- faults the jobs rest on ----

	/** A contact request's push from a user not seen before stores their view permit and spam shield as the server has them. */
	@Test
	public void pushedUserFlagsMatchTheServer() {
		Other me = new Other("Amy"), cat = new Other("Cat");
		contactsTab(me, 1);
		// Cat is unknown locally, so handling the push fetches Cat's profile.
		contactPush(cat, "I am Cat", 1, "1");
		waitUntil("Cat's profile", () -> "Cat".equals(UserDataSet.getNameByUserCode(cat.code)));
		// Waits a little past the name's arrival so the profile's flags are stored too before they
		// are compared with the server's.
		idleFor(300);
		assertTrue(UserDataSet.isUserPermitView(cat.code));
		assertFalse(UserDataSet.isUserSheildSpam(cat.code));
	}

	/** Two contact requests pushed one right after the other each show their own sender. */
	@Test
	public void twoRequestsPushedTogetherShowTheirOwnSenders() {
		Other me = new Other("Amy"), bob = new Other("Bob"), cat = new Other("Cat");
		ListView contacts = contactsTab(me, 1);
		String[] fromBob = contactMessage(bob, "I am Bob", 1, "1"), fromCat = contactMessage(cat, "I am Cat", 1, "2");
		// Both pushes go out in one call so their handling overlaps; the list then shows the
		// newer, Cat, above Bob.
		push(fromBob[0], fromBob[1], fromCat[0], fromCat[1]);
		clickRow(contacts, 0);
		ListView list = (ListView) next(ActivityContactNew.class).findViewById(R.id.addfriend_list_view);
		waitUntil("both requests", () -> texts(list).equals("接受 | Cat | I am Cat | 接受 | Bob | I am Bob |"));
	}

	/** Two requests accepted one right after the other, the second already answered on my other phone: each tap gets its own answer. */
	@Test
	public void twoAcceptsBeforeTheRepliesGetTheirOwnAnswers() {
		Other me = new Other("Amy"), bob = new Other("Bob"), cat = new Other("Cat");
		me.needConfirm();
		bob.add(me.code, "I am Bob");
		cat.add(me.code, "I am Cat");
		String bobLog = server.confirmLogId(bob.code, me.code), catLog = server.confirmLogId(cat.code, me.code);
		// Cat's request is accepted on the server beforehand, so the app still lists it as pending
		// while the server answers its accept as already handled.
		me.accept(catLog);
		ListView contacts = contactsTab(me, 3);
		String[] fromBob = contactMessage(bob, "I am Bob", 1, bobLog), fromCat = contactMessage(cat, "I am Cat", 1, catLog);
		push(fromBob[0], fromBob[1], fromCat[0], fromCat[1]);
		clickRow(contacts, 0);
		ListView list = (ListView) next(ActivityContactNew.class).findViewById(R.id.addfriend_list_view);
		// Rows are found by name, since the list order follows arrival.
		View bobRow = row(list, "Bob"), catRow = row(list, "Cat");
		bobRow.findViewById(R.id.addfriend_item_button).performClick();
		catRow.findViewById(R.id.addfriend_item_button).performClick();
		// Both taps go out before either reply; Cat's must draw the already-handled toast and
		// Bob's the success toast, not each other's.
		waitUntil("the second answer", () -> ShadowToast.showedToast("该请求已处理或不存在"));
		assertTrue(ShadowToast.showedToast("接受请求成功"));
		waitUntil("Bob's request accepted", () -> texts(list).contains("已添加 | Bob |"));
	}

	/** Taps on a profile that has not loaded (here it cannot: the session was taken over) do nothing. */
	@Test
	public void profileTapsBeforeItLoadsDoNothing() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		bob.add(me.code, "");
		ListView contacts = contactsTab(me, 3);
		// Taking the session over makes the profile's queries fail with the login-expired toast.
		me.logon(true);
		clickRow(contacts, 2);
		ActivityUserDetail profile = next(ActivityUserDetail.class);
		waitUntil("the failed query", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		profile.findViewById(R.id.user_info_album).performClick();
		profile.findViewById(R.id.button_addfriend).performClick();
		profile.findViewById(R.id.userinfo_title_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no profile data, the album, add and more taps start no screen and open no dialog.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Two phone contacts added one right after the other (the second request slow): the first add reports its own success. */
	@Test
	public void phoneContactsAddedTogetherReportTheirOwnOutcome() {
		Other me = new Other("Amy"), bob = new Other("Bob"), cat = new Other("Cat");
		AddressBook.rows = new String[][] { { "Bobby Phone", bob.mobile }, { "Cathy Phone", cat.mobile } };
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		clickRow(contactsTab(me, 1), 0);
		next(ActivityContactNew.class).findViewById(R.id.addfriend_function_phone).performClick();
		ListView list = (ListView) next(ActivityMobileContactList.class).findViewById(R.id.list_view);
		waitUntil("the match", () -> texts(list).contains("添加 | Bob |") && texts(list).contains("添加 | Cat |"));
		list.getChildAt(0).findViewById(R.id.addfriend_item_button).performClick();
		// Requests made after holdRequests are held until the returned Runnable runs, so the
		// second add replies only after the first.
		Runnable slow = holdRequests();
		list.getChildAt(1).findViewById(R.id.addfriend_item_button).performClick();
		// The count before the replies lets each wait detect exactly one new toast.
		int shown = ShadowToast.shownToastCount();
		waitUntil("the first answer", () -> ShadowToast.shownToastCount() > shown);
		slow.run();
		// The first toast shown is the first add's success, not a reply meant for the held second
		// add.
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		waitUntil("the second answer", () -> ShadowToast.shownToastCount() > shown + 1);
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertEquals(me.code + " ;", bob.contacts());
		assertEquals(me.code + " ;", cat.contacts());
	}

	/** A friend who adds me while my session is taken over shows once I log in again: the failed contact page is fetched again. */
	@Test
	public void contactsThatFailedToLoadLoadAtTheNextLogin() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		contactsTab(me, 1);
		me.logon(true);
		bob.add(me.code, "");
		int before = ShadowToast.shownToastCount();
		// A confirmtype 4 push arriving while my session is invalid, so the contact page and Bob's
		// profile queries fail.
		contactPush(bob, "", 4, "1");
		// the contact page and the two queries of Bob's profile fail
		waitUntil("the failed requests", () -> ShadowToast.shownToastCount() >= before + 3);
		// The last of the three failures shows the login-expired toast.
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// contactsTab logs in again and needs 3 rows, which only come if the failed page is
		// fetched again.
		contactsTab(me, 3);
	}

	/** Closing the block list leaves the contacts tab its refresh: a friend who adds me afterwards shows, by name. */
	@Test
	public void contactsTabShowsAFriendAddedAfterTheBlockListCloses() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		ListView contacts = contactsTab(me, 1);
		// Opens the block list and returns; the tab must still refresh on the later push.
		back(blockList(contacts), R.id.title_return);
		bob.add(me.code, "");
		contactPush(bob, "", 4, "1");
		waitUntil("Bob in the contacts tab", () -> texts(contacts).equals("新的朋友 | B | Bob |"));
	}

	/** Chat settings of a blocked friend: the add-friend button shows, and reporting keeps them blocked. */
	@Test
	public void chatConfigOfBlockedFriendShowsAddAndReportKeepsBlock() {
		Other me = new Other("Amy"), bob = new Other("Bob");
		bob.add(me.code, "");
		// block returns Bob's profile, whose send-message button leads to the chat.
		block(contactsTab(me, 3), 2).findViewById(R.id.button_sendmessage).performClick();
		next(ActivityChatInfo.class).findViewById(R.id.chat_title_info).performClick();
		ActivityChatConfig config = next(ActivityChatConfig.class);
		// A blocked friend counts as not a friend in chat settings, so add-friend shows.
		assertEquals(View.VISIBLE, config.findViewById(R.id.button_addfriend).getVisibility());
		config.findViewById(R.id.chatinfo_function_report).performClick();
		answer(null);
		waitUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reporting leaves Bob's block flag as it was.
		assertEquals(bob.code + " blocked ;", contacts());
	}

	// ---- helpers ----

	/** Logs in and waits for the contacts tab to list n rows (the new-friends row, letter dividers, contacts). */
	private static ListView contactsTab(Other me, int n) {
		// login returns the main screen; its contact list is the tab the tests drive.
		ListView list = (ListView) login(me.mobile, PASS).findViewById(R.id.contact_view_itemlist);
		// Counts the adapter, not the child views, so rows scrolled out of view count too.
		waitUntil("the contact list", () -> list.getAdapter().getCount() == n);
		return list;
	}

	/** Contacts tab → 新的朋友. */
	private static ActivityContactNew newFriends(Other me) {
		clickRow(contactsTab(me, 1), 0);
		return next(ActivityContactNew.class);
	}

	/** Types a keyword into the new-friends search box and presses search; the result list. */
	private static ListView search(ActivityContactNew screen, String keyword) {
		EditText box = (EditText) screen.findViewById(R.id.addfriend_function_search);
		box.setText(keyword);
		// Runs the box's editor action as the keyboard's search key would; the search screen must
		// start from it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) next(ActivitySearchUser.class).findViewById(R.id.list_view);
	}

	/** The profile just started, once it shows the user. */
	private static ActivityUserDetail profile(String name) {
		ActivityUserDetail profile = next(ActivityUserDetail.class);
		// Waiting for 昵称： and the name means the profile's query has returned and filled the
		// screen.
		waitUntil("the profile", () -> texts(profile).contains("昵称：" + name));
		return profile;
	}

	/** Blocks Bob from the contacts tab: profile → more → 加入黑名单 → OK; returns the profile. */
	private static ActivityUserDetail block(ListView contacts, int row) {
		// Callers pass 2, Bob's row after 新的朋友 and the B divider.
		clickRow(contacts, row);
		ActivityUserDetail profile = profile("Bob");
		profile.findViewById(R.id.userinfo_title_more).performClick();
		choose("加入黑名单");
		answer(null);
		waitUntil("the block", () -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		return profile;
	}

	/** Me tab → 设置 → the settings row; the screen it opens. */
	private static <T extends Activity> T fromSettings(ListView contacts, int row, Class<T> screen) {
		// The cast holds because the list lives in ActivityMain, whose me tab reaches the
		// settings.
		return settingRow(settings((ActivityMain) contacts.getContext()), row, screen);
	}

	/** Me tab → 设置 → 隐私 → 黑名单. */
	private static ActivityBlockList blockList(ListView contacts) {
		// Settings row 1 opens the privacy screen; its block-list entry opens the block list.
		fromSettings(contacts, 1, ActivitySecurityConfig.class).findViewById(R.id.private_info_blocklist).performClick();
		return next(ActivityBlockList.class);
	}

	/** The server's contact push (msgtype 21) from a user, delivered to MyReceiver as JPush does. */
	private static void contactPush(Other from, String note, int confirmType, String logId) {
		// push takes message and extra strings in pairs; one pair here, two when tests push back
		// to back.
		push(contactMessage(from, note, confirmType, logId));
	}

	/** That push's message and extra. */
	private static String[] contactMessage(Other from, String note, int confirmType, String logId) {
		return new String[] { from.code + " 请求添加您为好友", "{\"appcode\":\"100001\",\"msgtype\":21,\"usercode\":\"" + from.code + "\",\"content\":\"" + note
				+ "\",\"confirmtype\":" + confirmType + ",\"confirmlogid\":\"" + logId + "\"}" };
	}

	/**
	 * Waits real time by polling waitUntil until the end passes, giving background work that time
	 * where a looper idle would return at once.
	 */
	private static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitUntil("time", () -> System.currentTimeMillis() > end);
	}
}
