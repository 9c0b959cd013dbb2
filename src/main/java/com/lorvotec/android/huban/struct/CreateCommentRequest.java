/*
 * Builds the "topic.comment.create" request, which posts a comment with optional images on a
 * topic's feedback. City, province, location, coordinate type and session come from CommonConfig.
 * Positional values from the constructor line up with the alphabetical names set in
 * initRequestInfo, and getState reads the single "state" reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class CreateCommentRequest extends SingleRequests {

    /*
     * 评论指定feedback
     */

    //应用编码 number 10000 Y
    //城市ID.由Area服务获得 Number 20000 N  int
    //评论内容 String N  String
    //评论相关的图片文件唯一识别串,以分号为分隔 String N
    //被评论feedback的唯一标识 String 50 Y
    //终端格式类型,缺省json,是值:json Y String
    //geoLat值指定location所属类型gps/baidu String 100 Y String
    //geoLat纬度 String
    //终端国家地区码, 缺省zh_CN, 应该与客户端多语定义值对应enumerable=zh_CN;en; String 100 Y String
    //geoLng经度 String
    //执行方法 String 100 Y String
    //省份ID.由Area服务获得 Number 20000 N  int
    //用户会话唯一标识 String N  String
    //被评论话题的唯一标识 String 50 Y String
    //版本号 Y

    private static final String REQ_METHOD = "topic.comment.create";

    @Override
    protected void initRequestInfo() {

        respondType = 0;

        // Sixteen names in alphabetical order. Adding one means adding a value at the same index
        // in the constructor array; otherwise every later value is sent under the wrong name.
        requestParaName = new String[]{
                "appcode",
                "citycode",
                "commentcontent",
                "commentimages",
                "feedbackcode",
                "format",
                "geotype",
                "latitude",
                "locale",
                "location",
                "longitude",
                "method",
                "provcode",
                "session",
                "topiccode",
                "v"
        };
        // There is one flag per name, so this array must stay the same length as requestParaName,
        // which is 16 here.
        requestParaIdentify = new Boolean[]{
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
                true,
                true,
                true,
                true
        };

        respondParaName = new String[]{
                "state"
        };

    }

    public CreateCommentRequest(String[] para)
    {
        super(para);
        initRequestInfo();
    }

    /**
     * The four arguments land at fixed indexes: content at 2 ("commentcontent"), image at 3,
     * feedbackCode at 4 and topicCode at 14. The other values are constants or CommonConfig reads
     * taken once, when this constructor runs.
     */
    public CreateCommentRequest(String content, String image, String feedbackCode, String topicCode) {
        super(new Object[]{
                "100001",
                CommonConfig.getCurrentCityCode(),
                content,
                image,
                feedbackCode,
                "json",
                CommonConfig.getLocationCoorType(),
                CommonConfig.getLatitude(),
                "zh_CN",
                CommonConfig.getLocation(),
                CommonConfig.getLongitude(),
                REQ_METHOD,
                CommonConfig.getCurrentProvinceCode(),
                CommonConfig.getSession(),
                topicCode,
                "1.0"
        });
        // This runs after super, so the name arrays are set only once the values array has been
        // handed to the base class.
        initRequestInfo();
    }

    public boolean getState() {
        // Success only when the first reply value equals "true" ignoring case; a missing reply or
        // any other text gives false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
