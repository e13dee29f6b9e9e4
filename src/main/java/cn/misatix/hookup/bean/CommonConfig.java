/*
 * Holds app-wide settings driven by a server key/value list, as a lazily created singleton.
 * resetCommon reads the list cached in Hawk and routes each entry by its key to a field. Some
 * values are parsed straight from the string value; others go through a helper that compares the
 * value with this build's CHANNEL meta-data and version name. Fields keep their initializer
 * defaults until a matching key arrives, and server values take effect only when resetCommon runs.
 * Getters return the last value set, except those that fall back to a string resource on empty or
 * clamp a number.
 */
package cn.misatix.hookup.bean;

import android.text.TextUtils;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.CommonList;
import cn.misatix.hookup.utils.L;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.json.JSONObject;

public class CommonConfig {

    /**
     * volatile, so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CommonConfig mInstance;

    private boolean isCheckPrivateMode = false;

    /**
     * Starts true and stays true until a "praise_close" entry is processed; only initPraiseClose
     * or the setter change it.
     */
    private boolean isClosePraise = true;

    /**
     * Defaults to true, so with no "check_mode" entry the app stays in check mode; initCheckMode
     * clears it only when the entry exists and no pair matches.
     */
    private boolean isCheckMode = true;

    private String shareUrl;

    private String shareContent;

    //自动切换推荐用户的间隔
    private int recommendInterval = 24 * 60 * 60;
    //一个小时内切换用户上限 default 0表示不限制用户上限
    private int recommendCount = 0;
    //每次切换用户延时多少秒进行调用
    private int recommendDelay = 5;

    private String shareTitle;

    /**
     * -1 means no server value has arrived yet; the five -1 fields keep it until resetCommon
     * parses their keys.
     */
    private int completeProfile1Count = -1;

    private int completeProfile2Count = -1;

    private int actionGuide1 = -1;

    private int actionGuide2 = -1;

    private int actionGuide3 = -1;
    // 滑动达到该次数之后出现好评引导
    private int praiseGuideCount = 40;
    // 左滑8次之后出现提示引导
    private int gpsPermissionCount = 8;

    private String hxUserAvatarPrefixUrl = "https://media.example/";

    // 1:goodsList 列表不过滤 0:goodsList 列表过滤
    private int goodsListMode = 1;
    // 1:正常销售 打点价格模式 0：试用免费vip模式
    private int saleMode = 1;
    //1:点赞模式 0：非点赞模式
    private int praiseMode = 1;

    private String email = "support@mail.example";

    /**
     * Built by setUpPraiseInfo. It is null before any "praise_status_json" entry arrives, and also
     * when that entry lacks a key or fails to parse, so readers must check for null.
     */
    public PraiseDialogConfig praiseDialogConfig;

    private String emailTitle = "";

    private String emailSubject = "";

    private String emailSubTitle = "";

    private String emailBaseContent = "";

    private boolean isPraise = false;

    /**
     * Held in milliseconds: resetCommon multiplies the server value by 1000.
     */
    private long saleEndTime = 0;

    /**
     * Null unless an "audit_account" entry carries non-empty JSON, which Gson maps onto
     * CheckAccount.
     */
    private CheckAccount reviewAccount = null;

    private CommonConfig() {

    }

