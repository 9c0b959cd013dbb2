/*
 * Builds the "user.logon" request from an account, a force flag and a password, adding device
 * code, device type and location details read from CommonConfig. The values follow the
 * alphabetical names in initRequestInfo, and getSession returns the session string from the reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class LogonRequest extends SingleRequests {

    /*
	   * user logon
	   */
    //用户登录标识,由以下命名规则组成：email@mobile
    //应用编码
    //终端设备标识
    //终端设备类型[enumeration=android;ios]
    //是否强制执行登录，成员离线，不会被踢除
    //终端格式类型, 缺省json
    //geoLat值指定location所属类型gps/baidu
    //geoLat纬度
    //终端国家地区码, 缺省zh_CN, 当前支持 zh_CN
    //geoLng经度
    //执行方法
    //用户密钥
    //版本号

    private static final String REQ_METHOD = "user.logon";

	@Override
	protected void initRequestInfo() {
		// "account" sorts first, so acc is the first value in the constructor array, ahead of the
		// app code.
		requestParaName = new String[]{
                "account",
				"appcode",
				"devicecode",
				"devicetype",
				"force",
				"format",
                "geotype",
				"latitude",
				"locale",
				"location",
				"longitude",
				"method",
                "password",
				"v"
			};
		// The one false flag is at index 12 and lines up with "password"; any change to the name
		// order must move it as well.
		requestParaIdentify =new Boolean[]{
                true,
				true,
				true,
				true,
				true,
				true,
                true,
				true,
				true,
				true,
				true,
                true,
                false,
				true
			};
		
		respondParaName = new String[]{
				"session"
			};
		
	}

	public LogonRequest(String[] para)
	{
		super(para);
		initRequestInfo();
	}

    //donot miss the parameter order
    public LogonRequest(String acc, boolean flag, String pwd)
    {
        // devicecode is "JPUSH-" plus CommonConfig.getJPushId(), so an id of 123 gives
        // "JPUSH-123". flag is autoboxed to a Boolean for "force", and pwd goes to index 12.
        super(new Object[]{
                acc,
                "100001",
                "JPUSH-"+CommonConfig.getJPushId(),
                CommonConfig.getDeviceType(),
                flag,
                "json",
                CommonConfig.getLocationCoorType(),
                CommonConfig.getLatitude(),
                "zh_CN",
                CommonConfig.getLocation(),
                CommonConfig.getLongitude(),
                REQ_METHOD,
                pwd,
                "1.0"
        });
		initRequestInfo();
	}

    public String getSession() {
        // Returns null when the reply has no values; otherwise index 0 is cast to String and
        // returned as the session.
        if (respondParaValue != null && respondParaValue.length > 0)
            return (String)respondParaValue[0];
        else
            return null;
    }

}
