package cn.misatix.hookup.utils;

import android.text.TextUtils;

import cn.misatix.hookup.view.dialog.HookupLoading;

/**
 * Shows an error toast where no view is at hand.
 */
public class ErrorToastUtil {

    public static void showErrorMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            new HookupLoading().showErrorMsg(msg);
        }
    }
}
