/*
 * Relays email-confirmation results from the inherited user requests to the view, and registers
 * itself as the user callback in the constructor. A fetched user detail counts as a passed check
 * only when its email verification flag equals 2; other values are ignored.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.ConfirmEmailContact;
import cn.misatix.hookup.presenter.contact.UserContact;

public class ConfirmEmailPresenter extends UserPresenter<ConfirmEmailContact.View> implements ConfirmEmailContact.Presenter, UserContact.UserCallback {
    public ConfirmEmailPresenter() {
        setUserCallback(this);
    }

    @Override
    public void onConfirmEmailCodeSendSuccess() {
        ConfirmEmailContact.View view = getView();
        if (view == null) {
            return;
        }
        view.confirmEmailCodeSendSuccess();
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        ConfirmEmailContact.View view = getView();
        if (view == null) {
            return;
        }
        if (userDetail.getIsVerifyEmail() == 2) {
            view.confirmEmailVerifyCodeCheckPass();
        }
    }
}
