/*
 * Holds only string constants that name entries of the common configuration, and no logic. Only
 * the strings exist at run time, so a constant can be renamed freely, but editing a string makes
 * every lookup through it use a different key.
 */
package cn.misatix.hookup.constant;

/**
 * No two constants share a string. Several strings differ from their names: KEY_GPS_PERMISSION is
 * "location_permission", KEY_PRIVATE_MODE_CHECK is "privacy_mode_detection_switch" and
 * KEY_REVIEW_ACCOUNT is "audit_account". Search by the string when tracing where an entry is read.
 */
public class CommonConfigKey {

    /**
     * 获取环信用户的头像的前缀必须加这个字段
     */
    public static final String KEY_HX_USER_AVATAR_PREFIX = "oss_url";

    /**
     * 是否是审核账号：
     * 0不是，1是，
     */
    public static final String KEY_REVIEW_ACCOUNT = "audit_account";

    /**
     * 控制是否开启“购买VIP”界面的检测名额功能
     */
    public static final String KEY_CHECK_MODE = "check_mode";

    /**
     * VIP界面的按钮的状态，0--隐藏，1--显示
     */
    public static final String KEY_VIP_MARKET_STATUS = "vip_market_status";
    /**
     * VIP领取界面的按钮是否显示
     */
    public static final String KEY_VIP_TRIAL_STATUS = "vip_trial_status";

    /**
     * 点赞弹窗状态  0 不弹  1 弹   3 已经点过赞"好评"了
     */
    public static final String KEY_PRAISE_STATUS = "praise_status";

    /**
     * IUI左滑多少次后显示点赞弹窗
     */
    public static final String KEY_SWIPE_COUNT_OF_SHOW_PRAISE_GUIDE = "swipe_count_of_show_praise_guide";

    /**
     * 同上 由于以前的IUI是json，所以这段逻辑是保留，为了兼容
     */
    public static final String KEY_PRAISE_STATUS_JSON = "praise_status_json";

    /**
     * 点赞弹窗关闭时间
     */
    public static final String KEY_PRAISE_CLOSE = "praise_close";

    /**
     * 定位权限弹窗状态
     * 0 不弹
     * 1 检测所有权限弹窗
     * 2 不管其他权限状态，直接弹窗
     */
    public static final String KEY_GPS_PERMISSION = "location_permission";

    /**
     * 邀请文案/内容
     */
    public static final String KEY_SHARE_CONTENT = "share_content";

    /**
     * 邀请链接
     */
    public static final String KEY_SHARE_URL = "share_url";

    /**
     * 邀请标题
     */
    public static final String KEY_SHARE_TITLE = "share_title";


    /**
     * 完善个人资料引导 -- 美图
     */
    public static final String KEY_COMPLETE_PROFILE_GUIDE1 = "complete_user_01";

    /**
     * 完善个人资料引导 -- 微信
     */
    public static final String KEY_COMPLETE_PROFILE_GUIDE2 = "complete_user_02";

    /**
     * 行为引导 -- 关注
     */
    public static final String KEY_ACTION_GUIDE1 = "behavioral_guidance_01";

    /**
     * 行为引导 -- 聊天
     */
    public static final String KEY_ACTION_GUIDE2 = "behavioral_guidance_02";

    /**
     * 行为引导 -- 查看详情页
     */
    public static final String KEY_ACTION_GUIDE3 = "behavioral_guidance_03";

    /**
     * 可聊天的推荐人数量
     */
    public static final String KEY_RECOMMEND_COUNT = "recommend_number";

    /**
     * 推荐功能 延迟出现的时长
     */
    public static final String KEY_RECOMMEND_DELAY = "recommend_delay";

    /**
     * 推荐功能 间隔的时长
     */
    public static final String KEY_RECOMMEND_INTERVAL = "recommend_interval";

    /**
     * 私密照片验证开关 0关闭，1开启
     */
    public static final String KEY_PRIVATE_MODE_CHECK = "privacy_mode_detection_switch";

    /**
     * VIP限时特惠 结束时间
     */
    public static final String KEY_SALE_END_TIME = "sale_end_time";
}
