/*
 * Describes a single-user lookup by email address. The value constructor fills seven positional
 * values, including the current session, and each constructor then calls initRequestInfo to set
 * the parameter names that pair with those values.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByEmailRequest extends QuerySingleUserRequest{
	
	private final static String REQ_METHOD="user.querybyemail";
	
	public QueryUserByEmailRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByEmailRequest(String uemail)
	{
		super(new Object[]{"100001","json","zh_CN",REQ_METHOD,CommonConfig.getSession(),uemail,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		super.initRequestInfo();
		// Each name pairs by index with a constructor value, so the email is sent under useremail.
		requestParaName=new String[]{"appcode","format","locale","method","session","useremail","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true};
	}
}
