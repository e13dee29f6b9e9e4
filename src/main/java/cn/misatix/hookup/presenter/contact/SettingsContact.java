/*
 * Declares settings-screen callbacks for logout, software-update info and account deletion; the
 * presenter side declares only checkUpdate.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.presenter.view.BaseView;

public class SettingsContact {

    public interface View extends BaseView {
        void onLogoutSuccess();

        void getUpdateInfoSuccess(SoftUpdateInfo info);

        void onDeleteAccountSuccess();
    }

    public interface Presenter {
        void checkUpdate();
    }
}
