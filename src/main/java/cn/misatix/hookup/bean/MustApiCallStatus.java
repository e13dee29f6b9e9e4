/*
 * Holds one int status controlling whether the review-whitelist call runs.
 */
package cn.misatix.hookup.bean;

public class MustApiCallStatus {

    /**
     * 审核用户白名单 0：不执行 1：执行
     */
    private int userReviewStatus;

    public int getUserReviewStatus() {
        return userReviewStatus;
    }

    public void setUserReviewStatus(int userReviewStatus) {
        this.userReviewStatus = userReviewStatus;
    }

    public MustApiCallStatus(int userReviewStatus) {
        this.userReviewStatus = userReviewStatus;
    }

    /**
     * Returns a new instance with status 0, the "do not run" value.
     */
    public static MustApiCallStatus def() {
        return new MustApiCallStatus(0);
    }
}
