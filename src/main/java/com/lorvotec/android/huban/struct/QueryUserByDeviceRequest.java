/*
 * Looks up one user by device with the "user.querybydev" method, reusing the single-user reply
 * columns and getters.
 */
package com.lorvotec.android.huban.struct;

public class QueryUserByDeviceRequest extends QuerySingleUserRequest {
	private static final String REQ_METHOD = "user.querybydev";

	public QueryUserByDeviceRequest(String[] oArrPara) {
		super(oArrPara);
		initRequestInfo();
	}

	public QueryUserByDeviceRequest(String session, String deviceId) {
		// Sends the caller's session instead of CommonConfig.getSession(), and deviceId goes out
		// in sixth place under the "updatedev" name.
		super(new Object[] { "100001", "json",
				"zh_CN", REQ_METHOD, session, deviceId, "1.0" });
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		super.initRequestInfo();

		// Set after the parent call, which assigns no respondType of its own.
		respondType = 1;

		requestParaName = new String[] { "appcode", "format", "locale", "method",
				"session", "updatedev", "v" };
		requestParaIdentify = new Boolean[] { true, true, true, true, true, true, true };
	}
}
