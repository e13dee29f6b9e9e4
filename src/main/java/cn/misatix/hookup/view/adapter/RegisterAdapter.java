package cn.misatix.hookup.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.List;

/**
 * Step pages of a flow. createFragment returns the held instance, so callers may use it to reach
 * a step directly.
 */
public class RegisterAdapter extends ViewPager2FragmentAdapter {

    public RegisterAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle, fragments);
    }
}
