/*
 * Edit profile contract: the view reports its previous interested value and is told when the user
 * detail update succeeds.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class EditProfileContact {

    public interface View extends BaseView {

        void onUserDetailUpdateSuccess();

        int oldInterested();

    }

    public interface Presenter {

    }

}
