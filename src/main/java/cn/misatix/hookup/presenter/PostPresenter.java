/*
 * Drives the post screens: loading a paged feed and the current user's own posts, toggling likes,
 * creating posts with photos, commenting, reporting, and loading paged comment and like lists.
 * Each call is a form POST with one encrypted "code" field, observed on the main thread, and
 * results go back through PostContact.View callbacks. Creating a post is a three-step chain: fetch
 * upload credentials, upload the local photos through OssUploadUtil, then submit the text with the
 * uploaded photo paths. Paged calls advance a page counter before sending and step it back when a
 * load-more fails. req and myPostReq keep that counter for the feed and own-post lists, while the
 * comment and like lists use the request the caller passes in.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.PostPhoto;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AbstractReportReq;
import cn.misatix.hookup.net.request.AliyunOssReq;
import cn.misatix.hookup.net.request.CommentListReq;
import cn.misatix.hookup.net.request.CreateCommentReq;
import cn.misatix.hookup.net.request.CreatePostReq;
import cn.misatix.hookup.net.request.FriendPostReq;
import cn.misatix.hookup.net.request.LikePostReq;
import cn.misatix.hookup.net.request.MyPostReq;
import cn.misatix.hookup.net.response.AliyunOssResp;
import cn.misatix.hookup.net.response.LikePost;
import cn.misatix.hookup.net.response.PostComment;
import cn.misatix.hookup.net.response.PostLike;
import cn.misatix.hookup.presenter.contact.PostContact;
import cn.misatix.hookup.utils.OssUploadUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public class PostPresenter extends UserPresenter<PostContact.View> implements PostContact.Presenter {
    /**
     * Page cursor for the feed. Its constructor arguments are passed through unchanged, and
     * getPost touches only its page.
     */
    private FriendPostReq req = new FriendPostReq(2, 1);
    /**
     * A separate cursor for the own-post list, so paging that list never disturbs the feed's page.
     */
    private final MyPostReq myPostReq = new MyPostReq();

    /**
     * Advances or resets the page before encrypting, so the request sent always matches the
     * cursor's new value.
     */
    public void getPost(boolean isLoadMore) {
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        // Same endpoint as getMyPost; the two differ only in which request object is encrypted.
        RxHttp.postForm("vest/getAuditPosts")
                .add("code", req.encrypt())
                .asResponse(Post.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<Post>(getView()) {
                    @Override
                    public void success(Post s) {
                        getView().onPostLoadSuccess(s.getPosts(), isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                        getView().onPostLoadFailed(e.getErrorCode(), isLoadMore);
                        // Rolls back the increment only for a load-more, since a failed refresh
                        // already sits at page 1. For example, a failed page 4 leaves the cursor
                        // at 3.
                        if (isLoadMore) {
                            req.setPage(Integer.max(req.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * The entity is changed in place from the server's answer, so any list holding it shows the
     * new like state once the view is told.
     */
    public void likePost(final Post.PostEntity postEntity) {
        // This local request shadows the feed cursor field of the same name, so the feed page is
        // not changed here.
        LikePostReq req = new LikePostReq(postEntity.getId());
        RxHttp.postForm("vest/addPostsLike")
                .add("code", req.encrypt())
                .asResponse(LikePost.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<LikePost>(getView()) {
                    @Override
                    public void success(LikePost s) {
                        postEntity.setIsLike(s.getIsLike());
                        // Any value other than "yes" counts as an unlike. For example, a likeCount
                        // of 5 becomes 6 on "yes" and 4 otherwise. The count is adjusted locally,
                        // not re-read from the server.
                        if (s.getIsLike().equals("yes")) {
                            postEntity.setLikeCount(postEntity.getLikeCount() + 1);
                        } else {
                            postEntity.setLikeCount(postEntity.getLikeCount() - 1);
                        }
                        getView().likePostSuccess(postEntity);
                    }
                });
    }

    /**
     * Photos are uploaded before the post itself is created, and nothing reaches the post endpoint
     * until the upload observer emits.
     */
    public void sendPost(final String content, final List<PostPhoto> realData) {
        AliyunOssReq req = new AliyunOssReq(3);
        RxHttp.postForm("api/common/getAliOssSts")
                .add("code", req.encrypt())
                .asResponse(AliyunOssResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<AliyunOssResp>(getView()) {
                    @Override
                    public void success(AliyunOssResp s) {
                        // Local file paths are collected in the order of realData, which is the
                        // order handed to the uploader.
                        List<String> list = new ArrayList<>();
                        for (PostPhoto photo : realData) {
                            list.add(photo.getLocalPath());
                        }
                        OssUploadUtil.updateFile(list, s, new Observer<List<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(List<String> strings) {
                                // Each emitted list of uploaded paths triggers one create-post
                                // request, so the post is submitted from inside the upload
                                // callback.
                                sendPostAfterPhotoUploaded(content, strings);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An upload failure only closes the loading dialog. No error
                                // message or failure callback reaches the view on this path.
                                getView().dismissLoadingDialog();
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

    /**
     * Can also be called directly. The paths in photoUrl are joined into one comma-separated
     * string for the create request.
     */
    public void sendPostAfterPhotoUploaded(String content, List<String> photoUrl) {
        StringBuilder sb = new StringBuilder();
        for (String s : photoUrl) {
            sb.append(s).append(",");
        }
        // Drops the trailing comma added after the last path. For example, [a, b] builds "a,b,"
        // and becomes "a,b".
        String photoStr = sb.substring(0, sb.length() - 1);
        CreatePostReq req = new CreatePostReq(content, photoStr);
        RxHttp.postForm("vest/addAuditPost")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        getView().onPostCreateSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                        getView().onPostCreateFailed();
                    }
                });
    }

    /**
     * Success only dismisses the dialog and notifies the view; reloading the comment list is left
     * to the view.
     */
    public void sendComment(String content, int postID) {
        CreateCommentReq req = new CreateCommentReq(postID, content);
        RxHttp.postForm("vest/addPostsComment")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        getView().dismissLoadingDialog();
                        getView().onCommentPostSuccess();
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                    }
                });
    }

    /**
     * The endpoint comes from the report request itself, so one method serves every
     * AbstractReportReq subtype.
     */
    public void report(AbstractReportReq req) {
        RxHttp.postForm(req.getApiUrl())
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement s) {
                        getView().dismissLoadingDialog();
                        getView().showMsg(Utils.getApp().getString(R.string.success));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                    }
                });
    }

    /**
     * Pages the caller-owned request: its page counter is advanced, reset or rolled back here. The
     * same req instance must therefore be passed on every call for one list.
     */
    public void getPostCommentList(CommentListReq req, boolean isLoadMore) {
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        RxHttp.postForm("vest/getPostsComments")
                .add("code", req.encrypt())
                .asResponse(PostComment.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<PostComment>(getView()) {
                    @Override
                    public void success(PostComment s) {
                        getView().onPostCommentListLoadSuccess(s);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // Errors here go through showMsg rather than showErrorMsg, followed by the
                        // load-failed callback with the error code.
                        getView().showMsg(e.getMsg());
                        getView().onPostCommentListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            req.setPage(Integer.max(req.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Same paging rules as getPostCommentList, applied to the caller's request against the
     * like-list endpoint.
     */
    public void getPostLikeList(CommentListReq req, boolean isLoadMore) {
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        RxHttp.postForm("vest/getPostsLikes")
                .add("code", req.encrypt())
                .asResponse(PostLike.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<PostLike>(getView()) {
                    @Override
                    public void success(PostLike s) {
                        getView().onPostLikeListLoadSuccess(s);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showMsg(e.getMsg());
                        getView().onPostLikeListLoadFailed(e.getErrorCode());
                        if (isLoadMore) {
                            req.setPage(Integer.max(req.getPage() - 1, 0));
                        }
                    }
                });
    }

    /**
     * Type and user id are set again on every call, so each page request uses the latest stored
     * user detail.
     */
    public void getMyPost(boolean isLoadMore) {
        if (isLoadMore) {
            myPostReq.setPage(myPostReq.getPage() + 1);
        } else {
            myPostReq.setPage(1);
        }
        myPostReq.setType(4);
        myPostReq.setmUserId(UserUtil.getInstance().latestUserDetail().getId());
        RxHttp.postForm("vest/getAuditPosts")
                .add("code", myPostReq.encrypt())
                .asResponse(Post.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Post>(getView()) {
                    @Override
                    public void success(Post s) {
                        List<Post.PostEntity> posts = s.getPosts();
                        getView().onMyPostListLoadSuccess(posts, isLoadMore);
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        getView().showErrorMsg(e.getMsg());
                        // Failure rolls the page back like the feed load, but no load-failed view
                        // method is called, so the view only sees the error message.
                        if (isLoadMore) {
                            myPostReq.setPage(Integer.max(myPostReq.getPage() - 1, 0));
                        }
                    }
                });
    }
}
