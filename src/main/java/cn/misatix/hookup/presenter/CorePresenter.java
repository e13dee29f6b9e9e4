/*
 * Drives the card-swiping screen and its related user actions by sending encrypted form posts to
 * the server and turning each reply into calls on the attached view. Every request builds a
 * request object, posts its encrypt() output as the single "code" field, and handles the result on
 * the Android main thread through a RequestListener. The nope, like and superLike methods share
 * one pattern: on success or on some handled error codes they fetch more cards through
 * getFriendCardInfo once three or fewer remain, guarded by the isLoadingFriendCardInfo flag. Hawk
 * key-value storage holds state that outlives a request, such as the swipe lock end time, the
 * first-load marker and the one-time private mode hint.
 */
package cn.misatix.hookup.presenter;

import android.content.Context;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.event.BlockEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.LocationAdminAreaId;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.Response;
import cn.misatix.hookup.net.request.AddNumReq;
import cn.misatix.hookup.net.request.BlockReq;
import cn.misatix.hookup.net.request.Dislike;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.net.request.FriendDetailReq;
import cn.misatix.hookup.net.request.KissReq;
import cn.misatix.hookup.net.request.LikeReq;
import cn.misatix.hookup.net.request.ReportReq;
import cn.misatix.hookup.net.request.SuperLike;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.net.response.FriendDetailResp;
import cn.misatix.hookup.net.response.PrivateModeResp;
import cn.misatix.hookup.net.response.SwipeResult;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.CoreContact;
import cn.misatix.hookup.utils.CmdMsgUtil;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * Generic over the view type so subclasses can bind a richer view, while every callback here only
 * needs the CoreContact.View methods.
 */
public class CorePresenter<V extends CoreContact.View> extends HxPresenter<V> implements CoreContact.Presenter {
    /**
     * Set just before the card-list request is sent and cleared in both its success and error
     * callbacks, so swipe callbacks do not start a second page load while one is still pending.
     */
    private boolean isLoadingFriendCardInfo;

    @Override
    public void addSwipeCount() {

    }

