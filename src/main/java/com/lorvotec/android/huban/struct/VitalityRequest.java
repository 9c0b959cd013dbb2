/*
 * Sends a user.vitality call for a session the caller passes in, rather than reading it from
 * CommonConfig as TopicCreateRequest and VersionQueryRequest do. getState reports true only when
 * the single response value is "true" in any letter case; a missing or different value gives
 * false.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class VitalityRequest extends SingleRequests
{
	@Override
	protected void initRequestInfo()
	{		
		requestParaName=new String[]{"appcode", "format", "locale", "method", "session", "v"};
		requestParaIdentify=new Boolean[]{true, true, true, true, true, true};
		
		respondParaName=new String[]{"state"};
	}

	private final static String REQ_METHOD="user.vitality";
	
	public VitalityRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}
	
	public VitalityRequest(String session)
	{
		super(new Object[] {	"100001",// request parameters order must same to paras array
								"json",
								"zh_CN",
								REQ_METHOD,
								session,
								"1.0"});
		
		initRequestInfo();
	}
	
	public boolean getState()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>0&&this.respondParaValue[0].toString().compareToIgnoreCase("true")==0;
	}
}
