/*
 * Builds the "user.getpass.sendsms" request for a mobile number. The reply is read as two strings,
 * an SMS code and a random code, each taken by index.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class ForgeterSendSMSRequest extends SingleRequests {
    /*
	   * 找回密码发送短信到指定用户,给出用户的正确mobile
	  */
    //应用编码 String 10000 Y
    //终端格式类型, 缺省json String 10 Y
    //终端国家地区码, 缺省zh_CN, 当前支持 zh_CN String Y
    //执行方法 String 100 Y
    //指定用户的mobile String 11 Y
    //版本号 Y

    private static final String REQ_METHOD = "user.getpass.sendsms";

	@Override
	protected void initRequestInfo() {
		requestParaName = new String[]
	    {
			"appcode",
			"format",
			"locale",
			"method",
			"usermobile",
			"v"
		};
	    requestParaIdentify = new Boolean[]
	    {
			true,
			true,
			true,
			true,
			true,
			true
		};
		// The reply order matters: getSmscode reads index 0 and getRndcode reads index 1.
		respondParaName = new String[]{"smscode", "rndcode"};
	}
	
	public ForgeterSendSMSRequest(String[] para)
	{
		super(para);
		initRequestInfo();
	}
	
	public ForgeterSendSMSRequest(String mobile)
	{
		super(new Object[]
				{
					"100001",
					"json",
					"zh_CN",
					REQ_METHOD,
					mobile,
					"1.0"
				});
		initRequestInfo();
	}

    public String getSmscode() {
        // Returns null, not "", when the reply is missing or empty; callers must check for null.
        if (respondParaValue != null && respondParaValue.length > 0)
            return (String)respondParaValue[0];
        else
            return null;
    }

    public String getRndcode() {
        // Needs at least two reply values, otherwise it returns null.
        if (respondParaValue != null && respondParaValue.length > 1)
            return (String)respondParaValue[1];
        else
            return null;
    }
}
