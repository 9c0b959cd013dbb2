/*
 * Describes a paged user search around a position. The values follow the alphabetical name list,
 * not the argument order.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByLocateRequest extends QueryMultiUserRequest {
	
	private final static String REQ_METHOD="user.pagerbylocate";
	
	public QueryUserByLocateRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByLocateRequest(int gtype,double lat,double lon,int lmt,int sta){
		// For example, gtype goes third, lat fourth, lmt fifth and lon seventh, and sta comes
		// right after the session.
		super(new Object[]{"100001","json",gtype,lat,lmt,"zh_CN",lon,REQ_METHOD,CommonConfig.getSession(),sta,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo(){
		super.initRequestInfo();
		requestParaName=new String[]{"appcode","format","geotype","latitude","limit","locale","longitude","method","session","start","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true,true,true,true,true};
	}	
}
