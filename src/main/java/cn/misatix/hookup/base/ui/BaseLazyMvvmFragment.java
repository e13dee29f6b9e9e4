/*
 * Adds a one-shot loadData call to the view-model fragment base; it runs on the first onResume,
 * and later resumes skip it.
 */
package cn.misatix.hookup.base.ui;

import cn.misatix.hookup.base.BaseViewModel;

public abstract class BaseLazyMvvmFragment<T extends BaseViewModel> extends BaseMvvmFragment<T>{
    private boolean isLoadData = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadData) {
            isLoadData = true;
            loadData();
        }
    }

    public abstract void loadData();
}
