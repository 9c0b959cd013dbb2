/*
 * Builds a user.update call that sends the whole current profile from CommonConfig: session, user
 * code, email, logo, mobile, name, sex, sign and ID. The caller picks one field with an UPDATE_
 * constant. initRequestInfo then reads that field from CommonConfig again into its slot of
 * requestParaValue. The response is a single state flag.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class UpdateUserRequest extends SingleRequests
{
	private static final String REQ_METHOD="user.update";
	
	@Override
	protected void initRequestInfo()
	{
		respondType=0;
		
		requestParaName=new String[]{"appcode", "format", "locale", "method", "session", "usercode", "useremail", "userlogourl", 
			"usermobile", "username", "usersex", "usersign", "useruid", "v"};		
		requestParaIdentify=new Boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true};
		
		respondParaName=new String[]{"state"};		
		
		// updateindex is 0 when the request is built from a String[] array, so no case matches and
		// nothing is rewritten.
		switch (updateindex)
		{
			case UPDATE_EMAIL:
				requestParaValue[updateindex]=CommonConfig.getUserEmail();
				break;
			case UPDATE_LOGO:
				requestParaValue[updateindex]=CommonConfig.getUserLogo();
				break;
			case UPDATE_MOBILE:
				requestParaValue[updateindex]=CommonConfig.getUserMobile();
				break;
			case UPDATE_NAME:
				requestParaValue[updateindex]=CommonConfig.getUserName();
				break;
			case UPDATE_SEX:
				requestParaValue[updateindex]=CommonConfig.getUserSex();
				break;
			case UPDATE_SIGN:
				requestParaValue[updateindex]=CommonConfig.getUserSign();
				break;
			case UPDATE_UID:
				requestParaValue[updateindex]=CommonConfig.getUserID();
				break;
		}
	}
	
	/**
	 * Each constant is the index of its field in requestParaName, from 6 for useremail to 12 for
	 * useruid; for example, UPDATE_NAME writes slot 9, "username".
	 */
	public static final int UPDATE_EMAIL=6, UPDATE_LOGO=7, UPDATE_MOBILE=8, UPDATE_NAME=9, UPDATE_SEX=10, UPDATE_SIGN=11, UPDATE_UID=12;
	private int updateindex=0;
	
	public UpdateUserRequest(int updateIndex)
	{
		super(new Object[] {	"100001",// request parameters order must same to paras array
				"json",
				"zh_CN",
				REQ_METHOD,
				CommonConfig.getSession(),
				CommonConfig.getUsercode(), 
				CommonConfig.getUserEmail(),
				CommonConfig.getUserLogo(), 
				CommonConfig.getUserMobile(),
				CommonConfig.getUserName(), 
				CommonConfig.getUserSex(), 
				CommonConfig.getUserSign(),
				CommonConfig.getUserID(),
				"1.0"
				});
		
		// Must be set before initRequestInfo runs, because its switch reads this field.
		updateindex=updateIndex;
		initRequestInfo();
	}	
	
	public UpdateUserRequest(String[] params)
	{
		super(params);
		initRequestInfo();
	}
	
	public boolean getState()
	{
		// True only when the first value equals "true" ignoring case: "TRUE" gives true, while "1"
		// or a missing value gives false.
		return this.respondParaValue!=null&&this.respondParaValue.length>0&&this.respondParaValue[0].toString().compareToIgnoreCase("true")==0;
	}
}
