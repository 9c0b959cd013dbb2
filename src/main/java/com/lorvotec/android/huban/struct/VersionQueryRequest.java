/*
 * Asks the app.version.querylast method for the last version and returns it as text, or an empty
 * string when the response carries none. The same app code string fills both the appcode and
 * oappcode slots. The session comes from CommonConfig at construction time.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class VersionQueryRequest extends SingleRequests
{
	@Override
	protected void initRequestInfo()
	{		
		requestParaName=new String[]{"appcode", "format", "locale", "method", "oappcode", "session", "v"};
		requestParaIdentify=new Boolean[]{true, true, true, true, true, true, true};
		
		respondParaName=new String[]{"value"};
	}

	private final static String REQ_METHOD="app.version.querylast";
	
	public VersionQueryRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}
	
	public VersionQueryRequest()
	{
		super(new Object[] {	"100001",// request parameters order must same to paras array
								"json",
								"zh_CN",
								REQ_METHOD,
								"100001",
								CommonConfig.getSession(),
								"1.0"});
		
		initRequestInfo();
	}
	
	public String getLastVersion()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>0?this.respondParaValue[0].toString():"";
	}
}
