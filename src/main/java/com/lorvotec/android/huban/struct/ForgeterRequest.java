/*
 * Builds the "user.getpass.chgpass" request, which sets a new password for a user found by email,
 * mobile or uid, using a random code. The constructor places values in the alphabetical order of
 * the names from initRequestInfo, and getState reads the single "state" reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class ForgeterRequest extends SingleRequests {

    /*
	 * 找回密码指定用户,使用 email或mobile标志判断。
	 */
    //用户密钥
    //指定用户的email;
    //指定用户的mobile
    //指定用户新的密码
    //终端格式类型, 缺省json
    //终端国家地区码, 缺省zh_CN, 当前支持 zh_CN
    //执行方法
    //用户唯一标识

    private static final String REQ_METHOD = "user.getpass.chgpass";

	@Override
	protected void initRequestInfo() {
		
		respondType = 0;
		
		requestParaName = new String[]{
				"appcode",
				"format",
				"locale",
				"method",
                "rndcode",
                "useremail",
                "usermobile",
                "userpass",
				"useruid",
				"v"
			};
		// The one false entry is at index 7 and lines up with "userpass"; every other parameter is
		// flagged true, so moving the names means moving this flag too.
		requestParaIdentify =new Boolean[]{
				true,
				true,
				true,
				true,
                true,
                true,
                true,
                false,
				true,
				true
			};
		
		respondParaName = new String[]{
				"state"
			};
		
	}

	public ForgeterRequest(String[] para) {
		super(para);
		initRequestInfo();
	}

    //donot miss the parameter order
    public ForgeterRequest(String rndCode, String mail, String mobile, String pwd, String uid)
    {
        // rndCode fills the "rndcode" slot, the same name as the second reply value returned by
        // ForgeterSendSMSRequest.getRndcode. pwd goes to index 7.
        super( new Object[]{
                    "100001",
                    "json",
                    "zh_CN",
                    REQ_METHOD,
                    rndCode,
                    mail,
                    mobile,
                    pwd,
                    uid,
                    "1.0"
                });
        initRequestInfo();
    }

    public boolean getState() {
        // Success only when the first reply value reads "true" in any case; a null or empty reply
        // gives false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
