/*
 * Drives the account settings screen: each row opens a web page, an activity or a confirmation
 * dialog, and the About row reflects whether a newer app version exists. initView binds the views
 * and then calls checkUpdate. checkUpdate reuses update data cached in Hawk and asks the presenter
 * for fresh data only when the cached launch status or update info is missing or unsuccessful.
 * Fresh results arrive through getUpdateInfoSuccess, which refreshes the badge and rebinds the
 * About row. Logout and account deletion show a loading state, call the presenter, and in their
 * success callbacks clear stored keys, disconnect the socket and return to the login screen.
 */
package cn.misatix.hookup.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.net.response.SoftUpdateInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.SettingsPresenter;
import cn.misatix.hookup.presenter.contact.SettingsContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.WebSocketUtil;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The generic arguments tie this view contract to SettingsPresenter, built in initPresenter and
 * reached through the inherited mPresenter field.
 */
public class SettingsActivity extends BaseMvpActivity<SettingsContact.View, SettingsPresenter> implements SettingsContact.View {

    /**
     * These three views are fields because code outside initView touches them: the update
     * callbacks rebind mAboutCl and toggle mUpdateStatusCiv, and the email result callback fills
     * mConfirmedEmailTv.
     */
    private ConstraintLayout mAboutCl;
    private CircleImageView mUpdateStatusCiv;
    private TextView mConfirmedEmailTv;

