package com.lorvotec.android.huban;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

import com.lorvotec.android.huban.activity.ActivityLogin;
import com.lorvotec.android.huban.activity.ActivityMain;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.base.StartActivity;
import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.struct.RegisterRequest;
import com.lorvotec.android.huban.utility.CommonConfig;

/** Runs the app under Robolectric against the stub server: launches screens, follows the ones they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	protected static StubServer server;

	/** The app's static fields as a new process has them (before any test ran in this JVM). */
	private static Map<Field, Object> firstValues;

	@Before
	public void newProcessAgainstServer() throws Exception {
		if (firstValues == null)
			firstValues = staticFields(new File(AppDriver.class.getResource("/com/lorvotec/android/huban/R.class").toURI()).getParentFile(), "com.lorvotec.android.huban");
		else
			newProcess();
		if (server == null)
			server = StubServer.start();
		server.pointApp();
	}

	/**
	 * Robolectric gives each test a new install (files, preferences, database) and a new Application, but the
	 * app's classes stay loaded: their static caches go back to what a new process has. Objects that the
	 * Application made at its start (context, location client, chat UI) are the new Application's already.
	 */
	private static void newProcess() throws IllegalAccessException {
		for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Collection)
				((Collection<?>) e.getKey().get(null)).clear();
			else if (v instanceof Map)
				((Map<?, ?>) e.getKey().get(null)).clear();
			else
				e.getKey().set(null, v);
		}
	}

	private static Map<Field, Object> staticFields(File dir, String pkg) {
		Map<Field, Object> values = new HashMap<>();
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory())
				values.putAll(staticFields(f, pkg + "." + name));
			else if (name.endsWith(".class"))
				try {
					for (Field field : Class.forName(pkg + "." + name.substring(0, name.length() - 6)).getDeclaredFields()) {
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

	private static final AtomicLong numbers = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** A mobile number that no account has yet. */
	public static String newMobile() {
		return String.format("139%08d", numbers.incrementAndGet() % 100000000L);
	}

	/** Sends a request through the app's HTTPConnectHelper and waits for its answer: null, or the error text. */
	public static String send(SingleRequests request, int type) {
		Object[] answer = new Object[1];
		HTTPConnectHelper.getInstance().doSomethingBackground(request, type, new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				answer[0] = msg.what == 0 ? "" : msg.obj;
			}
		});
		waitUntil(request.getClass().getSimpleName(), () -> answer[0] != null);
		return answer[0] == "" ? null : (String) answer[0];
	}

	/** A new account on the server, made with the app's own register request; returns its mobile. */
	public static String newUser(String password) {
		String mobile = newMobile();
		assertTrue(send(new RegisterRequest("", mobile, password, 1, 1, ""), 0) == null);
		return mobile;
	}

	/** Starts the app (guide seen, no stored session, as on another phone), logs in through ActivityLogin and opens ActivityMain. */
	public static ActivityMain login(String account, String password) {
		CommonConfig.setSession("");
		CommonConfig.setGuideCount("1");
		open(StartActivity.class, null);
		ActivityLogin screen = next(ActivityLogin.class);
		waitUntil("the push id", () -> !CommonConfig.getJPushId().isEmpty());
		((TextView) screen.findViewById(R.id.input_account)).setText(account);
		((TextView) screen.findViewById(R.id.input_password)).setText(password);
		screen.findViewById(R.id.button_logon).performClick();
		return next(ActivityMain.class);
	}

	/** Runs the main looper (the requests run on their own threads) until cond holds. */
	public static void waitUntil(String what, BooleanSupplier cond) {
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

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next activity that the app starts and opens it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Intent[] started = new Intent[1];
		waitUntil("a started activity", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertTrue("started " + started[0].getComponent(), started[0].getComponent().getClassName().equals(expected.getName()));
		return open(expected, started[0]);
	}

	/** The texts a screen shows, one line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		else if (v.getContentDescription() != null)
			sb.append('[').append(v.getContentDescription()).append("] | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
