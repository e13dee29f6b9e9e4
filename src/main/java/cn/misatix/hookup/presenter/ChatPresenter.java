/*
 * Chat screen presenter. It resolves a chat user id to an app user id, looks up the locally stored
 * conversation relationship, and forwards lock and relationship-update events to the view. The
 * constructor registers it as both the user callback and the chat callback, so the inherited
 * request methods report back through the overrides here.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.ConversationRelationship;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserIdResp;
import cn.misatix.hookup.presenter.contact.ChatContact;
import cn.misatix.hookup.presenter.contact.HxContact;
import cn.misatix.hookup.presenter.contact.UserContact;

public class ChatPresenter extends CorePresenter<ChatContact.View> implements UserContact.UserCallback, ChatContact.Presenter, HxContact.Callback {
    /**
     * Set by the two-argument lookup and read when the result arrives. A second lookup started
     * before the first returns overwrites it.
     */
    private boolean isShowDialogAfterUserIdLoadSuccess;

    public ChatPresenter() {
        setUserCallback(this);
        setHxCallback(this);
    }

    public void getUserIdByHxUserId(String hxUserId, boolean showDialog) {
        isShowDialogAfterUserIdLoadSuccess = showDialog;
        getUserIdByHxUserId(hxUserId);
    }

    @Override
    public void onUserIdLoadSuccess(UserIdResp userIdResp) {
        ChatContact.View view = getView();
        if (view == null) {
            return;
        }
        view.onUserIdLoadSuccess(userIdResp, isShowDialogAfterUserIdLoadSuccess);
    }

    @Override
    public ConversationRelationship getHxConversationRelationship(String friendHxUserId) {
        LoginInfo selfLoginInfo = getLocalLoginInfo();
        if (selfLoginInfo == null) {
            return null;
        }
        // Rows are keyed by the pair of the signed-in user's chat name and the friend's chat id.
        return DB.getInstance().getAppDB().conversationRelationshipDao().getHxConversationRelationship(selfLoginInfo.getHxUserName(), friendHxUserId);
    }

    //用户已被锁
    @Override
    public void userHasBeenLocked() {
        getView().userHasBeenLocked();
    }

    @Override
    public void onRelationshipUpdateSuccess() {
        ChatContact.View view = getView();
        if (view == null) {
            return;
        }
        view.onRelationshipUpdateSuccess();
    }
}
