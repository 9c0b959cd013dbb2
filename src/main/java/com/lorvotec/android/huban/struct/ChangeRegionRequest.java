/*
 * Sends a "user.chgregion" request that saves the current user's province and city codes and
 * names. All of these values, together with the session and user code, are read from CommonConfig.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeRegionRequest extends SingleRequests {

	public ChangeRegionRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeRegionRequest() {
		// The city values come before "format" and the province values after "method", because the
		// values must follow the alphabetical order of requestParaName, index for index.
		super(new Object[] { "100001",
				CommonConfig.getRegionCityCode(),
				CommonConfig.getRegionCityName(),
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getRegionProvCode(),
				CommonConfig.getRegionProvName(), CommonConfig.getSession(),
				CommonConfig.getUsercode(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgregion";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "citycode", "cityname",
				"format", "locale", "method", "provcode", "provname",
				"session", "usercode", "v" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, true, true, true };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// Gives false when no response value exists; otherwise gives true only when the first
		// value is "true" in any letter case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
