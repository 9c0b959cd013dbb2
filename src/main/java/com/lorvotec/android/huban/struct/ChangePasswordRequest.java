/*
 * Sends a "user.chgpass" request that replaces the current user's password, and reports whether
 * the server returned "true" for state.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangePasswordRequest extends SingleRequests {

	public ChangePasswordRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangePasswordRequest(String oldpwd, String newpwd) {
		// newpwd comes before oldpwd here, the reverse of the parameter order, because "newpass"
		// sorts before "oldpass" in requestParaName.
		super(new Object[] { "100001",
				"json",
				"zh_CN", REQ_METHOD, newpwd, oldpwd,
				CommonConfig.getSession(), CommonConfig.getUsercode(),
				"1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.chgpass";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "format", "locale",
				"method", "newpass", "oldpass", "session", "usercode", "v" };

		// Only newpass and oldpass are flagged false; every other parameter is flagged true.
		requestParaIdentify = new Boolean[] { true, true, true, true, false,
				false, true, true, true };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// An empty or null response means false; otherwise a first value of "true", ignoring case,
		// means true.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
