package cn.misatix.hookup.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Step pages of a flow. createFragment returns the held instance, so callers may use it to reach
 * a step directly.
 */
public class RegisterAdapter extends FragmentStateAdapter {

    private final List<Fragment> mFragments;

    public RegisterAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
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
