/*
 * Describes a password reset for an account; the reply carries five user values that the getters
 * read. Because the values follow the alphabetical names, account comes first in the constructor's
 * array.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class ResetPasswordRequest extends SingleRequests{

	private final static String REQ_METHOD="user.resetpass";
	
	public ResetPasswordRequest(String account)
	{
		super(new Object[]{account,"100001","json","zh_CN",REQ_METHOD,"1.0"});
		initRequestInfo();
	}
	
	public ResetPasswordRequest(String[] arg)
	{
		super(arg);
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		respondType=0;
		requestParaName=new String[]{"account","appcode","format","locale","method","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true};
		// The getters read these five values by position: 0 usercode through 4 the new password.
		respondParaName=new String[]{"usercode","useruid","usermobile","useremail","userpass"};
	}
	
	/**
	 * Each getter requires all five reply values and otherwise returns null. So a four-value reply
	 * gives null even for usercode at index 0. Values that are found are turned to text with
	 * toString.
	 */
	public String getUsercode(){
		return ((respondParaValue!=null)&&respondParaValue.length>=5)?(respondParaValue[0].toString()):null;
	}
	
	public String getUseruid(){
		return ((respondParaValue!=null)&&respondParaValue.length>=5)?(respondParaValue[1].toString()):null;
	}

	public String getUsermobile(){
		return ((respondParaValue!=null)&&respondParaValue.length>=5)?(respondParaValue[2].toString()):null;
	}

	public String getUseremail(){
		return ((respondParaValue!=null)&&respondParaValue.length>=5)?(respondParaValue[3].toString()):null;
	}
	
	public String getNewPassword(){
		return ((respondParaValue!=null)&&respondParaValue.length>=5)?(respondParaValue[4].toString()):null;
	}
}