    /**
     * Sends a dislike for the card's user; success only tops up the card stack, while error codes
     * decide whether the view is told the swipe failed or just shown a message.
     */
    @Override
    public void nope(InteractiveBean bean) {
        Dislike dislike = new Dislike(bean.getUserId());
        addSwipeCount();
        // This path has no leading slash, unlike the like endpoint; RxHttp resolves both against
        // its configured base URL.
        RxHttp.postForm("api/slide/nope")
                .add("code", dislike.encrypt())
                .asResponse(SwipeResult.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<SwipeResult>(getView()) {
                    @Override
                    public void success(SwipeResult swipeResult) {
                        // Preloads once three or fewer cards remain: with 3 left the next page is
                        // requested, with 4 left nothing is sent.
                        final int existCount = getView().currentCardCount();
                        if (existCount <= 3 && !isLoadingFriendCardInfo) {
                            getFriendCardInfo(getView().currentFilter(), true);
                        }
                    }

                    @Override
                    public void onRequestError(RequestException requestException) {
                        final int existCount = getView().currentCardCount();
                        final int errorCode = requestException.getErrorCode();
                        switch (errorCode) {
                            case ERROR_CODE_PROFILE_LIMIT:
                                getView().nopeFailed(bean, ERROR_CODE_PROFILE_LIMIT);
                                break;
                            case ERROR_CODE_COUNT_LOCKED:
                                // Without the raw JSON body the lock end time cannot be read, so
                                // the handler returns early and the view is not told the swipe
                                // failed.
                                if (!requestException.hasOriginJsonStr()) {
                                    return;
                                }
                                String originLockJStr = requestException.getOriginJsonStr();
                                // The raw body is parsed again as a full Response so the
                                // SwipeResult inside its data field can be read, because the error
                                // path only carries the code and message.
                                Response<SwipeResult> lockResp = new Gson().fromJson(originLockJStr, new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult2 = lockResp.getData();
                                // The lock end time is multiplied by 1000 as a long, so for
                                // example 5 is stored as 5000 and a large int value cannot
                                // overflow during the multiply.
                                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", swipeResult2.getLockEndTime() * 1000L);
                                getView().nopeFailed(bean, ERROR_CODE_COUNT_LOCKED);
                                break;
                            // These three codes all mean the card no longer needs a decision, so
                            // the server message is shown and the stack is topped up as on
                            // success.
                            case ERROR_CODE_ALREADY_BLOCKED:
                            case ERROR_CODE_ALREADY_LIKED:
                            case ERROR_CODE_MATCHED:
                                String errorHint = requestException.getMessage();
                                getView().showErrorMsg(errorHint);
                                if (existCount <= 3 && !isLoadingFriendCardInfo) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * ERROR_CODE_PROFILE_LIMIT and ERROR_NEED_UPLOAD_MORE_PIC share the value 100, so a switch can
     * list only one of them as a case; the handlers here use the first name.
     */
    public static final int ERROR_CODE_PROFILE_LIMIT = 100;
    public static final int ERROR_NEED_UPLOAD_MORE_PIC = 100;
    public static final int ERROR_CODE_COUNT_LOCKED = 101;
    public static final int ERROR_CODE_MATCHED = 102;
    public static final int ERROR_CODE_UPGRADE_VIP = 103;
    public static final int ERROR_CODE_ALREADY_BLOCKED = 104;
    public static final int ERROR_CODE_ALREADY_LIKED = 105;
    public static final int ERROR_CODE_ALREADY_MATCHED = 106;

    /**
     * Negative codes returned by the user-info endpoint; getFriendDetailToChat maps both to the
     * same locked-chat view callback.
     */
    public static final int ERROR_CODE_FRIEND_LOCKED = -91; //好友被锁定
    public static final int ERROR_CODE_FRIEND_DESTROY = -92; //好友账号已注销

    /**
     * Sends a like; on success it also notifies the other user through a command message and
     * caches their chat profile ahead of any conversation.
     */
    @Override
    public void like(InteractiveBean bean) {
        LikeReq likeReq = new LikeReq(bean.getUserId());
        addSwipeCount();
        RxHttp.postForm("/api/slide/like")
                .add("code", likeReq.encrypt())
                .asResponse(SwipeResult.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<SwipeResult>(getView()) {
                    @Override
                    public void success(SwipeResult swipeResult) {
                        final int existCount = getView().currentCardCount();
                        if (existCount <= 3 && !isLoadingFriendCardInfo) {
                            getFriendCardInfo(getView().currentFilter(), true);
                        }
                        // The command message goes to the chat user id carried on the card, not
                        // the numeric server user id used in the request.
                        CmdMsgUtil.getInstance().sendLikeCmdMsg(bean.getHxUserId());
                        preCacheHxUserInfo(bean.getHxUserId());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        final int errorCode = e.getErrorCode();
                        final int existCount = getView().currentCardCount();
                        switch (errorCode) {
                            case ERROR_CODE_PROFILE_LIMIT:
                                getView().likeFailed(bean, ERROR_CODE_PROFILE_LIMIT);
                                break;
                            case ERROR_CODE_COUNT_LOCKED:
                                if (!e.hasOriginJsonStr()) {
                                    return;
                                }
                                String originLockJStr = e.getOriginJsonStr();
                                Response<SwipeResult> response = new Gson().fromJson(originLockJStr, new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult2 = response.getData();
                                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", swipeResult2.getLockEndTime() * 1000L);
                                getView().likeFailed(bean, ERROR_CODE_COUNT_LOCKED);
                                break;
                            // A mutual like is reported as error code ERROR_CODE_MATCHED, so this
                            // error branch does the match work: cache the profile, show the match,
                            // and send both the like and the matched messages.
                            case ERROR_CODE_MATCHED:
                                preCacheHxUserInfo(bean.getHxUserId());
                                getView().matchedSuccess(bean);
                                CmdMsgUtil.getInstance().sendLikeCmdMsg(bean.getHxUserId());
                                CmdMsgUtil.getInstance().sendMatchedCMDMsg(bean.getHxUserId());
                                if (existCount <= 3 && !isLoadingFriendCardInfo) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                            case ERROR_CODE_ALREADY_BLOCKED:
                            case ERROR_CODE_ALREADY_LIKED:
                                String errorHint = e.getMessage();
                                getView().showErrorMsg(errorHint);
                                if (existCount <= 3 && !isLoadingFriendCardInfo) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Like like(), but autoPreLoad lets the caller suppress fetching more cards; each top-up check
     * here also requires it to be true.
     */
    @Override
    public void superLike(InteractiveBean bean, boolean autoPreLoad) {
        SuperLike msgReq = new SuperLike(bean.getUserId());
        addSwipeCount();
        RxHttp.postForm("api/slide/superLike")
                .add("code", msgReq.encrypt())
                .asResponse(SwipeResult.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<SwipeResult>(getView()) {

                    @Override
                    public void success(SwipeResult swipeResult) {
                        final int existCount = getView().currentCardCount();
                        // With autoPreLoad false no page is fetched even when the stack is nearly
                        // empty, for example when the super like is sent from outside the card
                        // stack.
                        if (existCount <= 3 && !isLoadingFriendCardInfo && autoPreLoad) {
                            getFriendCardInfo(getView().currentFilter(), true);
                        }
                        getView().superLikeSuccess(bean);
                        CmdMsgUtil.getInstance().sendSuperLikeCmdMsg(bean.getHxUserId());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        final int errorCode = e.getErrorCode();
                        final int existCount = getView().currentCardCount();
                        switch (errorCode) {
                            case ERROR_CODE_PROFILE_LIMIT:
                                getView().superLikeFailed(bean, ERROR_CODE_PROFILE_LIMIT);
                                break;
                            case ERROR_CODE_COUNT_LOCKED:
                                if (!e.hasOriginJsonStr()) {
                                    return;
                                }
                                String originLockJStr = e.getOriginJsonStr();
                                Response<SwipeResult> response = new Gson().fromJson(originLockJStr, new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult2 = response.getData();
                                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", swipeResult2.getLockEndTime() * 1000L);
                                getView().superLikeFailed(bean, ERROR_CODE_COUNT_LOCKED);
                                break;
                            // The other user had already liked back, so the view shows the match
                            // and the partner gets both the super-like-already-matched and the
                            // matched messages.
                            case ERROR_CODE_MATCHED:
                                //直接配对成功
                                getView().matchedSuccess(bean);
                                CmdMsgUtil.getInstance().sendSuperLikeAlreadyMatchedCMDMsg(bean.getHxUserId());
                                CmdMsgUtil.getInstance().sendMatchedCMDMsg(bean.getHxUserId());
                                if (existCount <= 3 && !isLoadingFriendCardInfo && autoPreLoad) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                            case ERROR_CODE_ALREADY_LIKED:
                            case ERROR_CODE_ALREADY_BLOCKED:
                                String errorHint = e.getMessage();
                                getView().showErrorMsg(errorHint);
                                if (existCount <= 3 && !isLoadingFriendCardInfo && autoPreLoad) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                            // Only the message is shown; no failed callback is sent to the view
                            // and no cards are fetched.
                            case ERROR_CODE_UPGRADE_VIP:
                                getView().showErrorMsg(e.getMsg());
                                break;
                            // Already matched is treated as a success for the view, but only the
                            // super-like-already-matched message is sent, without a separate
                            // matched message.
                            case ERROR_CODE_ALREADY_MATCHED:
                                CmdMsgUtil.getInstance().sendSuperLikeAlreadyMatchedCMDMsg(bean.getHxUserId());
                                getView().superLikeSuccess(bean);
                                if (existCount <= 3 && !isLoadingFriendCardInfo && autoPreLoad) {
                                    getFriendCardInfo(getView().currentFilter(), true);
                                }
                                break;
                        }
                    }
                });
    }

    //绑定生命周期
    @Override
    public void getFriendCardInfo(FriendCardInfoReq req, boolean isLoadMore) {
        // A null request is ignored, so callers may pass currentFilter() without checking it
        // first.
        if (req == null)
            return;
        // The locally stored user detail is required; without it the view receives a global
        // exception with code -10022 and no request is sent.
        UserDetail detail = getUserDetailByLocal();
        if (detail == null) {
            getView().onGlobalException(new RequestException(-10022, "", ""));
            return;
        }
        // The private mode hint is shown at most once per install: after the first display the
        // stored flag stays true and blocks later hints.
        int privateMode = detail.getPrivateMode();
        boolean token = Hawk.get("B_PRIVATE_MODE_HINT", false);
        if (privateMode == 2 && CommonConfig.getInstance().isCheckPrivateMode() && !token) {
            getView().privateModeHint();
            Hawk.put("B_PRIVATE_MODE_HINT", true);
        }
        // Coordinates are only set when a stored location exists and reports itself available;
        // otherwise the request keeps whatever lat and lng it already held.
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", null);
        if (currentLocation != null && currentLocation.available()) {
            double loaclLng = currentLocation.getLng();
            String lat = String.valueOf(currentLocation.getLat());
            String lng = String.valueOf(loaclLng);
            req.setLat(lat);
            req.setLng(lng);
        }
        // The admin area falls back to LocationAdminAreaId.buildDefValue() when nothing has been
        // stored yet, so the request always carries area parameters.
        LocationAdminAreaId locationAdminAreaId = Hawk.get("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", LocationAdminAreaId.buildDefValue());
        req.setAdminAreaParams(locationAdminAreaId);
        // Paging lives on the request object itself: a load-more on page 3 sends page 4, and a
        // fresh load always sends page 1.
        if (isLoadMore) {
            int page = req.getPage();
            req.setPage(page + 1);
        } else {
            req.setPage(1);
        }
        // The first-load marker defaults to 1 and is set to 0 after a successful load or a
        // profile-limit error, so the server sees 1 only until one of those happens.
        int firstLoad = Hawk.get("I_FIRST_LOAD_HOT_DATA", 1);
        req.setFirstLoad(firstLoad);
        // Set before the post so callbacks that finish during the request see a load in progress.
        isLoadingFriendCardInfo = true;
        RxHttp.postForm("api/home/hot")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {

                    @Override
                    public void success(JsonElement jsonElement) {
                        getView().dismissLoadingDialog();
                        isLoadingFriendCardInfo = false;
                        // The data field is read as a raw JsonElement and converted here into a
                        // list of FriendBaseInfo, one entry per card.
                        List<FriendBaseInfo> list = new Gson().fromJson(jsonElement, new TypeToken<List<FriendBaseInfo>>() {
                        }.getType());
                        Hawk.put("I_FIRST_LOAD_HOT_DATA", 0);
                        getView().getFriendCardInfoSuccess(list, isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // Undoes the page increment on a failed load-more, so a retry asks for the
                        // same page again; the result is clamped so it never drops below 0.
                        if (isLoadMore) {
                            int page = req.getPage();
                            req.setPage(Integer.max(page - 1, 0));
                        }
                        // Cleared before the switch so that every error path, including the early
                        // return for the lock code, leaves loading free to start again.
                        isLoadingFriendCardInfo = false;
                        int errorCode = e.getErrorCode();
                        switch (errorCode) {
                            case ERROR_CODE_PROFILE_LIMIT:
                                Hawk.put("I_FIRST_LOAD_HOT_DATA", 0);
                                getView().showExceptionViewByCode(ERROR_CODE_PROFILE_LIMIT);
                                break;
                            case ERROR_CODE_COUNT_LOCKED:
                                if (!e.hasOriginJsonStr()) {
                                    return;
                                }
                                String originLockJStr = e.getOriginJsonStr();
                                Response<SwipeResult> lockResp = new Gson().fromJson(originLockJStr, new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult2 = lockResp.getData();
                                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", swipeResult2.getLockEndTime() * 1000L);
                                getView().showExceptionViewByCode(ERROR_CODE_COUNT_LOCKED);
                                break;
                            // Any other code shows the generic exception view with -10086.
                            default:
                                getView().showExceptionViewByCode(-10086);
                                break;
                        }
                    }
                });
    }

    /**
     * Uses the application context rather than the view, so the location sync does not depend on
     * the screen's lifetime.
     */
    @Override
    public void syncLocation() {
        Context context = HookupApp.getInstance();
        GPSUtil.getInstance().syncLocationToServer(context);
    }

    /**
     * Sends only the base parameters to the stealth-mode endpoint and applies the returned private
     * mode state to the local user detail; errors are ignored.
     */
    @Override
    public void closePrivateMode() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/user/setStealthMode") //关闭隐私模式
                .add("code", baseParams.encrypt())
                .asResponse(PrivateModeResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<PrivateModeResp>(getView()) {
                    @Override
                    public void success(PrivateModeResp privateModeResp) {
                        // The stored detail is updated only if one exists, then saved and
                        // refreshed through UserUtil so later getFriendCardInfo calls read the new
                        // private mode.
                        UserDetail userDetail = getUserDetailByLocal();
                        if (userDetail != null) {
                            userDetail.setPrivateMode(privateModeResp.getIsPrivateMode());
                            saveUserDetail(userDetail);
                        }
                        UserUtil.getInstance().refreshUserInfo();
                        // The toast appears only when the server reports private mode as off after
                        // the call.
                        if (!privateModeResp.isPrivateMode()) {
                            ToastUtils.showLong(Utils.getApp().getString(R.string.private_has_been_closed));
                        }
                    }

                    @Override
                    public void onRequestError(RequestException e) {

                    }
                });
    }

    /**
     * Sends a kiss; unlike the swipe actions it does not count a swipe or top up the card stack,
     * and every error is reported to the view as a failed kiss.
     */
    public void kiss(InteractiveBean bean) {
        KissReq likeReq = new KissReq(bean.getUserId());
        RxHttp.postForm("api/slide/kiss")
                .add("code", likeReq.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().kissSuccess(bean);
                        CmdMsgUtil.getInstance().sendKissCmdMsg(bean.getHxUserId());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                        getView().kissFailed(bean);
                    }
                });
    }

    /**
     * Posts an increment through AddNumReq(1, 0) and, on success, reloads the user detail from the
     * server so local data reflects the change; errors fall to the listener's default handling.
     */
    public void setPraised() {
        AddNumReq numReq = new AddNumReq(1, 0);
        RxHttp.postForm("api/user/addUserAppNum")
                .add("code", numReq.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getUserDetailByServer();
                    }
                });
    }

    /**
     * Likes a user given only a numeric id, so the chat user id is taken from the response instead
     * of a card, and the view gets no swipe callbacks.
     */
    public void likeBack(int userId) {
        LikeReq likeReq = new LikeReq(userId);
        RxHttp.postForm("/api/slide/like")
                .add("code", likeReq.encrypt())
                .asResponse(SwipeResult.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<SwipeResult>(getView()) {
                    @Override
                    public void success(SwipeResult swipeResult) {
                        // The response's chat user name is used both to cache the profile and to
                        // address the like message.
                        preCacheHxUserInfo(swipeResult.getHxImUserName());
                        CmdMsgUtil.getInstance().sendLikeCmdMsg(swipeResult.getHxImUserName());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        final int errorCode = e.getErrorCode();
                        switch (errorCode) {
                            case ERROR_CODE_COUNT_LOCKED:
                                if (!e.hasOriginJsonStr()) {
                                    return;
                                }
                                String originLockJStr = e.getOriginJsonStr();
                                Response<SwipeResult> response = new Gson().fromJson(originLockJStr, new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult2 = response.getData();
                                Hawk.put("KEY_OUT_OF_ROUNDS_TIME", swipeResult2.getLockEndTime() * 1000L);
                                break;
                            // The match response carries the partner's chat name for caching, but
                            // the view needs a full card, so the profile is fetched by id before
                            // the match is shown.
                            case ERROR_CODE_MATCHED:
                                Response<SwipeResult> matchedResp = new Gson().fromJson(e.getOriginJsonStr(), new TypeToken<Response<SwipeResult>>() {
                                }.getType());
                                SwipeResult swipeResult3 = matchedResp.getData();
                                preCacheHxUserInfo(swipeResult3.getHxImUserName());
                                getUserSimpleInfoToMatch(userId);
                                break;
                            case ERROR_CODE_ALREADY_BLOCKED:
                            case ERROR_CODE_ALREADY_LIKED:
                                String errorHint = e.getMessage();
                                getView().showErrorMsg(errorHint);
                                break;
                        }
                    }
                });
    }

    //本地生成用户资料, 弹窗展示配对成功
    private void getUserSimpleInfoToMatch(int userId) {
        // Requests the user's profile with a second argument of 1, whereas getFriendDetailToChat
        // passes 2.
        FriendDetailReq req = new FriendDetailReq(userId, 1);
        RxHttp.postForm("api/home/getUserInfoById")
                .add("code", req.encrypt())
                .asResponse(FriendDetailResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<FriendDetailResp>(getView()) {
                    @Override
                    public void success(FriendDetailResp resp) {
                        // Builds a card-like bean from the profile reply so the view can show the
                        // same match dialog it uses for swiped cards, then sends the like and
                        // matched messages to the partner.
                        InteractiveBean bean = new InteractiveBean();
                        bean.setAge(resp.getAge());
                        bean.setUserId(resp.getId());
                        bean.setHxUserId(resp.getHxImUserName());
                        bean.setNickName(resp.getNickname());
                        bean.setAvatar(resp.getAvatar());
                        bean.setCountry(resp.getCountry());
                        bean.setState(resp.getState());
                        bean.setCity(resp.getCity());
                        bean.setGender(resp.getGender());
                        bean.setRelationship(resp.getRelationship());
                        getView().matchedSuccess(bean);
                        CmdMsgUtil.getInstance().sendLikeCmdMsg(resp.getHxImUserName());
                        CmdMsgUtil.getInstance().sendMatchedCMDMsg(resp.getHxImUserName());
                    }
                });
    }

    /**
     * Loads a user's profile, caches their chat info and hands a ChatObjInfo to the view to open a
     * conversation.
     */
    @Override
    public void getFriendDetailToChat(int toChatUsrId) {
        FriendDetailReq req = new FriendDetailReq(toChatUsrId, 2);
        RxHttp.postForm("api/home/getUserInfoById")
                .add("code", req.encrypt())
                .asResponse(FriendDetailResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<FriendDetailResp>() {
                    @Override
                    public void success(FriendDetailResp resp) {
                        preCacheHxUserInfo(resp.getHxImUserName());
                        ChatObjInfo chatObjInfo = new ChatObjInfo();
                        chatObjInfo.setSysUserId(resp.getId());
                        chatObjInfo.setGender(resp.getGender());
                        chatObjInfo.setRelationship(resp.getRelationship());
                        chatObjInfo.setNickName(resp.getNickname());
                        chatObjInfo.setAvatar(resp.getAvatar());
                        chatObjInfo.setCountry(resp.getCountry());
                        chatObjInfo.setState(resp.getState());
                        chatObjInfo.setCity(resp.getCity());
                        chatObjInfo.setAge(resp.getAge());
                        chatObjInfo.setHxUserId(resp.getHxImUserName());
                        getView().toChat(chatObjInfo);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        final int errorCode = e.getErrorCode();
                        switch (errorCode) {
                            // A locked or deleted account blocks the chat; other error codes are
                            // not handled in this switch.
                            case ERROR_CODE_FRIEND_LOCKED:
                            case ERROR_CODE_FRIEND_DESTROY:
                                getView().toChatFailedByLocked();
                                break;
                        }
                    }
                });
    }

    /**
     * Files a report with the given reason type; success closes the loading dialog and confirms to
     * the view, and failure shows the server message.
     */
    public void report(int reportedUserId, int reportReasonType) {
        ReportReq req = new ReportReq(reportedUserId, reportReasonType);
        RxHttp.postForm("api/user/addReport")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        getView().reportSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                    }
                });
    }

    /**
     * Adds the user to the block list, then posts a BlockEvent with the chat name so other
     * EventBus subscribers can react, before telling the view the numeric id that was blocked.
     */
    public void block(int blockedUserId, String hxName) {
        BlockReq req = new BlockReq(blockedUserId);
        RxHttp.postForm("api/user/addBlocklist")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        getView().showMsg(Utils.getApp().getString(R.string.success));
                        // The event carries the chat name rather than the numeric id, since
                        // subscribers may only know users by their chat name.
                        EventBus.getDefault().post(new BlockEvent(hxName));
                        getView().blockSuccess(blockedUserId);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                    }
                });
    }

}
