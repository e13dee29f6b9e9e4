/*
 * Both interfaces are empty, so the view offers only what BaseView declares.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class RegisterContact {

    public interface View extends BaseView {

    }

    public interface Presenter {

    }
}
