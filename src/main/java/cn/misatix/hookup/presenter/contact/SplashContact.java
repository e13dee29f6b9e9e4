/*
 * Declares a splash view with one callback beyond BaseView, goSuspendedPage; the presenter side is
 * empty.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class SplashContact {

    public interface View extends BaseView {
        void goSuspendedPage();
    }

    public interface Presenter {

    }
}
