/*
 * Submits user feedback, optionally with photos, to "api/common/feedBackAdd". With no photos the
 * text is sent straight away. With photos, STS credentials are first fetched from
 * "api/common/getAliOssSts" for the view's feedback type. The files are then uploaded through
 * OssUploadUtil, and the strings the upload emits are joined with commas and sent along with the
 * email and content.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.FeedbackReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.presenter.contact.FeedbackContact;
import cn.misatix.hookup.utils.OssUploadUtil;

import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public class FeedbackPresenter extends UserPresenter<FeedbackContact.View> implements FeedbackContact.Presenter {
    public void feedback(String email, String content, ArrayList<String> allPhoto) {
        // A null or empty photo list skips credential fetching and uploading entirely and submits
        // with no images.
        if (allPhoto == null || allPhoto.isEmpty()) {
            submitContentFeedback(null, email, content);
            return;
        }

        // The credential request carries the view's feedbackType(), so the upload credentials
        // depend on which feedback screen is active.
        AliyunOssReq aliyunOssReq = new AliyunOssReq(getView().feedbackType());
        RxHttp.postForm("api/common/getAliOssSts")
            .add("code", aliyunOssReq.encrypt())
            .asResponse(AliyunOssResp.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<AliyunOssResp>(getView()) {
                @Override
                public void success(AliyunOssResp aliyunOssResp) {
                    // Uploading only starts once credentials arrive. If the credential request
                    // fails, the view shows the server message and nothing is uploaded.
                    OssUploadUtil.updateFile(allPhoto, aliyunOssResp, new Observer<List<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<String> strings) {
                            // Every onNext emission from the uploader triggers a separate feedback
                            // submission with the strings it carries.
                            submitContentFeedback(strings, email, content);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An upload failure dismisses the loading dialog and shows a fixed
                            // retry message. The feedback itself is not submitted.
                            getView().dismissLoadingDialog();
                            getView().showMsg("File save failed, please try again");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

                @Override
                public void onRequestError(RequestException e) {
                    getView().showErrorMsg(e.getMsg());
                }
            });
    }

    private void submitContentFeedback(List<String> imgList, String email, String content) {
        FeedbackReq feedbackReq;
        // Null or empty image lists send an empty string as the image field.
        if (imgList == null || imgList.isEmpty()) {
            feedbackReq = new FeedbackReq(content, email, "");
        } else {
            // Builds "a,b," from ["a", "b"]. The substring below then strips the final comma to
            // give "a,b". This is safe because this branch only runs with at least one element.
            StringBuilder img = new StringBuilder();
            for (String str : imgList) {
                img.append(str).append(",");
            }

            String imgList_ = img.toString();
            feedbackReq = new FeedbackReq(content, email, imgList_.substring(0, imgList_.length() - 1));
        }
        RxHttp.postForm("api/common/feedBackAdd")
            .add("code", feedbackReq.encrypt())
            .asResponse(JsonElement.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<JsonElement>(getView()) {
                @Override
                public void success(JsonElement jsonElement) {
                    // Success is the only path here that dismisses the loading dialog. A request
                    // error only shows the server message.
                    getView().dismissLoadingDialog();
                    getView().onFeedbackSuccess();
                }

                @Override
                public void onRequestError(RequestException e) {
                    getView().showErrorMsg(e.getMsg());
                }
            });
    }
}
