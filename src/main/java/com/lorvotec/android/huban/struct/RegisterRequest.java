/*
 * Describes an account registration whose reply holds only the new usercode. The value constructor
 * sends empty invite code, logo URL, name and signature, and sex 2, in the same alphabetical order
 * as the names.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class RegisterRequest extends SingleRequests{

	private final static String REQ_METHOD="user.register";
	
	public RegisterRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	public RegisterRequest(String uemail,String umobile,String upwd,int ustate,int utype,String user_id)
	{
		super(new Object[]{"100001","json","","zh_CN",REQ_METHOD,uemail,"",umobile,"",upwd,2,"",ustate,utype,user_id,"1.0"});
		initRequestInfo();
	}
	@Override
	protected void initRequestInfo()
	{
		respondType=0;
		requestParaName=new String[]{"appcode","format","invitecode","locale","method","useremail","userlogourl","usermobile","username","userpass",
				"usersex","usersign","userstate","usertype","useruid","v"};
		// userpass is the only parameter flagged false in requestParaIdentify.
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true,true,true,false,true,true,true,true,true,true};
		respondParaName=new String[]{"usercode"};
	}
	/**
	 * Returns null when there are no reply values. The first value is cast to String, not
	 * converted.
	 */
	public String getUsercode()
	{
		return ((respondParaValue!=null)&&(respondParaValue.length>0))?(String)(respondParaValue[0]):null;
	}
}
