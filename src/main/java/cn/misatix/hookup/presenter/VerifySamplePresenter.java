/*
 * Presenter for the identity verification photo screen. getVerifyDetail fetches the current
 * verification state. uploadVerifyPhoto runs a chain: it obtains upload credentials, uploads the
 * local file through OssUploadUtil, and passes the returned URL to syncToServer, which submits it
 * for verification. On success it reloads the user detail, and onUserDetail saves it, refreshes
 * the cached user and the socket user id, then tells the view the upload succeeded. A failing step
 * reports through the view or an error toast.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.IdentityVerifyReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.net.response.VerifyDetailStatusResp;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.presenter.contact.VerifySampleContact;
import cn.misatix.hookup.utils.ErrorToastUtil;
import cn.misatix.hookup.utils.OssUploadUtil;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.utils.WebSocketUtil;

import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import rxhttp.wrapper.param.RxHttp;

public class VerifySamplePresenter extends UserPresenter<VerifySampleContact.View> implements VerifySampleContact.Presenter, UserContact.UserCallback {

    public VerifySamplePresenter() {
        // Registering as the user callback routes the reply of getUserDetailByServer into
        // onUserDetail at the end of the upload chain.
        setUserCallback(this);
    }

    @Override
    public void getVerifyDetail() {
        BaseParams params = new BaseParams();
        RxHttp.postForm("api/user/getIdentityAuthenticateInfo")
                .add("code", params.encrypt())
                .asResponse(VerifyDetailStatusResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<VerifyDetailStatusResp>(getView()) {
                    @Override
                    public void success(VerifyDetailStatusResp resp) {
                        // The loading dialog is closed before the view receives the verification
                        // state.
                        getView().dismissLoadingDialog();
                        getView().getVerifyDetailSuccess(resp);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().getVerifyDetailFailed();
                    }
                });
    }

    public void uploadVerifyPhoto(String newPhotoPath) {
        // Upload credentials are requested first; the file upload only starts inside that
        // request's success callback.
        AliyunOssReq ossReq = new AliyunOssReq(5);

        // This request is not bound to the view lifecycle through RxLife, so its callbacks check
        // getView() for null themselves.
        RxHttp.postForm("api/common/getAliOssSts")
                .add("code", ossReq.encrypt())
                .asResponse(AliyunOssResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<AliyunOssResp>(getView()) {
                    @Override
                    public void success(AliyunOssResp s) {

                        // The credentials and the local path go to OssUploadUtil, whose observer
                        // receives the uploaded file's URL in onNext.
                        OssUploadUtil.updateFile(newPhotoPath, s, new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String s) {
                                // The parameter s here shadows the credentials s and holds the
                                // upload result. If the screen is gone, the chain stops; otherwise
                                // the URL is submitted for verification.
                                if (getView() == null) return;
                                syncToServer(s);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getView() == null) return;
                                getView().dismissLoadingDialog();
                                getView().showErrorMsg("the photo upload failed, please try again later");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // On a credential failure, the server message is shown only if the screen
                        // still exists.
                        if (getView() == null) return;
                        getView().showErrorMsg(e.getMsg());
                    }
                });
    }

    private void syncToServer(String verifyPhotoUrl) {
        // The uploaded photo URL is wrapped in the verification request and encrypted into the
        // code field.
        IdentityVerifyReq req = new IdentityVerifyReq(verifyPhotoUrl);

        RxHttp.postForm("api/user/identityAuthenticate")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        // A successful submission does not notify the view directly. The view only
                        // learns of success after the refreshed user detail arrives in
                        // onUserDetail.
                        getUserDetailByServer();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // The dialog is closed first on every failure, and then the error is
                        // routed by its code.
                        getView().dismissLoadingDialog();

                        int errorCode = e.getErrorCode();
                        // -111 / -11: the photo was rejected by the avatar check
                        if (errorCode == -111
                                || errorCode == -11) {
                            // The rejected photo URL goes back to the view together with the
                            // server message; any other code only shows a toast.
                            getView().onAvatarCheckFailed(e.getMsg(), verifyPhotoUrl);
                        } else {
                            ErrorToastUtil.showErrorMsg(e.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        // User data is saved and refreshed before the view null check, so it is updated even if
        // the screen has closed.
        saveUserDetail(userDetail);

        UserUtil.getInstance().refreshUserInfo();

        // Keeps the socket's user id in step with the freshly loaded detail.
        WebSocketUtil.getInstance().refreshUserId(userDetail.getId());

        VerifySampleContact.View view = getView();
        if (view == null) return;

        view.onVerifyPhotoUploadSuccess();
    }
}
