package cn.misatix.hookup.net.response;

/**
 * isLike is "yes" when the post is now liked.
 */
public class LikePost {
    private String isLike;

    public String getIsLike() {
        return isLike;
    }
}
