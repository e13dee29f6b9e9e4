/*
 * Forgot-password presenter that adds no behaviour beyond passing the supplied callback to the
 * inherited setUserCallback.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.presenter.contact.ForgotPwdContact;
import cn.misatix.hookup.presenter.contact.UserContact;

public class ForgotPwdPresenter extends UserPresenter<ForgotPwdContact.View> implements ForgotPwdContact.Presenter {
    public ForgotPwdPresenter(UserContact.UserCallback userCallback) {
        setUserCallback(userCallback);
    }
}
