/*
 * Base class for the app's Robolectric tests. Before each test, newProcess puts the app's mutable
 * static fields back to their first recorded values and points the app at the StubServer; after
 * each test, requestsAnswered drains the serial AsyncTask executor and the main looper. The screen
 * helpers copy the system's activity stack: open pauses the screen below, next opens whatever the
 * app asked to start, and close pauses, delivers any result, resumes the screen below and
 * destroys. Other helpers make accounts through the app's own requests, type and tap as a user
 * does, and read texts off views. Every wait runs the main looper until a condition holds or
 * twenty seconds pass.
 */
package com.lorvotec.android.huban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import com.lorvotec.android.huban.activity.ActivityFind;
import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.activity.ActivitySetting;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.struct.ChangeConfirmStateRequest;
import com.lorvotec.android.huban.struct.ChangeNameRequest;
import com.lorvotec.android.huban.struct.ChangeNeedConfirmRequest;
import com.lorvotec.android.huban.struct.CreateContactRequest;
import com.lorvotec.android.huban.struct.KeepaliveRequest;
import com.lorvotec.android.huban.struct.LogonRequest;
import com.lorvotec.android.huban.struct.PagerContactRequest;
import com.lorvotec.android.huban.struct.QueryUserByMobileRequest;
import com.lorvotec.android.huban.struct.RegisterRequest;
import com.lorvotec.android.huban.utility.CommonConfig;

