/*
 * Hosts two child pages, a meet list and a discover list, in a ViewPager2 that only the radio
 * group can switch, and opens a filter screen for whichever page is checked. A tap on the filter
 * icon, or a posted ShowFilterPageEvent, reads that page's filter request, converts it to
 * FilterParams and starts FilterActivity with a tag naming the source page. New FilterParams
 * coming back are passed to the page checked at that moment. The fragments list, filled in
 * initView, is shared by the click handler, the page switcher and the result callback, so initView
 * must run before any of them.
 */
package cn.misatix.hookup.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseLazyMvvmFragment;
import cn.misatix.hookup.bean.FilterParams;
import cn.misatix.hookup.event.ShowFilterPageEvent;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.FilterActivity;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseLazyMvvmFragment<HomeViewModel> {

    private RadioGroup mTypeRg;//切换选择
    private ViewPager2 mDataVp;
    private ImageView mFilterIv;
    /**
     * Index 0 is the meet page and index 1 the discover page; the radio listener, switchPageIndex,
     * the click handler and the result callback all rely on this order.
     */
    private List<Fragment> fragments;

    /**
     * Set to the simple class name of the checked page just before each launch and sent to
     * FilterActivity as "EXT_ORIGIN"; it stays null until the filter is first opened.
     */
    private String filterOriginStr;//筛选入口来源

    /**
     * Does nothing here; all setup happens in initView and in the filter launcher.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Registering lets onShowFilterPageEvent receive posted ShowFilterPageEvent objects on the
        // main thread.
        EventBus.getDefault().register(this);
        mTypeRg = view.findViewById(R.id.mTypeRg);
        mDataVp = view.findViewById(R.id.mDataVp);
        mFilterIv = view.findViewById(R.id.mFilterIv);
        //初始化viewPager
        MeetFragment meetFragment = new MeetFragment();//meet fragment
        DiscoverFragment discoverFragment = new DiscoverFragment();//discovery fragment
        //放入集合
        fragments = new ArrayList<>();
        fragments.add(meetFragment);
        fragments.add(discoverFragment);
        //added page
        ViewPager2FragmentAdapter adapter = new ViewPager2FragmentAdapter(getChildFragmentManager(), getLifecycle(), fragments);
        mDataVp.setAdapter(adapter);
        // Maps each radio button to a page index without a scroll animation; a checked id matching
        // neither button leaves the page unchanged.
        mTypeRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.mMeetRb) {
                mDataVp.setCurrentItem(0, false);
            } else if (checkedId == R.id.mDiscoverRb) {
                mDataVp.setCurrentItem(1, false);
            }
        });
        // With swiping off, only the radio group and switchPageIndex change the page, which keeps
        // the checked button and the visible page in step.
        mDataVp.setUserInputEnabled(false);//用户不能手动滑动
        // With just two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // tear down the other one.
        mDataVp.setOffscreenPageLimit(2);
        mFilterIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                int checkedRadioButtonId = mTypeRg.getCheckedRadioButtonId();
                // -1 means no button is checked, so there is no page to filter and nothing is
                // launched.
                if (checkedRadioButtonId == -1) {
                    return;
                }
                if (checkedRadioButtonId == R.id.mMeetRb) {
                    // The origin is stored before the launch because createIntent reads this field
                    // when it builds the intent.
                    filterOriginStr = MeetFragment.class.getSimpleName();
                    // The adapter may have put the restored pages in the list in place of the new ones.
                    mFilterLauncher.launch(((MeetFragment) fragments.get(0)).getFilterParams());
                } else if (checkedRadioButtonId == R.id.mDiscoverRb) {
                    filterOriginStr = DiscoverFragment.class.getSimpleName();
                    mFilterLauncher.launch(((DiscoverFragment) fragments.get(1)).getFilterParams());
                }
            }
        });
    }

    /**
     * 切换页面下标
     *
     * @param pageIndex
     */
    public void switchPageIndex(int pageIndex) {
        //下标越界
        if (pageIndex >= this.fragments.size()) {
            // Indices at or past the page count are ignored; for example 2 with two pages returns
            // here.
            return;
        }
        mDataVp.setCurrentItem(pageIndex, false);
        // Any index other than 0 checks the discover button; checking a button also fires the
        // radio listener, which sets the same page again.
        mTypeRg.check(pageIndex == 0 ? R.id.mMeetRb : R.id.mDiscoverRb);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFilterPageEvent(ShowFilterPageEvent event) {
        // Runs the filter icon's click handling, so an event follows the same path as a tap.
        mFilterIv.performClick();
    }

    @Override
    protected int contentView() {
        return R.layout.fragment_home;
    }

    @Override
    public HomeViewModel initViewModel() {
        return new ViewModelProvider(this).get(HomeViewModel.class);
    }

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<FriendCardInfoReq> mFilterLauncher = registerForActivityResult(new ActivityResultContract<FriendCardInfoReq, FilterParams>() {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, FriendCardInfoReq input) {
            Intent intent = new Intent(requireContext(), FilterActivity.class);
            FilterParams filterParams;
            // A null or empty location gives zero for all three location ids.
            if (TextUtils.isEmpty(input.getLocation())) {
                filterParams = new FilterParams(input.getShowMe(),
                        input.getAge(),
                        0,
                        0,
                        0,
                        input.getIsVerify(),
                        input.getIsOnline());
            } else {
                // The location holds up to three comma-separated numeric ids filled in order, the
                // rest set to 0; for example "12,34" gives 12, 34, 0. More than three parts falls
                // to the default with all zeros, and a non-numeric part makes Long.parseLong throw
                // NumberFormatException.
                String[] split = input.getLocation().split(",");
                filterParams = switch (split.length) {
                    case 1 ->
                            new FilterParams(input.getShowMe(),
                                    input.getAge(),
                                    Long.parseLong(split[0]),
                                    0,
                                    0,
                                    input.getIsVerify(),
                                    input.getIsOnline());
                    case 2 ->
                            new FilterParams(input.getShowMe(),
                                    input.getAge(),
                                    Long.parseLong(split[0]),
                                    Long.parseLong(split[1]),
                                    0,
                                    input.getIsVerify(),
                                    input.getIsOnline());
                    case 3 ->
                            new FilterParams(input.getShowMe(),
                                    input.getAge(),
                                    Long.parseLong(split[0]),
                                    Long.parseLong(split[1]),
                                    Long.parseLong(split[2]),
                                    input.getIsVerify(),
                                    input.getIsOnline());
                    default ->
                            new FilterParams(input.getShowMe(),
                                    input.getAge(),
                                    0,
                                    0,
                                    0,
                                    input.getIsVerify(),
                                    input.getIsOnline());
                };
            }
            intent.putExtra("EXT_KEY_PARAMS", filterParams);
            intent.putExtra("EXT_ORIGIN", filterOriginStr);
            return intent;
        }

        @Override
        public FilterParams parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled or data-less result becomes null, which the callback below ignores.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getParcelableExtra("FILTER_KEY");
            }
            return null;
        }
    }, filterParams -> {
        if (filterParams == null) {
            return;
        }
        // The target is the page checked when the result arrives, not the one recorded in
        // filterOriginStr.
        int checkedRadioButtonId = mTypeRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == -1) {
            return;
        }
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        if (checkedRadioButtonId == R.id.mMeetRb) {
            MeetFragment fragment = (MeetFragment) fragments.get(0);
            // A page no longer added to its host is skipped rather than refreshed.
            if (!fragment.isAdded()) {
                return;
            }
            fragment.refreshDataByNewFilterParams(filterParams);
        } else if (checkedRadioButtonId == R.id.mDiscoverRb) {
            DiscoverFragment fragment = (DiscoverFragment) fragments.get(1);
            if (!fragment.isAdded()) {
                return;
            }
            fragment.refreshDataByNewFilterParams(filterParams);
        }
    });
}
