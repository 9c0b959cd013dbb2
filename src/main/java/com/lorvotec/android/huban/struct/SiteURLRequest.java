/*
 * Describes the cfile.siteurl call on top of SingleRequests. initRequestInfo fills in the request
 * parameter names, one flag per name, and the three expected response names; each constructor
 * calls it after super. The getters read response values by position, in the same order as
 * respondParaName, and return an empty string when that value is missing.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class SiteURLRequest extends SingleRequests
{
	private final static String REQ_METHOD="cfile.siteurl";
	
	public SiteURLRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}
	
	public SiteURLRequest()
	{
		super(new Object[] {	"100001",// request parameters order must same to paras array
				"json",
				"zh_CN",
				REQ_METHOD,
				"1.0"});		
		
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{		
		requestParaName=new String[]{"appcode", "format", "locale", "method", "v"};
		// One flag per name, so this array must grow and shrink with requestParaName.
		requestParaIdentify=new Boolean[]{true, true, true, true, true};
		
		respondParaName=new String[]{"siteurl", "ossfileurl", "ossimageurl"};
	}
	
	public String getSiteUrl()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>0?this.respondParaValue[0].toString():"";
	}
	
	public String getFileUrl()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>1?this.respondParaValue[1].toString():"";
	}
	
	public String getImageUrl()
	{
		return this.respondParaValue!=null&&this.respondParaValue.length>2?this.respondParaValue[2].toString():"";
	}
}
