/*
 * Asks the server for one page of the approvals on a topic, picked by topic code, and reads each
 * returned row by column position. The constructors hand the request values to the base class and
 * then call initRequestInfo, which sets the request names and the column names. Each getter index
 * is the position of its name in respondParaName, so the two must change together.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class PagerPraiseByCodeRequest extends SingleRequests{
	private static final String REQ_METHOD = "topic.approve.pager";
	
	public PagerPraiseByCodeRequest(String code, int start, int limit){
		// The values follow the order of requestParaName, which is alphabetical, so limit comes
		// before start and session sits between method and start.
		super(new Object[]{"100001", "json", limit, "zh_CN", REQ_METHOD, CommonConfig.getSession(), start, code, "1.0"});
		initRequestInfo();
	}
	
	/**
	 * Takes ready-made string values and passes them on unchanged, so they must already be in
	 * requestParaName order.
	 */
	public PagerPraiseByCodeRequest(String[] params){
		super(params);
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		this.respondType = 1;
		this.requestParaName = new String[]{"appcode", "format", "limit", "locale", "method", "session", "start", "topiccode", "v"};
		this.requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true, true};
		this.respondParaName = new String[]{"id", "valid", "topiccode", "usercode", "username", "userlogourl", "createdate"};
	}

	public String getUserCode(int i) {
		String strRet = "";
		// Reads only when row i exists, is non-null and has at least four columns; otherwise the
		// empty string is returned.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 3){
			strRet = getRespondParaValue(i)[3].toString();
		}
		return strRet;
	}

	public String getUserName(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 4){
			strRet = getRespondParaValue(i)[4].toString();
		}
		return strRet;
	}

	public String getUserLogo(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 5){
			strRet = getRespondParaValue(i)[5].toString();
		}
		return strRet;
	}

	public long getCreateTime(int i) {
		long nRet = 0;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 6){
			String strRet = getRespondParaValue(i)[6].toString();
			// A value that is not a decimal integer makes Long.parseLong throw
			// NumberFormatException instead of returning 0.
			nRet = Long.parseLong(strRet);
		}
		return nRet;
	}
}
