/* Stand-in for the Umeng push SDK com.umeng.message.PushAgent: no push channel. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void onAppStart() {
	}
}
