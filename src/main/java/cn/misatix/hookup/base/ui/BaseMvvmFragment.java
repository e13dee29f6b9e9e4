/*
 * Fragment base for view-model screens; after the view is created, it connects the view model's
 * messages and loading flag to the dialog.
 */
package cn.misatix.hookup.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.misatix.hookup.base.BaseViewModel;

import com.blankj.utilcode.util.Utils;

public abstract class BaseMvvmFragment<T extends BaseViewModel> extends BaseFragment{
    protected T mViewModel;

    public abstract T initViewModel();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Assigned before super.onViewCreated so initView can use it; observers come afterwards,
        // once mLoading exists.
        mViewModel = initViewModel();
        super.onViewCreated(view, savedInstanceState);
        initObserver();
    }

    public void initObserver() {
        mViewModel.showMessages(getViewLifecycleOwner(), mLoading);
        // Tied to the view's lifecycle owner, so this observer is removed when the view is
        // destroyed, and a recreated view adds a fresh one.
        mViewModel.isLoading.observe(getViewLifecycleOwner(), aBoolean -> {
            if (mLoading == null) {
                return;
            }
            if (aBoolean) {
                mLoading.showLoading(Utils.getApp(), "");
            } else {
                mLoading.dismissLoading();
            }
        });
    }

    public void networkError() {

    }
}
