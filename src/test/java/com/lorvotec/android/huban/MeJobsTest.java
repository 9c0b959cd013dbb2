/*
 * Drives the me tab and its settings screens end to end for a freshly registered, logged-in
 * account. Each test checks what the screens show and also queries the server directly with the
 * app's own request classes. Navigation works by clicking views and taking the activity that was
 * started next. Results are handed back with returnResult, and asynchronous replies are awaited
 * with waitUntil. The private helpers wrap the repeated profile navigation, field editing and
 * before/after counting of dialogs and toasts. Steps share state through CommonConfig and the
 * Robolectric shadows, so they must run in the written order.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.activity.ActivityAroundPeople;
import com.lorvotec.android.huban.activity.ActivityBlockList;
import com.lorvotec.android.huban.activity.ActivityCitySelector;
import com.lorvotec.android.huban.activity.ActivityDailySign;
import com.lorvotec.android.huban.activity.ActivityInputSign;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivityMessageConfig;
import com.lorvotec.android.huban.activity.ActivitySecurityConfig;
import com.lorvotec.android.huban.activity.ActivitySetUserId;
import com.lorvotec.android.huban.activity.ActivitySetUserName;
import com.lorvotec.android.huban.activity.ActivitySetting;
import com.lorvotec.android.huban.activity.ActivityUserAlbum;
import com.lorvotec.android.huban.activity.ActivityUserDetail;
import com.lorvotec.android.huban.activity.ActivityUserInfoConfig;
import com.lorvotec.android.huban.activity.ActivityWebPage;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.struct.ChangeContactBlockRequest;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.QueryUserByCodeRequest;
import com.lorvotec.android.huban.struct.UpdateUserRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.lorvotec.android.huban.utility.CommonConfig;

/** Issue 14, J30-J35: the me tab, profile, privacy, message alerts, daily sign-in, people nearby. */
public class MeJobsTest extends AppDriver {
	// J30
	@Test
	public void meTabShowsLevelAndCreditAndOpensAlbumSettingsAndSignIn() {
		// A new account starts at level 1 with no credit, and the score label reads credit over
		// 50, so it shows 0/50.
		ActivityMain main = login(newUser("secret1"), "secret1");
		// The tab is selected by its radio button before its labels and list are used.
		main.findViewById(R.id.rb_self).performClick();
		assertEquals("LV.1", text(main, R.id.self_info_level));
		assertEquals("0/50", text(main, R.id.self_info_score));
		// Row 0 of the me tab's list opens the album, row 1 opens settings, and the header frame
		// opens daily sign-in.
		clickRow(main.findViewById(R.id.self_view_itemlist), 0);
		// The album learns whose moments to show only through the usercode extra, so the extra
		// must equal the logged-in account's code.
		assertEquals(CommonConfig.getUsercode(), next(ActivityUserAlbum.class).getIntent().getStringExtra("usercode"));
		clickRow(main.findViewById(R.id.self_view_itemlist), 1);
		next(ActivitySetting.class);
		main.findViewById(R.id.self_info_frame).performClick();
		next(ActivityDailySign.class);
	}

