package cn.misatix.hookup.utils;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.ConversationRelationship;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;

import com.hyphenate.chat.EMMessage;
import com.orhanobut.hawk.Hawk;

/**
 * The signed-in user's session and profile, read from Hawk (KEY_LOGIN_INFO, KEY_USER_DETAIL) and
 * kept in memory until refreshed.
 */
public class UserUtil {

    private static final UserUtil INSTANCE = new UserUtil();

    private LoginInfo mLoginInfo;
    private UserDetail mUserDetail;
    private ConversationRelationship mRelationship;

    public static UserUtil getInstance() {
        return INSTANCE;
    }

    public LoginInfo latestLoginInfo() {
        if (mLoginInfo == null) {
            mLoginInfo = Hawk.get("KEY_LOGIN_INFO", null);
        }
        return mLoginInfo;
    }

    public void refreshLoginInfo(LoginInfo loginInfo) {
        mLoginInfo = loginInfo;
    }

    public UserDetail latestUserDetail() {
        if (mUserDetail == null) {
            refreshUserInfo();
        }
        return mUserDetail;
    }

    public void refreshUserInfo() {
        mUserDetail = Hawk.get("KEY_USER_DETAIL", null);
    }

    public boolean isVip() {
        UserDetail userDetail = latestUserDetail();
        return userDetail != null && userDetail.isVip();
    }

    /**
     * Keeps the open chat's relationship so isShowMsg need not query it for every bubble.
     */
    public void preCacheConversationRelationship(ConversationRelationship relationship) {
        mRelationship = relationship;
    }

    /**
     * Whether a received message may be read: when I am VIP, the sender was VIP when sending, or I
     * wrote the first message of the conversation.
     */
    public boolean isShowMsg(EMMessage message) {
        if (isVip() || message.getBooleanAttribute("isVip", false)) {
            return true;
        }
        ConversationRelationship relationship = mRelationship;
        if (relationship == null || !message.conversationId().equals(relationship.friendHxUserId)) {
            LoginInfo loginInfo = latestLoginInfo();
            if (loginInfo == null) {
                return false;
            }
            relationship = DB.getInstance().getAppDB().conversationRelationshipDao()
                    .getHxConversationRelationship(loginInfo.getHxUserName(), message.conversationId());
        }
        return relationship != null && relationship.firstMsgUserId == relationship.myUserId;
    }
}
