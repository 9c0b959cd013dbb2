/*
 * Sends a "user.chgsign" request that saves the current user's sign text taken from CommonConfig,
 * and reports whether the server answered "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeSignRequest extends SingleRequests {

	public ChangeSignRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeSignRequest() {
		// usersign comes from CommonConfig.getUserSign at construction time and is placed just
		// before "1.0" to match the alphabetical name list.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				CommonConfig.getUserSign(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgsign";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "usercode", "usersign", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// A missing or empty response yields false; otherwise the first value must read "true",
		// with any letter case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
