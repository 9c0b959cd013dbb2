/*
 * Builds the "topic.complain.create" request, which files a complaint against a topic with a
 * description and a numeric type, under the CommonConfig session. The constructor's values must
 * line up with the alphabetical names in initRequestInfo. getState reads the one "state" reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class CreateReportRequest extends SingleRequests {

    /*
     * 创建一个投诉指定feedback的请求
     */

    //应用编码 String 10000 Y
    //投诉内容描述 String N
    //投诉类型 Number 10000 Y
    //格式类型, 缺省json String 10 Y
    //当前系统支持的语言类型:目前以zh-CN为主 String Y
    //执行方法 String 100 Y
    //会话唯一标识 String N
    //个人或公共feedback的唯一标识 String 50 Y
    //版本号 Y

    private static final String REQ_METHOD = "topic.complain.create";

    @Override
    protected void initRequestInfo() {

        respondType = 0;

        // "complaincontent" and "complaintype" sort right after "appcode", so des and tp come
        // second and third in the constructor array.
        requestParaName = new String[]{
                "appcode",
                "complaincontent",
                "complaintype",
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
                true,
                true,
                true
        };

        respondParaName = new String[]{
                "state"
        };

    }

    public CreateReportRequest(String[] para)
    {
        super(para);
        initRequestInfo();
    }

    /**
     * des goes to index 1, tp is autoboxed to an Integer at index 2 ("complaintype"), and code
     * goes to index 7 ("topiccode"), so the argument order differs from the slot order.
     */
    public CreateReportRequest(String code, String des, int tp) {
        super(new Object[]{
                "100001",
                des,
                tp,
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
        // Gives true only when the first reply value is "true" ignoring case; a null or empty
        // reply gives false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
