/*
 * Inflates the layout named by contentView. Once the view exists, it creates the loading dialog
 * and then passes the view to the subclass's initView.
 */
package cn.misatix.hookup.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.misatix.hookup.view.dialog.HookupLoading;
import cn.misatix.hookup.view.dialog.ILoading;

public abstract class BaseFragment extends Fragment {
    /**
     * A new object is assigned on every onViewCreated, so each recreated view gets its own dialog
     * instance.
     */
    protected ILoading mLoading;

    protected abstract int contentView();

    public abstract void initView(View view, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // the fragment manager attaches the view to the container itself
        return inflater.inflate(contentView(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog comes first so that initView sees a non-null mLoading, unless a subclass
        // overrides initDialog.
        initDialog();
        initView(view, savedInstanceState);
    }

    public void initDialog() {
        mLoading = new HookupLoading();
    }
}
