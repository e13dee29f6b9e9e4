/*
 * Activity base for view-model screens that connects the view model's messages and loading flag to
 * the dialog.
 */
package cn.misatix.hookup.base.ui;

import android.os.Bundle;

import cn.misatix.hookup.base.BaseViewModel;

public abstract class BaseMvvmActivity<T extends BaseViewModel> extends BaseActivity {
    protected T mViewModel;

    public abstract T initViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so initView can use it; observers are attached afterwards,
        // once initDialog has set mLoading.
        mViewModel = initViewModel();
        super.onCreate(savedInstanceState);
        initObserver();
    }

    public void initObserver() {
        mViewModel.showMessages(this, mLoading);
        mViewModel.isLoading.observe(this, aBoolean -> {
            if (mLoading == null) {
                return;
            }
            // True shows the dialog with an empty message; false dismisses it.
            if (aBoolean) {
                mLoading.showLoading(this, "");
            } else {
                mLoading.dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel.release();
    }

    public void networkError() {

    }
}
