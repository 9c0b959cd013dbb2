/*
 * Sends a "user.contact.chgmemo" request that stores a memo for one contact, and reports whether
 * the single state field came back as "true".
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class ChangeContactMemoRequest extends SingleRequests {

	public ChangeContactMemoRequest(String[] parameter) {
		super(parameter);
		initRequestInfo();
	}

	public ChangeContactMemoRequest(String code, String memo) {
		// code fills contactcode and memo fills contactmemo, matching the alphabetical order of
		// requestParaName. The holder is the user code that CommonConfig holds at construction
		// time.
		super(new Object[] { "100001", code, memo,
				"json",
				CommonConfig.getUsercode(),
				"zh_CN", REQ_METHOD,
				CommonConfig.getSession(), "1.0" });
		initRequestInfo();
	}

	private final static String REQ_METHOD = "user.contact.chgmemo";

	@Override
	protected void initRequestInfo() {
		respondType = 0;

		requestParaName = new String[] { "appcode", "contactcode",
				"contactmemo", "format", "holdercode", "locale", "method",
				"session", "v", };

		requestParaIdentify = new Boolean[] { true, true, true, true, true,
				true, true, true, true, };

		respondParaName = new String[] { "state" };
	}

	// 获取返回申请状态
	public boolean getState() {
		// A null or empty response gives false; a first value of "True" or "true" gives true, and
		// any other text gives false.
		if (!(respondParaValue != null && respondParaValue.length > 0))
			return false;

		return respondParaValue[0].toString().compareToIgnoreCase("true") == 0;
	}
}
