/*
 * Shows the signed-in user's profile screen and routes each menu row to its action. The avatar and
 * nickname come from the user detail cached in Hawk. Rows open the moment list, compose an email,
 * load the agreement or privacy page in WebActivity, or confirm deletion or logout in DialogX
 * custom dialogs. Logout calls EMClient's logout and clears both Hawk session keys in its success
 * callback. Deletion calls the view model's deleteAccount and acts when deleteAccountResult
 * reports success in initObserver. Both end the same way: finish all activities but the newest,
 * start CMLoginActivity, then finish the host CMMainActivity.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvvmFragment;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.net.response.CMUserInfo;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.CMLoginActivity;
import cn.misatix.hookup.view.activity.CMMainActivity;
import cn.misatix.hookup.view.activity.MyMomentActivity;
import cn.misatix.hookup.view.activity.WebActivity;
import cn.misatix.hookup.viewmodel.CMCoreViewModel;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

public class CMProfileFragment extends BaseMvvmFragment<CMCoreViewModel> {
    @Override
    protected int contentView() {
        return R.layout.fragment_profile_cm;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        CircleImageView mAvatarCiv = view.findViewById(R.id.mAvatarCiv);
        TextView mNicknameTv = view.findViewById(R.id.mNicknameTv);
        TextView mMyMomentTv = view.findViewById(R.id.mMyMomentTv);
        TextView mContactUsTv = view.findViewById(R.id.mContactUsTv);
        TextView mAgreementTv = view.findViewById(R.id.mAgreementTv);
        TextView mPrivacyPolicyTv = view.findViewById(R.id.mPrivacyPolicyTv);
        TextView mDeleteAccountTv = view.findViewById(R.id.mDeleteAccountTv);
        TextView mLogOutTv = view.findViewById(R.id.mLogOutTv);
        // Hawk returns the given default, null, when the key was never stored or was deleted at
        // logout. In that case the avatar and nickname keep their layout defaults.
        CMUserInfo cmUserInfo = Hawk.get("CM_USER_DETAIL", null);
        if (cmUserInfo != null) {
            // If loading the avatar URL fails, Glide draws ic_def_avatar instead, so a broken link
            // still shows a placeholder.
            Glide.with(this).load(cmUserInfo.getAvatarUrl()).error(R.drawable.ic_def_avatar).into(mAvatarCiv);
            mNicknameTv.setText(cmUserInfo.getNickname());
        }

        mMyMomentTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The cast assumes the host is CMMainActivity; any other host throws
                // ClassCastException here. getActivity() is null once the fragment is detached, so
                // a late click does nothing.
                CMMainActivity activity = (CMMainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                startActivity(new Intent(activity, MyMomentActivity.class));
            }
        });
        mContactUsTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // startActivity throws when no installed app handles the mailto scheme. The catch
                // turns that into a not_install_email error message instead of a crash.
                try {
                    Uri uri = Uri.parse("mailto:contact@app.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    mLoading.showErrorMsg(getString(R.string.not_install_email));
                }
            }
        });
        mAgreementTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The query carries the app's package name, a fixed platform=android and the
                // CHANNEL meta-data value from the manifest. For example it becomes
                // package_name=<package>&platform=android&channel=<channel>. Values are joined
                // as-is, without URL encoding.
                String url = Url.baseUrl + "index/webpage/useagreement?package_name="+ AppUtils.getAppPackageName()+ "&platform=android&channel="+ MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(requireContext(), WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
        mPrivacyPolicyTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Built the same way as the agreement link; only the useagreement/privacypolicy
                // path segment differs.
                String url = Url.baseUrl + "index/webpage/privacypolicy?package_name="+ AppUtils.getAppPackageName()+ "&platform=android&channel="+ MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(requireContext(), WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
        mDeleteAccountTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showDeleteAccountDialog();
            }
        });
        mLogOutTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Logout is confirmed in a custom dialog. The session is cleared only inside the chat client's
     * success callback, so a failed logout leaves the user signed in on this screen.
     */
    private void showLogoutDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_logout) {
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
                        // The dialog closes before the loading indicator appears, and that
                        // indicator stays up until one of the callbacks below dismisses it.
                        dialog.dismiss();
                        mLoading.showLoading(requireContext(), null);
                        EMClient.getInstance().logout(true, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                mLoading.dismissLoading();
                                // Removing both keys means a later Hawk.get("CM_USER_DETAIL",
                                // null) yields null and no cached login info remains.
                                Hawk.delete("CM_USER_DETAIL");
                                Hawk.delete("CM_KEY_LOGIN_INFO");
                                // Only the newest activity survives, which keeps requireContext()
                                // below backed by a live host. That host is finished last, after
                                // the login screen has been started.
                                ActivityUtils.finishAllActivitiesExceptNewest();
                                startActivity(new Intent(requireContext(), CMLoginActivity.class));
                                CMMainActivity activity = (CMMainActivity) getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                // On error the Hawk keys and activities are left untouched; the
                                // user only sees log_out_failed.
                                mLoading.dismissLoading();
                                mLoading.showErrorMsg(getString(R.string.log_out_failed));
                            }
                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Uses the same two-button dialog pattern as logout. Here the confirm button only starts the
     * request, and navigation happens later in the deleteAccountResult observer.
     */
    private void showDeleteAccountDialog() {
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
                        mLoading.showLoading(requireContext(), null);
                        // The outcome arrives asynchronously through deleteAccountResult, observed
                        // in initObserver.
                        mViewModel.deleteAccount();
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    @Override
    public CMCoreViewModel initViewModel() {
        // Passing the fragment as owner scopes the view model to this fragment, not to its
        // activity.
        return new ViewModelProvider(this).get(CMCoreViewModel.class);
    }

    @Override
    public void initObserver() {
        // super runs first so the base class's observers are registered alongside this one.
        super.initObserver();
        // Only a true result navigates away; false leaves the user on this screen.
        mViewModel.deleteAccountResult.observe(this, deleteSuccess -> {
            if (deleteSuccess) {
                // Same exit order as logout: keep the newest activity, start login from it, then
                // finish the host.
                ActivityUtils.finishAllActivitiesExceptNewest();
                startActivity(new Intent(requireContext(), CMLoginActivity.class));
                CMMainActivity activity = (CMMainActivity) getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
