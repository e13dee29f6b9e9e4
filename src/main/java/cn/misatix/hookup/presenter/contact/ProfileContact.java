/*
 * Declares a view with one callback carrying the new private-mode state; the presenter side is
 * empty.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class ProfileContact {

    public interface View extends BaseView {
        void onPrivateModeChanged(boolean isPrivateMode);
    }

    public interface Presenter {

    }
}
