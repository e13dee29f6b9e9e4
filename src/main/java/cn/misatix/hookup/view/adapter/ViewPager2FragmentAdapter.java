package cn.misatix.hookup.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages are the given fragment instances, in list order.
 */
public class ViewPager2FragmentAdapter extends FragmentStateAdapter {

    private final List<Fragment> mFragments;

    public ViewPager2FragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        mFragments = fragments;
        // After a recreation the pager shows the pages restored under its tags "f" + position, so
        // those take the place of the new instances in the list.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = fragmentManager.findFragmentByTag("f" + i);
            if (restored != null) fragments.set(i, restored);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
