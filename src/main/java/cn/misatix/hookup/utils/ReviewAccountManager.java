package cn.misatix.hookup.utils;

import cn.misatix.hookup.net.response.UserDetail;

import java.util.ArrayList;

/**
 * The store-review account that UserPresenter.login signs in offline (only while its date check
 * allows). The two implementations differ by server.
 */
public interface ReviewAccountManager {

    String email();

    String pwd();

    String token();

    String hxToken();

    String hxUserId();

    int userId();

    default UserDetail buildOfflineUserDetail() {
        UserDetail detail = new UserDetail();
        detail.setId(userId());
        detail.setEmail(email());
        detail.setNickname("Reviewer");
        detail.setPublicPicUrl(new ArrayList<>());
        return detail;
    }
}
