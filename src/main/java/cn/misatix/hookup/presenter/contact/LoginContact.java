/*
 * Placeholder contract for the login screen, in which both interfaces are empty.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class LoginContact {

    public interface View extends BaseView {

    }

    public interface Presenter {

    }

}
