/*
 * Requests a registration SMS for a mobile number. getSmscode returns the reply's single smscode
 * value, or null while no reply values exist.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class SendSMSRequest extends SingleRequests{
	
	private final static String REQ_METHOD="user.register.sendsms";
	
	public SendSMSRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public SendSMSRequest(String mobile)
	{
		// The values follow the alphabetical names, so the mobile number comes fifth as
		// usermobile.
		super(new Object[]{"100001","json","zh_CN",REQ_METHOD,mobile,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		requestParaName=new String[]{"appcode","format","locale","method","usermobile","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true};
		respondParaName=new String[]{"smscode"};
	}
	
	public String getSmscode()
	{
		return ((respondParaValue!=null)&&(respondParaValue.length>0))?(String)(respondParaValue[0]):null;
	}
}
