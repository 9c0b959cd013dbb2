/*
 * Builds a common.tag.query call for one tag name and reads back its value and stamp. The tag goes
 * into slot 4, matching "tagname" in the name list that initRequestInfo sets and each constructor
 * runs after super. Each getter returns an empty string when the response has no value at its
 * position: value is index 0, stamp is index 1.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class TagQueryRequest extends SingleRequests
{
	@Override
	protected void initRequestInfo()
	{		
		requestParaName=new String[]{"appcode", "format", "locale", "method", "tagname", "v"};
		requestParaIdentify=new Boolean[]{true, true, true, true, true, true};
		
		respondParaName=new String[]{"value", "stamp"};
	}

	private final static String REQ_METHOD="common.tag.query";
	
	public TagQueryRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}
	
	public TagQueryRequest(String tag)
	{
		super(new Object[] {	"100001",// request parameters order must same to paras array
								"json",
								"zh_CN",
								REQ_METHOD,
								tag,
								"1.0"});
		
		initRequestInfo();
	}
	
	public String getValue()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>0?this.respondParaValue[0].toString():"";
	}
	
	public String getStamp()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>1?this.respondParaValue[1].toString():"";
	}
}
