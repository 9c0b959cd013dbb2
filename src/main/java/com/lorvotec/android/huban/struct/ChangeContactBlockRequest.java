/*
 * Sends a "user.contact.chgblocked" request that sets the blocked flag on one contact of the
 * current user. The user code and session are read from CommonConfig when the request is built.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeContactBlockRequest extends SingleRequests {

	public ChangeContactBlockRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeContactBlockRequest(String code, boolean block) {
		// Each value sits at the index of its name in requestParaName: block goes to blocked, code
		// to contactcode, and the current user code to holdercode. Reordering either array alone
		// shifts every later pairing.
		super(new Object[] { "100001", block, code,
				"json",
				CommonConfig.getUsercode(),
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.contact.chgblocked";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "blocked", "contactcode",
				"format", "holdercode", "locale", "method", "session", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, true, };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// Returns false when no response value arrived; otherwise returns true only if the first
		// value equals "true" in any letter case.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
