/*
 * Implements ILoading with a DialogX custom dialog for the blocking loading state and custom
 * toasts for messages. The dialog is built lazily on the first showLoading call and reused
 * afterwards, so every show and dismiss acts on the same instance. Each message method inflates
 * view_toast with the application context and shows it at the bottom, 194 dp up; the plain
 * variants hide the icon while the error variants keep it, and the Long variants change only the
 * duration.
 */
package cn.misatix.hookup.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.misatix.hookup.R;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

public class HookupLoading implements ILoading {

    /**
     * Null until the first showLoading; calling dismissLoading before that does nothing.
     */
    private CustomDialog customDialog;

    @Override
    public void showLoading(Context context, String msg) {
        if (customDialog == null) {
            customDialog = CustomDialog.build().setCustomView(new OnBindView<CustomDialog>(R.layout.dialog_hookup_loading) {
                @Override
                public void onBind(CustomDialog dialog, View v) {

                }
            }).setCancelable(false);
        }
        customDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (customDialog == null)
            return;
        customDialog.dismiss();
    }

    @Override
    public void showMsg(String msg) {
        View toastView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.view_toast, null);
        ImageView iconIv = toastView.findViewById(R.id.mIconIv);
        TextView msgTv = toastView.findViewById(R.id.mMsgTv);
        iconIv.setVisibility(View.GONE);
        msgTv.setText(msg);
        ToastUtils.make().setDurationIsLong(false).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SizeUtils.dp2px(194)).show(toastView);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        View toastView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.view_toast, null);
        // The icon is left visible here, which is what sets an error toast apart from showMsg.
        TextView msgTv = toastView.findViewById(R.id.mMsgTv);
        msgTv.setText(errorMsg);
        ToastUtils.make().setDurationIsLong(false).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SizeUtils.dp2px(194)).show(toastView);
    }

    @Override
    public void showLongMsg(String msg) {
        View toastView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.view_toast, null);
        ImageView iconIv = toastView.findViewById(R.id.mIconIv);
        TextView msgTv = toastView.findViewById(R.id.mMsgTv);
        iconIv.setVisibility(View.GONE);
        msgTv.setText(msg);
        ToastUtils.make().setDurationIsLong(true).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SizeUtils.dp2px(194)).show(toastView);
    }

    @Override
    public void showLongErrorMsg(String errorMsg) {
        View toastView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.view_toast, null);
        TextView msgTv = toastView.findViewById(R.id.mMsgTv);
        msgTv.setText(errorMsg);
        ToastUtils.make().setDurationIsLong(true).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, SizeUtils.dp2px(194)).show(toastView);
    }
}
