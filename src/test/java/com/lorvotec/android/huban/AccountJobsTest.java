/*
 * Runs the account screens end to end under Robolectric against the server from AppDriver:
 * registering and logging in, wrong SMS codes and passwords, resetting and changing the password,
 * changing the mobile, the settings rows, logging out, and keep-alive. Each test starts from the
 * fresh process state AppDriver sets up and makes its own accounts with new mobile numbers. Each
 * then checks both what the screens show (toasts, finishing) and what the server holds, through
 * direct requests such as LogonRequest and KeepaliveRequest. Private helpers chain the steps the
 * screens need: ask for a code, fill the form, submit, and go back to login.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import com.lorvotec.android.huban.activity.ActivityChangeMobile;
import com.lorvotec.android.huban.activity.ActivityChangePsw;
import com.lorvotec.android.huban.activity.ActivityCollection;
import com.lorvotec.android.huban.activity.ActivityContactGroup;
import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivityMessageConfig;
import com.lorvotec.android.huban.activity.ActivityRegister;
import com.lorvotec.android.huban.activity.ActivityResetPsw;
import com.lorvotec.android.huban.activity.ActivitySecurityConfig;
import com.lorvotec.android.huban.activity.ActivitySetting;
import com.lorvotec.android.huban.activity.ActivityUserInfoConfig;
import com.lorvotec.android.huban.activity.ActivityWebPage;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.struct.KeepaliveRequest;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.KeepAliveOperator;

/** J2-J8: register, log in, reset / change password, change mobile, settings and exit, keep-alive. */
public class AccountJobsTest extends AppDriver {

	@Test
	public void registerThenLogIn() {
		ActivityLogin login = startAtLogin();
		String mobile = newMobile();
		ActivityRegister reg = smsForm(login, R.id.button_register, ActivityRegister.class, mobile);
		ActivityMain main = sendThenLogIn(login, reg, mobile, "secret1");
		// Reaching ActivityMain is checked by its pager having five pages and by the chat
		// manager's current user being the account's user code.
		assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(mobile, CommonConfig.getUserMobile());
		assertEquals(CommonConfig.getUsercode(), EMChatManager.getInstance().getCurrentUser());
		// The stored session is sent back to the server; keepAlive returns the server's state for
		// it.
		assertTrue("the stored session is the server's", keepAlive(CommonConfig.getSession()));
	}

