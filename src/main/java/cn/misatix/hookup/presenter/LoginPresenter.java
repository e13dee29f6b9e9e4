/*
 * Login presenter that takes its user callback at construction and gives the current time,
 * preferring a saved server time.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.presenter.contact.LoginContact;
import cn.misatix.hookup.presenter.contact.UserContact;

import com.orhanobut.hawk.Hawk;

public class LoginPresenter extends UserPresenter<LoginContact.View> implements LoginContact.Presenter {
    public LoginPresenter(UserContact.UserCallback callback) {
        setUserCallback(callback);
    }

    @Override
    public long getCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        // The saved value is used only once the app marks server time as updated; if the key is
        // absent, Hawk returns the device clock.
        return HookupApp.getInstance().isUpdatedServerTime ? Hawk.get("KEY_SERVER_TIME", currentTimeMillis) : currentTimeMillis;
    }
}
