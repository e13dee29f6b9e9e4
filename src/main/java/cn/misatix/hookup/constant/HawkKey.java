/*
 * String keys for stored values such as login info, cached list data, timestamps and status flags,
 * with no logic. No two constants share a string, so each names its own entry. Only the string
 * matters at run time, so renaming a constant is harmless, but changing its string makes every use
 * address a different entry.
 */
package cn.misatix.hookup.constant;

public class HawkKey {

    /**
     * CM_KEY_LOGIN_INFO and KEY_LOGIN_INFO below are different strings, so they address two
     * separate entries. The same holds for CM_USER_DETAIL, KEY_USER_DETAIL and KEY_USER_INFO.
     */
    public static final String CM_KEY_LOGIN_INFO = "CM_KEY_LOGIN_INFO";
    public static final String CM_USER_DETAIL = "CM_USER_DETAIL";

    /**
     * 验证码验证后返回的凭证信息key（注册、忘记密码）
     */
    public static final String KEY_ACCOUNT_INFO = "KEY_ACCOUNT_INFO";

    public static final String KEY_LOGIN_INFO = "KEY_LOGIN_INFO";
    /**
     * 存在本地的环信指令消息发送的起始时间
     */
    public static final String KEY_CMD_MSG_START_TIME = "KEY_CMD_MSG_START_TIME";

    /**
     * 搜索条件 对应您的关注 聊聊TA
     */
    public static final String KEY_LIST_RECOMMEND_CHAT = "KEY_LIST_RECOMMEND_CHAT";
    public static final String KEY_UPDATE_INFO = "KEY_UPDATE_INFO";
    public static final String KEY_IS_GUIDE = "KEY_IS_GUIDE";
    public static final String KEY_COMMON_LIST = "KEY_COMMON_LIST";
    public static final String KEY_RECOMMEND_RECORD = "KEY_RECOMMEND_RECORD";
    public static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
    public static final String KEY_CURRENT_LOCATION_ADMIN_AREA_ID = "KEY_CURRENT_LOCATION_ADMIN_AREA_ID";
    /**
     * Unlike most keys here, these two strings start with I_ instead of repeating the constant
     * name.
     */
    public static final String KEY_FIRST_LOAD_SEARCH_DATA = "I_FIRST_LOAD_SEARCH_DATA";
    public static final String KEY_FIRST_LOAD_HOT_DATA = "I_FIRST_LOAD_HOT_DATA";
    public static final String KEY_USER_DETAIL = "KEY_USER_DETAIL";

    /**
     * 首页--手选tab列表上次刷新缓存的数据集合
     */
    public static final String KEY_HANDPICK_LIST_LAST_SEARCH_DATA_CACHE = "KEY_HANDPICK_LIST_LAST_SEARCH_DATA_CACHE";
    /**
     * 首页--热门tab列表上次刷新缓存的数据集合
     */
    public static final String KEY_POPULAR_LIST_LAST_SEARCH_DATA_CACHE = "KEY_POPULAR_LIST_LAST_SEARCH_DATA_CACHE";

    /**
     * 首页--认证tab列表上次刷新缓存的数据集合
     */
    public static final String KEY_VERIFIED_LIST_LAST_SEARCH_DATA_CACHE = "KEY_VERIFIED_LIST_LAST_SEARCH_DATA_CACHE";

    /**
     * 首页--最新tab列表上次刷新缓存的数据集合
     */
    public static final String KEY_NEW_LIST_LAST_SEARCH_DATA_CACHE = "KEY_NEW_LIST_LAST_SEARCH_DATA_CACHE";

    public static final String KEY_LAUNCH_APP_API_CALL_STATUS_LIST = "KEY_LAUNCH_APP_API_CALL_STATUS_LIST";

    public static final String KEY_WELCOME_GUIDE = "KEY_WELCOME_GUIDE";

    public static final String KEY_USER_INFO = "KEY_USER_INFO";

    /**
     * 用户信息的审核状态
     * 1--照片待审核
     * 2-- 照片拒绝、昵称年龄拒绝、照片年龄拒绝、昵称拒绝
     * 3--审核通过，完成（这种情况是：头像、年龄、昵称都审核通过，一般之前都先点击修改按钮修改信息）
     */
    public static final String KEY_USER_INFO_REVIEW_STATUS = "KEY_USER_INFO_REVIEW_STATUS";

    public static final String KEY_SWIPE_GUIDE = "KEY_SWIPE_GUIDE";

    /**
     * 用文本：KEY_OUT_OF_ROUNDS_TIME，记录IUI上次因为没轮数量弹窗时的本地时间戳
     */
    public static final String KEY_OUT_OF_ROUNDS_TIME = "KEY_OUT_OF_ROUNDS_TIME";

    /**
     * 记录服务器当前时间
     */
    public static final String KEY_SERVER_TIME = "KEY_SERVER_TIME";

    /**
     * A separate entry from CommonConfigKey.KEY_SALE_END_TIME, whose string is "sale_end_time", so
     * the two never collide.
     */
    public static final String KEY_LONG_SALE_END_TIME = "KEY_LONG_SALE_END_TIME";

    /**
     * 聊天页面私密提示
     */
    public static final String KEY_PRIVATE_MODE_HINT = "B_PRIVATE_MODE_HINT";

    /**
     * 是否需要跳过验证码
     */
    public static final String KEY_SKIP_CHECK = "KEY_SKIP_CHECK";

    /**
     * 每次进入app，预加载筛选页面的数据（默认为head）
     * 共享变量中取值：head、进行拉取数据中、idle（拉取数据完成）
     */
    public static final String KEY_PRELOAD_DATA_STATUS = "KEY_PRELOAD_DATA_STATUS";
    /**
     * KEY_PRIVATE_MODE_HINT above stores under a string starting with B_, but this key and the
     * ones below use their own names as strings.
     */
    public static final String KEY_PER_USE_SWIPE_COUNT = "KEY_PER_USE_SWIPE_COUNT";

    /**
     * 会话列表，本地是否展示了“团队消息”会话
     */
    public static final String KEY_MAP_IS_SHOW_TEAM_NOTIFICATION = "KEY_MAP_IS_SHOW_TEAM_NOTIFICATION";

    //用户是否全部“删除”了会话列表（点击的是全部删除，而不是某一个会话删除）
    public static final String KEY_MAP_IS_USER_CLEAR_ALL_CONVERSATION = "KEY_MAP_IS_USER_CLEAR_ALL_CONVERSATION";

    //上次检测的时间，（检测网络环境是否允许拉起通知）
    public static final String KEY_LONG_LAST_TIME_FOR_CHECK_NOTIFICATION = "KEY_LONG_LAST_TIME_FOR_CHECK_NOTIFICATION";

    //上次consume_buy_vip的时间
    public static final String KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME = "KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME";

    /**
    * @Description: 上次限时特惠弹窗展示时间
    */
    public static final String KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME = "KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME";

    /**
     * 权限申请的记录
     */
    public static final String KEY_PERMISSION_REQ_RECORD = "KEY_PERMISSION_REQ_RECORD";
}
