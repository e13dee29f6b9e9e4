/*
 * Saves the user's public photo set. It sorts the given entries by where each photo lives, uploads
 * any local files to object storage with temporary credentials, and sends the full list of paths
 * as one comma-separated profile edit. After a successful edit it calls getUserDetailByServer, and
 * onUserDetail, from the callback this presenter registers for itself, closes the dialog and
 * reports how many photos were saved. newUrls carries that count from updatePhoto to onUserDetail.
 * A server error code of -11 is parsed for rejected photos, which are matched back to the
 * submitted entries by file name.
 */
package cn.misatix.hookup.presenter;

import android.text.TextUtils;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.PhotoCheckFailed;
import cn.misatix.hookup.event.PublicPhotoUploadSuccessEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.Response;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.PublicPicUpdateReq;
import cn.misatix.hookup.net.request.UpdateUserDetailReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.PublicPhotoContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.ErrorToastUtil;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

public class PublicPhotoPresenter extends UserPresenter<PublicPhotoContact.View> implements PublicPhotoContact.Presenter,
        UserContact.UserCallback {
    /**
     * Number of photo paths in the last submitted edit. onUserDetail reads it, and there zero
     * means every photo was removed.
     */
    private int newUrls = 0;

    public PublicPhotoPresenter() {
        setUserCallback(this);
    }

    /**
     * Entries are sorted once per call into three lists, which decide whether an upload is needed
     * first.
     */
    public void updatePhoto(List<PublicPicUpdateReq> paths) {
        List<PublicPicUpdateReq> localList = new ArrayList<>();
        List<PublicPicUpdateReq> onlineList = new ArrayList<>();
        List<PublicPicUpdateReq> ossList = new ArrayList<>();
        for (PublicPicUpdateReq picUpdateReq : paths) {
            String url = picUpdateReq.getUrl();
            String localPath = picUpdateReq.getLocalPath();
            String ossTempFilePath = picUpdateReq.getOssTempFilePath();
            // The checks run in this order, so an entry with both a temp path and a local path
            // counts as already uploaded. An entry with none of the three values is dropped and
            // not sent.
            if (!TextUtils.isEmpty(ossTempFilePath)) {
                ossList.add(picUpdateReq);
            } else if (!TextUtils.isEmpty(localPath)) {
                localList.add(picUpdateReq);
            } else if (!TextUtils.isEmpty(url)) {
                onlineList.add(picUpdateReq);
            }
        }
        // With no local files there is nothing to upload, so the existing URLs and temp paths go
        // straight to the profile edit.
        if (localList.isEmpty()) {
            getView().showLoadingDialog(Utils.getApp(), null);
            newUrls = onlineList.size() + ossList.size();
            List<String> needUpdate = new ArrayList<>();
            for (PublicPicUpdateReq picUpdateReq : onlineList) {
                needUpdate.add(picUpdateReq.getUrl());
            }
            for (PublicPicUpdateReq picUpdateReq : ossList) {
                needUpdate.add(picUpdateReq.getOssTempFilePath());
            }
            realUpdatePublicPhoto(paths, needUpdate);
        } else {
            for (PublicPicUpdateReq picUpdateReq : localList) {
                File file = new File(picUpdateReq.getLocalPath());
                long fileSize = file.length();
                // Any local file of 51200 bytes or less stops the whole save before the dialog
                // opens, so a 40 KB file aborts it even when the other photos are large.
                // File.length returns 0 for a missing file, so that is rejected the same way.
                if (fileSize <= 50 * 1024) {
                    getView().showErrorMsg(Utils.getApp().getString(R.string.min_pic_error));
                    return;
                }
            }
            getView().showLoadingDialog(Utils.getApp(), null);
            AliyunOssReq req = new AliyunOssReq(3);
            // The credential request and the uploads form one chain. The uploads run inside
            // flatMap, before observeOn hands the result to the main thread.
            RxHttp.postForm("api/common/getAliOssSts")
                    .add("code", req.encrypt())
                    .asResponse(AliyunOssResp.class)
                    .flatMap(aliyunOssResp -> {
                        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunOssResp.getAccessKey(),
                                aliyunOssResp.getAccessKeySecret(), aliyunOssResp.getSecurityToken());
                        OSS oss = new OSSClient(Utils.getApp(), aliyunOssResp.getEndPoint(), credentialProvider);
                        List<String> pathList = new ArrayList<>();
                        //上传本地的照片
                        for (PublicPicUpdateReq picUpdateReq : localList) {
                            //拼接文件后缀名
                            String file = UUID.randomUUID().toString() + "." + FileUtils.getFileExtension(picUpdateReq.getLocalPath());
                            // Each file gets a random UUID name that keeps its original extension
                            // and is written under the credential's directory. The same key is
                            // stored back on the entry as its temp path, so passing that entry
                            // again puts it in ossList instead of uploading it again.
                            PutObjectRequest put = new PutObjectRequest(aliyunOssResp.getBucketName(), aliyunOssResp.getFileDir() + file, picUpdateReq.getLocalPath());
                            oss.putObject(put);
                            String ossTempFilePath = aliyunOssResp.getFileDir() + file;
                            pathList.add(ossTempFilePath);
                            picUpdateReq.setOssTempFilePath(ossTempFilePath);
                        }
                        for (PublicPicUpdateReq picUpdateReq : onlineList) {
                            pathList.add(picUpdateReq.getUrl());
                        }
                        //上传已经上传过的图片
                        for (PublicPicUpdateReq picUpdateReq : ossList) {
                            pathList.add(picUpdateReq.getOssTempFilePath());
                        }
                        // The paths are sent in this order: new uploads first, then existing URLs,
                        // then earlier temp paths. This need not match the order of the paths
                        // argument.
                        return Observable.just(pathList);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxLife.to(getView().getLifecycleProvider()))
                    .subscribe(list -> {
                        newUrls = list.size();
                        realUpdatePublicPhoto(paths, list);
                    }, e -> {
                        getView().dismissLoadingDialog();
                        getView().showErrorMsg(Utils.getApp().getString(R.string.network_error));
                    });
        }
    }

    private void realUpdatePublicPhoto(List<PublicPicUpdateReq> origin, List<String> needUpdate) {
        UpdateUserDetailReq req = new UpdateUserDetailReq();
        req.setEditType(2);
        // An empty list sends an empty string; this is the case onUserDetail reports with the
        // delete-all message, since newUrls is then 0.
        req.setPublicPhotoUrlStr(needUpdate.isEmpty() ? "" : String.join(",", needUpdate));
        RxHttp.postForm("api/user/editProfile")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        // Success leaves the loading dialog open; onUserDetail closes it.
                        getUserDetailByServer();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        getView().dismissLoadingDialog();
                        // Code -11 carries a list of rejected photos in the raw JSON. Any parse
                        // failure leaves checkFailed null and falls back to the plain toast.
                        if (exception.getErrorCode() == -11) {
                            PhotoCheckFailed checkFailed = null;
                            try {
                                Response<PhotoCheckFailed> response = new Gson().fromJson(exception.getOriginJsonStr(), new TypeToken<Response<PhotoCheckFailed>>() {
                                }.getType());
                                checkFailed = response.getData();
                            } catch (Exception ignored) {
                            }
                            if (checkFailed != null && checkFailed.haveData()) {
                                List<PublicPicUpdateReq> newList = new ArrayList<>();
                                for (PublicPicUpdateReq updateReq : origin) {
                                    // Entries are matched by bare file name against both the full
                                    // URL and the temp path, so a rejection is found whether the
                                    // photo was old or freshly uploaded. An entry that matches
                                    // several rows is added once per match.
                                    String newFileName = FileUtils.getFileName(updateReq.getFullUrl());
                                    String tempNewFileName = FileUtils.getFileName(updateReq.getOssTempFilePath());
                                    for (PhotoCheckFailed.Rows row : checkFailed.getRows()) {
                                        String oldFileName = FileUtils.getFileName(row.getAvatarUrl());
                                        if (newFileName.equals(oldFileName) || tempNewFileName.equals(oldFileName)) {
                                            newList.add(updateReq);
                                        }
                                    }
                                }
                                if (!newList.isEmpty()) {
                                    // The view gets the rejected entries only when at least one
                                    // entry matches; otherwise the server message is shown as a
                                    // toast.
                                    getView().onAvatarCheckFailed(newList, exception.getMsg());
                                } else {
                                    ErrorToastUtil.showErrorMsg(exception.getMsg());
                                }
                            } else {
                                ErrorToastUtil.showErrorMsg(exception.getMsg());
                            }
                        } else {
                            ErrorToastUtil.showErrorMsg(exception.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts the success event even when no view is attached, so other listeners still receive the
     * count. Only the dialog and the messages need the view.
     */
    @Override
    public void onUserDetail(UserDetail userDetail) {
        PublicPhotoContact.View view = getView();
        if (view != null) {
            view.dismissLoadingDialog();
        }
        if (view != null) {
            view.onUploadPhotoSuccess(newUrls);
        }
        EventBus.getDefault().post(new PublicPhotoUploadSuccessEvent(newUrls));
        if (view == null) {
            return;
        }
        // A newUrls of 0 means the save cleared every public photo, which gets its own message.
        if (newUrls <= 0) {
            view.showErrorMsg(Utils.getApp().getString(R.string.delete_all_photo));
        } else {
            view.showMsg(Utils.getApp().getString(R.string.upload_new_photo_complete));
        }
    }
}
