/* Stand-in for the Easemob chat SDK 2.x entry com.easemob.chat.EMChat. */
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EasyUtils.watch((Application) context.getApplicationContext());
	}
}
