/*
 * Shared contract for app-wide requests. The presenter loads common lists and update info, checks
 * nicknames and emails, and uploads device info, while the results come back through Callback.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.SoftUpdateInfo;

public class CommonContact {

    public interface Callback {

        /**
         * Every Callback method is an empty default, so implementers such as SplashPresenter
         * override only the results they use.
         */
        default void onCommonListLoadSuccess() {
        }

        default void onAppUpdateInfoLoadSuccess(SoftUpdateInfo softUpdateInfo) {
        }

        default void onNicknameCheckFinish(boolean pass) {
        }

        default void onEmailCheckFinish(boolean pass) {
        }

        default void onDeviceInfoUploadSuccess() {
        }

        default void onAppReady() {
        }

        default void goSuspendedPage() {
        }

    }

    public interface Presenter {

        void loadCommonList();

        void loadUpdateInfo();

        void checkNickname(String nickname);

        void checkEmailExit(String email);

        void uploadDeviceInfo();

    }

}
