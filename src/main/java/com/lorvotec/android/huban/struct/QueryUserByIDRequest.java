/*
 * Describes a single-user lookup by user id. The value constructor fills seven positional values
 * with the current session, and each constructor then calls initRequestInfo to name them.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByIDRequest extends QuerySingleUserRequest{

	private final static String REQ_METHOD="user.query";
	
	public QueryUserByIDRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByIDRequest(String uid)
	{
		super(new Object[]{"100001","json","zh_CN",REQ_METHOD,CommonConfig.getSession(),uid,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		super.initRequestInfo();
		// The names pair by index with the constructor values, so uid is sent under useruid.
		requestParaName=new String[]{"appcode","format","locale","method","session","useruid","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true};
	}
}
