/*
 * Builds the home screen: a list of exposure users above a pager of four CMTypeFragment pages
 * switched by a radio group. The list adapter reads the view model's observable
 * mExposureFriendList directly, and a DynamicChangeCallback forwards that list's changes to the
 * adapter. loadData asks the view model for exposure data, and the observer turns every second
 * returned user, skipping the logged-in one, into UserDetailPreview objects appended to that list;
 * tapping one opens the user detail screen.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvvmFragment;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.response.Discover;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.view.activity.CMMainActivity;
import cn.misatix.hookup.view.activity.CMUserDetailActivity;
import cn.misatix.hookup.view.adapter.CMExposureAdapter;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.home.CMTypeFragment;
import cn.misatix.hookup.view.widget.DynamicChangeCallback;
import cn.misatix.hookup.viewmodel.CMHomeViewModel;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class CMHomeFragment extends BaseLazyMvvmFragment<CMHomeViewModel> {

    private RecyclerView mExposureRlv;
    private CMExposureAdapter mExposureAdapter;
    private DynamicChangeCallback mExposureCallback;

    @Override
    public CMHomeViewModel initViewModel() {
        return new ViewModelProvider(this).get(CMHomeViewModel.class);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mExposureRlv = view.findViewById(R.id.mExposureRlv);
        initSubFragment(view);

        mExposureAdapter = new CMExposureAdapter(mViewModel.mExposureFriendList);
        mExposureRlv.setAdapter(mExposureAdapter);
        // The view can be rebuilt while the view model lives on, so the old callback is removed
        // first; otherwise the list would keep notifying a stale adapter and callbacks would pile
        // up.
        if (mExposureCallback != null)
            mViewModel.mExposureFriendList.removeOnListChangedCallback(mExposureCallback);
        mExposureCallback = new DynamicChangeCallback<>(mExposureAdapter);
        mViewModel.mExposureFriendList.addOnListChangedCallback(mExposureCallback);
        mExposureAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The activity is null once the fragment is detached, and then the tap is dropped.
            CMMainActivity mainActivity = (CMMainActivity) getActivity();
            if (mainActivity == null)
                return;
            UserDetailPreview mDetailPreview = mExposureAdapter.getItem(position);
            Intent intent = new Intent(mainActivity, CMUserDetailActivity.class);
            // The extra key is a plain string literal, so whoever reads the preview has to use the
            // same text.
            intent.putExtra("EXT_KEY_PREVIEW_DATA", mDetailPreview);
            startActivity(intent);
        });
    }

    private void initSubFragment(View view) {
        RadioGroup typeRg = view.findViewById(R.id.mTypeRg);
        ViewPager2 typeVp = view.findViewById(R.id.mDataVp);
        List<Fragment> fragments = new ArrayList<>();
        // The constructor argument picks the category, so page index i holds type i + 1, matching
        // the radio button order below.
        fragments.add(new CMTypeFragment(1));
        fragments.add(new CMTypeFragment(2));
        fragments.add(new CMTypeFragment(3));
        fragments.add(new CMTypeFragment(4));
        typeVp.setAdapter(new ViewPager2FragmentAdapter(getChildFragmentManager(), getLifecycle(), fragments));
        typeRg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.mNewsRb) {
                typeVp.setCurrentItem(0, false);
            } else if (i == R.id.mPopularRb) {
                typeVp.setCurrentItem(1, false);
            } else if (i == R.id.mVerifiedRb) {
                typeVp.setCurrentItem(2, false);
            } else if (i == R.id.mHandpickRb) {
                typeVp.setCurrentItem(3, false);
            }
        });
        // Swiping is off, so pages change only through the radio group, and those jumps are not
        // animated.
        typeVp.setUserInputEnabled(false);
        // With four pages, a limit of 4 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        typeVp.setOffscreenPageLimit(4);
    }

    @Override
    public void initObserver() {
        super.initObserver();
        mViewModel.exposureData.observe(this, responsePair -> {
            // Without stored login info nothing is added, since the user's own ID is needed to
            // filter the result.
            LoginInfo loginInfo = Hawk.get("CM_KEY_LOGIN_INFO", null);
            if (loginInfo == null)
                return;
            // Only a first value of 1 is handled; any other value leaves the list unchanged.
            if (responsePair.first == 1) {
                List<UserDetailPreview> resultList = new ArrayList<>();
                // The index steps by 2, so only even positions are taken: of 5 results, indexes 0,
                // 2 and 4 are considered.
                for (int i = 0; i < responsePair.second.size(); i += 2) {
                    //不添加自己
                    Discover.DiscoverUser discoverUser = responsePair.second.get(i);
                    if (discoverUser.getId() == loginInfo.getUserId())
                        continue;
                    UserDetailPreview temp = new UserDetailPreview();
                    temp.setId(discoverUser.getId());
                    temp.setNickname(discoverUser.getNickname());
                    temp.setAvatar(discoverUser.getAvatarUrl());
                    temp.setAge(discoverUser.getAge());
                    temp.setHxUserId(discoverUser.getHxUserId());
                    resultList.add(temp);
                }
                // Results are appended, not replaced, so repeated loads add up, and each addition
                // reaches the adapter through the registered callback.
                mViewModel.mExposureFriendList.addAll(resultList);
            }
        });
    }

    @Override
    protected int contentView() {
        return R.layout.cm_fragment_home_meet;
    }

    @Override
    public void loadData() {
        // Only starts the request; the result arrives later through the exposureData observer.
        mViewModel.getExposureData();
    }
}
