/*
 * Gson target for one page of comments. Each row holds the comment id, the author id, the text,
 * the creation time and the author object read from the "user" key.
 */
package cn.misatix.hookup.net.response;

import cn.misatix.hookup.bean.Post;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a post's comments; each author comes as the same user object as a post's.
 */
public class PostComment {
    /**
     * Null, not empty, when the response lacks the rows key.
     */
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows {
        private int id;
        @SerializedName("user_id")
        private int userId;
        private String content;
        @SerializedName("create_time")
        private long createTime;
        /**
         * Null when the row carries no "user" object, while userId may still be set.
         */
        private Post.PostCreator user;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Post.PostCreator getUser() {
            return user;
        }
    }
}
