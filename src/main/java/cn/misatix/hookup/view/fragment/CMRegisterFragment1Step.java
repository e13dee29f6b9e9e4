/*
 * Sets up the first registration step: it looks up the form views and wires the back and next
 * buttons. It turns six relationship-status radio buttons into a single exclusive choice. Each
 * button's click listener walks one shared list and checks only the clicked button. Back finishes
 * the whole RegisterActivity rather than returning to an earlier step.
 */
package cn.misatix.hookup.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class CMRegisterFragment1Step extends BaseFragment {
    @Override
    protected int contentView() {
        return R.layout.fragment_register_step_1_cm;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        ImageView mBackIv = view.findViewById(R.id.mBackIv);
        TextView mTitleTv = view.findViewById(R.id.mTitleTv);
        TextView mEmailTv = view.findViewById(R.id.mEmailTv);
        EditText mEmailEt = view.findViewById(R.id.mEmailEt);
        TextView mBirthdayTitleTv = view.findViewById(R.id.mBirthdayTitleTv);
        TextView mBirthdayTv = view.findViewById(R.id.mBirthdayTv);
        TextView mGenderTv = view.findViewById(R.id.mGenderTv);
        TextView mRelationshipTv = view.findViewById(R.id.mRelationshipTv);
        RadioGroup mGenderRg = view.findViewById(R.id.mGenderRg);
        TextView mNextTv = view.findViewById(R.id.mNextTv);
        RadioButton mMaleRb = view.findViewById(R.id.mMaleRb);
        RadioButton mFemaleRb = view.findViewById(R.id.mFemaleRb);
        RadioButton mSingleRb = view.findViewById(R.id.mSingleRb);
        RadioButton mDivorcedRb = view.findViewById(R.id.mDivorcedRb);
        RadioButton mSeparatedRb = view.findViewById(R.id.mSeparatedRb);
        RadioButton mMarriedRb = view.findViewById(R.id.mMarriedRb);
        RadioButton mWindowedRb = view.findViewById(R.id.mWindowedRb);
        RadioButton mInARelationshipRb = view.findViewById(R.id.mInARelationshipRb);
        // This list defines the exclusive set shared by all six listeners. A button added to the
        // layout needs both an entry here and its own listener, or it will not take part in the
        // exclusivity.
        List<RadioButton> radioButtons = new ArrayList<>();
        radioButtons.add(mSingleRb);
        radioButtons.add(mDivorcedRb);
        radioButtons.add(mSeparatedRb);
        radioButtons.add(mMarriedRb);
        radioButtons.add(mWindowedRb);
        radioButtons.add(mInARelationshipRb);
        // Exclusivity is enforced by hand by comparing view ids, so every button needs a distinct
        // id. For example, tapping mDivorcedRb checks it (ids equal) and sets the other five
        // unchecked.
        mSingleRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        // Same body as the listener above; all six copies must stay identical for the set to stay
        // exclusive.
        mDivorcedRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        mSeparatedRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        mMarriedRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        mWindowedRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        mInARelationshipRb.setOnClickListener(v -> {
            for (RadioButton radioButton : radioButtons) {
                radioButton.setChecked(radioButton.getId() == v.getId());
            }
        });
        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The cast assumes the host is RegisterActivity; any other host throws
                // ClassCastException on click.
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity == null) {

                }
            }
        });
        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The null check ignores a click that arrives after the fragment has been
                // detached.
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // Finishing the activity leaves registration entirely, not just this step.
                activity.finish();
            }
        });
    }

}
