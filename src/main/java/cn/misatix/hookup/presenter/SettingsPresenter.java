/*
 * Settings screen presenter: it registers itself as the user callback so logout and account
 * deletion results reach the settings view, and it fetches app update info. On logout it ends the
 * Hx session before telling the view. checkUpdate posts the encrypted base params, caches the
 * result in Hawk under KEY_UPDATE_INFO, and records the API_UPDATE_INFO launch status as 1 or 2.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.presenter.contact.SettingsContact;
import cn.misatix.hookup.presenter.contact.UserContact;

import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class SettingsPresenter extends HxPresenter<SettingsContact.View> implements SettingsContact.Presenter, UserContact.UserCallback {

    public SettingsPresenter() {
        // Registers this presenter as the user callback, so the base class can deliver
        // onLogoutSuccess and onDeleteAccountSuccess to it.
        setUserCallback(this);
    }

    @Override
    public void onLogoutSuccess() {
        SettingsContact.View view = getView();
        // If the view has already detached, nothing is done, and that includes skipping the Hx
        // logout on the next line.
        if (view == null) return;

        logoutHx();
        view.onLogoutSuccess();
    }

    @Override
    public void onDeleteAccountSuccess() {
        SettingsContact.View view = getView();
        if (view == null) return;

        view.onDeleteAccountSuccess();
    }

    @Override
    public void checkUpdate() {
        BaseParams params = new BaseParams();
        // The reply is observed on the main thread and bound to the view's lifecycle through
        // RxLife, so the callbacks below run on the UI thread.
        RxHttp.postForm("api/common/softUpdate")
                .add("code", params.encrypt())
                .asResponse(SoftUpdateInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<SoftUpdateInfo>(getView()) {
                    @Override
                    public void success(SoftUpdateInfo softUpdateInfo) {
                        // 1 = call succeeded
                        setLauncherAppApiCallStatus("API_UPDATE_INFO", 1);

                        // The info is stored before the view is notified, so the cached value is
                        // already current when the view handles it.
                        Hawk.put("KEY_UPDATE_INFO", softUpdateInfo);
                        getView().getUpdateInfoSuccess(softUpdateInfo);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // 2 = call failed
                        setLauncherAppApiCallStatus("API_UPDATE_INFO", 2);
                    }

                });
    }
}
