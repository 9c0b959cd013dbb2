package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lorvotec.android.huban.activity.ActivityAlbums;
import com.lorvotec.android.huban.activity.ActivityAroundPeople;
import com.lorvotec.android.huban.activity.ActivityBlockList;
import com.lorvotec.android.huban.activity.ActivityChangeMobile;
import com.lorvotec.android.huban.activity.ActivityChangePsw;
import com.lorvotec.android.huban.activity.ActivityCitySelector;
import com.lorvotec.android.huban.activity.ActivityCollection;
import com.lorvotec.android.huban.activity.ActivityContactGroup;
import com.lorvotec.android.huban.activity.ActivityDailySign;
import com.lorvotec.android.huban.activity.ActivityFind;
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
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.lorvotec.android.huban.utility.CommonConfig;

/** Issue 14, J30-J35: the me tab, profile, privacy, message alerts, daily sign-in, people nearby. */
public class MeJobsTest extends AppDriver {
	/**
	 * Each test logs in afresh. Robolectric gives each test new app storage but keeps the app's statics: drop the
	 * session, the cached "province tables fetched" date (so the new storage gets them again) and the nearby
	 * screen's "search allowed" choice, as on a new install.
	 */
	@Before
	public void newInstall() throws Exception {
		CommonConfig.setSession("");
		set(CommonConfig.class, "LOCATION_MAP_FLAG", -1L);
		set(ActivityAroundPeople.class, "alreadLocated", false);
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	// J30
	@Test
	public void meTabShowsLevelAndCreditAndOpensAlbumSettingsAndSignIn() {
		ActivityMain main = login(newUser("secret1"), "secret1");
		main.findViewById(R.id.rb_self).performClick();
		assertEquals("LV.1", text(main, R.id.self_info_level));
		assertEquals("0/50", text(main, R.id.self_info_score));
		clickRow(main.findViewById(R.id.self_view_itemlist), 0);
		assertEquals(CommonConfig.getUsercode(), next(ActivityUserAlbum.class).getIntent().getStringExtra("usercode"));
		clickRow(main.findViewById(R.id.self_view_itemlist), 1);
		next(ActivitySetting.class);
		main.findViewById(R.id.self_info_frame).performClick();
		next(ActivityDailySign.class);
	}

	// issue 7: ActivitySetting
	@Test
	@SuppressWarnings("unchecked")
	public void settingRowsOpenTheirScreens() {
		ActivitySetting setting = settings(login(newUser("secret1"), "secret1"));
		Class<?>[] screens = { ActivityUserInfoConfig.class, ActivitySecurityConfig.class, ActivityMessageConfig.class,
				ActivityChangePsw.class, ActivityChangeMobile.class, ActivityCollection.class, ActivityContactGroup.class };
		for (int i = 0; i < screens.length; i++) {
			clickRow(setting.findViewById(R.id.setting_list), i);
			next((Class<Activity>) screens[i]);
		}
		clickRow(setting.findViewById(R.id.setting_list), 7);
		WebView about = (WebView) next(ActivityWebPage.class).findViewById(R.id.view_page);
		assertEquals(CommonConfig.ABOUT_URL, shadowOf(about).getLastLoadedUrl());
		Dialog logout = dialogAfter(() -> clickRow(setting.findViewById(R.id.setting_list), 8));
		assertEquals("确定退出登录吗？", shadowOf((AlertDialog) logout).getMessage().toString());
	}

	// J31
	@Test
	public void editProfileReachesServerAndScreen() throws Exception {
		ActivityMain main = login(newUser("secret1"), "secret1");
		ActivityUserInfoConfig config = profile(main);

		// avatar: a picture from the phone's images; the picker uploads it
		String picture = imageOnPhone();
		config.findViewById(R.id.self_info_face).performClick();
		ActivityAlbums albums = nextForResult(ActivityAlbums.class, config);
		clickRow(albums.findViewById(R.id.albums_grid_photos), 1); // cell 0 is the camera
		albums.findViewById(R.id.albums_title_ok).performClick();
		returnResult(config, albums);
		assertEquals(picture, shadowOf(albums).getResultIntent().getCharSequenceArrayListExtra("photos").get(0).toString());
		String logo = CommonConfig.getUserLogo();
		assertFalse(logo.isEmpty());
		showsPicture(config.findViewById(R.id.self_value_face));
		showsPicture(main.findViewById(R.id.self_info_face)); // the me tab too

		config.findViewById(R.id.self_info_nickname).performClick();
		ActivitySetUserName name = next(ActivitySetUserName.class);
		type(name, R.id.setid_edit_text, "小明");
		name.findViewById(R.id.setid_title_confirm).performClick();
		returnResult(config, name);
		waitUntil("the new name", () -> text(config, R.id.self_value_nickname).equals("小明"));

		String id = "hb" + CommonConfig.getUsercode();
		config.findViewById(R.id.self_info_account).performClick();
		ActivitySetUserId setId = next(ActivitySetUserId.class);
		type(setId, R.id.setid_edit_text, id);
		setId.findViewById(R.id.setid_title_confirm).performClick();
		returnResult(config, setId);
		assertEquals(id, text(config, R.id.self_value_account));

		config.findViewById(R.id.self_info_sexual).performClick();
		pick(0); // 男
		waitUntil("the new sex", () -> text(config, R.id.self_value_sexual).equals("男"));

		config.findViewById(R.id.self_info_area).performClick();
		ActivityCitySelector cities = next(ActivityCitySelector.class);
		AbsListView rows = (AbsListView) cities.findViewById(R.id.cityselector_list);
		clickRow(rows, rows.getPositionForView(find(rows, "广东"))); // opens the province
		find(rows, "深圳").performClick();
		returnResult(config, cities);
		waitUntil("the new region", () -> text(config, R.id.self_value_area).equals("广东·深圳"));

		config.findViewById(R.id.self_info_sign).performClick();
		ActivityInputSign sign = next(ActivityInputSign.class);
		type(sign, R.id.sign_edit_text, "今天天气不错");
		sign.findViewById(R.id.sign_title_confirm).performClick();
		returnResult(config, sign);
		waitUntil("the new signature", () -> text(config, R.id.self_value_sign).equals("今天天气不错"));

		QueryUserByCodeRequest me = new QueryUserByCodeRequest(CommonConfig.getUsercode());
		assertNull(send(me, 0));
		assertEquals(logo, me.getUserLogo());
		assertEquals("小明", me.getUserName());
		assertEquals(id, me.getUserId());
		assertEquals(1, me.getUserSex());
		assertEquals("深圳", me.getUserCityName());
		assertEquals("今天天气不错", me.getUserSign());

		// opened again, the screen shows what was saved; the signature editor counts the text it shows
		ActivityUserInfoConfig again = profile(main);
		assertTrue(texts(again.getWindow().getDecorView()).endsWith("昵称 | 小明 | 呼伴号 | " + id + " | 性别 | 男 | 地区 | 广东·深圳 | 个性签名 | 今天天气不错 |"));
		again.findViewById(R.id.self_info_sign).performClick();
		assertEquals("6/30", text(next(ActivityInputSign.class), R.id.sign_edit_count));
	}

	// ActivitySetUserId checks the id's length
	@Test
	public void accountIdUnderSixCharactersIsRefused() {
		ActivityUserInfoConfig config = profile(login(newUser("secret1"), "secret1"));
		config.findViewById(R.id.self_info_account).performClick();
		ActivitySetUserId setId = next(ActivitySetUserId.class);
		type(setId, R.id.setid_edit_text, "hb123");
		setId.findViewById(R.id.setid_title_confirm).performClick();
		assertEquals("请输入正确的呼伴账号", ShadowToast.getTextOfLatestToast());
		assertFalse(setId.isFinishing());
		QueryUserByCodeRequest me = new QueryUserByCodeRequest(CommonConfig.getUsercode());
		assertNull(send(me, 0));
		assertEquals("", me.getUserId());
	}

	// J32
	@Test
	public void privacyTogglesReachServerAndBlockListShowsBlockedContact() {
		String mobile = newUser("secret1"), other = newUser("secret1");
		login(mobile, "secret1");
		// arranged: this account has blocked another one (a job of the user profile screen, J13)
		QueryUserByMobileRequest q = new QueryUserByMobileRequest(other);
		assertNull(send(q, 0));
		assertNull(send(new CreateContactRequest("", q.getUsercode(), CommonConfig.getUsercode(), ""), 0));
		assertNull(send(new ChangeContactBlockRequest(q.getUsercode(), true), 0));
		open(StartActivity.class, null); // the app opened again loads its contacts
		ActivitySetting setting = settings(next(ActivityMain.class));
		clickRow(setting.findViewById(R.id.setting_list), 1);
		ActivitySecurityConfig privacy = next(ActivitySecurityConfig.class);
		for (int box : new int[] { R.id.private_check_needrequest, R.id.private_check_blocktemp, R.id.private_check_allowten })
			assertEquals("操作成功", toastAfter(() -> privacy.findViewById(box).performClick()));
		QueryUserByCodeRequest me = new QueryUserByCodeRequest(CommonConfig.getUsercode());
		assertNull(send(me, 0));
		assertTrue(me.getNeedConfirm());
		assertTrue(me.getSpamShield());
		assertFalse(me.getViewPermit());

		privacy.findViewById(R.id.private_info_blocklist).performClick();
		ActivityBlockList blocked = next(ActivityBlockList.class);
		AbsListView list = (AbsListView) blocked.findViewById(R.id.list_view);
		assertEquals(1, list.getCount());
		assertEquals(q.getUsercode(), ((Map<?, ?>) list.getItemAtPosition(0)).get("usercode"));
	}

	// J33
	@Test
	public void messageAlertsFollowTheToggles() {
		ActivitySetting setting = settings(login(newUser("secret1"), "secret1"));
		String me = CommonConfig.getUsercode();
		clickRow(setting.findViewById(R.id.setting_list), 2);
		ActivityMessageConfig alerts = next(ActivityMessageConfig.class);
		checked(alerts, R.id.msgmanage_check_newmsg, true);
		checked(alerts, R.id.msgmanage_check_showvalue, false);
		checked(alerts, R.id.msgmanage_check_sound, false);
		checked(alerts, R.id.msgmanage_check_vibrate, true);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		messageFrom(me, "你好");
		waitUntil("a notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("你有一条新消息", shadowOf(n).getContentText());
		assertEquals("huban_msg_01", n.getChannelId());

		nm.cancelAll();
		alerts.findViewById(R.id.msgmanage_check_newmsg).performClick();
		for (int box : new int[] { R.id.msgmanage_check_showvalue, R.id.msgmanage_check_sound, R.id.msgmanage_check_vibrate })
			assertFalse(((CheckBox) alerts.findViewById(box)).isChecked());
		messageFrom(me, "在吗");
		assertEquals(2, EMChatManager.getInstance().getConversation(FRIEND).getAllMsgCount());
		assertEquals(0, shadowOf(nm).size());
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
		Dialog credit = dialogAfter(() -> sign.findViewById(R.id.button_upload).performClick());
		assertEquals("签到成功，获得10积分", ((TextView) credit.findViewById(R.id.sign_text)).getText().toString());
		assertEquals("10/50", text(main, R.id.self_info_score));
		QueryUserByCodeRequest me = new QueryUserByCodeRequest(CommonConfig.getUsercode());
		assertNull(send(me, 0));
		assertEquals(10, me.getUserCredit());

		credit.findViewById(R.id.button_ok).performClick();
		credit = dialogAfter(() -> sign.findViewById(R.id.button_upload).performClick());
		assertEquals("今日已经签到，请明天再来吧", ((TextView) credit.findViewById(R.id.sign_text)).getText().toString());
		assertEquals("10/50", text(main, R.id.self_info_score));

		sign.findViewById(R.id.title_more).performClick();
		WebView rules = (WebView) next(ActivityWebPage.class).findViewById(R.id.view_page);
		assertEquals(CommonConfig.RULE_URL, shadowOf(rules).getLastLoadedUrl());
	}

	// J35
	@Test
	public void peopleNearbyListsOthersThereAndClearsLocation() {
		// another account, logged in here too, that asks to confirm friends
		ActivitySetting setting = settings(login(newUser("secret1"), "secret1"));
		String near = CommonConfig.getUsercode();
		clickRow(setting.findViewById(R.id.setting_list), 1);
		ActivitySecurityConfig privacy = next(ActivitySecurityConfig.class);
		assertEquals("操作成功", toastAfter(() -> privacy.findViewById(R.id.private_check_needrequest).performClick()));

		CommonConfig.setSession("");
		ActivityMain main = login(newUser("secret1"), "secret1");
		ActivityAroundPeople around = nearby(main);
		around.findViewById(R.id.allow_btn_search).performClick();
		AbsListView list = (AbsListView) around.findViewById(R.id.list_view);
		waitUntil("people nearby", () -> list.getCount() > 0);
		clickRow(list, 0);
		ActivityUserDetail detail = next(ActivityUserDetail.class);
		assertEquals(near, detail.getIntent().getStringExtra("usercode"));
		// that account asks for a note with the request
		Dialog note = dialogAfter(() -> detail.findViewById(R.id.button_addfriend).performClick());
		assertTrue(shadowOf((AlertDialog) note).getTitle().toString().endsWith("需要验证"));

		around.findViewById(R.id.title_more).performClick();
		pick(0); // 清除位置并退出
		waitUntil("the nearby screen closing", around::isFinishing);
		assertTrue(nearby(main).findViewById(R.id.allow_btn_search).isShown());
	}

	// ActivityAroundPeople: a failed search
	@Test
	public void nearbySearchShowsTheServersError() {
		String mobile = newUser("secret1");
		ActivityMain main = login(mobile, "secret1");
		assertNull(send(new LogonRequest(mobile, true, "secret1"), 0)); // logged in elsewhere: this session ends
		ActivityAroundPeople around = nearby(main);
		assertEquals("登录已失效，请重新登录", toastAfter(() -> around.findViewById(R.id.allow_btn_search).performClick()));
	}

	// ---- helpers

	private static ActivitySetting settings(ActivityMain main) {
		main.findViewById(R.id.rb_self).performClick();
		clickRow(main.findViewById(R.id.self_view_itemlist), 1);
		return next(ActivitySetting.class);
	}

	private static ActivityUserInfoConfig profile(ActivityMain main) {
		clickRow(settings(main).findViewById(R.id.setting_list), 0);
		return next(ActivityUserInfoConfig.class);
	}

	private static ActivityAroundPeople nearby(ActivityMain main) {
		main.findViewById(R.id.rb_find).performClick();
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			if (tab instanceof ActivityFind)
				clickRow(tab.getView().findViewById(R.id.list_view_itemlist), 3);
		return next(ActivityAroundPeople.class);
	}

	/** An image row in the phone's MediaStore with a real small PNG behind it; returns its path. */
	private static String imageOnPhone() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "face.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		File file;
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(2, 2, 0xff0000);
		ImageIO.write(img, "png", file);
		return file.getPath();
	}

	private static final String FRIEND = "10000000";

	/** A chat message to user from another account, sent from that account's side of the chat stand-in. */
	private static void messageFrom(String user, String text) {
		EMChatManager chat = EMChatManager.getInstance();
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		chat.login(FRIEND, "x", none);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setReceipt(user);
		chat.sendMessage(m, null);
		chat.login(user, "x", none);
		waitUntil("the delivery", () -> true); // runs what the login posted
	}

	/** Waits until the image view shows the picture of imageOnPhone (loaded from the server). */
	private static void showsPicture(View image) {
		waitUntil("the picture", () -> ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(2, 2) == 0xffff0000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Dialog dialogAfter(Runnable action) {
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		waitUntil("a dialog", () -> ShadowDialog.getShownDialogs().size() > before);
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void checked(Activity screen, int id, boolean on) {
		if (((CheckBox) screen.findViewById(id)).isChecked() != on)
			screen.findViewById(id).performClick();
	}

	private static String toastAfter(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lays the list out and clicks the row at position. */
	private static void clickRow(View list, int position) {
		AbsListView l = (AbsListView) list;
		layOut(l);
		assertTrue(l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, l.getItemIdAtPosition(position)));
	}

	/** Picks an item of the menu dialog shown last (MyContextMenu). */
	private static void pick(int position) {
		Dialog menu = ShadowDialog.getLatestDialog();
		clickRow(find(menu.getWindow().getDecorView(), AbsListView.class), position);
	}

	/** The view showing text (lists in it laid out first). */
	private static View find(View root, String text) {
		if (root instanceof AbsListView)
			layOut((AbsListView) root);
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	private static void layOut(AbsListView l) {
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
	}

	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Like next, for a screen started for a result: it knows its caller, as on a device. */
	private static <T extends Activity> T nextForResult(Class<T> expected, Activity caller) {
		Intent[] started = new Intent[1];
		waitUntil("a started activity", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, started[0]);
		shadowOf(c.get()).setCallingActivity(caller.getComponentName());
		return c.setup().get();
	}

	/** Once the screen has finished, hands its result back to the caller that started it for a result. */
	private static void returnResult(Activity caller, Activity screen) {
		waitUntil(screen.getClass().getSimpleName() + " finishing", screen::isFinishing);
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
