package cn.misatix.hookup.net.response;

import cn.misatix.hookup.bean.Post;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a post's likes; each liker comes as the same user object as a post's author.
 */
public class PostLike {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("create_time")
        private long createTime;
        private Post.PostCreator user;

        public int getUserId() {
            return userId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Post.PostCreator getUser() {
            return user;
        }
    }
}
