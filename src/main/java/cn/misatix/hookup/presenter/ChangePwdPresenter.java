/*
 * Sends a new password to the server and, once the request succeeds, writes it into the locally
 * saved account record before telling the view. The request goes as one encrypted form field.
 * Results are observed on the main thread, and the subscription is bound to the view's lifecycle.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.bean.AccountInfo;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.ChangeNewPwdReq;
import cn.misatix.hookup.presenter.contact.ChangePwdContact;

import com.google.gson.JsonElement;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class ChangePwdPresenter extends BasePresenter<ChangePwdContact.View> implements ChangePwdContact.Presenter {
    public void setNewPwd(String pwd) {
        ChangeNewPwdReq req = new ChangeNewPwdReq(pwd);
        RxHttp.postForm("api/user/updateUserPassword")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement response) {
                        getView().dismissLoadingDialog();
                        //update the saved account's password
                        AccountInfo accountInfo = Hawk.get("KEY_ACCOUNT_INFO",null);
                        if (accountInfo != null){
                            accountInfo.setPwd(pwd);
                            Hawk.put("KEY_ACCOUNT_INFO",accountInfo);
                        }
                        getView().onNewPwdSetSuccess();
                    }
                });
    }
}
