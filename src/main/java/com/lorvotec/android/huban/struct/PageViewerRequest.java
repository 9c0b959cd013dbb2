/*
 * Fetches the "common.viewer.query" result: three URLs returned as one flat value array and read
 * by position. The session is taken from CommonConfig once, when the no-argument constructor runs.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class PageViewerRequest extends SingleRequests {
	private static final String REQ_METHOD = "common.viewer.query";
	
	/**
	 * Leaves respondType untouched, unlike the list requests. The getters read respondParaValue
	 * rather than the row list.
	 */
	@Override
	protected void initRequestInfo() {
		requestParaName = new String[]{"appcode", "format", "locale", "method", "session",
			"v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true};
		
		respondParaName = new String[]{"ruleurl", "signurl", "abouturl"};
	}

	public PageViewerRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}
	
	public PageViewerRequest()
	{
		super(new Object[]{"100001", "json",
				"zh_CN", REQ_METHOD, CommonConfig.getSession(),
				"1.0"});
		
		initRequestInfo();
	}
	
	/**
	 * Each getter returns "" when the response holds fewer values than its position needs. This
	 * one needs position 0, the sign URL position 1 and the about URL position 2.
	 */
	public String getRuleUrl()
	{
		return ((respondParaValue != null) && (respondParaValue.length > 0)) ?
				respondParaValue[0].toString() : "";
	}
	
	public String getSignUrl()
	{
		return ((respondParaValue != null) && (respondParaValue.length > 1)) ?
				respondParaValue[1].toString() : "";
	}
	
	public String getAboutUrl()
	{
		return ((respondParaValue != null) && (respondParaValue.length > 2)) ?
				respondParaValue[2].toString() : "";
	}
}
