/* Stand-in for the Umeng analytics SDK com.umeng.analytics.MobclickAgent: nothing is reported. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void reportError(Context context, String error) {
	}

	/**
	 * The real agent fetches online parameters from the Umeng server; this one does nothing.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
