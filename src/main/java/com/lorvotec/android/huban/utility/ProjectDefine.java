/*
 * Shared constants: ACache keys, numeric codes for accounts, users, moments, topics, contact
 * requests, pushes, groups and complaints, Bundle and broadcast strings, image URL suffixes, zoom
 * factors and Handler message codes. PushDataSet uses the cache keys, the network result codes and
 * the push types from here. Every field is static final, and the primitives and strings are
 * compile-time constants, so Java copies their values into each class that uses them; changing a
 * value means rebuilding those classes too. Codes are only unique within their own group, and
 * several groups reuse the same small integers.
 */
package com.lorvotec.android.huban.utility;

public class ProjectDefine {
    /**
     * Keys for data that PushDataSet, TopicDataSet and UserDataSet store through ACache. Renaming
     * a key leaves anything already saved under the old key unread.
     */
    public static final String CACHE_CONTACT = "contacts";
    public static final String CACHE_TOPIC = "topic";
    public static final String CACHE_USERINFO = "userinfo";
    public static final String CACHE_REQUEST = "request";
    public static final String CACHE_ACCOUNT2CODE = "accountcodemap";
    public static final String CACHE_PRAISE = "praise";
    public static final String CACHE_COMMENT = "comment";
    public static final String CACHE_PUSH = "push";
    public static final String CACHE_DIR_GLOBAL = "global";
    public static final String CACHE_LIFEMOMENT = "life";
    public static final String CACHE_ALBUM = "album";
    public static final String CACHE_NOTIFY = "notify";
    public static final String CACHE_FAVOR = "favor";

    // 账号类型
    public static final int ACCOUNT_MOBILE = 1;
    public static final int ACCOUNT_EMAIL = 2;
    public static final int ACCOUNT_USERID = 3;

    /**
     * User types leave gaps (person 1, organisation 2, then USER_TYPE_ADM 8 and USER_TYPE_SYS 9),
     * so a valid type cannot be checked with a simple range test.
     */
    public static final int USER_TYPE_ORG = 2;
    public static final int USER_TYPE_PER = 1;
    public static final int USER_TYPE_ADM = 8;
    public static final int USER_TYPE_SYS = 9;

    /**
     * These int codes don't match the ordinals of the SEX enum below (male 0, female 1, unknown 2
     * against 1, 2 and 9), so converting between the two needs an explicit mapping rather than
     * ordinal().
     */
    public static final int USER_SEX_MALE = 1;
    public static final int USER_SEX_FEMALE = 2;
    public static final int USER_SEX_UNKNOWN = 9;

    // 性别
    public static enum SEX {male, female, unknown};

    public static final int USER_STATE_INITIAL = 0;
    public static final int USER_STATE_NORMAL = 1;
    public static final int USER_STATE_LOCKED = 2;

    public static final int USER_SYSTEM_PUSH = 0;
    public static final int USER_SYSTEM_NOTI = 1;

    /**
     * Each byte code pairs with the string that has the same suffix: 1 with "wgs84", 2 with
     * "gcj02", 3 with "bd09". Any conversion between them must keep this pairing.
     */
    public static final byte GEO_TYPE_WGS = 1; // gps的坐标系统
    public static final byte GEO_TYPE_GCJ = 2; //  android gps经过偏移后的坐标
    public static final byte GEO_TYPE_BD = 3; // 百度坐标
    public static final String GEO_TYPE_STR_WGS = "wgs84";
    public static final String GEO_TYPE_STR_GCJ = "gcj02";
    public static final String GEO_TYPE_STR_BD = "bd09";

    public static final int MOMENT_FROM_CITY = 1; // 朋友圈查询的数据来源
    public static final int MOMENT_FROM_LIFE = 2; // 朋友圈查询的数据来源
    public static final int MOMENT_FROM_ALBUM = 3; // 朋友圈查询的数据来源

    public static final int MOMENT_REFRESH_NEWCITY = 1; // 朋友圈刷新方式：广场刷新-加载最新
    public static final int MOMENT_REFRESH_CITYTOP = 2; // 朋友圈刷新方式：广场刷新-顶部
    public static final int MOMENT_REFRESH_CITYMORE = 3; // 朋友圈刷新方式：广场刷新-加载更多
    public static final int MOMENT_REFRESH_LIFETOP = 4; // 朋友圈刷新方式：生活圈刷新-顶部
    public static final int MOMENT_REFRESH_LIFEMORE = 5; // 朋友圈刷新方式：生活圈刷新-加载更多
    public static final int MOMENT_REFRESH_USERTOP = 6; // 朋友圈刷新方式：个人-顶部
    public static final int MOMENT_REFRESH_USERMORE = 7; // 朋友圈刷新方式：个人-加载更多

