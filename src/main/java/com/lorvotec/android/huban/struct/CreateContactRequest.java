/*
 * Builds the "user.contact.create" request, which adds a contact for a holder with a memo and a
 * roster value, and sends the session from CommonConfig. The constructor array must match the
 * alphabetical names in initRequestInfo position by position, and getState reads the single
 * "state" reply.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class CreateContactRequest extends SingleRequests {

    /*
     * 创建一个新的联系人
     */

    //应用编码 String 10000 Y
    //确认备注 String N
    //联系人uid或自定义的联系人串 String 50 Y
    //格式类型, 缺省json String 10 Y
    //联系人持有人code String N
    //当前系统支持的语言类型:目前以zh-CN为主 String Y
    //执行方法 String 100 Y
    //备注 String N
    //会话标识 String
    //版本号 Y

    private static final String REQ_METHOD = "user.contact.create";

    @Override
    protected void initRequestInfo() {

        respondType = 0;

        // "roster" sorts between "method" and "session", so the roster argument must sit after
        // REQ_METHOD in the constructor array.
        requestParaName = new String[]{
                "appcode",
                "confirmmemo",
                "contactcode",
                "format",
                "holdercode",
                "locale",
                "method",
                "roster",
                "session",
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
                true,
                true
        };

        respondParaName = new String[]{
                "state"
        };

    }

    public CreateContactRequest(String[] para)
    {
        super(para);
        initRequestInfo();
    }

    /**
     * memo fills "confirmmemo" and contact fills "contactcode". holderCode comes from the caller
     * here, whereas DeleteContactRequest takes it from CommonConfig.getUsercode().
     */
    public CreateContactRequest(String memo, String contact, String holderCode, String roster) {
        super(new Object[]{
                "100001",
                memo,
                contact,
                "json",
                holderCode,
                "zh_CN",
                REQ_METHOD,
                roster,
                CommonConfig.getSession(),
                "1.0"
        });
        initRequestInfo();
    }

    public boolean getState() {
        // true only for a first reply value of "true" in any case; a null or empty reply gives
        // false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
