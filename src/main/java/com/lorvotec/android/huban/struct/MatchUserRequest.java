/*
 * Builds the "user.match" call from an email, a mobile number and a uid, and reads back the single
 * "state" value the server returns. The constructor's value array must stay in the same order as
 * requestParaName, which initRequestInfo fills after the base constructor has run.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class MatchUserRequest extends SingleRequests {
	private static final String REQ_METHOD = "user.match";
	
	public MatchUserRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	public MatchUserRequest(String sEmail, String sMobile, String sUid)
	{
		super(new Object[]{"100001", "json",
                "zh_CN", REQ_METHOD, sEmail, sMobile, sUid, "1.0"});
		
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo() {
		respondType = 0;
		
		requestParaName = new String[]{"appcode", "format", "locale", "method", "useremail",
				"usermobile", "useruid", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true};
		
		respondParaName = new String[]{"state"};
	}

	/**
	 * Only a first value equal to "true", ignoring case, gives true. "TRUE" counts, while "1" or
	 * an empty response gives false.
	 */
	public boolean getState()
	{
		return ((respondParaValue != null) && (respondParaValue.length > 0)) ?
				(respondParaValue[0].toString().compareToIgnoreCase("true") == 0) : false;
	}
}
