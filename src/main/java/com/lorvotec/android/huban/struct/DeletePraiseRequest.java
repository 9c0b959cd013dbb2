/*
 * Builds the "topic.approve.delete" request, which withdraws an approval of one topic for the
 * CommonConfig session. The constructor supplies values in the alphabetical order of the names set
 * by initRequestInfo, and getState reports the one "state" reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class DeletePraiseRequest extends SingleRequests {

    /*
     * 取消对指定feedback的赞同
     */

    //应用编码 String 10000 Y
    //格式类型, 缺省json String 10 Y
    //当前系统支持的语言类型:目前以zh-CN为主 String Y
    //执行方法 String 100 Y
    //会话唯一标识 String N
    //单个feedback的唯一标识 String 50 Y
    //版本号 Y

    private static final String REQ_METHOD = "topic.approve.delete";

    @Override
    protected void initRequestInfo() {

        respondType = 0;

        // Same names as CreatePraiseRequest, so code must stay at index 5, "topiccode".
        requestParaName = new String[]{
                "appcode",
                "format",
                "locale",
                "method",
                "session",
                "topiccode",
                "v"
        };
        requestParaIdentify = new Boolean[]{
                true,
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

    public DeletePraiseRequest(String[] para)
    {
        super(para);
        initRequestInfo();
    }

    /**
     * Only the topic code comes from the caller; the session is taken from CommonConfig at
     * construction.
     */
    public DeletePraiseRequest(String code) {
        super(new Object[]{
                "100001",
                "json",
                "zh_CN",
                REQ_METHOD,
                CommonConfig.getSession(),
                code,
                "1.0"
        });
        initRequestInfo();
    }

    public boolean getState() {
        // true only when the first reply value equals "true" ignoring case; a null or empty reply
        // gives false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
