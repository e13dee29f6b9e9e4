/*
 * Holds no logic of its own: it passes the caller's user and common callbacks to the inherited
 * setters, so results go to whoever constructs it.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.presenter.contact.CommonContact;
import cn.misatix.hookup.presenter.contact.RegisterContact;
import cn.misatix.hookup.presenter.contact.UserContact;

public class RegisterPresenter extends UserPresenter<RegisterContact.View> implements RegisterContact.Presenter {
    public RegisterPresenter(UserContact.UserCallback callback, CommonContact.Callback commonCallback) {
        setUserCallback(callback);
        setCommonCallback(commonCallback);
    }
}