	@Test
	public void registerRefusesWrongSmsCode() {
		String mobile = newMobile();
		ActivityRegister reg = smsForm(startAtLogin(), R.id.button_register, ActivityRegister.class, mobile);
		// Picks a code that surely differs from the one sent: if the sent code is 000000, the test
		// uses 111111, and otherwise 000000.
		String wrong = server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000";
		fill(reg, "secret1", wrong);
		reg.findViewById(R.id.btn_register).performClick();
		waitUntil("the toast", () -> "请输入正确的手机验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// The refusal also means no account was made, so logging on with this mobile and password
		// returns the error text.
		assertEquals("账号或密码错误", send(new LogonRequest(mobile, true, "secret1"), 0));

		// 号码改了: 发给原号码的验证码不算数
		String other = newMobile();
		// The code sent to the first number is typed next to a different number, so the test shows
		// a code counts only together with the number it was sent to.
		type(reg, R.id.input_account, other);
		type(reg, R.id.input_message, server.lastSmsCode(mobile));
		// The toast count is taken before the click, because the latest toast already carries this
		// same refusal; waiting for a higher count proves that a new toast appeared.
		int shown = ShadowToast.shownToastCount();
		reg.findViewById(R.id.btn_register).performClick();
		waitUntil("the toast", () -> ShadowToast.shownToastCount() > shown);
		assertEquals("请输入正确的手机验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginRefusesEmptyAccountAndWrongPassword() {
		String mobile = newUser("secret1");
		ActivityLogin login = startAtLogin();
		// The empty account is asserted right after the click, with no wait, so the refusal comes
		// without a server round trip.
		type(login, R.id.input_account, "");
		type(login, R.id.input_password, "secret1");
		login.findViewById(R.id.button_logon).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.input_account, mobile);
		type(login, R.id.input_password, "wrong1");
		login.findViewById(R.id.button_logon).performClick();
		waitUntil("the server's refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login leaves no stored session and does not store the mobile as the account.
		assertEquals("", CommonConfig.getSession());
		assertNotEquals(mobile, CommonConfig.getUserAccount());
	}

	/** The main screen made again (the phone turned): the one it replaced gets no more chat events, the new one gets them. */
	@Test
	public void mainMadeAgainListensInstead() {
		ActivityMain main = login(newUser("secret1"), "secret1");
		main.recreate();
		// recreate makes a new instance; the wait ends once AppManager's current activity is no
		// longer the old one.
		waitUntil("the screen made again", () -> AppManager.getAppManager().currentActivity() != main);
		// Reads the chat manager's private eventListeners map by reflection; the assertions expect
		// activities among its keys.
		Map<?, ?> listeners = (Map<?, ?>) get(EMChatManager.class, EMChatManager.getInstance(), "eventListeners");
		assertFalse(listeners.containsKey(main));
		assertTrue(listeners.containsKey(AppManager.getAppManager().currentActivity()));
	}

	@Test
	public void resetForgottenPassword() {
		String mobile = newUser("secret1");
		ActivityLogin login = startAtLogin();
		ActivityResetPsw reset = smsForm(login, R.id.button_forget, ActivityResetPsw.class, mobile);
		sendThenLogIn(login, reset, mobile, "secret2");
		// After the reset the server refuses the old password.
		assertEquals("账号或密码错误", send(new LogonRequest(mobile, false, "secret1"), 0));
	}

	@Test
	public void changePasswordThenAutoLogonUsesIt() {
		String mobile = newUser("secret1");
		ActivitySetting setting = settings(login(mobile, "secret1"));
		// Row 3 of the settings list opens the password screen, in the row order that
		// settingsOpenScreensAndLogOut walks through.
		ActivityChangePsw chg = settingRow(setting, 3, ActivityChangePsw.class);
		type(chg, R.id.input_old, "wrong1");
		type(chg, R.id.input_password, "secret2");
		type(chg, R.id.input_confirm, "secret2");
		chg.findViewById(R.id.btn_register).performClick();
		// With a wrong old password the server refuses and the screen stays open; only the
		// old-password field is then corrected and submitted again.
		waitUntil("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(chg, R.id.input_old, "secret1");
		chg.findViewById(R.id.btn_register).performClick();
		waitUntil("changed", chg::isFinishing);
		// The new password is kept locally and is what the automatic logon below must use.
		assertEquals("secret2", CommonConfig.getUserPass(false));

		// 另一台设备登录后会话失效, 再启动时自动登录用保存的新密码
		String old = CommonConfig.getSession();
		call(new LogonRequest(mobile, true, "secret2"));
		// StartActivity logs on by itself with the stored credentials and reaches ActivityMain
		// without the login screen; the new session differs from the one that was ended.
		open(StartActivity.class, null);
		next(ActivityMain.class);
		assertNotEquals(old, CommonConfig.getSession());
		assertTrue(keepAlive(CommonConfig.getSession()));
	}

	@Test
	public void changeMobile() {
		// Three numbers: the user's own, one already held by another account, and one no account
		// has.
		String mobile = newUser("secret1"), taken = newUser("secret9"), fresh = newMobile();
		ActivitySetting setting = settings(login(mobile, "secret1"));
		// 别人的号码: 服务器拒绝, 本地仍是原号码
		ActivityChangeMobile chg = settingRow(setting, 4, ActivityChangeMobile.class);
		askCode(chg, taken);
		type(chg, R.id.input_pass, "secret1");
		type(chg, R.id.input_message, server.lastSmsCode(taken));
		chg.findViewById(R.id.btn_chg_mobile).performClick();
		waitUntil("the server's refusal", () -> "该账号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the locally stored mobile is still the original one.
		assertEquals(mobile, CommonConfig.getUserMobile());
		// The return button closes this screen, and the row is opened again for a fresh form.
		chg.findViewById(R.id.mobile_title_return).performClick();

		chg = settingRow(setting, 4, ActivityChangeMobile.class);
		askCode(chg, fresh);
		type(chg, R.id.input_pass, "wrong1");
		type(chg, R.id.input_message, server.lastSmsCode(fresh));
		chg.findViewById(R.id.btn_chg_mobile).performClick();
		// Asserted right after the click with no wait, so the wrong password is refused without a
		// server round trip.
		assertEquals("密码错误,请确认", ShadowToast.getTextOfLatestToast());
		type(chg, R.id.input_pass, "secret1");
		type(chg, R.id.input_mobile, newMobile()); // 号码改了: 验证码是发给原号码的
		chg.findViewById(R.id.btn_chg_mobile).performClick();
		assertEquals("请输入正确的手机验证码", ShadowToast.getTextOfLatestToast());
		type(chg, R.id.input_mobile, fresh);
		chg.findViewById(R.id.btn_chg_mobile).performClick();
		waitUntil("changed", chg::isFinishing);
		assertEquals(fresh, CommonConfig.getUserMobile());
		// The server now maps the new mobile to this same user code.
		assertEquals(CommonConfig.getUsercode(), call(new QueryUserByMobileRequest(fresh)).getUsercode());

		// 用手机号登录的: 会话失效后再启动, 自动登录用的是新号码
		call(new LogonRequest(fresh, true, "secret1"));
		// The logon elsewhere used the new mobile, so StartActivity's automatic logon reaches
		// ActivityMain only if it also uses the new mobile.
		open(StartActivity.class, null);
		next(ActivityMain.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settingsOpenScreensAndLogOut() {
		String mobile = newUser("secret1");
		ActivityMain main = login(mobile, "secret1");
		// 退出菜单: 只测到确认对话框 (确定会 System.exit, 在 Robolectric 里会结束测试进程), 点取消
		shadowOf(main).clickMenuItem(R.id.action_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the dialog closes", () -> !exit.isShowing());
		assertFalse(main.isFinishing());

		ActivitySetting setting = settings(main);
		// Rows 0 to 6, in order, must start these screens; each is only opened, and the loop
		// checks which screen every row starts.
		Class<?>[] screens = { ActivityUserInfoConfig.class, ActivitySecurityConfig.class, ActivityMessageConfig.class,
				ActivityChangePsw.class, ActivityChangeMobile.class, ActivityCollection.class, ActivityContactGroup.class };
		for (int i = 0; i < screens.length; i++)
			settingRow(setting, i, (Class<Activity>) screens[i]);
		// Row 7 opens the web page screen, which must load CommonConfig.ABOUT_URL.
		WebView about = (WebView) settingRow(setting, 7, ActivityWebPage.class).findViewById(R.id.view_page);
		assertEquals(CommonConfig.ABOUT_URL, shadowOf(about).getLastLoadedUrl());

		// The session is saved before logging out so the test can later check that the server
		// dropped it; the drop may lag, hence the waitUntil.
		String session = CommonConfig.getSession();
		logOut(setting);
		next(ActivityLogin.class);
		// Logging out finishes the main screen and clears the stored session and the chat user.
		assertTrue(main.isFinishing());
		assertEquals("", CommonConfig.getSession());
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		waitUntil("the server ends the session", () -> !keepAlive(session));
	}

	@Test
	public void keepAliveAndVersionCheckWhileLoggedIn() {
		String a = newUser("secret1"), b = newUser("secret2");
		ActivitySetting setting = settings(login(a, "secret1"));
		assertTrue(KeepAliveOperator.getInstance().isAlive());
		// The version answer arrives after login and is read from the private static APP_LASTVER
		// by reflection.
		waitUntil("the version query", () -> "1.0".equals(get(CommonConfig.class, null, "APP_LASTVER")));

		// 换个账号登录, 十分钟一次的保活要带当前会话
		logInAgain(setting, b, "secret2");
		KeepAliveOperator keeper = KeepAliveOperator.getInstance();
		assertTrue(keeper.isAlive());
		((Handler) get(KeepAliveOperator.class, keeper, "handle")).sendEmptyMessage(0); // 十分钟到了
		// The wait needs both the request object kaq to exist and its answer to have arrived.
		waitUntil("the keep-alive", () -> get(KeepAliveOperator.class, keeper, "kaq") != null
				&& ((KeepaliveRequest) get(KeepAliveOperator.class, keeper, "kaq")).getRespondParaValue() != null);
		KeepaliveRequest sent = (KeepaliveRequest) get(KeepAliveOperator.class, keeper, "kaq");
		// Request parameter index 4 must hold the session of account b, the one now logged in.
		assertEquals(CommonConfig.getSession(), sent.getRequestParaValue(4));
		assertTrue(sent.getState());
	}

	@Test
	public void keepAliveStartsAgainAfterItStopped() throws InterruptedException {
		String a = newUser("secret1");
		ActivitySetting setting = settings(login(a, "secret1"));
		KeepAliveOperator stopped = KeepAliveOperator.getInstance();
		stopped.stopKeepAlive();
		stopped.interrupt(); // 不等它睡完这一分钟
		// join returns only once the stopped thread has ended, so the isAlive check below is about
		// the instance that logging in again yields.
		stopped.join();

		// 再次登录, 保活重新开始
		logInAgain(setting, a, "secret1");
		assertTrue(KeepAliveOperator.getInstance().isAlive());
	}

	/** Logs out from the settings screen and logs in on the login screen that follows. */
	private static void logInAgain(ActivitySetting setting, String account, String password) {
		// logOut confirms the dialog; next then opens the ActivityLogin the app started.
		logOut(setting);
		ActivityLogin login = next(ActivityLogin.class);
		type(login, R.id.input_account, account);
		type(login, R.id.input_password, password);
		login.findViewById(R.id.button_logon).performClick();
		next(ActivityMain.class);
	}

	// 登录页的按钮打开的短信表单 (注册或找回密码): 填手机号, 取验证码
	private static <T extends Activity> T smsForm(ActivityLogin login, int button, Class<T> cls, String mobile) {
		// The wait ends on the toast the form shows once the code was requested; callers then read
		// the code itself from server.lastSmsCode.
		login.findViewById(button).performClick();
		T form = next(cls);
		type(form, R.id.input_account, mobile);
		form.findViewById(R.id.button_message).performClick();
		waitUntil("the SMS code", () -> "短信已发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		return form;
	}

	// 填好表单提交; 它把手机号交回登录页, 用新密码登录
	private static ActivityMain sendThenLogIn(ActivityLogin login, Activity form, String mobile, String password) {
		// The SMS code comes from the server's record for this mobile, as a user would read it
		// from the text message.
		fill(form, password, server.lastSmsCode(mobile));
		form.findViewById(R.id.btn_register).performClick();
		// returnResult waits for the form to finish, hands its result to the login screen and
		// returns the result code; the login screen must then show the mobile in its account
		// field.
		assertEquals(Activity.RESULT_OK, returnResult(login, form));
		assertEquals(mobile, text(login, R.id.input_account));
		type(login, R.id.input_password, password);
		login.findViewById(R.id.button_logon).performClick();
		return next(ActivityMain.class);
	}

	// 设置页的退出登录行, 确认
	private static void logOut(ActivitySetting setting) {
		// Row 8 is the log-out row; answer(null) presses OK on the confirmation without typing
		// anything.
		clickRow(setting.findViewById(R.id.setting_list), 8);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定退出登录吗？", shadowOf(ask).getMessage().toString());
		answer(null);
	}

	private static void askCode(ActivityChangeMobile chg, String mobile) {
		type(chg, R.id.input_mobile, mobile);
		chg.findViewById(R.id.button_message).performClick();
		waitUntil("the SMS code", () -> "短信已发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
	}

	// 注册与找回密码共用的表单: 密码, 确认, 验证码
	private static void fill(Activity a, String password, String code) {
		type(a, R.id.input_password, password);
		type(a, R.id.input_confirm, password);
		type(a, R.id.input_message, code);
	}

	/**
	 * Reads a declared field by reflection; with obj null it reads a static field. Any failure,
	 * such as a wrong name, becomes a RuntimeException that fails the test.
	 */
	private static Object get(Class<?> cls, Object obj, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
