/*
 * Supports the filter screen by triggering a location sync and supplying a country list for a
 * picker. The list is the DAO's ascending order with United States, United Kingdom and Canada
 * lifted to the top, in that order.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.presenter.contact.FilterContact;
import cn.misatix.hookup.utils.GPSUtil;

import java.util.List;

public class FilterPresenter extends UserPresenter<FilterContact.View> implements FilterContact.Presenter {
    public void updateLocation() {
        // Delegates to GPSUtil with the application instance. Nothing is returned, and the sync
        // result is not observed here.
        GPSUtil.getInstance().syncLocationToServer(HookupApp.getInstance());
    }

    /**
     * The DAO list is mutated in place and returned, so it must be mutable. Any duplicate of the
     * three names is removed, and only the last one found is put back.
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
        countryList.removeIf(item -> (item.getName().equals("United States")
            || item.getName().equals("United Kingdom")
            || item.getName().equals("Canada")));

        // Inserting at index 0 in reverse order (Canada, then United Kingdom, then United States)
        // yields United States, United Kingdom, Canada ahead of the remaining countries.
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
}
