/*
 * Stand-in for the Easemob chat SDK 2.x helper com.easemob.util.EasyUtils. The app is in front
 * while one of its activities is resumed; EMChat.init starts the watch.
 */
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EasyUtils {
	private static volatile int resumed;
	private static Application watched;

	// 替身内部用: 由 EMChat.init 调用, 数一数已 resume 的 Activity
	public static synchronized void watch(Application app) {
		if (app == watched)
			return;
		watched = app;
		resumed = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed++; }
			public void onActivityPaused(Activity a) { resumed--; }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public static boolean isAppRunningForeground(Context context) {
		return resumed > 0;
	}
}
