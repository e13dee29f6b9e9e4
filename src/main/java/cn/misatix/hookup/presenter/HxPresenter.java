/*
 * Presenter that connects the app's screens to the Hyphenate chat client (EMClient) and to local
 * Room-style DAOs: it logs the chat account in and out, registers the Firebase push token, loads
 * and sorts conversations, and keeps a local cache of chat user profiles. Profile refreshes are
 * skipped while a cached row is under 24 hours old. A failed batch fetch is retried by posting
 * this presenter, as a Runnable, to its own Handler, which runs up to three more times. It also
 * records who started each conversation and reports the read state of messages carrying a
 * reply_num attribute to the server. Results reach the UI only through the optional
 * HxContact.Callback set by setHxCallback, plus the base view for loading dialogs and request
 * lifecycles.
 */
package cn.misatix.hookup.presenter;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.HxUserInfoExt;
import cn.misatix.hookup.chat.HxMsgSyncUtil;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.ConversationRelationshipDao;
import cn.misatix.hookup.database.dao.HxUserInfoDao;
import cn.misatix.hookup.database.dao.SysHxMsgReadStatusDao;
import cn.misatix.hookup.database.entity.ConversationRelationship;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.database.entity.SysHxMsgReadStatus;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.ChatReq;
import cn.misatix.hookup.net.request.FixHxUserInfo;
import cn.misatix.hookup.net.request.ReadMsgReq;
import cn.misatix.hookup.net.response.DayRecommend;
import cn.misatix.hookup.net.response.FixedHxUserInfo;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.HxContact;
import cn.misatix.hookup.presenter.view.BaseView;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.exceptions.HyphenateException;
import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * Implements Runnable so that reloadHxUserInfoHandler can post the presenter itself to retry a
 * failed batch profile fetch; run() holds the retry rule.
 */
public class HxPresenter<V extends BaseView> extends UserPresenter<V> implements Runnable, HxContact.Presenter {

    /**
     * Optional listener; every use checks it for null, so events raised before setHxCallback or
     * after it is cleared are dropped.
     */
    private HxContact.Callback callback;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter
     * must be created on a thread that has one, normally the main thread.
     */
    private final Handler reloadHxUserInfoHandler = new Handler();
    /**
     * Ids of the last batch whose SDK fetch failed; the batch preCacheHxUserInfo sets it to null
     * on entry and refills it only in its onError, and run() reads it.
     */
    private List<String> loadFailedHxUserInfoId;
    /**
     * Only run() changes this, and only by incrementing it, so across the presenter's lifetime at
     * most three retries run in total.
     */
    private int reloadCount = 0;

    public void setHxCallback(HxContact.Callback callback) {
        this.callback = callback;
    }

