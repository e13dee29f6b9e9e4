/*
 * Loads the paged system-notification list, clears all notifications and removes a notification
 * interaction with one user. Each is a form POST whose single "code" field carries an encrypted
 * request object. Results are observed on the Android main thread, and the list and clear calls
 * are bound to the view's lifecycle provider through RxLife. The list path turns each item into
 * HTML before handing the list to the view, and mReq holds the page cursor shared between
 * successive calls.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.HasBeenLockedReq;
import cn.misatix.hookup.net.request.SysNotificationReq;
import cn.misatix.hookup.net.response.SysNotificationResp;
import cn.misatix.hookup.presenter.contact.NotificationContact;

import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

public class NotificationPresenter extends UserPresenter<NotificationContact.View> implements NotificationContact.Presenter {
    /**
     * Reused across calls so the page number survives between a first load and later load-more
     * calls. The constructor arguments are passed through as given.
     */
    private SysNotificationReq mReq = new SysNotificationReq(1, 30);

    /**
     * A refresh resets to page 1 and a load-more advances the cursor before the request is built,
     * so the encrypted payload already carries the new page.
     */
    public void loadSysMsg(boolean isLoadMore) {
        if (isLoadMore) {
            mReq.setPage(mReq.getPage() + 1);
        } else {
            mReq.setPage(1);
        }
        RxHttp.postForm("api/notify/getNotify")
            .add("code", mReq.encrypt())
            .asResponseList(SysNotificationResp.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<SysNotificationResp>>(getView()) {
                @Override
                public void success(List<SysNotificationResp> resp) {
                    // Rewrites each item in place, storing the HTML in formatContent. The same
                    // list object then reaches the view.
                    for (SysNotificationResp notificationResp : resp) {
                        SysNotificationResp.FromUser fromUser = notificationResp.getFromUser();
                        // Items without a sender are left unformatted but stay in the list, so
                        // their formatContent is never set here.
                        if (fromUser == null) continue;
                        String content = notificationResp.getContent();

                        // String.replace swaps every occurrence, so content that mentions a phrase
                        // twice gets both copies wrapped in the orange font tag.
                        if (content.contains("public photos")) {
                            content = content.replace("public photos", "<font color='#FF7500'>public photos</font>");
                        }
                        if (content.contains("private photos")) {
                            content = content.replace("private photos", "<font color='#FF7500'>private photos</font>");
                        }
                        if (content.contains("personal introduction")) {
                            content = content.replace("personal introduction", "<font color='#FF7500'>personal introduction</font>");
                        }
                        if (content.contains("avatar")) {
                            content = content.replace("avatar", "<font color='#FF7500'>avatar</font>");
                        }
                        // The sender's nickname, in the same orange, comes first, then two spaces
                        // and the content. For example, nickname N and content "liked your avatar"
                        // give "<font color='#FF7500'>N</font>  liked your <font
                        // color='#FF7500'>avatar</font>".
                        String formatContent = "<font color='#FF7500'>" + fromUser.getNickname() + "</font>  " + content;
                        notificationResp.setFormatContent(formatContent);
                    }
                    getView().dismissLoadingDialog();
                    // A ReadMsgEvent is posted on every successful load, whether refresh or
                    // load-more, before the view receives the data.
                    EventBus.getDefault().post(new ReadMsgEvent(1));
                    getView().onSysNotificationLoadSuccess(resp, isLoadMore);
                }

                @Override
                public void onRequestError(RequestException e) {
                    getView().showErrorMsg(e.getMsg());
                    getView().onSysNotificationLoadFailed(e.getErrorCode());
                    // Undoes the increment made for this load-more so the next attempt asks for
                    // the same page again. For example, a failing page 3 drops the cursor back to
                    // 2, and the floor of 0 keeps it from going negative.
                    if (isLoadMore) {
                        mReq.setPage(Integer.max(mReq.getPage() - 1, 0));
                    }
                }
            });
    }

    /**
     * Sends only the base parameters, with no notification id. The view is told to clear its list
     * only after the server reports success.
     */
    public void emptyMsg() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/notify/setEmptyNotify")
            .add("code", baseParams.encrypt())
            .asResponse(JsonElement.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<JsonElement>(getView()) {
                @Override
                public void success(JsonElement jsonElement) {
                    getView().dismissLoadingDialog();
                    getView().emptyMsgSuccess();
                }

                @Override
                public void onRequestError(RequestException e) {
                    getView().showErrorMsg(e.getMsg());
                }
            });
    }

    /**
     * Posts the target user id with the fixed source tag "notifications". Success only dismisses
     * the loading dialog, and an error gives no view feedback.
     */
    public void hasBeenLocked(int toId) {
        HasBeenLockedReq mHasBeenLockedReq = new HasBeenLockedReq(toId, "notifications");
        RxHttp.postForm("api/user/deleteInteraction")
            .add("code", mHasBeenLockedReq.encrypt())
            .asResponse(JsonElement.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<JsonElement>(getView()) {
                @Override
                public void success(JsonElement jsonElement) {
                    getView().dismissLoadingDialog();
                }

                @Override
                public void onRequestError(RequestException e) {
                }
            });
    }
}
