/*
 * Sends a "user.chgneedconfirm" request that saves the current user's need-confirm setting, and
 * reports whether the server answered "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeNeedConfirmRequest extends SingleRequests {

	public ChangeNeedConfirmRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeNeedConfirmRequest() {
		// The setting comes from CommonConfig.getNeedConfirmOrNot and sits after the method name,
		// matching "needconfirm" between "method" and "session" in the alphabetical name list.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getNeedConfirmOrNot(),
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				"1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgneedconfirm";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "needconfirm", "session", "usercode", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// Returns false when there is no response value; otherwise compares the first value with
		// "true" without regard to case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