	// J31
	@Test
	public void editProfileReachesServerAndScreen() throws Exception {
		// The mobile number is kept so that this account can log in again at the end, after the
		// preferences are cleared.
		String account = newUser("secret1");
		ActivityMain main = login(account, "secret1");
		ActivityUserInfoConfig config = profile(main);

		// avatar: a picture from the phone's images; the picker uploads it
		String picture = picturesOnPhone("face")[0];
		config.findViewById(R.id.self_info_face).performClick();
		ActivityAlbums albums = next(ActivityAlbums.class, config);
		clickRow(albums.findViewById(R.id.albums_grid_photos), 1); // cell 0 is the camera
		albums.findViewById(R.id.albums_title_ok).performClick();
		// returnResult hands the picker's result intent to the profile screen; the upload and the
		// logo change follow from it, so the checks below depend on this step.
		returnResult(config, albums);
		// The picked path is the first entry of the photos list in the picker's result, read as a
		// CharSequence.
		assertEquals(picture, shadowOf(albums).getResultIntent().getCharSequenceArrayListExtra("photos").get(0).toString());
		// The logo must be non-empty after the upload and is kept for comparison with the server's
		// record further down.
		String logo = CommonConfig.getUserLogo();
		assertFalse(logo.isEmpty());
		// The profile row and the me tab's face view must both end up showing the uploaded
		// picture, checked by the pixel test in showsPicture.
		showsPicture(config.findViewById(R.id.self_value_face));
		showsPicture(main.findViewById(R.id.self_info_face)); // the me tab too

		// The nickname goes through edit: the row is clicked, the editor gets the text, the choice
		// is confirmed and the result is returned.
		edit(config, R.id.self_info_nickname, ActivitySetUserName.class, R.id.setid_edit_text, R.id.setid_title_confirm, "小明");
		// The new name appears only after the update reply, so the test waits instead of asserting
		// at once.
		waitUntil("the new name", () -> text(config, R.id.self_value_nickname).equals("小明"));

		// Building the id from the user code keeps it distinct for each account, so it cannot
		// collide with an id already taken.
		String id = "hb" + CommonConfig.getUsercode();
		edit(config, R.id.self_info_account, ActivitySetUserId.class, R.id.setid_edit_text, R.id.setid_title_confirm, id);
		// Unlike the other fields, the id is asserted without a wait: the row shows it as soon as
		// the editor's result comes back.
		assertEquals(id, text(config, R.id.self_value_account));

		config.findViewById(R.id.self_info_sexual).performClick();
		// choose picks the dialog entry by its text; the server stores 男 as sex 1, which is
		// checked below.
		choose("男");
		waitUntil("the new sex", () -> text(config, R.id.self_value_sexual).equals("男"));

		config.findViewById(R.id.self_info_area).performClick();
		ActivityCitySelector cities = next(ActivityCitySelector.class);
		AbsListView rows = (AbsListView) cities.findViewById(R.id.cityselector_list);
		// The city list first shows provinces. Clicking 广东 replaces the rows with its cities, so
		// 深圳 can be found only after this click.
		clickRow(rows, rows.getPositionForView(find(rows, "广东"))); // opens the province
		click(rows, "深圳");
		returnResult(config, cities);
		// The region label joins the province and the city with a middle dot.
		waitUntil("the new region", () -> text(config, R.id.self_value_area).equals("广东·深圳"));

		edit(config, R.id.self_info_sign, ActivityInputSign.class, R.id.sign_edit_text, R.id.sign_title_confirm, "今天天气不错");
		waitUntil("the new signature", () -> text(config, R.id.self_value_sign).equals("今天天气不错"));

		// The saved fields are read back from the server, so each one is checked as it is stored
		// and not as the screen holds it.
		QueryUserByCodeRequest me = call(new QueryUserByCodeRequest(CommonConfig.getUsercode()));
		assertEquals(logo, me.getUserLogo());
		assertEquals("小明", me.getUserName());
		assertEquals(id, me.getUserId());
		// The sex chosen as 男 comes back as 1.
		assertEquals(1, me.getUserSex());
		assertEquals("深圳", me.getUserCityName());
		assertEquals("今天天气不错", me.getUserSign());

		// opened again, the screen shows what was saved; the signature editor counts the text it shows
		ActivityUserInfoConfig again = profile(main);
		// texts joins the screen's labels with " | ", and endsWith ignores whatever labels come
		// before the nickname row.
		assertTrue(texts(again).endsWith("昵称 | 小明 | 呼伴号 | " + id + " | 性别 | 男 | 地区 | 广东·深圳 | 个性签名 | 今天天气不错 |"));
		again.findViewById(R.id.self_info_sign).performClick();
		// The counter shows the characters used over 30, so the six-character signature gives
		// 6/30.
		assertEquals("6/30", text(next(ActivityInputSign.class), R.id.sign_edit_count));

		// a log-in shows the account's own region: none for a new account on this phone, and this one's on a new phone
		newProcess();
		// After a restart, a second new account on the same phone must show an empty region. That
		// appears as the bare separator, not the previous account's 广东·深圳.
		assertEquals("·", text(profile(login(newUser("secret1"), "secret1")), R.id.self_value_area));
		// With the app's shared preferences cleared, nothing about the first account remains on
		// the phone, so its region has to come from the server at log-in.
		RuntimeEnvironment.getApplication().getSharedPreferences("hubanpreferences", Context.MODE_PRIVATE).edit().clear().commit();
		newProcess();
		assertEquals("广东·深圳", text(profile(login(account, "secret1")), R.id.self_value_area));
	}

