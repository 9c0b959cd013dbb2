/*
 * Builds the "user.logout" request for a session the caller passes in. The reply names a "state"
 * value, but no method here reads it.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class LogoutRequest extends SingleRequests {

    /*
     * user logout
	 */
    //应用编码
    //终端格式类型, 缺省json
    //终端国家地区码, 缺省zh_CN, 当前支持 zh_CN
    //执行方法
    //用户会话id
    //版本号

    private static final String REQ_METHOD = "user.logout";

    @Override
    protected void initRequestInfo() {
        requestParaName = new String[]{
                "appcode",
                "format",
                "locale",
                "method",
                "session",
                "v"
        };
        requestParaIdentify = new Boolean[]{
                true,
                true,
                true,
                true,
                true,
                true
        };

        respondParaName = new String[]{
                "state"
        };

    }

    public LogoutRequest(String[] para) {
        super(para);
        initRequestInfo();
    }

    //donot miss the parameter order
    public LogoutRequest(String session)
    {
        // The session is taken from the argument, not from CommonConfig, in the position set by
        // the alphabetical names in initRequestInfo.
        super( new Object[]{
                "100001",
                "json",
                "zh_CN",
                REQ_METHOD,
                session,
                "1.0"
        });
        initRequestInfo();
    }
}
