/*
 * Describes a single-user lookup by mobile number. The value constructor fills seven positional
 * values with the current session, and each constructor then calls initRequestInfo to name them.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByMobileRequest extends QuerySingleUserRequest{

	private final static String REQ_METHOD="user.querybymobile";
	
	public QueryUserByMobileRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByMobileRequest(String umobile)
	{
		super(new Object[]{"100001","json","zh_CN",REQ_METHOD,CommonConfig.getSession(),umobile,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		super.initRequestInfo();
		// The names pair by index with the constructor values, so the number is sent as
		// usermobile.
		requestParaName=new String[]{"appcode","format","locale","method","session","usermobile","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true};
	}
}
