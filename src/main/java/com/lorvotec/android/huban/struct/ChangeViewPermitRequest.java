/*
 * Sends a "user.chgviewpermit" request that saves the current user's view-permit setting, and
 * reports the server's state as a boolean.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeViewPermitRequest extends SingleRequests {

	public ChangeViewPermitRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeViewPermitRequest() {
		// The setting comes from CommonConfig.getAllowStrangerSeeTenOrNot and goes last, after
		// "1.0", because "viewpermit" sorts after "v".
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				"1.0", CommonConfig.getAllowStrangerSeeTenOrNot() });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgviewpermit";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "session", "usercode", "v", "viewpermit" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, };

		respondParaName = new String[] { "state" };

	}

	// 获取返回申请状态
	public boolean getState() {
		// A null or empty response gives false; otherwise only a first value of "true", in any
		// case, gives true.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
