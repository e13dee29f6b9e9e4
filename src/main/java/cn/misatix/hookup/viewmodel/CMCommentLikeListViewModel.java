/*
 * Holds state for the comment and like lists of one post. It has two separate request objects,
 * observable row lists for comments and likes, and an empty-state flag that hides the emptyData
 * inherited from CMCoreViewModel.
 */
package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.net.request.CommentListReq;
import cn.misatix.hookup.net.response.PostComment;
import cn.misatix.hookup.net.response.PostLike;

public class CMCommentLikeListViewModel extends CMCoreViewModel {

    private final CommentListReq commentListReq = new CommentListReq();
    private final CommentListReq cmLikeListReq = new CommentListReq();
    public ObservableArrayList<PostComment.Rows> comments = new ObservableArrayList<>();
    public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
    public ObservableArrayList<PostLike.Rows> likes = new ObservableArrayList<>();

    public void getComment(int postId, boolean isLoadMore) {

    }

    public void getLike(int postId, boolean isLoadMore) {

    }

}
