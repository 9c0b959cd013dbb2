/*
 * Process-wide stack of open activities, reached through the lazily created singleton. Screens
 * push themselves in onCreate and remove themselves through finishActivity(this) in onDestroy.
 * finishAllActivity closes whatever remains, as at logout.
 */
package com.lorvotec.android.huban.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈: 各界面在onCreate中加入, 在onDestroy中移除
 */
public class AppManager {
	private static AppManager instance = null;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	//--栈顶界面, 栈空时为null
	public Activity currentActivity() {
		synchronized (activityStack) {
			return activityStack.isEmpty() ? null : activityStack.lastElement();
		}
	}

	//--结束栈顶界面
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	//--移出栈, 未在结束中的才调用finish
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		// Iterates over a copy because finishActivity removes entries from the stack during the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
		activityStack.clear();
	}
}
