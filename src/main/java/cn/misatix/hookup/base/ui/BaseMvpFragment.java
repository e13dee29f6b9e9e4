/*
 * Fragment base for presenter-driven screens that loads data once, on the first onResume.
 * onViewCreated creates and binds the presenter before BaseFragment builds the dialog and calls
 * initView, and onDestroy unbinds it. Messages and the loading state pass through mLoading, and
 * onGlobalException logs out or opens the suspended screen for specific error codes.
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

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment implements BaseView {
    public P mPresenter;
    /**
     * Private, so subclasses cannot clear it. It survives view recreation, so only the first
     * resume of this fragment instance loads.
     */
    private boolean isLoadData = false;

    public abstract P initPresenter();

    public abstract void loadData();

    @Override
    protected int contentView() {
        return 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created first so that initView, which super.onViewCreated calls, can
        // use it.
        mPresenter = initPresenter();
        mPresenter.bindView(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showLoadingDialog(Context context, String msg) {
        if (mLoading != null) {
            mLoading.showLoading(context, msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, the sequence resume, pause, resume calls loadData on the first resume only.
        if (!isLoadData) {
            isLoadData = true;
            loadData();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismissLoading();
        }
    }

    @Override
    public void showMsg(String msg) {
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
        // -10022 and -10021 take the logout path; codes other than these and -11001 are ignored.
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
     * the newest activity. It then starts LoginActivity with KEY_LOG_OUT_HX set, disconnects the
     * web socket and finishes the host; each requireActivity call throws if the fragment is
     * detached.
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
    public void onDestroy() {
        super.onDestroy();
        // Null if the fragment is destroyed before its view was ever created.
        if (mPresenter != null) mPresenter.unBindView();
    }

    @Override
    public LifecycleOwner getLifecycleProvider() {
        return this;
    }
}
