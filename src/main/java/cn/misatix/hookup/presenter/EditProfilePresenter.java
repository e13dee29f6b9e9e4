/*
 * Backs the profile-editing screen with a country list ordered for a picker and a reaction to
 * saved user details. The constructor registers the presenter itself as the user callback, so
 * inherited user-detail results arrive in onUserDetail. That method compares the new interest with
 * the value the view held before editing, then broadcasts the outcome.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.event.UserDetailUpdateSuccessEvent;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.EditProfileContact;
import cn.misatix.hookup.presenter.contact.UserContact;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditProfilePresenter extends UserPresenter<EditProfileContact.View> implements EditProfileContact.Presenter, UserContact.UserCallback {

    public EditProfilePresenter() {
        // Registering in the constructor means the callback is in place before any inherited user
        // request can complete.
        setUserCallback(this);
    }

    /**
     * Returns the DAO's ascending country list with United States, United Kingdom and Canada moved
     * to the front, in that order. The rest keep their ascending order. The DAO list is modified
     * in place, so it must be mutable.
     */
    public List<Country> getAllSortedCountry() {
        List<Country> countryList = DB.getInstance().getAppDB().countryDao().ascAll();
        Country uc = null;
        Country ukc = null;
        Country csc = null;
        for (Country item : countryList) {
            String countryName = item.getName();
            if (countryName.equals("United States")) {
                uc = item;
                continue;
            }
            if (countryName.equals("United Kingdom")) {
                ukc = item;
                continue;
            }
            if (countryName.equals("Canada")) {
                csc = item;
            }
        }

        final Country finalUc = uc;
        final Country finalUkc = ukc;
        final Country finalCsc = csc;
        // removeIf drops every entry with one of the three names. If a name appears more than
        // once, only the last match found by the loop is put back.
        countryList.removeIf(item -> (item.getName().equals("United States")
            || item.getName().equals("United Kingdom")
            || item.getName().equals("Canada")));

        // Each insert goes to index 0, so they run in reverse. For a list [A, Canada, B, US] the
        // result is [US, Canada, A, B]. A name that is absent is simply skipped.
        if (finalCsc != null) {
            countryList.add(0, finalCsc);
        }
        if (finalUkc != null) {
            countryList.add(0, finalUkc);
        }
        if (finalUc != null) {
            countryList.add(0, finalUc);
        }
        return countryList;
    }

    @Override
    public void onUserDetail(UserDetail userDetail) {
        // The event carries true only when the saved interest differs from the value the view
        // reports as its original. The view is told about the success after the event is posted.
        int oldInterested = getView().oldInterested();
        EventBus.getDefault().post(new UserDetailUpdateSuccessEvent(oldInterested != userDetail.getInterest()));
        getView().onUserDetailUpdateSuccess();
    }
}
