/*
 * Sends a "user.contact.chgviewpermit" request that sets whether one contact may view the current
 * user, and returns the server's state as a boolean.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeContactViewPermitRequest extends SingleRequests {

	public ChangeContactViewPermitRequest(String code, boolean permit) {
		// permit goes last because "viewpermit" sorts after "v" in requestParaName, so the version
		// string "1.0" must come just before it.
		super(new Object[] { "100001", code,
				"json",
				CommonConfig.getUsercode(),
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(),
				"1.0", permit });
		initRequestInfo();
	}

	public ChangeContactViewPermitRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.contact.chgviewpermit";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "contactcode", "format",
				"holdercode", "locale", "method", "session", "v", "viewpermit" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, true };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// An absent or empty response gives false; otherwise the result is true only if the first
		// value reads "true" in any letter case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
