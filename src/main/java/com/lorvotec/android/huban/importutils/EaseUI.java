/*
 * Lazily created process-wide singleton holding the notifier. getNotifier returns null until init
 * has run, and each init call replaces the notifier.
 */
package com.lorvotec.android.huban.importutils;

import android.content.Context;

/**
 * 环信UI单例: 持有新消息通知器
 */
public class EaseUI {
	private static EaseUI instance = null;
	private EaseNotifier notifier = null;

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	public void init(Context context) {
		// Uses the application context so the notifier does not keep an Activity alive.
		notifier = new EaseNotifier(context.getApplicationContext());
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
