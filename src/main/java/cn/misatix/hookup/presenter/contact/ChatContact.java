/*
 * Chat screen contract. Its view extends CoreContact.View and so inherits every interaction
 * callback, and its presenter resolves a stored conversation relationship from a chat user id.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.database.entity.ConversationRelationship;
import cn.misatix.hookup.net.response.UserIdResp;

public class ChatContact {

    public interface View extends CoreContact.View {

        void onUserIdLoadSuccess(UserIdResp resp, boolean fromLocal);

        void onRelationshipUpdateSuccess();

        void userHasBeenLocked();

    }

    public interface Presenter {

        ConversationRelationship getHxConversationRelationship(String chatUserId);

    }

}