    public String getEmailSubject() {
        // A null or empty subject falls back to a fixed English string rather than a resource.
        if (TextUtils.isEmpty(emailSubject)) {
            return "Get free VIP";
        }
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailTitle() {
        // A null or empty title falls back to a string resource read through the application
        // context.
        return TextUtils.isEmpty(emailTitle) ? Utils.getApp().getString(R.string.mail_us_get_free_vip_title) : emailTitle;
    }

    public void setEmailUITitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getEmailSubTitle() {
        return TextUtils.isEmpty(emailSubTitle) ? Utils.getApp().getString(R.string.mail_us_and_get_free_vip) : emailSubTitle;
    }

    public void setEmailUISubTitle(String emailSubTitle) {
        this.emailSubTitle = emailSubTitle;
    }

    public static CommonConfig getInstance() {
        // The unlocked first check avoids taking the lock once the instance exists. The second
        // check inside the lock stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (CommonConfig.class) {
                if (mInstance == null) {
                    mInstance = new CommonConfig();
                }
            }
        }
        return mInstance;
    }

    public void resetCommon() {
        // When nothing is cached under this key the method returns early, and every field keeps
        // its current value.
        List<CommonList> commonListRespList = Hawk.get("KEY_COMMON_LIST", null);
        if (commonListRespList == null) {
            return;
        }
        // Entries are applied in list order, so a key that appears twice ends with the later
        // value. Keys not listed below are ignored.
        for (CommonList commonListResp : commonListRespList) {
            switch (commonListResp.getKey()) {
                case "share_url":
                    initShareUrl(commonListResp);
                    break;
                case "share_title":
                    initShareTitle(commonListResp);
                    break;
                case "check_mode":
                    initCheckMode(commonListResp);
                    break;
                case "share_content":
                    initShareContent(commonListResp);
                    break;
                case "oss_url":
                    initHxUserAvatarPrefix(commonListResp);
                    break;
                case "complete_user_01":
                    // Integer.parseInt throws NumberFormatException on a non-numeric value. That
                    // exception leaves resetCommon, so earlier entries stay applied and later ones
                    // are not processed; the same holds for every parseInt and parseLong case
                    // here.
                    completeProfile1Count = Integer.parseInt(commonListResp.getValue());
                    break;
                case "complete_user_02":
                    completeProfile2Count = Integer.parseInt(commonListResp.getValue());
                    break;
                case "behavioral_guidance_01":
                    actionGuide1 = Integer.parseInt(commonListResp.getValue());
                    break;
                case "behavioral_guidance_02":
                    actionGuide2 = Integer.parseInt(commonListResp.getValue());
                    break;
                case "behavioral_guidance_03":
                    actionGuide3 = Integer.parseInt(commonListResp.getValue());
                    break;
                case "swipe_count_of_show_praise_guide":
                    praiseGuideCount = Integer.parseInt(commonListResp.getValue());
                    break;
                case "location_permission":
                    gpsPermissionCount = Integer.parseInt(commonListResp.getValue());
                    break;
                case "praise_close":
                    initPraiseClose(commonListResp);
                    break;
                case "vip_trial_status":
                    goodsListMode = Integer.parseInt(commonListResp.getValue());
                    break;
                case "vip_market_status":
                    saleMode = Integer.parseInt(commonListResp.getValue());
                    break;
                case "sale_end_time":
                    // The value arrives in seconds; multiplying by 1000L in long arithmetic gives
                    // milliseconds without int overflow, for example "90" becomes 90000.
                    saleEndTime = Long.parseLong(commonListResp.getValue()) * 1000L;
                    break;
                case "praise_status":
                    praiseMode = Integer.parseInt(commonListResp.getValue());
                    break;
                case "praise_status_json":
                    setUpPraiseInfo(commonListResp.getValue());
                    break;
                case "privacy_mode_detection_switch":
                    initPrivateModeCheck(commonListResp);
                    break;
                case "recommend_delay":
                    recommendDelay = Integer.parseInt(commonListResp.getValue());
                    break;
                case "recommend_interval":
                    recommendInterval = Integer.parseInt(commonListResp.getValue());
                    break;
                case "recommend_number":
                    recommendCount = Integer.parseInt(commonListResp.getValue());
                    break;
                case "audit_account":
                    // An empty value clears any account parsed earlier instead of keeping it.
                    if (!TextUtils.isEmpty(commonListResp.getValue())) {
                        reviewAccount = new Gson().fromJson(commonListResp.getValue(), CheckAccount.class);
                    } else {
                        reviewAccount = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initHxUserAvatarPrefix(CommonList commonListResp) {
        mInstance.hxUserAvatarPrefixUrl = commonListResp.getValue();
    }

    private void initShareTitle(CommonList commonListResp) {
        mInstance.shareTitle = commonListResp.getValue();
    }

    private void initShareUrl(CommonList commonListResp) {
        mInstance.shareUrl = commonListResp.getValue();
    }

    private void initShareContent(CommonList commonListResp) {
        mInstance.shareContent = commonListResp.getValue();
    }

    private void initCheckMode(CommonList commonListResp) {
        // The value is a ';'-separated list of "channel:versionName" pairs, such as "a:1.2;b:1.3".
        // With CHANNEL "b" and version "1.3", the second pair matches and check mode turns on.
        // Pieces without a ':' are skipped, and if no pair matches both parts, check mode is set
        // to false.
        String[] detectArr = commonListResp.getValue().split(";");
        String curChannel = MetaDataUtils.getMetaDataInApp("CHANNEL");
        String curVersionName = AppUtils.getAppVersionName();
        for (String detect : detectArr) {
            String[] tmpDetect = detect.split(":");
            if (tmpDetect.length < 2) {
                continue;
            }
            String channel = tmpDetect[0];
            String versionName = tmpDetect[1];
            if (channel.equals(curChannel) && versionName.equals(curVersionName)) {
                mInstance.isCheckMode = true;
                return;
            }
        }
        mInstance.isCheckMode = false;
    }

    private void setUpPraiseInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONObject throws JSONException when "praise_status_2" is absent; the catch below
            // turns that into a null config.
            JSONObject jsonObject_2 = jsonObject.getJSONObject("praise_status_2");
            boolean free_give_day = jsonObject_2.has("free_give_day");
            boolean title = jsonObject_2.has("title");
            boolean content = jsonObject_2.has("content");
            // Only these three keys are checked up front; if any is missing the config is nulled
            // without logging.
            if (!free_give_day || !title || !content) {
                praiseDialogConfig = null;
                return;
            }
            int freeGiveDay = jsonObject_2.getInt("free_give_day");
            String titleStr = jsonObject_2.getString("title");
            String contentStr = jsonObject_2.getString("content");
            // The two button keys are not checked above, so getString throws when either is
            // absent, and the catch block sets the config to null.
            String copyButtonText = jsonObject_2.getString("copy_button_content");
            String sureButtonText = jsonObject_2.getString("sure_button_content");
            praiseDialogConfig = new PraiseDialogConfig(titleStr, contentStr, freeGiveDay,
                    copyButtonText, sureButtonText);
        } catch (Exception e) {
            L.d("free vip dialog config parse failed");
            praiseDialogConfig = null;
        }
    }

    private void initPraiseClose(CommonList commonListResp) {
        // The value is a ';'-separated channel list. Praise is closed only when this build's
        // CHANNEL equals one entry exactly, for example "a;b" with channel "b"; otherwise it is
        // set to false.
        String[] detectArr = commonListResp.getValue().split(";");
        String curChannel = MetaDataUtils.getMetaDataInApp("CHANNEL");
        for (String detect : detectArr) {
            if (detect.equals(curChannel)) {
                mInstance.isClosePraise = true;
                return;
            }
        }
        mInstance.isClosePraise = false;
    }

    /**
     * 初始化隐私模式检测开关
     */
    private void initPrivateModeCheck(CommonList commonListResp) {
        String value = commonListResp.getValue();
        // Only the exact string "on" enables the check; any other value, including "ON" or "",
        // disables it.
        mInstance.isCheckPrivateMode = value.equals("on");
    }


    public boolean isCheckPrivateMode() {
        return isCheckPrivateMode;
    }

    public void setCheckPrivateMode(boolean checkPrivateMode) {
        isCheckPrivateMode = checkPrivateMode;
    }

    public boolean isClosePraise() {
        return isClosePraise;
    }

    public void setClosePraise(boolean closePraise) {
        isClosePraise = closePraise;
    }

    public boolean isCheckMode() {
        return isCheckMode;
    }

    public void setCheckMode(boolean checkMode) {
        isCheckMode = checkMode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getHxUserAvatarPrefixUrl() {
        return hxUserAvatarPrefixUrl;
    }

    public int getCompleteProfile1Count() {
        return completeProfile1Count;
    }

    public int getCompleteProfile2Count() {
        return completeProfile2Count;
    }

    public int getActionGuide1() {
        return actionGuide1;
    }

    public int getActionGuide2() {
        return actionGuide2;
    }

    public int getActionGuide3() {
        return actionGuide3;
    }

    public int getPraiseGuideCount() {
        return praiseGuideCount;
    }

    public int getGpsPermissionCount() {
        return gpsPermissionCount;
    }

    public int getGoodsListMode() {
        return goodsListMode;
    }

    public int getSaleMode() {
        return saleMode;
    }

    public int getPraiseMode() {
        return praiseMode;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailBaseContent() {
        return emailBaseContent;
    }

    public long getSaleEndTime() {
        return saleEndTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailBaseContent(String emailBaseContent) {
        this.emailBaseContent = emailBaseContent;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isPraise() {
        return this.isPraise;
    }

    public int getRecommendInterval() {
        return recommendInterval;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public int getRecommendDelay() {
        // A negative server value reads as 0, so callers never get a negative delay; the stored
        // field is left unchanged.
        return Math.max(recommendDelay, 0);
    }

    public CheckAccount getReviewAccount() {
        return reviewAccount;
    }
}
