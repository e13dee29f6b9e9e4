/*
 * Pairs the change-password view, which is told when a new password is set, with an empty
 * presenter contract.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class ChangePwdContact {

    public interface View extends BaseView {

        void onNewPwdSetSuccess();

    }

    public interface Presenter {

    }

}
