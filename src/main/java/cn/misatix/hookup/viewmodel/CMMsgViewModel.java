/*
 * Builds the message screen's conversation list from the chat SDK and keeps a local database cache
 * of chat users' names and avatars fresh. loadHxConversation reads conversations on an IO thread,
 * falling back to the server when none are stored locally. It drops empty ones and the system
 * conversation, sorts the rest newest first, publishes them, and hands every conversation id to
 * preCacheHxUserInfo. That method finds ids whose cached row is missing or over a day old, fetches
 * their profiles from the chat server, and writes them to the database. It then rebuilds and
 * republishes the conversation list. On failure both paths clear isLoading and leave
 * mHxConversationList as it was.
 */
package cn.misatix.hookup.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;

import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.HxUserInfoExt;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.HxUserInfoDao;
import cn.misatix.hookup.database.entity.HxUserInfo;
import cn.misatix.hookup.utils.L;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.exceptions.HyphenateException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMMsgViewModel extends CMCoreViewModel {

    public ObservableArrayList<EMConversation> mHxConversationList = new ObservableArrayList<>();

    public void loadHxConversation() {
        L.d("getAllConversation----------6");
        // The work runs on an IO thread through subscribeOn, and results arrive on the main
        // thread, so the observer can change the bound list and LiveData directly.
        Observable.create(new ObservableOnSubscribe<List<EMConversation>>() {

            @Override
            public void subscribe(ObservableEmitter<List<EMConversation>> emitter) throws Throwable {
                // Local conversations come first, and the server is asked only when none are
                // stored locally. A server exception is swallowed, so the empty check below
                // handles it.
                Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
                if (conversationMap.isEmpty()) {
                    conversationMap = null;
                    try {
                        L.d("本地会话加载为空");
                        conversationMap = EMClient.getInstance().chatManager().fetchConversationsFromServer();
                    } catch (HyphenateException e) {
                        // ignore
                    }
                }
                // If neither source has conversations, the stream ends in onError, which only
                // clears isLoading; the shown list is kept.
                if (conversationMap == null || conversationMap.isEmpty()) {
                    emitter.onError(new Throwable());
                    return;
                }
                List<EMConversation> sortList = new ArrayList<>();
                List<String> hxIdList = new ArrayList<>();
                synchronized (this) {
                    for (EMConversation conversation : conversationMap.values()) {
                        // Conversations without messages are left out. The system conversation is
                        // never added to the list, but its messages are marked read.
                        if (conversation.getAllMessages().size() != 0) {
                            if (!TextUtils.equals(conversation.conversationId(), "em_system")) {
                                sortList.add(conversation);
                            } else {
                                conversation.markAllMessagesAsRead();
                            }
                        }
                        // Every id is collected, including empty and system conversations, so user
                        // info is cached for all of them.
                        hxIdList.add(conversation.conversationId());
                    }
                }

                if (!hxIdList.isEmpty()) {
                    // This starts a separate asynchronous refresh; the method does not wait for it
                    // and emits its own list first.
                    preCacheHxUserInfo(hxIdList);
                }
                // Conversations are sorted newest first by last message time, so last messages at
                // 200 and 100 order as 200, 100. Only conversations with messages reach this sort.
                Collections.sort(sortList, (o1, o2) -> Long.compare(o2.getLastMessage().getMsgTime(), o1.getLastMessage().getMsgTime()));
                emitter.onNext(sortList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<List<EMConversation>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull List<EMConversation> emConversations) {
                // The list is replaced rather than merged, so the view shows exactly the latest
                // snapshot.
                mHxConversationList.clear();
                mHxConversationList.addAll(emConversations);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                isLoading.setValue(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * hxUserId holds the chat user ids to check. Only ids that need a refresh are fetched, and a
     * new conversation list is emitted only when that fetch succeeds.
     */
    public void preCacheHxUserInfo(List<String> hxUserId) {
        Observable.create((ObservableOnSubscribe<Pair<List<String>, List<EMConversation>>>) emitter -> {
            HxUserInfoDao hxUserInfoDao = DB.getInstance().getAppDB().hxUserInfoDao();
            Map<String, HxUserInfo> blankHxUserInfo = new HashMap<>();
            // One timestamp serves both the staleness check and the new lastUpdateTime of every
            // row written in this run.
            long currentTime = System.currentTimeMillis();
            for (String item : hxUserId) {
                HxUserInfo hxUserInfo = hxUserInfoDao.getHxUserInfo(item);
                if (hxUserInfo == null) {
                    // A null value marks an id with no cached row, so the write step inserts
                    // instead of updating. Using map keys also folds duplicate ids into one fetch.
                    blankHxUserInfo.put(item, null);
                    continue;
                }
                // Rows older than one day, 86,400,000 ms, are refreshed: a row stamped at T counts
                // as stale once the clock passes T + 86,400,000. Fresh rows are skipped.
                if (currentTime > hxUserInfo.lastUpdateTime + 24 * 60 * 60 * 1000) {
                    blankHxUserInfo.put(item, hxUserInfo);
                }
            }
            if (blankHxUserInfo.isEmpty()) {
                // With nothing to refresh, the stream completes without touching the conversation
                // list.
                emitter.onComplete();
                return;
            }
            Set<String> hxUserIdSet = blankHxUserInfo.keySet();
            String[] userIds = new String[hxUserIdSet.size()];
            hxUserIdSet.toArray(userIds);
            L.d("需要更新的环信ID==========================================================" + userIds.length);
            // Only the missing or stale ids are sent to the chat server, in one batch.
            EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(userIds, new EMValueCallBack<Map<String, EMUserInfo>>() {
                @Override
                public void onSuccess(Map<String, EMUserInfo> hxUserInfoMap) {
                    L.d("preCacheHxUserInfo----------5");
                    List<String> blankHxUserInfoList = new ArrayList<>();
                    for (Map.Entry<String, EMUserInfo> item : hxUserInfoMap.entrySet()) {
                        String hxUserId = item.getKey();
                        String hxAvatar = item.getValue().getAvatarUrl();
                        String hxNickName = item.getValue().getNickname();
                        // A profile without both an avatar and a nickname is not written. Its id
                        // stays missing or stale, so it is asked for again on the next run.
                        if (StringUtils.isEmpty(hxAvatar) || StringUtils.isEmpty(hxNickName)) {
                            blankHxUserInfoList.add(hxUserId);
                            continue;
                        }
                        String ext = item.getValue().getExt();
                        HxUserInfoExt hxUserInfoExt = null;
                        // The ext field holds JSON; a blank or malformed value leaves
                        // hxUserInfoExt null, which stores sysUserId 0 below.
                        if (!TextUtils.isEmpty(ext)) {
                            try {
                                hxUserInfoExt = new Gson().fromJson(ext, HxUserInfoExt.class);
                            } catch (JsonSyntaxException e) {
                                L.d("Hx Ext Error");
                            }
                        }
                        // The map value from the first pass decides between insert and update: it
                        // is null for ids with no row and the existing row for stale ones.
                        HxUserInfo hxUserInfo = blankHxUserInfo.get(hxUserId);
                        if (hxUserInfo == null) {
                            hxUserInfo = new HxUserInfo();
                            hxUserInfo.lastUpdateTime = currentTime;
                            hxUserInfo.hxUserId = hxUserId;
                            hxUserInfo.hxNickName = hxNickName;
                            // The server's avatar value is stored behind the configured prefix.
                            hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + hxAvatar;
                            hxUserInfo.sysUserId = hxUserInfoExt == null ? 0 : hxUserInfoExt.getSysUserId();
                            hxUserInfoDao.insert(hxUserInfo);
                        } else {
                            hxUserInfo.lastUpdateTime = currentTime;
                            hxUserInfo.hxUserId = hxUserId;
                            hxUserInfo.hxNickName = hxNickName;
                            hxUserInfo.hxAvatar = CommonConfig.getInstance().getHxUserAvatarPrefixUrl() + hxAvatar;
                            hxUserInfo.sysUserId = hxUserInfoExt == null ? 0 : hxUserInfoExt.getSysUserId();
                            hxUserInfoDao.update(hxUserInfo);
                        }

                    }
                    // Once the cache is written, conversations are re-read with the same
                    // local-then-server fallback and filter as loadHxConversation, and the list is
                    // published again.
                    Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
                    if (conversationMap.isEmpty()) {
                        conversationMap = null;
                        try {
                            L.d("本地会话加载为空");
                            conversationMap = EMClient.getInstance().chatManager().fetchConversationsFromServer();
                        } catch (HyphenateException e) {
                            // ignore
                        }
                    }
                    if (conversationMap == null || conversationMap.isEmpty()) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    List<EMConversation> sortList = new ArrayList<>();
                    synchronized (this) {
                        for (EMConversation conversation : conversationMap.values()) {
                            if (conversation.getAllMessages().size() != 0) {
                                if (!TextUtils.equals(conversation.conversationId(), "em_system")) {
                                    sortList.add(conversation);
                                } else {
                                    conversation.markAllMessagesAsRead();
                                }
                            }
                        }
                    }
                    Pair<List<String>, List<EMConversation>> tmpResult = new Pair<>(blankHxUserInfoList, sortList);
                    // Sorting after building the pair still applies, because the pair holds the
                    // same list object.
                    Collections.sort(sortList, (o1, o2) -> Long.compare(o2.getLastMessage().getMsgTime(), o1.getLastMessage().getMsgTime()));
                    emitter.onNext(tmpResult);

                }

                @Override
                public void onError(int i, String s) {
                    // A failed fetch ends the stream with an error. isLoading is cleared and the
                    // current list stays.
                    isLoading.setValue(false);
                    L.d("preCacheHxUserInfo----------缓存用户信息失败");
                    emitter.onError(new Throwable(s));
                }
            });
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Pair<List<String>, List<EMConversation>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Pair<List<String>, List<EMConversation>> blankHxUserInfoAndData) {
                List<EMConversation> list = blankHxUserInfoAndData.second;
                // An empty rebuilt list keeps whatever is already shown instead of blanking it.
                if (list.isEmpty()) {
                    return;
                }
                mHxConversationList.clear();
                mHxConversationList.addAll(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                L.d("数据加载失败");
                // This clears isLoading for every failure, including a failed profile fetch and an
                // empty conversation source; the shown list is kept.
                isLoading.setValue(false);
            }

            @Override
            public void onComplete() {

            }
        });

    }

}
