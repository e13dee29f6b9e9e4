/*
 * Registers itself as its own user callback and forwards private-mode changes to the profile view,
 * ignoring them while no view is attached.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.presenter.contact.ProfileContact;
import cn.misatix.hookup.presenter.contact.UserContact;

public class ProfilePresenter extends UserPresenter<ProfileContact.View> implements ProfileContact.Presenter,
        UserContact.UserCallback {
    public ProfilePresenter() {
        setUserCallback(this);
    }

    @Override
    public void onPrivateModeChanged(boolean isPrivateMode) {
        ProfileContact.View view = getView();
        if (view == null) {
            return;
        }
        view.onPrivateModeChanged(isPrivateMode);
    }

}
