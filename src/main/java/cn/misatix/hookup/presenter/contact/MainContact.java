/*
 * Main screen contract. The presenter checks splash-time data and the IP address, loads
 * recommended chats and system notifications, and closes private mode. The view reacts with
 * suspension, hints, recommendations, Hx login credentials, update info, notifications and a
 * profile deny dialog.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.DayRecommend;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.ArrayList;

public class MainContact {

    public interface View extends BaseView {

        void goSuspendedPage();

        void privateModeHint();

        void onRecommendUserLoadSuccess(ArrayList<DayRecommend> recommendList);

        void startLoginHx(String hxUsername, String hxPwd);

        void appUpdateInfoLoadSuccess(SoftUpdateInfo softUpdateInfo);

        void showRecommendUser(ArrayList<DayRecommend> recommendList);

        void onNotificationLoadSuccess();

        /**
         * The deny dialog takes the deny code and message, plus whether to mark a verify hint and
         * the reason verification failed.
         */
        void showProfileDenyDialog(int denyCode, String denyMessage, boolean markVerifyHint, int verifyFailedReason);

    }

    public interface Presenter {

        void splashInitDataCheck();

        void checkIPAddress();

        void loadRecommendChat();

        void loadSystemNotification();

        void closePrivateMode();

    }

}
