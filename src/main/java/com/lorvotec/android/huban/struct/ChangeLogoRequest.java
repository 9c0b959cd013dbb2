/*
 * Sends a "user.chglogourl" request that saves the current user's logo URL, and reports whether
 * the server returned "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeLogoRequest extends SingleRequests {

	public ChangeLogoRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeLogoRequest() {
		// The session, user code and logo URL are all read from CommonConfig at this moment, so
		// the new logo URL must already be stored there before the request is built.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				CommonConfig.getUserLogo(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chglogourl";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "usercode", "userlogourl", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// With no response value the result is false; otherwise it is true only for a first value
		// of "true", ignoring case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
