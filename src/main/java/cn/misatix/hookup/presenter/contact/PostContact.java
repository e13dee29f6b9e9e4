/*
 * Declares the view callbacks for post feeds, the user's own posts, creating and commenting on
 * posts, comment and like lists, and liking a post; the presenter side declares nothing.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.net.response.PostComment;
import cn.misatix.hookup.net.response.PostLike;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.List;

public class PostContact {

    public interface View extends BaseView {
        /**
         * Every View callback has an empty default body, so an implementer overrides only the
         * events its screen handles and the rest do nothing.
         */
        default void onPostLoadSuccess(List<Post.PostEntity> postList, boolean isLoadMore) {
        }

        default void onPostLoadFailed(int code, boolean isLoadMore) {
        }

        default void onMyPostListLoadSuccess(List<Post.PostEntity> postList, boolean isLoadMore) {
        }

        default void onPostCreateSuccess() {
        }

        default void onPostCreateFailed() {
        }

        default void onCommentPostSuccess() {

        }

        default void onPostCommentListLoadSuccess(PostComment postComment) {
        }

        default void onPostCommentListLoadFailed(int code) {
        }

        default void onPostLikeListLoadSuccess(PostLike postLike) {
        }

        default void onPostLikeListLoadFailed(int code) {
        }

        /**
         * Both like callbacks carry the affected post entity, so the result can be matched to one
         * item in a list.
         */
        default void likePostSuccess(Post.PostEntity post) {
        }

        default void likePostFailed(int code, Post.PostEntity post) {
        }
    }

    public interface Presenter {

    }
}
