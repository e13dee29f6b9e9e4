/*
 * Contract for email confirmation: the view is told when a code is sent and when it passes the
 * check, and the presenter side is empty.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class ConfirmEmailContact {

    public interface View extends BaseView {

        void confirmEmailVerifyCodeCheckPass();

        void confirmEmailCodeSendSuccess();

    }

    public interface Presenter {


    }

}
