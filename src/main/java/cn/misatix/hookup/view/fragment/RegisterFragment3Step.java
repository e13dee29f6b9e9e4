/*
 * Final registration step: collects a self-introduction and shows its length against 300 as a
 * two-colour counter. On Complete it requires non-empty text before filling the activity's shared
 * RegisterReq and calling register. If the activity's avatar check status is true, an error is
 * shown and page 1 is switched to instead, leaving the request unchanged.
 */
package cn.misatix.hookup.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.RegisterActivity;

public class RegisterFragment3Step extends BaseFragment {
    @Override
    protected int contentView() {
        return R.layout.fragment_register_step_3;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        NestedScrollView mAboutNsv = view.findViewById(R.id.mAboutNsv);
        EditText mAboutYouEt = view.findViewById(R.id.mAboutYouEt);
        TextView mCountTv = view.findViewById(R.id.mCountTv);
        TextView mCompleteTv = view.findViewById(R.id.mCompleteTv);

        // Scrolls to the top so the form opens at its first field.
        mAboutNsv.fullScroll(View.FOCUS_UP);

        // The counter is set once before the watcher is attached, so any text already in the field
        // is counted; 12 characters show 12 in dark text followed by /300 in grey.
        mCountTv.setText(Html.fromHtml("<font color='#010101'>" + mAboutYouEt.getText().toString().length() + "</font><font color='#A0A5BA'>/300</font>"));
        mAboutYouEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the length of the whole field, not the changed range passed in,
                // so pastes and deletions are both reflected.
                mCountTv.setText(Html.fromHtml("<font color='#010101'>" + mAboutYouEt.getText().toString().length() + "</font><font color='#A0A5BA'>/300</font>"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCompleteTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity == null) {
                    return;
                }

                RegisterReq req = activity.getRegisterParams();
                if (req == null) {
                    return;
                }

                String introduce = mAboutYouEt.getText().toString();
                // An empty introduction stops the submission here, before the avatar check, so its
                // hint takes priority.
                if (TextUtils.isEmpty(introduce)) {
                    mLoading.showErrorMsg(getString(R.string.introduce_is_required));
                    return;
                }

                // Avatar failed review: send the user back to the avatar step
                if (activity.avatarCheckStatus()) {
                    mLoading.showLongErrorMsg(getString(R.string.avatar_check_failed_title));
                    activity.switchPage(1);
                    return;
                }

                // The introduction is stored only after both checks pass.
                req.setPersonalInfo(introduce);
                activity.register();
            }
        });
    }
}
