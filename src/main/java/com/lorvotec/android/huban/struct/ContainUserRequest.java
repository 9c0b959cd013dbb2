/*
 * Builds the "user.contain" request, which asks whether a user with the given email, mobile or uid
 * is registered, and reads one "state" value from the reply. The constructor passes values by
 * position, initRequestInfo names those positions, and getState reads the response values held in
 * respondParaValue.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class ContainUserRequest extends SingleRequests {

    /*
     * 判断注册过的指定用户,使用 email或mobile标志判断。多用于用户注册、找回密码、修改资料时的校验。
     */

    //用户账号 String 100 Y
    //指定用户的email; 或 mobile || Y || Y  这2个只能有1个空
    //用户登录标识,由以下命名规则组成：email@mobile 为空时代表判是否注册过邮箱 不为空判定是否注册过手机号
    //终端国家地区码, 缺省zh_CN, 当前支持 zh_CN Y
    //执行方法 String 100 Y

    private static final String REQ_METHOD = "user.contain";

    @Override
    protected void initRequestInfo() {

        respondType = 0;

        // The names are in alphabetical order, and the constructor's value array must follow the
        // same order index for index, or values go out under the wrong names.
        requestParaName = new String[]{
                "appcode",
                "format",
                "locale",
                "method",
                "useremail",
                "usermobile",
                "useruid",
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
                true
        };

        respondParaName = new String[]{
                "state"
        };

    }

    public ContainUserRequest(String[] para)
    {
        super(para);
        initRequestInfo();
    }

    /**
     * mail, mobile and uid are passed as given into slots 4, 5 and 6, and no session is sent, so
     * this check works before logon.
     */
    public ContainUserRequest(String mail, String mobile, String uid) {
        super(new Object[]{
                "100001",
                "json",
                "zh_CN",
                REQ_METHOD,
                mail,
                mobile,
                uid,
                "1.0"
        });
        initRequestInfo();
    }

    public boolean getState() {
        // Returns true only when the first reply value reads "true" in any case, such as "TRUE"; a
        // null or empty value array, or any other text such as "1", gives false.
        if (respondParaValue != null && respondParaValue.length > 0) {
            //not fail means success
            if (respondParaValue[0].toString().compareToIgnoreCase("true") == 0)
                return true;
        }
        return false;
    }

}
