package cn.misatix.hookup.presenter.view;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import cn.misatix.hookup.exception.RequestException;

/**
 * Common callbacks every contact View extends; getLifecycleProvider exposes the bound
 * LifecycleOwner so work can be tied to that owner's lifecycle.
 */
public interface BaseView {

    /**
     * on global exception;
     */
    void onGlobalException(RequestException e);

    /**
     * show loading status;
     *
     * 展示加载中样式；
     */
    void showLoadingDialog(Context context, String loadingMsg);

    /**
     * dismiss loading status;
     *
     * 消失加载中样式；
     */
    void dismissLoadingDialog();

    /**
     * get already bind LifecycleOwner object;
     *
     * 返回已绑定的LifecycleOwner对象。
     */
    LifecycleOwner getLifecycleProvider();

    /**
     * show error message;
     *
     * 展示错误信息；
     */
    void showErrorMsg(String msg);

    /**
     * show any message.
     *
     * 展示任意消息；
     */
    void showMsg(String msg);

}