    public static final int TOPIC_VIEW_ALL = 0; // 查看权限-所有人(包含陌生人)
    public static final int TOPIC_VIEW_CONTACT = 1; // 查看权限-联系人
    public static final int TOPIC_VIEW_STANGER = 2; // 查看权限-陌生人
    public static final int TOPIC_VIEW_SELF = 3; // 查看权限-自己

    /**
     * TOPIC_FROM_* counts from 0 while MOMENT_FROM_* above counts from 1 for the same three
     * sources, so the city source is 0 here and 1 there, and the two sets can't be swapped.
     */
    public static final int TOPIC_FROM_CITY = 0; // 朋友圈来源是市圈
    public static final int TOPIC_FROM_LIFE = 1; // 朋友圈来源是生活圈
    public static final int TOPIC_FROM_SELF = 2; // 朋友圈来源是个人生活

    public static final int MAXLENGTH_SIGN = 30; // 个性签名的最大长度
    public static final String MOMENT_TEMP_CODE = "999999999"; // 临时ID

    // 联系人请求类型
    public static final int REQUEST_NEWFRIEND = 0; // 新联系人(已收请求+已拒绝)
    public static final int REQUEST_NEWREQUEST = 1; // 已发请求
    public static final int REQUEST_REJECT = 2; // 已拒绝对方
    public static final int REQUEST_REJECTED = 2; // 已被对方拒绝 此处合并
    public static final int REQUEST_RECEIVE = 1; // 已收到请求:此处合并到新联系人
    public static final int REQUEST_WAITING = 3; // 等待确认
    public static final int REQUEST_OLDFRIEND = 4; // 老联系人(本地请求类型)

    // 图片类型
    public static final int PIC_TYPE_HISTORY = 1;
    public static final int PIC_TYPE_INFINITI = 2;

    // 图片URL的后缀
    public static final String PIC_URL_MAX = "@600w_600h_90Q.png";
    public static final String PIC_URL_MID = "@300w_300h_90Q.png";
    public static final String PIC_URL_MIN = "@100w_100h_90Q.png";

    // 缩放比例
    public static final float DEFAULT_MAX_SCALE = 2.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float HALF_MIN_SCALE = 0.5f;
    public static final float TRIPLE_MAX_SCALE = 3.0f;

    // 联系人解析bundle key
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_RELATION = "friendship";

    // 聊天类型
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    // 用户关系
    public static enum RELATION {friend, stranger, self};

    // 时间常数
    public static final long ONE_MONTH_MILLiS = 30L * 24 * 3600 * 1000;
    public static final long ONE_WEEK_MILLiS = 7 * 24 * 3600 * 1000;
    public static final long ONE_DAY_MILLiS = 24 * 3600 * 1000;
    public static final long ONE_HOUR_MILLiS = 3600 * 1000;
    public static final long ONE_MINITE_MILLiS = 60 * 1000;

    // 失败\成功通用返回码
    public static final int NETWORK_RESULT_FAILED = 1;
    public static final int NETWORK_RESULT_SUCCESS = 0;

    // 图片选择用
    public static final int PHOTO_SELECT_SINGLE = 1;
    public static final int PHOTO_SELECT_TOPIC = 9;
    public static final int PHOTO_SELECT_MESSAGE = 6;
    public static final int MOMENT_PAGER_COUNT = 10; // 朋友圈一次取的数量,分页取用，请不要改动

    // 接口通用Key
    public static final String TAG_APPCODE = "appcode";
    public static final String TAG_DEVICECODE = "devicecode";
    public static final String TAG_DEVICETYPE = "devicetype";
    public static final String TAG_FORMAT = "format";
    public static final String TAG_LOCALE = "locale";
    public static final String TAG_METHOD = "method";
    public static final String TAG_SECRET = "secret";
    public static final String TAG_SIGN = "sign";
    public static final String TAG_VERSION = "v";

    // 消息类型
    public static enum MSGTYPE {text, pic, link, media, alarm};

    // 消息广播action
    public static final String MESSAGE_RECEIVED_ACTION = "com.lorvotec.android.huban.MESSAGE_RECEIVED_ACTION";
    public static final String CLEAR_NOTI_ACTION = "com.lorvotec.android.huban.CLEAR_NOTI_ACTION";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    // 系统是否使用时间线显示
    public static final boolean isTimeline = false;

