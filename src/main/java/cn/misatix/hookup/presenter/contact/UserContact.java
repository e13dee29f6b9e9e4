/*
 * Declares the user-account flow: a callback set for login, registration, password reset, account
 * deletion, user detail, check status, logout, private mode, locking and hx tokens, plus a
 * presenter that logs in, registers, and stores, clears or fetches login info and user detail. The
 * local getters return their value at once, while the void methods hand nothing back directly.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.net.response.CheckStatusResp;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.net.response.UserIdResp;

public interface UserContact {

    /**
     * Unlike the other view interfaces, this does not extend BaseView, and every method defaults
     * to an empty body, so an implementer overrides only the results it needs.
     */
    interface UserCallback {
        default void onLoginSuccess(LoginInfo userInfo) {

        }
        default void onRegisterSuccess(LoginInfo userInfo) {

        }
        default void forgotVerifyCodeSendSuccess() {

        }
        default void forgotPwdVerifyCodeCheckPass() {

        }
        default void onDeleteAccountSuccess() {

        }
        default void onUserDetail(UserDetail userDetail) {

        }
        default void onProfileCheckStatusLoadSuccess(CheckStatusResp checkStatusResp) {

        }
        default void onConfirmEmailCodeSendSuccess() {

        }
        default void onNewPwdSetSuccess() {

        }
        default void onLogoutSuccess() {

        }
        default void onAvatarCheckFailed(String photoUrl, String localLocalPath) {

        }

        default void onPrivateModeChanged(boolean isPrivateMode) {

        }
        default void userHasBeenLocked() {

        }
        default void onUserDetailUpdateSuccess() {

        }
        default void onUserIdLoadSuccess(UserIdResp userIdResp) {

        }
        default void onHxLatestTokenLoadSuccess(String userName, String hxToken) {

        }
        default void hxTokenLoadSuccess() {

        }
    }

    interface Presenter {
        void login(String email, String password);
        void register(RegisterReq req);

        /**
         * Returns synchronously from local storage, unlike getUserDetailByServer, which returns
         * nothing.
         */
        LoginInfo getLocalLoginInfo();

        void saveUserDetail(UserDetail userDetail);

        void clearLoginInfo();

        void clearUserDetail();
        UserDetail getUserDetailByLocal();
        void getUserDetailByServer();
        void getCheckStatus();

        void logoutHx();
    }
}
