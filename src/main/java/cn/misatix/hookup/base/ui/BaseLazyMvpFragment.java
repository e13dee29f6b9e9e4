/*
 * Fragment base for presenter-driven screens that defers its first data load to the first
 * onResume. The presenter is built and bound before BaseFragment sets up the dialog and calls
 * initView, and it is unbound on destroy. Messages and the loading state go through mLoading, and
 * request errors with certain codes end the session or open the suspended screen.
 */
package cn.misatix.hookup.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.presenter.BasePresenter;
import cn.misatix.hookup.presenter.view.BaseView;
import cn.misatix.hookup.utils.WebSocketUtil;
import cn.misatix.hookup.view.activity.LoginActivity;
import cn.misatix.hookup.view.activity.SuspendedActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.orhanobut.hawk.Hawk;

public abstract class BaseLazyMvpFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment implements BaseView {
    public P mPresenter;
    /**
     * Protected so subclasses can clear it to make the next onResume load again. It belongs to the
     * fragment, not its view, so a view recreated from the back stack does not reload on its own.
     */
    protected boolean isLoadData = false;

    public abstract P initPresenter();

    public abstract void loadData();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created before super.onViewCreated because that call runs initView, which may already
        // use mPresenter.
        mPresenter = initPresenter();
        mPresenter.bindView(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showLoadingDialog(Context context, String message) {
        if (mLoading != null) {
            mLoading.showLoading(context, message);
        }
    }

    @Override
    public void showMsg(String msg) {
        // Null and empty messages are dropped, as is any message that arrives before the dialog
        // exists.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mLoading == null) {
            return;
        }
        mLoading.showMsg(msg);
    }

    @Override
    public void showErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mLoading == null) {
            return;
        }
        mLoading.showErrorMsg(msg);
    }

    @Override
    public void onGlobalException(RequestException e) {
        // -10022 and -10021 share the logout path; every code other than these and -11001 is
        // ignored.
        switch (e.getErrorCode()) {
            case -10022:
            case -10021:
                exitAppAndGoLoginPage(e);
                break;
            case -11001:
                // account suspended
                FragmentActivity activity = requireActivity();
                ActivityUtils.finishAllActivitiesExceptNewest();
                Intent intent = new Intent(activity, SuspendedActivity.class);
                intent.putExtra("EXT_KEY_SUSPEND_TYPE", "SUSPEND_TYPE_ACCOUNT");
                startActivity(intent);
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the stored user entries, resets the first-load flags and start time, and keeps only
     * the newest activity. It then opens LoginActivity with KEY_LOG_OUT_HX set, disconnects the
     * web socket and closes the host; requireActivity throws if the fragment is detached.
     */
    private void exitAppAndGoLoginPage(RequestException e) {
        Hawk.delete("KEY_USER_DETAIL");
        Hawk.delete("KEY_LOGIN_INFO");
        Hawk.put("I_FIRST_LOAD_HOT_DATA", 1);
        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 1);
        Hawk.put("KEY_CMD_MSG_START_TIME", -1L);
        ActivityUtils.finishAllActivitiesExceptNewest();
        Intent intent = new Intent(requireActivity(), LoginActivity.class);
        intent.putExtra("KEY_LOG_OUT_HX", true);
        startActivity(intent);
        showErrorMsg(e.getMsg());
        WebSocketUtil.getInstance().disconnection();
        requireActivity().finish();
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismissLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadData) {
            isLoadData = true;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before onViewCreated created the presenter.
        if (mPresenter != null) mPresenter.unBindView();
    }

    @Override
    public LifecycleOwner getLifecycleProvider() {
        return this;
    }
}