    // 群组类别
    public static final int GROUP_TYPE_TEMP = 0;
    public static final int GROUP_TYPE_FORMAL = 1;
    public static final int GROUP_TYPE_AIRPORT = 11;
    public static final int GROUP_TYPE_RAILWAY = 12;
    public static final int GROUP_TYPE_BUS = 13;

    // 站点类别
    public static enum STATION {airport, railway, bus};

    // 投诉类型
    public static final int COMPLAIN_TYPE_HARASS = 0;
    public static final int COMPLAIN_TYPE_FAKE = 1;
    public static final int COMPLAIN_TYPE_RUBBISH = 2;
    public static final int COMPLAIN_TYPE_SEXY = 3;
    public static final int COMPLAIN_TYPE_OTHER = 4;

    // 验证用户/群组关联请求的推送类型
    public static final int PUSHER_TYPE_COMMON = 1; // 通用
    public static final int PUSHER_TYPE_USER_CONFIRM = 21; // 用户关联请求-待确认
    public static final int PUSHER_TYPE_GROUP_CONFIRM = 22; // 群组关联请求-待确认
    public static final int PUSHER_TYPE_USER_CERTIFY = 31; // 用户关联请求被确认(已通过验证)
    public static final int PUSHER_TYPE_GROUP_CERTIFY = 32; // 群组关联请求被确认(已通过验证)

    // 评论相关推送类型
    public static final int PUSHER_TYPE_TOPIC = 11;
    public static final int PUSHER_TYPE_TOPIC_COMMENT = 12;
    public static final int PUSHER_TYPE_TOPIC_APPROVE = 13;

    // 其他推送类型
    public static final int PUSHER_TYPE_KICKOFF = 14; // 被踢
    public static final int PUSHER_TYPE_SYSOPER = 15; // 系统操作影响

    // 通用常数
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    // 用户征信状态
    public static final int USER_CREDIT_SIGNUP_NONE = 0; // 未验证
    public static final int USER_CREDIT_SIGNUP_SOME = 1; // 验证了一些元素
    public static final int USER_CREDIT_SIGNUP_SUCCESS = 0; // 验证三个元素通过
    public static final int USER_CREDIT_SIGNUP_REPEAT = 1; // 证件信息重复，注册失败
    public static final int USER_CREDIT_SIGNUP_INVALID = 3; // 证件信息不存在或无效，注册失败
    public static final int USER_CREDIT_SIGNUP_CROWN = 2; // 后台验证，得了个冠

    /**
     * MSG_DIALOG_* and MSG_REFRESH_* share the values 1 to 3, so a Handler can only tell them
     * apart by which group it expects to receive.
     */
    public final static  int MSG_DIALOG_OK = 1;
    public final static  int MSG_DIALOG_CANCL = 2;
    public final static  int MSG_DIALOG_EXCEPTION = 3;

    public static final int MSG_REFRESH_CONTACTLIST = 1;
    public static final int MSG_REFRESH_USERDETAIL = 2;
    public static final int MSG_REFRESH_MOMENTLIST = 3;
    public static final int MSG_REFRESH_CHATLIST = 4;
    public static final int MSG_REFRESH_CITYLIST = 5;
    public static final int MSG_REFRESH_MOMENTDETAIL = 6;
    public static final int MSG_REFRESH_MOMENTCOMMENT = 7;
    public static final int MSG_REFRESH_MOMENTPRAISE = 8;
    public static final int MSG_REFRESH_MSGLIST = 9;
    public static final int MSG_REFRESH_PUSHLIST = 10;
    public static final int MSG_REFRESH_USERCONFIG = 11;
    public static final int MSG_FETCH_USERLIST = 12;
    public static final int MSG_REFRESH_USERLIST = 13;

    /**
     * Tab-dot codes 240–244 and tab-clear codes 245–249 sit above the refresh codes 1–13 and don't
     * overlap them. The clear code is not a fixed offset from the dot code for the same tab: the
     * message list is 240 and 246, and the contact list is 241 and 245.
     */
    public final static  int MSG_TABDOT_MSGLIST = 240;
    public final static  int MSG_TABDOT_CONTACTLIST = 241;
    public final static  int MSG_TABDOT_CITYTOPIC = 242;
    public final static  int MSG_TABDOT_LIFETOPIC = 243;
    public final static  int MSG_TABDOT_NEWVERSION = 244;

    public final static  int MSG_TABCLEAR_CONTACTLIST = 245;
    public final static  int MSG_TABCLEAR_MSGLIST = 246;
    public final static  int MSG_TABCLEAR_CITYTOPIC = 247;
    public final static  int MSG_TABCLEAR_LIFETOPIC = 248;
    public final static  int MSG_TABCLEAR_NEWVERSION = 249;
}
