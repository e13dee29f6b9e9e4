/*
 * Hosts four fragments in a ViewPager2 that only a RadioGroup drives, calls the view model's
 * loginHx while observers are set up, and needs a second Back press within one second to leave.
 */
package cn.misatix.hookup.view.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmActivity;
import cn.misatix.hookup.view.adapter.ViewPager2FragmentAdapter;
import cn.misatix.hookup.view.fragment.CMHomeFragment;
import cn.misatix.hookup.view.fragment.CMMomentFragment;
import cn.misatix.hookup.view.fragment.CMMsgFragment;
import cn.misatix.hookup.view.fragment.CMProfileFragment;
import cn.misatix.hookup.viewmodel.CMMainViewModel;

import java.util.ArrayList;
import java.util.List;

public class CMMainActivity extends BaseMvvmActivity<CMMainViewModel> {
    /**
     * Holds the time of the last Back press that showed the exit hint; starting at 0 means the
     * first press always shows it.
     */
    private long lastClickTime = 0;
    @Override
    public CMMainViewModel initViewModel() {
        return new ViewModelProvider(this).get(CMMainViewModel.class);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_main_cm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ViewPager2 mVp = findViewById(R.id.mVp);
        RadioGroup mTabRg = findViewById(R.id.mTabRg);
        // The list order fixes page indexes 0 to 3, which the tab listener below maps by hand.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CMHomeFragment());
        fragments.add(new CMMomentFragment());
        fragments.add(new CMMsgFragment());
        fragments.add(new CMProfileFragment());
        mVp.setAdapter(new ViewPager2FragmentAdapter(getSupportFragmentManager(), getLifecycle(), fragments));
        mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.mHomeRb) {
                mVp.setCurrentItem(0, false);
            } else if (checkedId == R.id.mMomentRb) {
                mVp.setCurrentItem(1, false);
            } else if (checkedId == R.id.mMsgRb) {
                mVp.setCurrentItem(2, false);
            } else if (checkedId == R.id.mProfileRb) {
                mVp.setCurrentItem(3, false);
            }
        });
        // Swiping is off, so pages change only through the tabs and the page stays in step with
        // the checked button.
        mVp.setUserInputEnabled(false);
        // A limit of 4 with four pages keeps all of them loaded while tabs change.
        mVp.setOffscreenPageLimit(4);
    }

    @Override
    public void initObserver() {
        super.initObserver();
        mViewModel.loginHx();
    }

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // For example, with presses at 5000 ms and 5600 ms the gap of 600 is under 1000, so the
        // second press exits; a press at 6200 after one at 5000 only shows the hint again.
        if ((currentTimeMillis - lastClickTime) >= 1000) {
            mLoading.showErrorMsg(getString(R.string.exit_app));
            lastClickTime = currentTimeMillis;
            return;
        }
        super.onBackPressed();
    }
}