	// ActivitySetUserId checks the id's length
	@Test
	public void accountIdUnderSixCharactersIsRefused() {
		ActivityUserInfoConfig config = profile(login(newUser("secret1"), "secret1"));
		config.findViewById(R.id.self_info_account).performClick();
		ActivitySetUserId setId = next(ActivitySetUserId.class);
		// hb123 is five characters long, one short of the six the editor requires.
		type(setId, R.id.setid_edit_text, "hb123");
		setId.findViewById(R.id.setid_title_confirm).performClick();
		assertEquals("请输入正确的呼伴账号", ShadowToast.getTextOfLatestToast());
		// The editor stays open after the refusal toast.
		assertFalse(setId.isFinishing());
		// The server still holds an empty id, so the refused value was never sent.
		assertEquals("", call(new QueryUserByCodeRequest(CommonConfig.getUsercode())).getUserId());
	}

	// ActivitySetUserId keeps an id the server refuses (another account's) out of the profile, and later updates go through
	@Test
	public void accountIdTakenIsNotKept() {
		Other tom = new Other("Tom");
		// Another account claims hbtom01 first, through a raw user.update request built from its
		// session, code and mobile.
		call(new UpdateUserRequest(new String[] { "100001", "json", "zh_CN", "user.update", tom.session, tom.code, "", "", tom.mobile, "Tom", "9", "", "hbtom01", "1.0" }));
		ActivityMain main = login(newUser("secret1"), "secret1");
		ActivityUserInfoConfig config = profile(main);
		config.findViewById(R.id.self_info_account).performClick();
		ActivitySetUserId setId = next(ActivitySetUserId.class);
		type(setId, R.id.setid_edit_text, "hbtom01");
		setId.findViewById(R.id.setid_title_confirm).performClick();
		// The server's refusal arrives asynchronously as a toast.
		waitUntil("the refusal", () -> "该账号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// The local id stays empty, so the profile does not take on the id that was refused.
		assertEquals("", CommonConfig.getUserID());
		back(setId, R.id.setid_title_return);

		// A later profile change must still reach the server and the screen after the refusal.
		config.findViewById(R.id.self_info_sexual).performClick();
		choose("男");
		waitUntil("the new sex", () -> text(config, R.id.self_value_sexual).equals("男"));
		// 再打开个人资料, 呼伴号仍未设置, 还能去设
		profile(main).findViewById(R.id.self_info_account).performClick();
		// The id row still opens its editor because no id was set.
		next(ActivitySetUserId.class);
	}

	// J32
	@Test
	public void privacyTogglesReachServerAndBlockListShowsBlockedContact() {
		// Only this account's mobile is kept; its user code is looked up from the server below.
		String other = newUser("secret1");
		login(newUser("secret1"), "secret1");
		// arranged: this account has blocked another one (a job of the user profile screen, J13)
		String blocked = call(new QueryUserByMobileRequest(other)).getUsercode();
		// A contact from the logged-in account to the other one is created and then marked
		// blocked, both directly on the server.
		call(new CreateContactRequest("", blocked, CommonConfig.getUsercode(), ""));
		call(new ChangeContactBlockRequest(blocked, true));
		open(StartActivity.class, null); // the app opened again loads its contacts
		// Row 1 of settings opens the privacy screen.
		ActivitySecurityConfig privacy = settingRow(settings(next(ActivityMain.class)), 1, ActivitySecurityConfig.class);
		// Each of the three boxes sends its own update and must answer with its own success toast.
		// toastAfter counts the toasts, so an older toast cannot pass.
		for (int box : new int[] { R.id.private_check_needrequest, R.id.private_check_blocktemp, R.id.private_check_allowten })
			assertEquals("操作成功", toastAfter(() -> privacy.findViewById(box).performClick()));
		// After the three clicks the server holds needConfirm and spamShield as true and
		// viewPermit as false.
		QueryUserByCodeRequest me = call(new QueryUserByCodeRequest(CommonConfig.getUsercode()));
		assertTrue(me.getNeedConfirm());
		assertTrue(me.getSpamShield());
		assertFalse(me.getViewPermit());

		privacy.findViewById(R.id.private_info_blocklist).performClick();
		ActivityBlockList list = next(ActivityBlockList.class);
		AbsListView rows = (AbsListView) list.findViewById(R.id.list_view);
		// The block list holds exactly one row, and its row map carries the blocked contact's
		// usercode.
		assertEquals(1, rows.getCount());
		assertEquals(blocked, ((Map<?, ?>) rows.getItemAtPosition(0)).get("usercode"));
	}

	// J33
	@Test
	public void messageAlertsFollowTheToggles() {
		// Row 2 of settings opens the message-alert screen.
		ActivityMessageConfig alerts = settingRow(settings(login(newUser("secret1"), "secret1")), 2, ActivityMessageConfig.class);
		String me = CommonConfig.getUsercode();
		// checked clicks a box only when it differs, so these calls set a known start: alerts on,
		// no preview, no sound, vibration on.
		checked(alerts, R.id.msgmanage_check_newmsg, true);
		checked(alerts, R.id.msgmanage_check_showvalue, false);
		checked(alerts, R.id.msgmanage_check_sound, false);
		checked(alerts, R.id.msgmanage_check_vibrate, true);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// FRIEND sends a message to this account.
		messageFrom(FRIEND, me, "你好");
		waitUntil("a notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// With the preview off, the notification shows a fixed text instead of the message body.
		assertEquals("你有一条新消息", shadowOf(n).getContentText());
		assertEquals("huban_msg_01", n.getChannelId());

		// The manager is cleared so that the later count of zero reflects only the second message.
		nm.cancelAll();
		// Turning new-message alerts off also unchecks the three boxes that depend on it.
		alerts.findViewById(R.id.msgmanage_check_newmsg).performClick();
		for (int box : new int[] { R.id.msgmanage_check_showvalue, R.id.msgmanage_check_sound, R.id.msgmanage_check_vibrate })
			assertFalse(((CheckBox) alerts.findViewById(box)).isChecked());
		messageFrom(FRIEND, me, "在吗");
		// Both messages reach the conversation even though the second one raises no notification.
		assertEquals(2, EMChatManager.getInstance().getConversation(FRIEND).getAllMsgCount());
		assertEquals(0, shadowOf(nm).size());
		// The off switch is also saved in CommonConfig.
		assertFalse(CommonConfig.getMessageAttentionOrNot());
	}

	// J34
	@Test
	public void dailySignInAddsCreditOnceAndShowsRules() {
		ActivityMain main = login(newUser("secret1"), "secret1");
		main.findViewById(R.id.rb_self).performClick();
		main.findViewById(R.id.self_info_frame).performClick();
		ActivityDailySign sign = next(ActivityDailySign.class);
		sign.findViewById(R.id.rb_first_little).performClick();
		// The first sign-in of the day answers with a dialog awarding 10 credit. dialogAfter waits
		// for a new dialog instead of reading an older one.
		Dialog credit = dialogAfter(() -> sign.findViewById(R.id.button_upload).performClick());
		assertEquals("签到成功，获得10积分", ((TextView) credit.findViewById(R.id.sign_text)).getText().toString());
		// The me tab's score moves from 0/50 to 10/50, and the server holds 10.
		assertEquals("10/50", text(main, R.id.self_info_score));
		assertEquals(10, call(new QueryUserByCodeRequest(CommonConfig.getUsercode())).getUserCredit());

		// Once the dialog is dismissed, a second upload on the same day gets a refusal dialog, and
		// the score stays at 10/50.
		credit.findViewById(R.id.button_ok).performClick();
		credit = dialogAfter(() -> sign.findViewById(R.id.button_upload).performClick());
		assertEquals("今日已经签到，请明天再来吧", ((TextView) credit.findViewById(R.id.sign_text)).getText().toString());
		assertEquals("10/50", text(main, R.id.self_info_score));

		// The title's more button opens the web page screen, which loads CommonConfig.RULE_URL.
		sign.findViewById(R.id.title_more).performClick();
		WebView rules = (WebView) next(ActivityWebPage.class).findViewById(R.id.view_page);
		assertEquals(CommonConfig.RULE_URL, shadowOf(rules).getLastLoadedUrl());
	}

	// J35
	@Test
	public void peopleNearbyListsOthersThereAndClearsLocation() {
		// another account, logged in here too, that asks to confirm friends
		ActivitySecurityConfig privacy = settingRow(settings(login(newUser("secret1"), "secret1")), 1, ActivitySecurityConfig.class);
		// This first account's code is the one expected in the second account's nearby list.
		String near = CommonConfig.getUsercode();
		// Turning on need-request makes a friend request to this account ask for a note, which is
		// checked below.
		assertEquals("操作成功", toastAfter(() -> privacy.findViewById(R.id.private_check_needrequest).performClick()));

		ActivityMain main = login(newUser("secret1"), "secret1");
		// findRow with index 3 opens the people-nearby screen.
		ActivityAroundPeople around = findRow(main, 3, ActivityAroundPeople.class);
		around.findViewById(R.id.allow_btn_search).performClick();
		AbsListView list = (AbsListView) around.findViewById(R.id.list_view);
		// The search runs asynchronously; its first row must then be the first account.
		waitUntil("people nearby", () -> list.getCount() > 0);
		clickRow(list, 0);
		ActivityUserDetail detail = next(ActivityUserDetail.class);
		assertEquals(near, detail.getIntent().getStringExtra("usercode"));
		// that account asks for a note with the request
		Dialog note = dialogAfter(() -> detail.findViewById(R.id.button_addfriend).performClick());
		// Because that account needs confirmation, the add-friend button opens a dialog whose
		// title ends with 需要验证.
		assertTrue(shadowOf((AlertDialog) note).getTitle().toString().endsWith("需要验证"));

		// The more menu's clear-location entry closes the screen.
		around.findViewById(R.id.title_more).performClick();
		choose("清除位置并退出");
		waitUntil("the nearby screen closing", around::isFinishing);
		// Opening the nearby screen again shows the search button, so the cleared location starts
		// from a new search.
		assertTrue(findRow(main, 3, ActivityAroundPeople.class).findViewById(R.id.allow_btn_search).isShown());
	}

	// ActivityAroundPeople: a failed search
	@Test
	public void nearbySearchShowsTheServersError() {
		String mobile = newUser("secret1");
		ActivityMain main = login(mobile, "secret1");
		// A second log-on with the same mobile ends this session, so the search reply carries the
		// server's error, shown as a toast.
		call(new LogonRequest(mobile, true, "secret1")); // logged in elsewhere: this session ends
		ActivityAroundPeople around = findRow(main, 3, ActivityAroundPeople.class);
		assertEquals("登录已失效，请重新登录", toastAfter(() -> around.findViewById(R.id.allow_btn_search).performClick()));
	}

	// ---- helpers

	private static ActivityUserInfoConfig profile(ActivityMain main) {
		// Row 0 of settings opens the profile editor.
		return settingRow(settings(main), 0, ActivityUserInfoConfig.class);
	}

	/** A profile row → its editor: types the text and confirms; the editor's result goes back to the profile. */
	private static void edit(ActivityUserInfoConfig config, int row, Class<? extends Activity> editor, int box, int confirm, String text) {
		config.findViewById(row).performClick();
		Activity screen = next(editor);
		type(screen, box, text);
		screen.findViewById(confirm).performClick();
		// The result is returned after confirming, because the confirm click sets the result the
		// profile reads.
		returnResult(config, screen);
	}

	/**
	 * User code of the sender in the message-alert test.
	 */
	private static final String FRIEND = "10000000";

	/** Waits until the image view shows the picture of picturesOnPhone (loaded from the server). */
	private static void showsPicture(View image) {
		// Polls until the drawable is a bitmap whose pixel at (2, 2) equals a fixed ARGB value. A
		// drawable of another kind, or a bitmap of another colour, does not pass.
		waitUntil("the picture", () -> ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(2, 2) == 0xffff0000);
	}

	private static Dialog dialogAfter(Runnable action) {
		// The dialogs shown are counted before the action, so the wait ends only on a new one,
		// which getLatestDialog then returns.
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		waitUntil("a dialog", () -> ShadowDialog.getShownDialogs().size() > before);
		return ShadowDialog.getLatestDialog();
	}

	private static String toastAfter(Runnable action) {
		// The toasts shown are counted before the action, so the wait ends only on a new one, and
		// its text is returned.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets a box to the wanted state by clicking only when it differs, so each box's click side
	 * effects happen at most once.
	 */
	private static void checked(Activity screen, int id, boolean on) {
		if (((CheckBox) screen.findViewById(id)).isChecked() != on)
			screen.findViewById(id).performClick();
	}
}
