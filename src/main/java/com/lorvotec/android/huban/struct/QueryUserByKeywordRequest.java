/*
 * Describes a paged user search by keyword and user type. The names are kept in alphabetical
 * order, and the values follow that order rather than the constructor's own argument order.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByKeywordRequest extends QueryMultiUserRequest{

	private final static String REQ_METHOD="user.pagerbykeyword";
	
	public QueryUserByKeywordRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByKeywordRequest(String kwd, int utype, int lmt, int sta){
		// kwd goes third, lmt fourth, sta eighth and utype ninth, so that each value lines up with
		// its name.
		super(new Object[]{"100001","json",kwd,lmt,"zh_CN",REQ_METHOD,CommonConfig.getSession(),sta,utype,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		super.initRequestInfo();
		requestParaName=new String[]{"appcode","format","keyword","limit","locale","method","session","start","usertype","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true,true,true,true};
	}
}
