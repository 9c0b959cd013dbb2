/*
 * Sends a "user.contact.chgspamshield" request that sets the spam shield flag on one contact, then
 * exposes the server's state answer as a boolean.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeContactSpamShieldRequest extends SingleRequests {

	public ChangeContactSpamShieldRequest(String code, boolean shield) {
		// shield is placed second from last so that it lines up with "spamshield" just before "v"
		// in requestParaName. The values follow the names' alphabetical order, not the
		// constructor's parameter order.
		super(new Object[] { "100001", code,
				"json",
				CommonConfig.getUsercode(),
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), shield,
				"1.0" });
		initRequestInfo();
	}

	public ChangeContactSpamShieldRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.contact.chgspamshield";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "contactcode", "format",
				"holdercode", "locale", "method", "session", "spamshield", "v" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, true, true };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// Only the first response value is read; a missing or empty array means false, and
		// otherwise a case-insensitive match with "true" decides.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