    @Override
    protected int contentView() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);

        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        ImageView mRightIv = findViewById(R.id.mRightIv);
        TextView mRightTv = findViewById(R.id.mRightTv);

        TextView mAccountTv = findViewById(R.id.mAccountTv);
        TextView mConfirmEmailTv = findViewById(R.id.mConfirmEmailTv);
        mConfirmedEmailTv = findViewById(R.id.mConfirmedEmailTv);
        View view0 = findViewById(R.id.mLine0);
        TextView mPwdTv = findViewById(R.id.mPwdTv);

        TextView mLegalInfoTv = findViewById(R.id.mLegalInfoTv);
        TextView mTermsOfUseTv = findViewById(R.id.mTermsOfUseTv);
        View view1 = findViewById(R.id.mLine1);
        TextView mPrivacyPolicyTv = findViewById(R.id.mPrivacyPolicyTv);
        View view2 = findViewById(R.id.mLine2);

        mAboutCl = findViewById(R.id.mAboutCl);
        TextView mVersionNameTv = findViewById(R.id.mVersionNameTv);
        mUpdateStatusCiv = findViewById(R.id.mUpdateStatusCiv);

        View view3 = findViewById(R.id.mLine3);
        TextView mDeleteAccountTv = findViewById(R.id.mDeleteAccountTv);
        TextView mLogoutTv = findViewById(R.id.mLogoutTv);

        // The version string resource takes the installed version name as its format argument.
        mVersionNameTv.setText(getString(R.string.version, AppUtils.getAppVersionName()));

        // 登出
        mLogoutTv.setOnClickListener(v -> showLogOutDialog());

        // 删除账户
        mDeleteAccountTv.setOnClickListener(v -> showDeleteAccountDialog());

        // 使用条款
        mTermsOfUseTv.setOnClickListener(v -> {
            // The page address joins the base URL, a fixed path and three query parameters:
            // package name, the literal platform android, and the CHANNEL meta-data value.
            // WebActivity receives it under the "URL" extra.
            String url = Url.baseUrl + "index/" +
                    "webpage/useagreement?package_name=" + AppUtils.getAppPackageName() +
                    "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        });

        // 隐私政策
        mPrivacyPolicyTv.setOnClickListener(v -> {
            // Built the same way as the terms-of-use address; only the page path differs.
            String url = Url.baseUrl + "index/" +
                    "webpage/privacypolicy?package_name=" + AppUtils.getAppPackageName() +
                    "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        });

        // 修改登录密码
        mPwdTv.setOnClickListener(v -> startActivity(new Intent(this, ChangePwdActivity.class)));

        // 设置
        mTitleTv.setText(getString(R.string.settings));

        // 电子邮件
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        // A verify flag of 2 is the only value treated as confirmed. With any other value, or with
        // no local detail, the confirmed-email view keeps its layout visibility.
        if (userDetail != null && userDetail.getIsVerifyEmail() == 2) {
            mConfirmedEmailTv.setText(userDetail.getEmail());
            mConfirmedEmailTv.setVisibility(View.VISIBLE);
        }
        // The launch input 0 is ignored by createIntent; the answer comes back through the
        // launcher callback at the end of the class.
        mConfirmEmailTv.setOnClickListener(v -> mConfirmEmailLauncher.launch(0));

        // 检测应用程序更新情况
        checkUpdate();

        // 返回
        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * 检测应用程序更新情况
     */
    private void checkUpdate() {
        // 检测应用程序更新情况
        List<LaunchAppApiCallStatus> list = Hawk.get("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", null);
        // With no cached launch status list there is nothing to reuse, so update info is requested
        // from the server and nothing else is set up here.
        if (list == null || list.isEmpty()) {
            mPresenter.checkUpdate();
            return;
        }

        boolean requested = false;
        // Only the API_UPDATE_INFO entry matters. If its status is anything other than 1, one
        // request is made and the loop stops. The requested flag then keeps the null-info branch
        // below from sending a second request.
        for (LaunchAppApiCallStatus status : list) {
            if (status.getDesc().equals("API_UPDATE_INFO")) {
                if (status.getStatus() != 1) {
                    // 未调用成功
                    mPresenter.checkUpdate();
                    requested = true;
                    break;
                }
            }
        }

        // When no update info is cached, the method returns before the About row gets a listener;
        // getUpdateInfoSuccess binds it once the answer arrives. When info is cached, the code
        // goes on even if a request was just sent. For example, an API_UPDATE_INFO status of 0
        // with cached status 2 fires a request, shows the badge from the cache, and binds About to
        // the cached info until the callback rebinds it.
        SoftUpdateInfo updateInfo = Hawk.get("KEY_UPDATE_INFO", null);
        if (updateInfo == null) {
            // 需要调用更新接口
            if (!requested) mPresenter.checkUpdate();
            return;
        }

        // 2、3、4 表示有新版本，4 时不可跳过
        int status = updateInfo.getStatus();

        mUpdateStatusCiv.setVisibility(View.GONE);
        // Statuses 2, 3 and 4 mean a newer version exists and show the badge; any other value,
        // such as 1, hides it.
        if (status == 2 || status == 3 || status == 4) {
            // 有新版本
            mUpdateStatusCiv.setVisibility(View.VISIBLE);
        } else {
            mUpdateStatusCiv.setVisibility(View.GONE);
        }

        // The lambda captures status and updateInfo from this call. Unlike getUpdateInfoSuccess,
        // cached data never opens the dialog by itself; it opens only when the row is tapped.
        mAboutCl.setOnClickListener(v -> {
            if (status == 2 || status == 3 || status == 4) {
                // 有新版本
                CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_update_app) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                        TextView mTitleTv = v.findViewById(R.id.mTitleTv);
                        TextView mNotificationContentTv = v.findViewById(R.id.mNotificationContentTv);
                        TextView mGotItTv = v.findViewById(R.id.mGotItTv);
                        ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                        mTitleTv.setText(getString(R.string.lb_new_version));
                        mGotItTv.setText(getString(R.string.update));

                        mNotificationContentTv.setText(updateInfo.getContent());
                        // Status 4 is a forced update: the close icon is hidden, tapping update
                        // keeps the dialog open, and setCancelable(false) blocks back and outside
                        // taps.
                        mCloseIv.setVisibility(status == 4? View.GONE : View.VISIBLE);

                        mGotItTv.setOnClickListener(v1 -> {
                            if (status != 4) dialog.dismiss();
                            if (updateInfo.getDownloadUrl().startsWith("https://play.google.com/")) {
                                String id = "";
                                try {
                                    Uri uri = Uri.parse(updateInfo.getDownloadUrl());
                                    id = uri.getQueryParameter("id");
                                } catch (Exception ignored) {}

                                if (TextUtils.isEmpty(id)) {
                                    showErrorMsg(getString(R.string.update_url_error));
                                    return;
                                }

                                // 检测 google play服务是否存在
                                if (AppUtils.isAppInstalled("com.android.vending")) {
                                    // 跳转到google play指定应用
                                    Uri uri = Uri.parse("market://details?id=" + id);
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    intent.setData(uri);
                                    intent.setPackage("com.android.vending");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    // 跳转浏览器下载应用
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + id);
                                    // Without the Play Store app, the same id opens the store's
                                    // web page in whichever app handles https links.
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                // 跳转浏览器下载应用
                                Uri uri = Uri.parse(updateInfo.getDownloadUrl());
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        mCloseIv.setOnClickListener(v1 -> dialog.dismiss());
                    }
                })
                        .setCancelable(status != 4)
                        .setMaskColor(getResources().getColor(R.color.C_8C262626, null));

            } else {
                // Any status outside 2 to 4 only shows a latest-version message.
                showMsg(getString(R.string.is_latest_version));
            }
        });
    }

    @Override
    public SettingsPresenter initPresenter() {
        return new SettingsPresenter();
    }

    // 退出登录对话框
    private void showLogOutDialog() {
        // Confirming dismisses the dialog before the loading indicator appears, then asks the
        // presenter to log out. The result comes back through onLogoutSuccess.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_logout) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mOkTv = v.findViewById(R.id.mOkTv);

                mOkTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // The loading shown here is cleared by dismissLoadingDialog in
                        // onLogoutSuccess.
                        showLoadingDialog(SettingsActivity.this, null);
                        mPresenter.logOut();
                    }
                });

                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        })
                .setCancelable(true)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    // 删除账户对话框
    private void showDeleteAccountDialog() {
        // Same confirm and cancel pattern as the logout dialog; confirming starts account deletion
        // through the presenter.
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_delete_account) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mOkTv = v.findViewById(R.id.mOkTv);

                mCancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });

                mOkTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // This shows loading through the inherited mLoading object, not through
                        // showLoadingDialog.
                        mLoading.showLoading(SettingsActivity.this, null);
                        mPresenter.deleteAccount();
                    }
                });
            }
        })
                .setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }


    // 登出成功
    @Override
    public void onLogoutSuccess() {
        // Order matters. Finishing every activity except the newest leaves only this screen, which
        // can still start LoginActivity before finishing itself. Logout deletes only
        // KEY_LOGIN_INFO and keeps the stored account and user detail.
        dismissLoadingDialog();
        ActivityUtils.finishAllActivitiesExceptNewest();
        startActivity(new Intent(this, LoginActivity.class));
        Hawk.delete("KEY_LOGIN_INFO");
        WebSocketUtil.getInstance().disconnection();
        finish();
    }

    // 删除用户账户成功
    @Override
    public void onDeleteAccountSuccess() {
        // Deletion clears more than logout: the account info, login info and user detail keys are
        // all removed before the socket is dropped and this screen finishes.
        showMsg(getString(R.string.success));
        ActivityUtils.finishAllActivitiesExceptNewest();
        startActivity(new Intent(this, LoginActivity.class));
        Hawk.delete("KEY_ACCOUNT_INFO");
        Hawk.delete("KEY_LOGIN_INFO");
        Hawk.delete("KEY_USER_DETAIL");
        WebSocketUtil.getInstance().disconnection();
        finish();
    }

    // 获取更新信息成功
    @Override
    public void getUpdateInfoSuccess(SoftUpdateInfo softUpdateInfo) {

        // 2、3、4 表示有新版本，3、4 时直接弹出更新对话框，4 时不可跳过
        int status = softUpdateInfo.getStatus();

        // The badge is set from the freshly fetched status, overriding anything checkUpdate set
        // from the cache.
        if (status == 2 || status == 3 || status == 4) {
            // 有新版本
            mUpdateStatusCiv.setVisibility(View.VISIBLE);
        } else {
            mUpdateStatusCiv.setVisibility(View.GONE);
        }

        // Status 3 or 4 opens the update dialog as soon as the result arrives. Status 2 waits
        // until the About row is tapped, and status 4 again cannot be dismissed.
        if (status == 3 || status == 4) {
            // 直接显示更新对话框
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_update_app) {
                @Override
                public void onBind(CustomDialog dialog, View v) {

                    TextView mTitleTv = v.findViewById(R.id.mTitleTv);
                    TextView mNotificationContentTv = v.findViewById(R.id.mNotificationContentTv);
                    TextView mGotItTv = v.findViewById(R.id.mGotItTv);
                    ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                    mTitleTv.setText(getString(R.string.lb_new_version));
                    mGotItTv.setText(getString(R.string.update));

                    mNotificationContentTv.setText(softUpdateInfo.getContent());
                    mCloseIv.setVisibility(status == 4? View.GONE : View.VISIBLE);

                    mGotItTv.setOnClickListener(v1 -> {
                        if (status != 4) dialog.dismiss();
                        // Same store and browser routing as in checkUpdate, using the fresh
                        // download URL and its id parameter.
                        if (softUpdateInfo.getDownloadUrl().startsWith("https://play.google.com/")) {
                            String id = "";
                            try {
                                Uri uri = Uri.parse(softUpdateInfo.getDownloadUrl());
                                id = uri.getQueryParameter("id");
                            } catch (Exception ignored) {}

                            if (TextUtils.isEmpty(id)) {
                                showErrorMsg(getString(R.string.update_url_error));
                                return;
                            }

                            // 检测 google play服务是否存在
                            if (AppUtils.isAppInstalled("com.android.vending")) {
                                // 跳转到google play指定应用
                                Uri uri = Uri.parse("market://details?id=" + id);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setData(uri);
                                intent.setPackage("com.android.vending");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // 跳转浏览器下载应用
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + id);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            // 跳转浏览器下载应用
                            Uri uri = Uri.parse(softUpdateInfo.getDownloadUrl());
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });

                    mCloseIv.setOnClickListener(v1 -> dialog.dismiss());
                }
            })
                    .setCancelable(status != 4)
                    .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
        }

        // This replaces any About listener that checkUpdate bound, so later taps use the fresh
        // status.
        mAboutCl.setOnClickListener(v -> {
            if (status == 2 || status == 3 || status == 4) {
                // 有新版本
                CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_update_app) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {

                        TextView mTitleTv = v.findViewById(R.id.mTitleTv);
                        TextView mNotificationContentTv = v.findViewById(R.id.mNotificationContentTv);
                        TextView mGotItTv = v.findViewById(R.id.mGotItTv);
                        ImageView mCloseIv = v.findViewById(R.id.mCloseIv);

                        mTitleTv.setText(getString(R.string.lb_new_version));
                        mGotItTv.setText(getString(R.string.update));

                        mNotificationContentTv.setText(softUpdateInfo.getContent());
                        mCloseIv.setVisibility(status == 4? View.GONE : View.VISIBLE);

                        mGotItTv.setOnClickListener(v1 -> {
                            // Unlike the other two update dialogs, this button ignores the
                            // download URL and always opens the store page for this app's own
                            // package name.
                            if (status != 4) dialog.dismiss();
                            // 检测 google play服务是否存在
                            if (AppUtils.isAppInstalled("com.android.vending")) {
                                // 跳转到google play指定应用
                                Uri uri = Uri.parse("market://details?id=" + AppUtils.getAppPackageName());
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setData(uri);
                                intent.setPackage("com.android.vending");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // 跳转浏览器下载应用
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
                                // Browser fallback to the store web page for the current package
                                // when the Play Store app is absent.
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });

                        mCloseIv.setOnClickListener(v1 -> dialog.dismiss());
                    }
                })
                        .setCancelable(status != 4)
                        .setMaskColor(getResources().getColor(R.color.C_8C262626, null));

            } else {
                showMsg(getString(R.string.is_latest_version));
            }
        });
    }

    // 电子邮件
    private final ActivityResultLauncher<Integer> mConfirmEmailLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        // The contract ignores its Integer input and always opens ConfirmEmailActivity.
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            return new Intent(SettingsActivity.this, ConfirmEmailActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            // Only RESULT_OK maps to 1; cancellation or any other code maps to 0, so the result is
            // never null when unboxed in the callback.
            if (resultCode == Activity.RESULT_OK) return 1;
            return 0;
        }
    }, integer -> {
        // On success, the locally stored user detail is read again. The address is shown only if
        // that detail now carries verify flag 2; otherwise the view is left unchanged.
        if (integer == 1) {
            UserDetail userDetail = mPresenter.getUserDetailByLocal();
            if (userDetail != null && userDetail.getIsVerifyEmail() == 2) {
                mConfirmedEmailTv.setText(userDetail.getEmail());
                mConfirmedEmailTv.setVisibility(View.VISIBLE);
            }
        }
    });

}
