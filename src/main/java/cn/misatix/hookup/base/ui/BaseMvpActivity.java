/*
 * Activity base for presenter-driven screens. onCreate creates and binds the presenter before
 * BaseActivity builds the layout, dialog and views, and onDestroy unbinds it. The BaseView
 * callbacks route messages and the loading state through mLoading, and onGlobalException ends the
 * session or opens the suspended screen for specific error codes.
 */
package cn.misatix.hookup.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.presenter.BasePresenter;
import cn.misatix.hookup.presenter.view.BaseView;
import cn.misatix.hookup.utils.WebSocketUtil;
import cn.misatix.hookup.view.activity.LoginActivity;
import cn.misatix.hookup.view.activity.SuspendedActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.orhanobut.hawk.Hawk;

public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity implements BaseView {
    public P mPresenter;

    public abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate because that call runs initView, which may already use
        // mPresenter.
        mPresenter = initPresenter();
        mPresenter.bindView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.unBindView();
    }

    @Override
    public void showLoadingDialog(Context context, String msg) {
        if (mLoading != null) {
            mLoading.showLoading(context, msg);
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
        // TextUtils.isEmpty treats null as empty, so null messages are dropped too, as is any
        // message that arrives before mLoading is set.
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
    public LifecycleOwner getLifecycleProvider() {
        return this;
    }

    @Override
    public void onGlobalException(RequestException e) {
        // -10022 and -10021 fall through to the same logout path; codes other than these and
        // -11001 do nothing.
        switch (e.getErrorCode()) {
            case -10022:
            case -10021:
                exitAppAndGoLoginPage(e);
                break;
            case -11001:
                // account suspended
                ActivityUtils.finishAllActivitiesExceptNewest();
                Intent intent = new Intent(this, SuspendedActivity.class);
                intent.putExtra("EXT_KEY_SUSPEND_TYPE", "SUSPEND_TYPE_ACCOUNT");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: stored login data is cleared and the counters are reset before
     * LoginActivity starts. The error text is shown and the web socket is closed before this
     * activity finishes.
     */
    private void exitAppAndGoLoginPage(RequestException e) {
        Hawk.delete("KEY_USER_DETAIL");
        Hawk.delete("KEY_LOGIN_INFO");
        Hawk.put("I_FIRST_LOAD_HOT_DATA", 1);
        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 1);
        Hawk.put("KEY_CMD_MSG_START_TIME", -1L);
        ActivityUtils.finishAllActivitiesExceptNewest();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("KEY_LOG_OUT_HX", true);
        startActivity(intent);
        showErrorMsg(e.getMsg());
        WebSocketUtil.getInstance().disconnection();
        finish();
    }
}
