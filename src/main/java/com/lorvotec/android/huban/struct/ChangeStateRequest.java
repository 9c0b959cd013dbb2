/*
 * Sends a "user.chgstate" request that sets the current user's state to a given number, and
 * reports whether the server answered "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeStateRequest extends SingleRequests {

	public ChangeStateRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeStateRequest(int state) {
		
		// state is placed after the user code so that it pairs with "userstate" in
		// requestParaName; the other values come from constants and CommonConfig.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), CommonConfig.getUsercode(), state,
				"1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgstate";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "usercode", "userstate", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// Returns false when the response is empty; otherwise the first value decides, matching
		// "true" without regard to case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
