/*
 * Contract for the Hx chat layer built on Hyphenate types. The presenter uploads chats, updates a
 * conversation relationship from a sent message, and loads or deletes conversations, with the
 * outcomes delivered through Callback.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.FixedHxUserInfo;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMUserInfo;

import java.util.List;
import java.util.Map;

public class HxContact {

    public interface Callback {

        /**
         * All callbacks are empty defaults. Deletion reports the key and the list position,
         * matching ConversationContact.View.onDeleteConversationSuccess.
         */
        default void deleteConversationSuccess(String hxKey, int listPosition) {

        }

        default void onAllConversationLoadSuccess(List<EMConversation> conversations) {

        }

        default void onAllConversationLoadFailed() {
        }

        /**
         * desiredPage is passed through on logout; the callback contract itself gives it no
         * meaning.
         */
        default void onHxLogoutSuccess(int desiredPage) {
        }

        default void onRelationshipUpdateSuccess() {
        }

        default void onHxLoginSuccess() {

        }

        default void onHxUserInfoFixedSuccess(List<FixedHxUserInfo> fixedList) {

        }

        default void onHxUserInfoUpdateSuccess(Map<String, EMUserInfo> map) {

        }

    }

    public interface Presenter {

        void uploadChat(String hxUserId, String fixedContent);

        void updateHxConversationRelationshipBySendMsg(EMMessage message, int matchStatus);

        void loadAllConversation();

        void deleteConversation(String hxKey, int listPosition);

    }

}
