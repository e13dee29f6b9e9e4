/*
 * Hosts the discover screen: a radio group of four tabs drives a ViewPager2 whose child fragments
 * are built once in initTypeFragment, in the order new, popular, verified, handpick. The shared
 * filter request mFilter lives here, and callers read it through getFilterParams.
 * refreshDataByNewFilterParams copies a FilterParams into mFilter, reloads only the visible child
 * and posts a FilterChangedEvent with that page index. An EventBus handler resets mFilter to its
 * starting values and reloads every attached child when a user detail update reports changed
 * interests. The page indexes 0 to 3 used by the tab listener, the switch and the handler must all
 * match the list order.
 */
package cn.misatix.hookup.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvpFragment;
import cn.misatix.hookup.bean.FilterParams;
import cn.misatix.hookup.event.FilterChangedEvent;
import cn.misatix.hookup.event.UserDetailUpdateSuccessEvent;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.presenter.DiscoverPresenter;
import cn.misatix.hookup.presenter.contact.DiscoverContact;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：发现
 */

public class DiscoverFragment extends BaseLazyMvpFragment<DiscoverContact.View, DiscoverPresenter> implements DiscoverContact.View {

    public static final int TYPE_NEW = 1;
    private ViewPager2 mVp2;

    @Override
    protected int contentView() {
        return R.layout.fragment_home_discover;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        RadioGroup mTypeRg = rootView.findViewById(R.id.mTypeRg);
        mVp2 = rootView.findViewById(R.id.mVp2);
        // Registration lets onUserDetailUpdateEvent receive events on the main thread.
        EventBus.getDefault().register(this);

        // Bolds only the checked button and sets the others to normal, then jumps to that button's
        // page without animation; an id outside the four tabs leaves the page unchanged.
        mTypeRg.setOnCheckedChangeListener((radioGroup, checkId) -> {
            int childCount = radioGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                if (radioButton.getId() != checkId) {
                    radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (checkId == R.id.mNewRb) {
                    mVp2.setCurrentItem(0, false);
                } else if (checkId == R.id.mPopularRb) {
                    mVp2.setCurrentItem(1, false);
                } else if (checkId == R.id.mVerifiedRb) {
                    mVp2.setCurrentItem(2, false);
                } else if (checkId == R.id.mHandpickRb) {
                    mVp2.setCurrentItem(3, false);
                }
            }
        });

        // Must run after mVp2 is found above, since it sets the adapter on it.
        initTypeFragment();
    }

    @Override
    public void loadData() {

    }

    @Override
    public DiscoverPresenter initPresenter() {
        return new DiscoverPresenter();
    }

    /**
     * Starting filter values; the same constructor arguments are rebuilt in
     * onUserDetailUpdateEvent, so a change to the defaults has to be made in both places.
     */
    private FriendCardInfoReq mFilter = new FriendCardInfoReq(
            "",
            "0",
            "",
            0,
            0,
            1,
            15,
            "",
            "",
            0,
            0,
            0,
            "",
            "",
            "",
            ""
    );

    /**
     * Returns the live object rather than a copy; after a reset mFilter is replaced, so a caller
     * still holding the old reference keeps the old values.
     */
    public FriendCardInfoReq getFilterParams() {
        return mFilter;
    }

    private List<Fragment> fragments;

    public void refreshDataByNewFilterParams(FilterParams filterParams) {
        mFilter.setShowMe(filterParams.getGender());
        mFilter.setAge(filterParams.getAge());
        mFilter.setIsOnline(filterParams.getOnline());
        mFilter.setIsVerify(filterParams.getIsVerify());

        // Joins country, state and city ids with commas, so ids 1, 5 and 12 become "1,5,12".
        String location = filterParams.getCountryId() + "," + filterParams.getStateId()
                + "," + filterParams.getCityId();
        mFilter.setLocation(location);

        // The new values are stored even before the pages exist; only the reload is skipped.
        if (fragments == null || fragments.isEmpty()) return;
        int currentItem = mVp2.getCurrentItem();
        // Each index is cast to the type added at that position in initTypeFragment; a child not
        // yet added returns early, which also skips the event post.
        switch (currentItem) {
            case 2:
                VerifiedFragment verifiedFragment = (VerifiedFragment) fragments.get(currentItem);
                if (!verifiedFragment.isAdded()) return;
                verifiedFragment.refreshDataByNewFilter();
                break;
            case 3:
                HandpickFragment handpickFragment = (HandpickFragment) fragments.get(currentItem);
                if (!handpickFragment.isAdded()) return;
                handpickFragment.refreshDataByNewFilter();
                break;
            case 0:
                NewFragment newFragment = (NewFragment) fragments.get(currentItem);
                if (!newFragment.isAdded()) return;
                newFragment.refreshDataByNewFilter();
                break;
            case 1:
                PopularFragment popularFragment = (PopularFragment) fragments.get(currentItem);
                if (!popularFragment.isAdded()) return;
                popularFragment.refreshDataByNewFilter();
                break;
        }
        // Reached only after the visible page reloaded.
        EventBus.getDefault().post(new FilterChangedEvent(currentItem));
    }

    private void initTypeFragment() {
        fragments = new ArrayList<>();
        fragments.add(new NewFragment());
        fragments.add(new PopularFragment());
        fragments.add(new VerifiedFragment());
        fragments.add(new HandpickFragment());
        ViewPager2FragmentAdapter adapter = new ViewPager2FragmentAdapter(getChildFragmentManager(), getLifecycle(), fragments);
        mVp2.setAdapter(adapter);
        // Swiping is off, so pages change only through the radio group.
        mVp2.setUserInputEnabled(false);
        // With four pages, a limit of 4 lets each of them be created and kept while the user
        // switches tabs.
        mVp2.setOffscreenPageLimit(4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDetailUpdateEvent(UserDetailUpdateSuccessEvent event) {
        // mFilter is replaced before the children refresh, so each reload reads the reset values;
        // children not yet added are skipped.
        if (event.isChangeInterested()) {
            // 把筛选条件恢复初始
            mFilter = new FriendCardInfoReq(
                    "",
                    "0",
                    "",
                    0,
                    0,
                    1,
                    15,
                    "",
                    "",
                    0,
                    0,
                    0,
                    "",
                    "",
                    "",
                    ""
            );

            NewFragment newFragment = (NewFragment) fragments.get(0);
            if (newFragment.isAdded()) {
                newFragment.refreshDataByNewFilter();
            }
            PopularFragment popularFragment = (PopularFragment) fragments.get(1);
            if (popularFragment.isAdded()) {
                popularFragment.refreshDataByNewFilter();
            }
            VerifiedFragment verifiedFragment = (VerifiedFragment) fragments.get(2);
            if (verifiedFragment.isAdded()) {
                verifiedFragment.refreshDataByNewFilter();
            }
            HandpickFragment handpickFragment = (HandpickFragment) fragments.get(3);
            if (handpickFragment.isAdded()) {
                handpickFragment.refreshDataByNewFilter();
            }
        }
    }

}
