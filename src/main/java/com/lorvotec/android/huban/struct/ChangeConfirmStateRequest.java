/*
 * Sends a "common.logconfirm.chgstate" request that carries a confirm-log id and a new state, then
 * reads back whether the server answered "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeConfirmStateRequest extends SingleRequests {

	public ChangeConfirmStateRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeConfirmStateRequest(String code, int state) {
		
		// Values follow the alphabetical order of requestParaName, position by position: code
		// fills confirmlogid and state fills confirmstate.
		super(new Object[] { "100001", code, state,
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "common.logconfirm.chgstate";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "confirmlogid",
				"confirmstate", "format", "locale", "method", "session", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// A missing or empty response gives false. Otherwise the first value is compared to "true"
		// ignoring case, so "TRUE" gives true and "1" gives false.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
