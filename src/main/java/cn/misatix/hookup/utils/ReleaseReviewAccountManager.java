package cn.misatix.hookup.utils;

/**
 * Review account of the release server. The values are placeholders: no real review credentials ship with the source.
 */
public class ReleaseReviewAccountManager implements ReviewAccountManager {

    @Override
    public String email() {
        return "reviewer@mail.example";
    }

    @Override
    public String pwd() {
        return "YOUR_REVIEW_PASSWORD";
    }

    @Override
    public String token() {
        return "YOUR_REVIEW_TOKEN";
    }

    @Override
    public String hxToken() {
        return "YOUR_REVIEW_HX_TOKEN";
    }

    @Override
    public String hxUserId() {
        return "YOUR_REVIEW_HX_USER_ID";
    }

    @Override
    public int userId() {
        return 315593;
    }
}
