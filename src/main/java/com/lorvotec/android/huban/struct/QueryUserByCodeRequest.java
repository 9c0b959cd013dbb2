/*
 * Looks up one user by user code with the "user.query" method, reusing the single-user reply
 * columns and getters.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByCodeRequest extends QuerySingleUserRequest {
	private static final String REQ_METHOD = "user.query";

	public QueryUserByCodeRequest(String[] oArrPara) {
		super(oArrPara);
		initRequestInfo();
	}

	public QueryUserByCodeRequest(String userCode) {
		super(new Object[] { "100001", "json",
				"zh_CN", REQ_METHOD, CommonConfig.getSession(), userCode, "1.0" });
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		// The parent sets the reply columns first. The request names added after it keep usercode
		// sixth, matching userCode's place in the constructor's array.
		super.initRequestInfo();
		requestParaName = new String[] { "appcode", "format", "locale", "method",
				"session", "usercode", "v"};
		requestParaIdentify = new Boolean[] { true, true, true, true, true, true, true };
	}
}
