/*
 * Sends a "user.chgspamshield" request that saves the current user's spam shield setting, and
 * returns the server's state as a boolean.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeSpamShieldRequest extends SingleRequests {

	public ChangeSpamShieldRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeSpamShieldRequest() {
		// The spamshield value is taken from CommonConfig.getBlockTemptationOrNot and is placed
		// between the session and the user code, following alphabetical name order.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(),
				CommonConfig.getBlockTemptationOrNot(),
				CommonConfig.getUsercode(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgspamshield";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "spamshield", "usercode", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// Yields false for an absent or empty response; otherwise yields true only for a first
		// value equal to "true", ignoring case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
