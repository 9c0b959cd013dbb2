/*
 * Sends a "user.chgsex" request that saves the current user's sex as stored in CommonConfig, and
 * reports the server's state as a boolean.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeSexRequest extends SingleRequests {

	public ChangeSexRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeSexRequest() {
		// The sex value is read from CommonConfig when this constructor runs, so a change must be
		// stored there before the request is constructed.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				CommonConfig.getUserSex(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgsex";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "usercode", "usersex", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// No response values gives false; otherwise a case-insensitive "true" in the first slot
		// gives true.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
