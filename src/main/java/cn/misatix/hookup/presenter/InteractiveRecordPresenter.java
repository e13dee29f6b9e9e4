/*
 * Loads seven paged interaction lists from the server and reports each result to the view, and
 * separately asks the server to remove an interaction with a user. Every list loader follows one
 * pattern: it moves the page counter stored in its own request object, sends that object's
 * encrypted form as the "code" field to one shared endpoint, and hands the parsed
 * InteractiveDetail to a view callback on the main thread. The seven request objects are the only
 * state and live as long as the presenter, so page numbers carry over from one call to the next. A
 * failed load-more moves its page back so the next try asks for the same page, and five of the
 * seven loaders also post a ReadMsgEvent on the default EventBus after a successful load.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.event.ReadMsgEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.HasBeenLockedReq;
import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.net.response.InteractiveRecordReq;
import cn.misatix.hookup.presenter.contact.InteractiveRecordContact;

import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

public class InteractiveRecordPresenter extends UserPresenter<InteractiveRecordContact.View> implements InteractiveRecordContact.Presenter {
    /**
     * 喜欢我的用户
     */
    private final InteractiveRecordReq mLikeMeInteractiveReq = new InteractiveRecordReq(1, 15, 2);
    /**
     * 我喜欢的用户
     */
    private final InteractiveRecordReq mILikeInteractiveReq = new InteractiveRecordReq(1, 15, 1);
    /**
     * 匹配列表
     */
    private final InteractiveRecordReq mMatchedInteractiveRecordReq = new InteractiveRecordReq(1, 15, 3);
    /**
     * 吻过我的
     */
    private final InteractiveRecordReq mKissInteractiveRecordReq = new InteractiveRecordReq(1, 15, 4);
    /**
     * 访客
     */
    private final InteractiveRecordReq mVisitorsInteractiveRecordReq = new InteractiveRecordReq(1, 15, 5);
    /**
     * 超级喜欢我的
     */
    private final InteractiveRecordReq mSuperLikeInteractiveRecordReq = new InteractiveRecordReq(1, 15, 7);
    /**
     * 我超级喜欢的人
     */
    private final InteractiveRecordReq mMySuperLikeInteractiveRecordReq = new InteractiveRecordReq(1, 15, 6);


    public static final String LOCK_TYPE_LIKE_ME = "liked_me";
    public static final String LOCK_TYPE_I_LIKE = "i_liked";
    public static final String LOCK_TYPE_MATCHED = "matched";
    public static final String LOCK_TYPE_KISS = "kissed_me";
    public static final String LOCK_TYPE_VISITORS = "visitors";
    public static final String LOCK_TYPE_SUPER_LIKE_ME = "super_liked_me";
    public static final String LOCK_TYPE_MY_SUPER_LIKE = "my_super_like";


    /**
     * Fetches the likes-me list; true for isLoadMore asks for the page after the current one,
     * false resets to page 1 for a refresh. Example: after pages 1 and 2 have loaded, a load-more
     * sends page 3, while a refresh sends page 1 again and lets the view replace what it shows.
     */
    public void getLikeMeList(final boolean isLoadMore) {
        if (isLoadMore) {
            mLikeMeInteractiveReq.setPage(mLikeMeInteractiveReq.getPage() + 1);
        } else {
            mLikeMeInteractiveReq.setPage(1);
        }

        // All seven list loaders post to this same endpoint, and the only thing that differs
        // between them is the request object encrypted into the code field; the subscription is
        // bound through RxLife to the view's lifecycle provider, so it ends with that lifecycle.
        RxHttp.postForm("api/notify/getLike")
                .add("code", mLikeMeInteractiveReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    // Runs on the main thread because of observeOn above, so the view can be
                    // updated directly; isLoadMore is passed on so the view can tell a refresh
                    // from an appended page.
                    @Override
                    public void success(InteractiveDetail likeMeDetail) {
                        // Here the event is posted before the view callback, while the other
                        // loaders that post one do it after updating the view.
                        EventBus.getDefault().post(new ReadMsgEvent(2));
                        getView().onLikeMeListLoadSuccess(likeMeDetail, isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // Only a 404 also shows the server's message to the user; every error
                        // code, 404 included, still reaches the view's failure callback below.
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onLikeMeListLoadFailed(e.getErrorCode());
                        // Undoes the increment made before the request so a retry asks for the
                        // same page, and Integer.max keeps the counter from going below 0.
                        // Example: page 2 loaded, load-more sets 3, failure sets it back to 2. A
                        // failed refresh leaves the page at 1.
                        if (isLoadMore) {
                            mLikeMeInteractiveReq.setPage(Integer.max(mLikeMeInteractiveReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Sends a removal request for the given user id and type to the deleteInteraction endpoint,
     * building a fresh request object each call, so unlike the list loaders it keeps no state
     * between calls.
     */
    public void hasBeenLocked(int userId, String type) {
        HasBeenLockedReq req = new HasBeenLockedReq(userId, type);

        RxHttp.postForm("api/user/deleteInteraction")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    // The response body is not read; success only closes the loading dialog, and
                    // errors go to RequestListener's own handling because no onRequestError is
                    // overridden here.
                    @Override
                    public void success(JsonElement result) {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Same paging, 404 and rollback flow as getLikeMeList, but with its own request object and
     * page counter; this loader posts no ReadMsgEvent on success.
     */
    public void getILikeList(final boolean isLoadMore) {
        if (isLoadMore) {
            mILikeInteractiveReq.setPage(mILikeInteractiveReq.getPage() + 1);
        } else {
            mILikeInteractiveReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mILikeInteractiveReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail mLikeMeDetail) {
                        getView().onILikeListLoadSuccess(mLikeMeDetail, isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onILikeListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            mILikeInteractiveReq.setPage(Integer.max(mILikeInteractiveReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Matched list, with its own page counter; on success the view is updated first and then a
     * ReadMsgEvent is posted.
     */
    public void getMatchedList(final boolean isLoadMore) {
        if (isLoadMore) {
            mMatchedInteractiveRecordReq.setPage(mMatchedInteractiveRecordReq.getPage() + 1);
        } else {
            mMatchedInteractiveRecordReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mMatchedInteractiveRecordReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail likeMeDetail) {
                        getView().onMatchedListLoadSuccess(likeMeDetail, isLoadMore);
                        EventBus.getDefault().post(new ReadMsgEvent(4));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onMatchedListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            // Rolls the matched page back after a failed load-more, clamped at 0,
                            // so the next load-more repeats the same page.
                            mMatchedInteractiveRecordReq.setPage(Integer.max(mMatchedInteractiveRecordReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Kiss list, using the same endpoint and paging rules; the view is updated before the
     * ReadMsgEvent is posted.
     */
    public void getKissList(final boolean isLoadMore) {
        if (isLoadMore) {
            mKissInteractiveRecordReq.setPage(mKissInteractiveRecordReq.getPage() + 1);
        } else {
            mKissInteractiveRecordReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mKissInteractiveRecordReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail kissDetail) {
                        getView().onKissListLoadSuccess(kissDetail, isLoadMore);
                        EventBus.getDefault().post(new ReadMsgEvent(5));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onKissListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            // Same rollback as the other loaders: a failed load-more from page 4
                            // to 5 returns the counter to 4.
                            mKissInteractiveRecordReq.setPage(Integer.max(mKissInteractiveRecordReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Visitors list, sharing the endpoint and paging rules of the other loaders, with its own page
     * counter and a ReadMsgEvent posted after the view update.
     */
    public void getVisitorsList(final boolean isLoadMore) {
        if (isLoadMore) {
            mVisitorsInteractiveRecordReq.setPage(mVisitorsInteractiveRecordReq.getPage() + 1);
        } else {
            mVisitorsInteractiveRecordReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mVisitorsInteractiveRecordReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail interactiveDetail) {
                        getView().onVisitorsListLoadSuccess(interactiveDetail, isLoadMore);
                        EventBus.getDefault().post(new ReadMsgEvent(6));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onVisitorsListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            mVisitorsInteractiveRecordReq.setPage(Integer.max(mVisitorsInteractiveRecordReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Super-likes-me list; isLoadMore is not declared final but is never reassigned, so the
     * anonymous listener can still capture it.
     */
    public void getSuperLikeList(boolean isLoadMore) {
        if (isLoadMore) {
            mSuperLikeInteractiveRecordReq.setPage(mSuperLikeInteractiveRecordReq.getPage() + 1);
        } else {
            mSuperLikeInteractiveRecordReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mSuperLikeInteractiveRecordReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail interactiveDetail) {
                        getView().onSuperLikeListLoadSuccess(interactiveDetail, isLoadMore);
                        // Posted only after a successful load; a failed load skips it.
                        EventBus.getDefault().post(new ReadMsgEvent(7));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onSuperLikeListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            mSuperLikeInteractiveRecordReq.setPage(Integer.max(mSuperLikeInteractiveRecordReq.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * My-super-likes list, the last of the seven loaders, with the same paging and error flow as
     * the others.
     */
    public void getMySuperLikeList(boolean isLoadMore) {
        if (isLoadMore) {
            mMySuperLikeInteractiveRecordReq.setPage(mMySuperLikeInteractiveRecordReq.getPage() + 1);
        } else {
            mMySuperLikeInteractiveRecordReq.setPage(1);
        }

        RxHttp.postForm("api/notify/getLike")
                .add("code", mMySuperLikeInteractiveRecordReq.encrypt())
                .asResponse(InteractiveDetail.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<InteractiveDetail>(getView()) {
                    @Override
                    public void success(InteractiveDetail interactiveDetail) {
                        // As in getILikeList, no ReadMsgEvent is posted for this list.
                        getView().onMySuperLikeListLoadSuccess(interactiveDetail, isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        if (e.getErrorCode() == 404) {
                            getView().showErrorMsg(e.getMsg());
                        }
                        getView().onMySuperLikeListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            // Returns the counter to the last page that loaded, never below 0, so
                            // the next load-more asks for the same page again.
                            mMySuperLikeInteractiveRecordReq.setPage(Integer.max(mMySuperLikeInteractiveRecordReq.getPage() - 1, 0));
                        }
                    }
                });
    }
}
