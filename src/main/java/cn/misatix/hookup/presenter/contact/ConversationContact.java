/*
 * Conversation list contract. The view receives the Hyphenate conversation list or a load failure,
 * deletion results with their list position, and Hx user info fix results; the presenter side is
 * empty.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

import com.hyphenate.chat.EMConversation;

import java.util.List;

public class ConversationContact {

    public interface View extends BaseView {

        void loadAllConversationSuccess(List<EMConversation> allConversations);

        void loadAllConversationFailed();

        int existConversion();

        void onDeleteConversationSuccess(String hxKey, int listPosition);

        void onHxUserInfoFixSuccess();

        void showNotificationConfigDialog();

    }

    public interface Presenter {

    }

}