/** Runs the app under Robolectric against the stub server: launches screens, follows the ones they start, acts as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	/**
	 * The password that Other accounts are made with.
	 */
	protected static final String PASS = "secret1";
	/**
	 * Started on the first newProcess and then shared by every test in the JVM.
	 */
	protected static StubServer server;

	/** The app's static fields as a new process has them (before any test ran in this JVM). */
	private static Map<Field, Object> firstValues;

	@Before
	public void newProcessAgainstServer() throws Exception {
		newProcess();
	}

	@After
	public void lastRequestsAnswered() throws Exception {
		requestsAnswered();
	}

	/** The app's requests still under way finish, and their answers are handled, before the app's statics are reset. */
	static void requestsAnswered() throws InterruptedException {
		while (true) {
			CountDownLatch earlierTasksDone = new CountDownLatch(1);
			// A latch task queued on SERIAL_EXECUTOR runs only after every task queued before it,
			// so its countdown shows that all earlier requests are done.
			AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone::countDown);
			assertTrue("requests still under way", earlierTasksDone.await(60, TimeUnit.SECONDS));
			// Answers are posted to the main looper; if it has work, that work runs and the loop
			// repeats, because handling an answer can queue another request.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				return;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Holds back the app's requests (they run one at a time, in order) until the returned release runs. */
	public static Runnable holdRequests() {
		CountDownLatch held = new CountDownLatch(1);
		// The blocking task occupies the serial executor, so every request queued after it waits
		// until the returned runnable counts down the latch; an interrupt during the wait sets the
		// thread's flag again.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return held::countDown;
	}

	/** The phone as before its first fix: the location client knows no position. Returns the client to put back. */
	public static LocationClient withoutFix() {
		LocationClient gps = BaseApplication.mLocationClient;
		// Swaps the shared client for one whose last known location is always null; the caller
		// puts back the returned original.
		BaseApplication.mLocationClient = new LocationClient(RuntimeEnvironment.getApplication()) {
			@Override
			public BDLocation getLastKnownLocation() {
				return null;
			}
		};
		return gps;
	}

	/**
	 * Robolectric gives each test a new install (files, preferences, database) and a new Application, but the
	 * app's classes stay loaded: their static caches go back to what a new process has, and the app is pointed at
	 * the stub server. Objects that the Application made at its start (context, location client, chat UI) are the
	 * new Application's already.
	 */
	protected static void newProcess() throws Exception {
		// The first call records the statics, and later calls restore them; the package directory
		// is found from where R.class lies on disk.
		if (firstValues == null)
			firstValues = staticFields(new File(AppDriver.class.getResource("/com/lorvotec/android/huban/R.class").toURI()).getParentFile(), "com.lorvotec.android.huban");
		else {
			// Pending requests finish first, so none of them writes a static after the reset.
			requestsAnswered();
			for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
				Object v = e.getValue();
				// Recorded collections and maps were empty, so they are emptied in place and keep
				// the same object; every other recorded value is assigned back.
				if (v instanceof Collection)
					((Collection<?>) e.getKey().get(null)).clear();
				else if (v instanceof Map)
					((Map<?, ?>) e.getKey().get(null)).clear();
				else
					e.getKey().set(null, v);
			}
		}
		// The screen stack and the paused set still hold the previous test's activities.
		screens.clear();
		paused.clear();
		if (server == null)
			server = StubServer.start();
		// pointApp runs after every reset, because the reset writes back values that were recorded
		// before pointApp was first called.
		server.pointApp();
	}

	/**
	 * Walks the class directory recursively and builds a class name from each path; for example,
	 * directory view with ExpandTextLayout.class gives
	 * com.lorvotec.android.huban.view.ExpandTextLayout.
	 */
	private static Map<Field, Object> staticFields(File dir, String pkg) {
		Map<Field, Object> values = new HashMap<>();
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory())
				values.putAll(staticFields(f, pkg + "." + name));
			else if (name.endsWith(".class"))
				try {
					// The substring drops the six characters of ".class"; Class.forName also runs
					// the class's static initialiser.
					for (Field field : Class.forName(pkg + "." + name.substring(0, name.length() - 6)).getDeclaredFields()) {
						// Only non-final statics are considered, and of those only null, strings,
						// numbers, booleans and empty collections or maps are recorded; anything
						// else is left untouched on reset.
						if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
							continue;
						field.setAccessible(true);
						Object v = field.get(null);
						boolean empty = v instanceof Collection ? ((Collection<?>) v).isEmpty() : v instanceof Map && ((Map<?, ?>) v).isEmpty();
						if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || empty)
							values.put(field, v);
					}
				} catch (Throwable notLoadable) {
					// a class whose static set-up needs more than a test gives it is left as it is
				}
		}
		return values;
	}

	// ---- accounts and requests

	private static final AtomicLong numbers = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** A mobile number that no account has yet. */
	public static String newMobile() {
		// The counter starts at the current time modulo 100000000 and rises by one per call; for
		// example, a start of 12345678 makes the first call return 13912345679, and a value of 42
		// pads to 13900000042.
		return String.format("139%08d", numbers.incrementAndGet() % 100000000L);
	}

	/** Sends a request through the app's HTTPConnectHelper and waits for its answer: null, or the error text. */
	public static String send(SingleRequests request, int type) {
		// The handler runs on the main looper that waitUntil pumps; what 0 is recorded as the
		// empty string for success, and any other what records msg.obj as the error text.
		Object[] answer = new Object[1];
		HTTPConnectHelper.getInstance().doSomethingBackground(request, type, new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				answer[0] = msg.what == 0 ? "" : msg.obj;
			}
		});
		waitUntil(request.getClass().getSimpleName(), () -> answer[0] != null);
		// The reference check matches the "" literal stored above, which stands for success and is
		// returned as null.
		return answer[0] == "" ? null : (String) answer[0];
	}

	/** Sends the request (type 0) and fails on an error; the request, with its answer. */
	public static <T extends SingleRequests> T call(T request) {
		// Fails the test, with the server's error text as the message, whenever send returns one.
		assertNull(send(request, 0));
		return request;
	}

	/** A new account on the server, made with the app's own register request; returns its mobile. */
	public static String newUser(String password) {
		String mobile = newMobile();
		call(new RegisterRequest("", mobile, password, 1, 1, ""));
		return mobile;
	}

	/** Whether the server still keeps the session (user.keepalive). */
	public static boolean keepAlive(String session) {
		// Returns getState of the answered request; an error answer fails the test instead of
		// returning false.
		return call(new KeepaliveRequest(session)).getState();
	}

	/** The logged-in account's contacts as the server keeps them. */
	public static String contacts() {
		return codes(call(new PagerContactRequest(0, 100)));
	}

	/** "code [blocked ]memo;" per contact. */
	private static String codes(PagerContactRequest r) {
		// For example, a blocked contact C with memo M adds "C blocked M;", and an unblocked one
		// adds "C M;".
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < r.getRespondCount(); i++)
			codes.append(r.getContactCode(i)).append(r.getBlocked(i) ? " blocked " : " ").append(r.getContactMemo(i)).append(';');
		return codes.toString();
	}

	/** Another account, on another phone: it does its part through the app's own requests, with its own session. */
	public static class Other {
		/**
		 * Field initialisers run before the constructor body, so the account exists before logon
		 * uses mobile.
		 */
		public final String mobile = newUser(PASS), session, code;

		public Other(String name) {
			// Logs on without force, then looks up its own user code by mobile and sets its name,
			// all with its own session.
			session = logon(false);
			code = call(new QueryUserByMobileRequest(new String[] { "100001", "json", "zh_CN", "user.querybymobile", session, mobile, "1.0" })).getUsercode();
			call(new ChangeNameRequest(new String[] { "100001", "json", "zh_CN", "user.chgname", session, code, name, "1.0" }));
		}

		/** Logs this account on from another device; force logs out its other sessions. */
		public String logon(boolean force) {
			// The array gives every request parameter by position; force goes in as the string
			// "true" or "false".
			return call(new LogonRequest(new String[] { mobile, "100001", "JPUSH-other", "0", "" + force, "json", "0", "0", "zh_CN", "", "0", "user.logon", PASS, "1.0" })).getSession();
		}

		public void needConfirm() {
			call(new ChangeNeedConfirmRequest(new String[] { "100001", "json", "zh_CN", "user.chgneedconfirm", "true", session, code, "1.0" }));
		}

		public void add(String contactCode, String note) {
			call(new CreateContactRequest(new String[] { "100001", note, contactCode, "json", code, "zh_CN", "user.contact.create", "", session, "1.0" }));
		}

		public void accept(String logId) {
			call(new ChangeConfirmStateRequest(new String[] { "100001", logId, "1", "json", "zh_CN", "common.logconfirm.chgstate", session, "1.0" }));
		}

		/** This account's contacts as the server keeps them. */
		public String contacts() {
			return codes(call(new PagerContactRequest(new String[] { "100001", "json", "100", "zh_CN", "user.contact.pagerbyholder", session, "0", code, "1.0" })));
		}
	}

	// ---- starting and following screens

	/** Starts the app (guide seen, no stored session, as on another phone) up to ActivityLogin. */
	public static ActivityLogin startAtLogin() {
		// An empty session and a guide count of "1" must lead StartActivity to the login screen,
		// which next asserts.
		CommonConfig.setSession("");
		CommonConfig.setGuideCount("1");
		open(StartActivity.class, null);
		return next(ActivityLogin.class);
	}

	/** Starts the app, logs in through ActivityLogin and opens ActivityMain. */
	public static ActivityMain login(String account, String password) {
		ActivityLogin screen = startAtLogin();
		// Waits until the push id is stored before filling in the form.
		waitUntil("the push id", () -> !CommonConfig.getJPushId().isEmpty());
		type(screen, R.id.input_account, account);
		type(screen, R.id.input_password, password);
		screen.findViewById(R.id.button_logon).performClick();
		return next(ActivityMain.class);
	}

	/** Runs the main looper (the requests run on their own threads) until cond holds. */
	public static void waitUntil(String what, BooleanSupplier cond) {
		// Each round runs the main looper's queued work, then tests the condition, then sleeps 20
		// ms, with a twenty-second deadline. A condition that is always true simply runs the
		// looper once.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screens opened since the app started, oldest first, and those of them the system has paused. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Screens that open paused because another one came over them; open and close use it so each
	 * screen is paused once and resumed once.
	 */
	private static final Set<Activity> paused = new HashSet<>();

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return open(cls, intent, null);
	}

	/** Opens the screen as the system does: the running screen below it is paused first; a caller is known to a screen started for a result. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent, Activity caller) {
		// paused.add returns false for a screen already in the set, so a screen is never paused
		// twice.
		ActivityController<? extends Activity> below = running(null);
		if (below != null && paused.add(below.get()))
			below.pause();
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
		// The caller is set before setup, so the new screen already sees it while it is created
		// and resumed.
		if (caller != null)
			shadowOf(screen.get()).setCallingActivity(caller.getComponentName());
		screen.setup();
		screens.add(screen);
		return screen.get();
	}

	/** The latest screen below the given one (or of all, for null) that is not finishing. */
	private static ActivityController<? extends Activity> running(Activity above) {
		// Scans oldest first and stops at the given screen, keeping the last live one before it;
		// with null it scans every screen and returns the topmost live one.
		ActivityController<? extends Activity> found = null;
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == above)
				break;
			if (!c.get().isFinishing() && !c.get().isDestroyed())
				found = c;
		}
		return found;
	}

	private static ActivityController<? extends Activity> controller(Activity screen) {
		for (ActivityController<? extends Activity> c : screens)
			if (c.get() == screen)
				return c;
		throw new AssertionError(screen + " was not opened");
	}

	/**
	 * The finished screen goes as the system lets it go: it is paused, the screen below gets its result (if
	 * given) and is resumed, and then the finished one is stopped and destroyed.
	 */
	private static void close(Activity screen, Activity below, Runnable result) {
		ActivityController<? extends Activity> finished = controller(screen);
		// A screen that is already paused, because something opened over it, is not paused again.
		if (!paused.remove(screen))
			finished.pause();
		result.run();
		// The result runs before the resume, so the screen below gets its result before it
		// resumes, and only if it was paused.
		if (below != null && paused.remove(below))
			controller(below).resume();
		finished.stop().destroy();
		screens.remove(finished);
	}

	/** Waits for the next activity that the app starts and opens it. */
	public static <T extends Activity> T next(Class<T> expected) {
		return next(expected, null);
	}

	/** Like next, for a screen started for a result: it knows its caller, as on a device. */
	public static <T extends Activity> T next(Class<T> expected, Activity caller) {
		Intent[] started = new Intent[1];
		// Each call takes the next unconsumed start from the application's shadow, in the order
		// the app made them; a start of any other class fails the assertEquals.
		waitUntil("a started activity", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return open(expected, started[0], caller);
	}

	/** Once the screen that the caller started for a result has finished, its result goes back to the caller; returns the result code. */
	public static int returnResult(Activity caller, Activity screen) {
		waitUntil(screen.getClass().getSimpleName() + " finishing", screen::isFinishing);
		// The result comes from the finished screen's shadow: the intent that started it, its
		// result code and its result data.
		close(screen, caller, () -> shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
		return shadowOf(screen).getResultCode();
	}

	/** Presses the screen's return button; the system then lets the finished screen go (see close). */
	public static void back(Activity screen, int returnButton) {
		screen.findViewById(returnButton).performClick();
		assertTrue(screen.isFinishing());
		// The topmost live screen under this one, or null when there is none.
		ActivityController<? extends Activity> below = running(screen);
		close(screen, below == null ? null : below.get(), () -> {});
	}

	/** Presses the phone's Back key on the screen; the system then lets the finished screen go (see close). */
	public static void pressBack(Activity screen) {
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		ActivityController<? extends Activity> below = running(screen);
		close(screen, below == null ? null : below.get(), () -> {});
	}

	/** A tab (page) of ActivityMain. */
	public static <T extends Fragment> T page(ActivityMain main, Class<T> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** A view of a tab of ActivityMain (the tabs share ids). */
	public static <T extends View> T view(ActivityMain main, Class<? extends Fragment> page, int id) {
		// The tabs share ids, so the search starts from that fragment's own view.
		return page(main, page).getView().findViewById(id);
	}

	/** Find tab → a row; the screen it opens. */
	public static <T extends Activity> T findRow(ActivityMain main, int row, Class<T> screen) {
		main.findViewById(R.id.rb_find).performClick();
		clickRow(view(main, ActivityFind.class, R.id.list_view_itemlist), row);
		return next(screen);
	}

	/** Me tab → 设置. */
	public static ActivitySetting settings(ActivityMain main) {
		main.findViewById(R.id.rb_self).performClick();
		// Row 1 of the Me tab's list opens the settings screen.
		clickRow(main.findViewById(R.id.self_view_itemlist), 1);
		return next(ActivitySetting.class);
	}

	/** A row of the settings screen; the screen it opens. */
	public static <T extends Activity> T settingRow(ActivitySetting setting, int row, Class<T> screen) {
		clickRow(setting.findViewById(R.id.setting_list), row);
		return next(screen);
	}

	// ---- doing what a user does

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** A touch event at height y in the view, across its middle. */
	public static void touch(View v, int action, float y) {
		// The event has time 0 and no meta state; x is the middle of the view's width.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, y, 0));
	}

	/** Taps the list's row at position once the list shows it (scrolled to it if need be). */
	public static void clickRow(AdapterView<?> list, int position) {
		// a row on the screen is tapped as it is now: running the looper first could change what the list shows
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null)
			waitUntil("row " + position, () -> {
				// Each round checks for the row first and only then asks the list to scroll to it;
				// the looper run by waitUntil lays it out.
				if (list.getChildAt(position - list.getFirstVisiblePosition()) != null)
					return true;
				list.setSelection(position);
				return false;
			});
		// The child index is the position minus the first visible position; for example, position
		// 9 with rows from 6 on screen is child 3. performItemClick must report the click as
		// handled.
		assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position)));
	}

	/** Taps the first row on the screen that shows the text. */
	public static void clickRow(AdapterView<?> list, String text) {
		// getPositionForView turns the found child into its adapter position.
		clickRow(list, list.getPositionForView(row(list, text)));
	}

	/** Waits for the first row on the screen that shows the text. */
	public static View row(AdapterView<?> list, String text) {
		// Waits until the text appears anywhere in the list, then returns the first child whose
		// texts contain it as a substring.
		waitUntil("a row with " + text, () -> texts(list).contains(text));
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError(text);
	}

	/** Clicks the view that shows the text. */
	public static void click(View root, String text) {
		View v = find(root, text);
		assertTrue("nothing shows " + text, v != null);
		v.performClick();
	}

	/** Picks the item of the app's own option menu (MyContextMenu, the dialog shown last). */
	public static void choose(String item) {
		// Uses the first ListView in the latest dialog; items are compared with equals, so they
		// must be the strings given to MyContextMenu.
		ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < menu.getCount(); i++)
			if (item.equals(menu.getItemAtPosition(i))) {
				clickRow(menu, i);
				// The always-true wait runs the looper once, so the handler message sent by the
				// click is handled.
				waitUntil("the choice", () -> true);
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Long-presses v (a view, or a list's row) and picks the item from the context menu the window shows. */
	public static void contextMenu(View v, String item) {
		// The long press must be handled; the dialog's adapter holds MenuItems, which are matched
		// by title.
		assertTrue(v.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Answers the app's latest dialog: types the text into its box (if given) and presses OK. */
	public static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the dialog's answer", () -> true);
	}

	/** JPush custom messages (each a message and its extra), arriving together, as the push service hands them to the app's MyReceiver. */
	public static void push(String... messageAndExtra) {
		// Arguments go in pairs, message then extra; an odd count fails at index i + 1.
		for (int i = 0; i < messageAndExtra.length; i += 2) {
			// The broadcast is limited to the app's own package.
			Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, messageAndExtra[i]);
			intent.putExtra(JPushInterface.EXTRA_EXTRA, messageAndExtra[i + 1]);
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		}
		waitUntil("the push", () -> true);
	}

	/** A chat message to user from another account, sent from that account's side of the chat stand-in. */
	public static void messageFrom(String from, String user, String text) {
		EMChatManager chat = EMChatManager.getInstance();
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		// The chat manager is logged in as the sender to send, then logged back in as the user.
		chat.login(from, "x", none);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setReceipt(user);
		chat.sendMessage(m, null);
		chat.login(user, "x", none);
		waitUntil("the delivery", () -> true); // runs what the login posted
	}

	/** A real small PNG in the app's cache, red at (2, 2). */
	public static File picture(String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		// An 8 by 8 RGB image; every pixel except (2, 2) keeps the initial value.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(2, 2, 0xff0000);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Pictures in the phone's images (MediaStore), in the camera's folder; their paths. */
	public static String[] picturesOnPhone(String... names) throws IOException {
		// Registers Media under the MediaStore authority, so the inserts below and the app's
		// queries go to it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, paths[i] = picture(names[i]).getPath());
			// Every picture goes into the one bucket "camera", shown as "Camera".
			v.put(MediaStore.Images.Media.BUCKET_ID, "camera");
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		return paths;
	}

	/**
	 * The phone's media database (MediaStore.Images) the picture picker reads. Robolectric's own one cannot
	 * make thumbnails without native graphics; this one has none, as for a picture whose thumbnail is not made yet.
	 */
	public static class Media extends PhoneProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database, new each time the provider is created.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images(_id integer primary key, _data text, bucket_id text, bucket_display_name text, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the URI with the new row id appended.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}
	}

	/** A content provider of the phone that the app only reads; the test fills it. */
	public abstract static class PhoneProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- reading the screen

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a screen shows, one line, once the main looper has run. */
	public static String texts(Activity screen) {
		// The always-true wait runs the looper once, so pending layout and posted work finish
		// first.
		waitUntil("layout", () -> true);
		return texts(screen.getWindow().getDecorView());
	}

	/** The texts a view shows, one line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		// Entries are joined by " | " and trim drops only the trailing space; for example, texts A
		// and B give "A | B |".
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible and gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// A TextView with text adds that text; any other view, or an empty TextView, adds its
		// content description in brackets if it has one.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		else if (v.getContentDescription() != null)
			sb.append('[').append(v.getContentDescription()).append("] | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The view that shows the text (lists in it laid out whole first), or null. */
	public static View find(View root, String text) {
		return find(root, View.class, v -> {
			if (v instanceof AbsListView) {
				// A list is measured and laid out at 480 by 4000 pixels before the search goes
				// inside it, so rows below the visible area exist as children.
				v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				v.layout(0, 0, 480, 4000);
			}
			// Only an exact match of the whole text counts.
			return v instanceof TextView && text.equals(((TextView) v).getText().toString());
		});
	}

	/** The first view of the type in root, or null. */
	public static <V extends View> V find(View root, Class<V> type) {
		return find(root, type, v -> true);
	}

	/** The first view of the type in root that matches, or null; match sees each view before its children. */
	private static <V extends View> V find(View root, Class<V> type, Predicate<View> match) {
		// The match runs on every visited view, even views of other types, so lists are laid out
		// along the way; a view must pass both tests to be returned.
		if (match.test(root) && type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type, match);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The text on the clipboard. */
	public static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; String.valueOf turns a null text into "null".
		return String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
	}
}