    /**
     * Picks one of three paths. If the SDK is already connected as hxUserId, it skips login. If it
     * is connected as another account, it logs that account out and then logs in with the token.
     * If it is not connected, it logs in directly. Every path calls loadAllConversation, including
     * failures, so cached conversations still appear. onHxLoginSuccess and bindFCMToken run only
     * after a connection or login that actually succeeded.
     */
    public void initHxWhenOpenApp(final String hxUserId, final String hxToken) {
        if (EMClient.getInstance().isConnected()) {
            String currentUser = EMClient.getInstance().getCurrentUser();
            if (currentUser.equals(hxUserId)) {
                loadAllConversation();
                if (callback != null) {
                    callback.onHxLoginSuccess();
                }
                bindFCMToken();
            } else {
                // A different account is still connected, so it must be logged out before
                // loginWithToken can switch to hxUserId.
                EMClient.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        EMClient.getInstance().loginWithToken(hxUserId, hxToken, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                loadAllConversation();
                                if (callback != null) {
                                    callback.onHxLoginSuccess();
                                }
                                bindFCMToken();
                            }

                            @Override
                            public void onError(int code, String error) {
                                // Login failed: local conversations are still loaded so the list
                                // shows cached data, but no success callback fires and no push
                                // token is sent.
                                loadAllConversation();
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        // If logout of the old account fails, the new login is never attempted;
                        // only the local conversations are loaded.
                        loadAllConversation();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        } else {
            EMClient.getInstance().loginWithToken(hxUserId, hxToken, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loadAllConversation();
                    if (callback != null) {
                        callback.onHxLoginSuccess();
                    }
                    bindFCMToken();
                }

                @Override
                public void onError(int code, String error) {
                    loadAllConversation();
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }

    /**
     * Every path ends in onHxLogoutSuccess(type), including an SDK error, so callers receive
     * "logout finished" rather than a guaranteed success. type is passed through unchanged so the
     * caller can tell why it asked. The SDK is called only when local login info exists and both
     * the chat token and chat username are non-empty. In the other cases the callback and dialog
     * dismissal happen at once.
     */
    public void logoutHx(int type) {
        LoginInfo loginInfo = getLocalLoginInfo();
        // The view is read once here and captured by the SDK callback, so the dialog dismissed
        // later belongs to the view current at call time.
        V view = getView();
        if (loginInfo == null) {
            if (callback != null) {
                callback.onHxLogoutSuccess(type);
            }
            if (view != null) {
                view.dismissLoadingDialog();
            }
            return;
        }
        String hxLoginToken = loginInfo.getHxLoginToken();
        String hxUserName = loginInfo.getHxUserName();
        if (StringUtils.isEmpty(hxLoginToken) || StringUtils.isEmpty(hxUserName)) {
            if (callback != null) {
                callback.onHxLogoutSuccess(type);
            }
            if (view != null) {
                view.dismissLoadingDialog();
            }
            return;
        }
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (view != null) {
                    view.dismissLoadingDialog();
                }
                if (callback != null) {
                    callback.onHxLogoutSuccess(type);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (view != null) {
                    view.dismissLoadingDialog();
                }
                if (callback != null) {
                    callback.onHxLogoutSuccess(type);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Runs only when Google Play services report SUCCESS; otherwise no token is registered and
     * nothing is reported. The token fetch is asynchronous, and a failed task is ignored. A
     * successful token is forwarded to the chat server through sendFCMTokenToServer.
     */
    private void bindFCMToken() {
        GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
        if (googleApiAvailabilityLight.isGooglePlayServicesAvailable(Utils.getApp()) == ConnectionResult.SUCCESS) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
                String s = task.getResult();
                EMClient.getInstance().sendFCMTokenToServer(s);
            });
        }
    }

    @Override
    public void loadAllConversation() {
        EMClient.getInstance().chatManager().loadAllConversations();
    }

    @Override
    public void updateHxConversationRelationshipBySendMsg(EMMessage emMessage, int friendUserId) {
        Observable.create(emitter -> {
            UserDetail userDetail = getUserDetailByLocal();
            if (userDetail == null) {
                return;
            }
            LoginInfo loginInfo = getLocalLoginInfo();
            if (loginInfo == null) {
                return;
            }
            ConversationRelationshipDao conversationRelationshipDao = DB.getInstance().getAppDB().conversationRelationshipDao();
            ConversationRelationship ucr = conversationRelationshipDao.getHxConversationRelationship(loginInfo.getHxUserName(), emMessage.conversationId());
            if (ucr != null) {
                return;
            }
            ConversationRelationship conversationRelationship = new ConversationRelationship();
            // sayHiToFriends sets this attribute from the app's server clock; a message without it
            // is stored with -1 as firstMsgCreateTime.
            long serverTime = emMessage.getLongAttribute("serverTime", -1);
            conversationRelationship.myUserId = userDetail.getId();
            conversationRelationship.myHxUserId = loginInfo.getHxUserName();
            conversationRelationship.friendUserId = friendUserId;
            conversationRelationship.friendHxUserId = emMessage.conversationId();
            conversationRelationship.firstMsgUserId = userDetail.getId();
            conversationRelationship.firstMsgCreateTime = serverTime;
            conversationRelationshipDao.insert(conversationRelationship);
            // The 1 emitted here is the only value the subscriber below accepts as success.
            emitter.onNext(1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            int errCode = (Integer) o;
            if (errCode == 1) {
                if (callback != null) {
                    callback.onRelationshipUpdateSuccess();
                }
            }
            L.d("=========================the relationship update success=========================");
        });
    }

    @Override
    public void uploadChat(String hxUserId, String content) {
        ChatReq chatReq = new ChatReq(hxUserId, content);
        RxHttp.postForm("api/chat/chat")
                .add("code", chatReq.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Sends one text message to each recommended user. Html.fromHtml turns the built content into
     * plain text. The isVip, userId and serverTime attributes are added so the receiver can build
     * its relationship row. userId becomes -1 when no user detail is cached, and
     * updateConversationRelationshipByReceiveMsg skips such messages. Recipient ids are then
     * pre-cached in one batch. The refresh event is posted even when result is empty.
     */
    public void sayHiToFriends(ArrayList<DayRecommend> result) {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        List<String> list = new ArrayList<>();
        for (DayRecommend userInfo : result) {
            EMMessage emMessage = EMMessage.createTxtSendMessage(Html.fromHtml(userInfo.buildChatContent()).toString(), userInfo.getHxUserId());
            emMessage.setAttribute("isVip", UserUtil.getInstance().isVip());
            emMessage.setAttribute("userId", userDetail == null ? -1 : userDetail.getId());
            emMessage.setAttribute("serverTime", HookupApp.getInstance().getCurrentServerTime());
            EMClient.getInstance().chatManager().sendMessage(emMessage);
            list.add(userInfo.getHxUserId());
        }
        if (!list.isEmpty()) {
            preCacheHxUserInfo(list);
        }
        EventBus.getDefault().post(new RefreshConversationListEvent());
    }

    /**
     * For a conversation being read, records at most one message as read and reports it to the
     * server. A message qualifies only when its reply_num attribute is 0 or more and it was sent
     * by the other side, meaning getFrom equals conversationId. Example: for [own message, theirs
     * with reply_num 3, theirs with reply_num 5], only the reply_num 3 message gets a row, because
     * the loop breaks after the first insert. No login info means no work.
     */
    public void readSysMsg(List<EMMessage> messages, String conversationId) {
        SysHxMsgReadStatusDao sysHxMsgReadStatusDao = DB.getInstance().getAppDB().sysHxMsgReadStatusDao();
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo == null) {
            return;
        }
        for (EMMessage emmsg : messages) {
            int replyNum = emmsg.getIntAttribute("reply_num", -1);
            boolean toMe = emmsg.getFrom().equals(conversationId);
            if (replyNum < 0 || !toMe) {
                continue;
            }
            //首先得到该消息会话的所有已读状态
            List<SysHxMsgReadStatus> list = sysHxMsgReadStatusDao.getAllSuccessStatus(loginInfo.getHxUserName(), conversationId);
            //如果状态不为空，则不需要更新状态
            if (!list.isEmpty()) {
                // Leaves the whole method, not just this message, once any success row exists for
                // this account and conversation, so a conversation is reported at most until the
                // first success is stored.
                return;
            }
            //如果状态为空，则更新状态
            SysHxMsgReadStatus sysHxMsgReadStatus = new SysHxMsgReadStatus();
            // The row starts with callApiStatus 2. On a successful server call, readMsgToServer
            // changes the matching row to 1, and checkSysReadStatus re-sends rows that
            // getFailedStatus still returns.
            sysHxMsgReadStatus.localReadStatus = 1;
            sysHxMsgReadStatus.callApiStatus = 2;
            sysHxMsgReadStatus.myHxUserId = loginInfo.getHxUserName();
            sysHxMsgReadStatus.friendHxUserId = conversationId;
            sysHxMsgReadStatus.replyNum = replyNum;
            sysHxMsgReadStatus.msgId = emmsg.getMsgId();
            // The row is inserted before the request, so if the call fails it stays in the
            // database for checkSysReadStatus to retry.
            sysHxMsgReadStatusDao.insert(sysHxMsgReadStatus);
            //插入完毕以后，就需要通过网络已读消息了
            readMsgToServer(sysHxMsgReadStatus);
            break;
        }
    }

    /**
     * Posts the friend's chat id, encrypted, as the read notice. On success it re-reads the
     * database rather than trusting the passed object. If a success row already exists it stops.
     * Otherwise it loads the row matching my id, friend id and msgId through getFailedStatus, sets
     * callApiStatus to 1 and updates that stored row. On request failure nothing changes, so the
     * row remains for a later retry. getView() must be non-null.
     */
    private void readMsgToServer(SysHxMsgReadStatus sysHxMsgReadStatus) {
        ReadMsgReq readMsg = new ReadMsgReq(sysHxMsgReadStatus.friendHxUserId);
        RxHttp.postForm("api/chat/read")
                .add("code", readMsg.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        //一旦接到后台通知，说明当前信息已经成功的发送到后台去了
                        SysHxMsgReadStatusDao sysHxMsgReadStatusDao = DB.getInstance().getAppDB().sysHxMsgReadStatusDao();
                        //最开始需要检查，当前是否全部都成功了
                        List<SysHxMsgReadStatus> list = sysHxMsgReadStatusDao.getAllSuccessStatus(sysHxMsgReadStatus.myHxUserId, sysHxMsgReadStatus.friendHxUserId);
                        if (!list.isEmpty()) {
                            return;
                        }
                        SysHxMsgReadStatus failStatus = sysHxMsgReadStatusDao.getFailedStatus(sysHxMsgReadStatus.myHxUserId, sysHxMsgReadStatus.friendHxUserId, sysHxMsgReadStatus.msgId);
                        if (failStatus == null) {
                            return;
                        }
                        failStatus.callApiStatus = 1;
                        sysHxMsgReadStatusDao.update(failStatus);
                    }
                });
    }

    /**
     * Retry and backfill for the read notice, meant to run when a conversation is opened. It stops
     * when there is no login, when a success row already exists, or when the conversation has no
     * messages. With no failed rows, it takes the first received message, in getAllMessages order,
     * whose reply_num is 0 or more, then inserts and uploads it as readSysMsg does. With failed
     * rows, it re-uploads only the first one returned.
     */
    public void checkSysReadStatus(String friendHxUserId) {
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo == null) {
            return;
        }
        SysHxMsgReadStatusDao sysHxMsgReadStatusDao = DB.getInstance().getAppDB().sysHxMsgReadStatusDao();
        //首先得到当前用户的所有的成功状态
        List<SysHxMsgReadStatus> lastElementList = sysHxMsgReadStatusDao.getAllSuccessStatus(loginInfo.getHxUserName(), friendHxUserId);
        //如果已经有成功的状态了，就不需要进行检查了
        if (!lastElementList.isEmpty()) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(friendHxUserId);
        if (conversation == null) {
            return;
        }
        List<EMMessage> allMessages = conversation.getAllMessages();
        if (allMessages == null || allMessages.isEmpty()) {
            return;
        }
        // This two-argument overload returns a list, unlike the three-argument overload
        // readMsgToServer uses, which returns a single row or null.
        List<SysHxMsgReadStatus> failStatus = sysHxMsgReadStatusDao.getFailedStatus(loginInfo.getHxUserName(), friendHxUserId);
        //如果当前失败状态为空，说明可能是没有与系统号发生关联
        if (failStatus.isEmpty()) {
            EMMessage sysMessage = null;
            for (EMMessage emmsg : allMessages) {
                EMMessage.Direct direct = emmsg.direct();
                int replyNum = emmsg.getIntAttribute("reply_num", -1);
                // Here "sent by the other side" is decided by the message direction, whereas
                // readSysMsg compares getFrom with the conversation id.
                boolean toMe = direct == EMMessage.Direct.RECEIVE;
                if (replyNum >= 0 && toMe) {
                    sysMessage = emmsg;
                    break;
                }
            }

            if (sysMessage != null) {
                int replyNum = sysMessage.getIntAttribute("reply_num", -1);
                SysHxMsgReadStatus sysHxMsgReadStatus = new SysHxMsgReadStatus();
                sysHxMsgReadStatus.localReadStatus = 1;
                sysHxMsgReadStatus.callApiStatus = 2;
                sysHxMsgReadStatus.myHxUserId = loginInfo.getHxUserName();
                sysHxMsgReadStatus.friendHxUserId = friendHxUserId;
                sysHxMsgReadStatus.replyNum = replyNum;
                sysHxMsgReadStatus.msgId = sysMessage.getMsgId();
                sysHxMsgReadStatusDao.insert(sysHxMsgReadStatus);
                readMsgToServer(sysHxMsgReadStatus);
            }
        } else {
            //如果有失败的记录，还是要上传去服务器
            //如果有失败的记录，可能只会有最后一条失败
            SysHxMsgReadStatus sysHxMsgReadStatus = failStatus.get(0);
            readMsgToServer(sysHxMsgReadStatus);
        }
    }

    /**
     * Batch profile refresh followed by a conversation reload. Clearing loadFailedHxUserInfoId and
     * removing any posted run() first lets a new batch supersede a pending retry. run() passes the
     * old list in as hxUserIds, so clearing the field does not empty that list. The code inside
     * the SDK callbacks runs on whatever thread the SDK delivers them on, not necessarily on the
     * io scheduler.
     */
    public void preCacheHxUserInfo(List<String> hxUserIds) {
        loadFailedHxUserInfoId = null;
        reloadHxUserInfoHandler.removeCallbacks(this);
        L.d("preCacheHxUserInfo----------3");
        Observable.create((ObservableOnSubscribe<Pair<List<String>, List<EMConversation>>>) emitter -> {
            HxUserInfoDao hxUserInfoDao = DB.getInstance().getAppDB().hxUserInfoDao();
            // Map keys remove duplicate ids. A null value marks an id with no cached row, to be
            // inserted; a non-null value is a stale row to update.
            Map<String, HxUserInfo> map = new HashMap<>();
            long timeMillis = System.currentTimeMillis();
            for (String hxUserId : hxUserIds) {
                HxUserInfo hxUserInfo = hxUserInfoDao.getHxUserInfo(hxUserId);
                if (hxUserInfo == null) {
                    map.put(hxUserId, null);
                    continue;
                }
                long lastUpdateTime = hxUserInfo.lastUpdateTime;
                // 60*60*24*1000 = 86,400,000 ms, one day. With lastUpdateTime T, a run at
                // T+86,400,001 refreshes the row, while one at exactly T+86,400,000 does not,
                // because the test is strict. Rows that are still fresh are left out of the map.
                if (timeMillis > lastUpdateTime + (60 * 60 * 24 * 1000)) {
                    map.put(hxUserId, hxUserInfo);
                }
            }
            // When every profile is fresh, the stream completes without a value, so no
            // conversation list is reloaded or delivered from here.
            if (map.isEmpty()) {
                emitter.onComplete();
                return;
            }
            Set<String> keySet = map.keySet();
            int size = keySet.size();
            String[] keys = new String[size];
            keySet.toArray(keys);
            L.d("需要更新的环信ID==========================================================" + size);
            EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(keys, new EMValueCallBack<Map<String, EMUserInfo>>() {
                @Override
                public void onSuccess(Map<String, EMUserInfo> value) {
                    L.d("preCacheHxUserInfo----------5");
                    List<String> blankHxUserInfo = new ArrayList<>();
                    for (Map.Entry<String, EMUserInfo> infoEntry : value.entrySet()) {
                        String hxUserId = infoEntry.getKey();
                        String avatarUrl = infoEntry.getValue().getAvatarUrl();
                        String nickName = infoEntry.getValue().getNickname();
                        // Profiles missing an avatar or nickname are not cached. They are
                        // collected for fixHxUserInfo, which asks the app server for them. Ids
                        // requested but absent from the SDK response are neither cached nor
                        // collected.
                        if (StringUtils.isEmpty(avatarUrl) || StringUtils.isEmpty(nickName)) {
                            blankHxUserInfo.add(hxUserId);
                            continue;
                        }
                        String ext = infoEntry.getValue().getExt();
                        HxUserInfoExt hxUserInfoExt = null;
                        // ext is optional JSON; when it is empty or malformed, hxUserInfoExt stays
                        // null and sysUserId is stored as 0.
                        if (!TextUtils.isEmpty(ext)) {
                            try {
                                hxUserInfoExt = new Gson().fromJson(ext, HxUserInfoExt.class);
                            } catch (JsonSyntaxException exception) {
                                L.d("Hx Ext Error");
                            }
                        }
                        HxUserInfo dbHxUserInfo = map.get(hxUserId);
                        if (dbHxUserInfo == null) {
                            HxUserInfo hxUserInfo = new HxUserInfo();
                            hxUserInfo.lastUpdateTime = timeMillis;
                            hxUserInfo.hxUserId = hxUserId;
                            hxUserInfo.hxNickName = nickName;
                            // The SDK avatar is treated as a relative path: the stored URL is the
                            // configured prefix followed by it.
                            hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                            hxUserInfo.sysUserId = hxUserInfoExt == null ? 0 : hxUserInfoExt.getSysUserId();
                            hxUserInfoDao.insert(hxUserInfo);
                        } else {
                            dbHxUserInfo.lastUpdateTime = timeMillis;
                            dbHxUserInfo.hxUserId = hxUserId;
                            dbHxUserInfo.hxNickName = nickName;
                            dbHxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                            dbHxUserInfo.sysUserId = hxUserInfoExt == null ? 0 : hxUserInfoExt.getSysUserId();
                            hxUserInfoDao.update(dbHxUserInfo);
                        }
                    }
                    //然后在这里执行发送到主页面的回调
                    Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
                    // An empty in-memory map triggers a blocking fetch from the chat server,
                    // unless this account previously deleted every conversation. In that case the
                    // empty list is accepted and ends in onError below. A fetch exception is
                    // turned into null, which takes the same error path.
                    if (allConversations.isEmpty() && !getConversationClearState()) {
                        try {
                            L.d("本地会话加载为空");
                            allConversations = EMClient.getInstance().chatManager().fetchConversationsFromServer();
                        } catch (HyphenateException e) {
                            allConversations = null;
                        }
                    }
                    if (allConversations == null || allConversations.isEmpty()) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    List<EMConversation> list = new ArrayList<>();
                    synchronized (this) {
                        Collection<EMConversation> conversations = allConversations.values();
                        for (EMConversation conversation : conversations) {
                            if (conversation.getAllMessages().size() == 0) {
                                continue;
                            }
                            // The "em_system" conversation is marked read and kept out of the
                            // list, while conversations with no messages are skipped.
                            if (TextUtils.equals(conversation.conversationId(), "em_system")) {
                                conversation.markAllMessagesAsRead();
                                continue;
                            }
                            list.add(conversation);
                        }
                    }
                    // The pair holds the same list object, so the sort that follows is still seen
                    // by the subscriber.
                    Pair<List<String>, List<EMConversation>> pair = new Pair<>(blankHxUserInfo, list);
                    try {
                        // Newest last message first, with Long.compare on o2 before o1. If the
                        // comparison throws, the exception is swallowed and the list is emitted in
                        // the order it was built.
                        Collections.sort(list, (o1, o2) -> Long.compare(o2.getLastMessage().getMsgTime(), o1.getLastMessage().getMsgTime()));
                    } catch (Exception ignore) {
                    }
                    emitter.onNext(pair);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    // Stores the failed ids and posts this presenter to the handler; run() then
                    // decides whether another attempt is allowed.
                    loadFailedHxUserInfoId = hxUserIds;
                    reloadHxUserInfoHandler.post(HxPresenter.this);
                    emitter.onError(new Throwable(errorMsg));
                }
            });
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Pair<List<String>, List<EMConversation>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Pair<List<String>, List<EMConversation>> blankHxUserInfoAndData) {
                List<EMConversation> listData = blankHxUserInfoAndData.second;
                List<String> failedHxUserInfos = blankHxUserInfoAndData.first;
                // Incomplete profiles are sent for repair even when the conversation list is
                // empty; the list itself is delivered only when non-empty and a callback is set.
                if (!failedHxUserInfos.isEmpty()) {
                    fixHxUserInfo(failedHxUserInfos);
                }
                if (listData.isEmpty()) {
                    return;
                }
                if (callback == null) {
                    return;
                }
                callback.onAllConversationLoadSuccess(listData);
            }

            @Override
            public void onError(Throwable e) {
                L.d("数据加载失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Single-id variant with no conversation reload, no ext parsing and no retry. It returns while
     * the cached row is under a day old. The test is strict in the opposite direction to the batch
     * method, so a row exactly 86,400,000 ms old is refreshed here but not there. Incomplete
     * profiles and SDK errors are ignored. The lookup runs on the calling thread, and writes
     * happen in the SDK callback.
     */
    public void preCacheHxUserInfo(String hxUserId) {
        long ts = System.currentTimeMillis();
        HxUserInfo hxUserInfo = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(hxUserId);
        boolean isNewFriend;
        if (hxUserInfo == null) {
            isNewFriend = true;
        } else {
            if (ts < hxUserInfo.lastUpdateTime + (60 * 60 * 24 * 1000)) {
                return;
            }
            isNewFriend = false;
        }
        boolean finalIsNewFriend = isNewFriend;
        EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(new String[]{hxUserId}, new EMValueCallBack<Map<String, EMUserInfo>>() {
            @Override
            public void onSuccess(Map<String, EMUserInfo> value) {
                L.d("preCacheHxUserInfo----------4");
                for (Map.Entry<String, EMUserInfo> infoEntry : value.entrySet()) {
                    String hxUserId = infoEntry.getKey();
                    String avatarUrl = infoEntry.getValue().getAvatarUrl();
                    String nickName = infoEntry.getValue().getNickname();
                    if (StringUtils.isEmpty(avatarUrl) || StringUtils.isEmpty(nickName)) {
                        continue;
                    }
                    // finalIsNewFriend and the captured hxUserInfo row are decided before the
                    // request, so insert or update follows the database state at call time.
                    if (finalIsNewFriend) {
                        HxUserInfo hxUserInfo = new HxUserInfo();
                        hxUserInfo.lastUpdateTime = ts;
                        hxUserInfo.hxUserId = hxUserId;
                        hxUserInfo.hxNickName = nickName;
                        hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                        DB.getInstance().getAppDB().hxUserInfoDao().insert(hxUserInfo);
                    } else {
                        hxUserInfo.lastUpdateTime = ts;
                        hxUserInfo.hxUserId = hxUserId;
                        hxUserInfo.hxNickName = nickName;
                        hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                        DB.getInstance().getAppDB().hxUserInfoDao().update(hxUserInfo);
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {

            }
        });
    }

    /**
     * Asks the app server for chat ids whose SDK profile lacked an avatar or nickname. Ids are
     * joined with commas and the trailing comma is cut off: ["a","b"] becomes "a,b,", then "a,b".
     * The list must be non-empty, or the substring end of -1 throws; preCacheHxUserInfo checks
     * this before calling. This request is not tied to the view lifecycle, and request errors are
     * ignored.
     */
    public void fixHxUserInfo(List<String> blankHxUserInfo) {
        StringBuilder sb = new StringBuilder();
        for (String hxId : blankHxUserInfo) {
            sb.append(hxId).append(",");
        }
        String ids = sb.toString();
        String substring = ids.substring(0, ids.length() - 1);
        FixHxUserInfo fixHxUserInfo = new FixHxUserInfo(substring);

        RxHttp.postForm("api/home/recommendedUsers")
                .add("code", fixHxUserInfo.encrypt())
                .asResponseList(FixedHxUserInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<List<FixedHxUserInfo>>(getView()) {
                    @Override
                    public void success(List<FixedHxUserInfo> fixedHxUserInfoList) {
                        HxUserInfoDao hxUserInfoDao = DB.getInstance().getAppDB().hxUserInfoDao();
                        long timeMillis = System.currentTimeMillis();
                        List<FixedHxUserInfo> realFixHxUserInfo = new ArrayList<>();
                        for (FixedHxUserInfo fixHxUser : fixedHxUserInfoList) {
                            String hxUserId = fixHxUser.getHxUserId();
                            String hxNickName = fixHxUser.getHxNickName();
                            String hxHead = fixHxUser.getHxHead();
                            // An entry is skipped only when all three fields are empty. A partly
                            // blank entry is still stored; a missing head, for example, leaves the
                            // avatar as the prefix alone.
                            if (TextUtils.isEmpty(hxUserId) && TextUtils.isEmpty(hxNickName) && TextUtils.isEmpty(hxHead)) {
                                continue;
                            }
                            realFixHxUserInfo.add(fixHxUser);
                            HxUserInfo hxUserInfo = new HxUserInfo();
                            hxUserInfo.hxUserId = fixHxUser.getHxUserId();
                            hxUserInfo.hxNickName = fixHxUser.getHxNickName();
                            hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + fixHxUser.getHxHead();
                            hxUserInfo.lastUpdateTime = timeMillis;
                            // Rows are always inserted, never updated, whether or not the id is
                            // already cached.
                            hxUserInfoDao.insert(hxUserInfo);
                        }
                        if (callback == null || realFixHxUserInfo.isEmpty()) {
                            return;
                        }
                        callback.onHxUserInfoFixedSuccess(realFixHxUserInfo);
                    }

                    @Override
                    public void onRequestError(RequestException requestException) {

                    }
                });
    }

    /**
     * Per-account flag stored in Hawk as a map keyed by chat username. Missing login info, a
     * missing map or a missing entry all read as false, which allows the server fetch when the
     * local conversation list is empty.
     */
    public boolean getConversationClearState() {
        LoginInfo loginInfo = Hawk.get("KEY_LOGIN_INFO", null);
        if (loginInfo == null) {
            return false;
        }
        Map<String, Boolean> conversationClearMap = Hawk.get("KEY_MAP_IS_USER_CLEAR_ALL_CONVERSATION", null);
        if (conversationClearMap == null) {
            return false;
        }
        Boolean clearState = conversationClearMap.get(loginInfo.getHxUserName());
        if (clearState == null) {
            return false;
        }
        return clearState;
    }

    @Override
    public void run() {
        if (loadFailedHxUserInfoId == null || loadFailedHxUserInfoId.isEmpty() || reloadCount >= 3) {
            reloadHxUserInfoHandler.removeCallbacks(this);
            return;
        }
        reloadCount++;
        preCacheHxUserInfo(loadFailedHxUserInfoId);
    }

    /**
     * Loads conversations on the io scheduler. Empty memory falls back to the server unless the
     * account cleared everything. Conversations that are empty or "em_system" are filtered out,
     * and message records are synced for the kept ones. The list is sorted newest first and
     * delivered. Any exception thrown inside subscribe, including from the sort, is routed by
     * Observable.create to onError and so to onAllConversationLoadFailed. An empty or unavailable
     * list also reports failure.
     */
    public void getAllConversation() {
        L.d("getAllConversation----------6");
        Observable.create(new ObservableOnSubscribe<List<EMConversation>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EMConversation>> emitter) {
                Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
                if (allConversations.isEmpty() && !getConversationClearState()) {
                    try {
                        L.d("本地会话加载为空");
                        allConversations = EMClient.getInstance().chatManager().fetchConversationsFromServer();
                    } catch (HyphenateException e) {
                        allConversations = null;
                    }
                }

                if (allConversations == null || allConversations.isEmpty()) {
                    emitter.onError(new Throwable());
                    return;
                }
                List<EMConversation> list = new ArrayList<>();
                List<String> hxUserIdList = new ArrayList<>();
                synchronized (this) {
                    Collection<EMConversation> values = allConversations.values();
                    for (EMConversation conversation : values) {
                        if (conversation.getAllMessages().size() != 0) {
                            if (TextUtils.equals(conversation.conversationId(), "em_system")) {
                                conversation.markAllMessagesAsRead();
                            } else {
                                list.add(conversation);
                            }
                        }
                        // Every conversation id is queued for a profile refresh, including empty
                        // ones and "em_system". Whenever any profile needs refreshing,
                        // preCacheHxUserInfo later calls onAllConversationLoadSuccess again, so
                        // the callback can receive the list twice.
                        hxUserIdList.add(conversation.conversationId());
                    }
                }
                if (!hxUserIdList.isEmpty()) {
                    preCacheHxUserInfo(hxUserIdList);
                }
                syncConversationMsgRecord(list);
                Collections.sort(list, (o1, o2) -> Long.compare(o2.getLastMessage().getMsgTime(), o1.getLastMessage().getMsgTime()));
                emitter.onNext(list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<List<EMConversation>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<EMConversation> emConversations) {
                if (callback == null) {
                    return;
                }
                callback.onAllConversationLoadSuccess(emConversations);
            }

            @Override
            public void onError(Throwable e) {
                if (callback == null) {
                    return;
                }
                callback.onAllConversationLoadFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void deleteConversation(String conversationId, int position) {
        Observable.create((ObservableOnSubscribe<Pair<String, Integer>>) emitter -> {
            boolean result = EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
            if (result) {
                Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
                if (conversationMap.isEmpty()) {
                    setConversationClearState();
                }
                Pair<String, Integer> pair = new Pair<>(conversationId, position);
                emitter.onNext(pair);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(o -> {
            if (callback == null) {
                return;
            }
            Pair<String, Integer> pair = (Pair<String, Integer>) o;
            callback.deleteConversationSuccess(pair.first, pair.second);
        });
    }

    /**
     * Marks the current account as having deleted all conversations. The map is created on first
     * use and written back whole, and nothing here ever sets the flag back to false.
     */
    public void setConversationClearState() {
        LoginInfo loginInfo = Hawk.get("KEY_LOGIN_INFO", null);
        if (loginInfo == null) {
            return;
        }
        Map<String, Boolean> conversationClearMap = Hawk.get("KEY_MAP_IS_USER_CLEAR_ALL_CONVERSATION", null);
        if (conversationClearMap == null) {
            conversationClearMap = new HashMap<>();
        }
        conversationClearMap.put(loginInfo.getHxUserName(), true);
        Hawk.put("KEY_MAP_IS_USER_CLEAR_ALL_CONVERSATION", conversationClearMap);
    }

    //同步聊天记录
    private synchronized void syncConversationMsgRecord(List<EMConversation> conversations) {
        HxMsgSyncUtil.getInstance().syncHxMsg(conversations);
    }

    /**
     * Drops the stored sync record for this account and conversation; without login info it does
     * nothing.
     */
    public void deleteHxMsgSyncRecord(String conversationId) {
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();
        if (loginInfo == null) {
            return;
        }
        DB.getInstance().getAppDB().hxMsgSyncRecordDao().delete(loginInfo.getHxUserName(), conversationId);
    }

    /**
     * For incoming messages, creates a relationship row whose first sender is the other user,
     * taken from the userId attribute set by senders such as sayHiToFriends. Messages without that
     * attribute are skipped. Unlike the send-side method, no callback fires. Missing local user or
     * login info ends the work before anything is emitted.
     */
    public void updateConversationRelationshipByReceiveMsg(List<EMMessage> messages) {
        Observable.create(e -> {
            UserDetail userDetail = getUserDetailByLocal();
            if (userDetail == null) {
                return;
            }
            LoginInfo loginInfo = getLocalLoginInfo();
            if (loginInfo == null) {
                return;
            }
            ConversationRelationshipDao conversationRelationshipDao = DB.getInstance().getAppDB().conversationRelationshipDao();
            for (EMMessage emMessage : messages) {
                int sendUserId = emMessage.getIntAttribute("userId", -1);
                long serverTime = emMessage.getLongAttribute("serverTime", -1);
                if (sendUserId == -1) {
                    continue;
                }
                // The row is inserted before the next message is checked, so a second message from
                // the same conversation in this batch finds it and is skipped.
                ConversationRelationship ucr = conversationRelationshipDao.getHxConversationRelationship(loginInfo.getHxUserName(), emMessage.conversationId());
                if (ucr != null) {
                    continue;
                }
                ConversationRelationship conversationRelationship = new ConversationRelationship();
                conversationRelationship.myUserId = userDetail.getId();
                conversationRelationship.myHxUserId = loginInfo.getHxUserName();
                conversationRelationship.friendUserId = sendUserId;
                conversationRelationship.friendHxUserId = emMessage.conversationId();
                conversationRelationship.firstMsgUserId = sendUserId;
                conversationRelationship.firstMsgCreateTime = serverTime;
                conversationRelationshipDao.insert(conversationRelationship);
            }
            e.onNext(1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            L.d("=========================the relationship update success=========================");
        });
    }

    /**
     * Fetches one profile immediately, ignoring the one-day freshness check, and reads only the
     * entry for hxUserId from the response. Profiles missing an avatar or nickname, and SDK
     * errors, leave the cache unchanged. The timestamp is taken when the response arrives, not
     * when the request was made.
     */
    public void refreshUserInfoNow(String hxUserId) {
        HxUserInfo hxUserInfo = DB.getInstance().getAppDB().hxUserInfoDao().getHxUserInfo(hxUserId);
        boolean isNewFriend;
        if (hxUserInfo == null) {
            isNewFriend = true;
        } else {
            isNewFriend = false;
        }
        EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(new String[]{hxUserId}, new EMValueCallBack<Map<String, EMUserInfo>>() {
            @Override
            public void onSuccess(Map<String, EMUserInfo> value) {
                EMUserInfo emUserInfo = value.get(hxUserId);
                if (emUserInfo == null) {
                    return;
                }
                String avatarUrl = emUserInfo.getAvatarUrl();
                String nickName = emUserInfo.getNickname();
                if (TextUtils.isEmpty(avatarUrl) || StringUtils.isEmpty(nickName)) {
                    return;
                }
                if (isNewFriend) {
                    HxUserInfo hxUserInfo = new HxUserInfo();
                    hxUserInfo.lastUpdateTime = System.currentTimeMillis();
                    hxUserInfo.hxUserId = hxUserId;
                    hxUserInfo.hxNickName = nickName;
                    hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                    DB.getInstance().getAppDB().hxUserInfoDao().insert(hxUserInfo);
                } else {
                    hxUserInfo.lastUpdateTime = System.currentTimeMillis();
                    hxUserInfo.hxUserId = hxUserId;
                    hxUserInfo.hxNickName = nickName;
                    hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + avatarUrl;
                    DB.getInstance().getAppDB().hxUserInfoDao().update(hxUserInfo);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {

            }
        });
    }
}
