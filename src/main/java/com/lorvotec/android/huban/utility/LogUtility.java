/*
 * Wraps android.util.Log behind a static switch that starts off. The d, i and v methods log only
 * when the switch is on. The e and w methods also pass the message to MobclickAgent.reportError,
 * with CommonConfig's global context, whether or not the switch is on.
 */
package com.lorvotec.android.huban.utility;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class LogUtility {
	private static boolean LOGENABLE = false;

	public static void enableLog() {
		LOGENABLE = true;
	}

	public static void disableLog() {
		LOGENABLE = false;
	}

	public static boolean isLoggable() {
		return LOGENABLE;
	}

	public static void d(String tag, String in) {
		if (LOGENABLE) {
			Log.d(tag, in);
		}
	}

	public static void e(String tag, String in) {
		if (LOGENABLE) {
			Log.e(tag, in);
		}

		MobclickAgent.reportError(CommonConfig.getGlobleContext(), in);
	}

	public static void i(String tag, String in) {
		if (LOGENABLE) {
			Log.i(tag, in);
		}
	}

	public static void v(String tag, String in) {
		if (LOGENABLE) {
			Log.v(tag, in);
		}
	}

	public static void w(String tag, String in) {
		if (LOGENABLE) {
			Log.w(tag, in);
		}

		MobclickAgent.reportError(CommonConfig.getGlobleContext(), in);
	}
}
