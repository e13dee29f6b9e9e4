/*
 * Sets up the third registration step from the same view ids as the first step. Here the six
 * relationship-status buttons are split across three RadioGroups. Each group's change listener
 * unchecks every button outside the one just checked, so the three groups act as one exclusive
 * choice. A guard in each listener ignores the change events fired when a button is unchecked from
 * outside its group.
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

import java.util.ArrayList;
import java.util.List;

public class CMRegisterFragment3Step extends BaseFragment {
    @Override
    protected int contentView() {
        return R.layout.fragment_register_step_3_cm;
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
        // The list spans the buttons of all three relationship groups, and each group listener
        // uses it to clear the others.
        List<RadioButton> radioButtons = new ArrayList<>();
        radioButtons.add(mSingleRb);
        radioButtons.add(mDivorcedRb);
        radioButtons.add(mSeparatedRb);
        radioButtons.add(mMarriedRb);
        radioButtons.add(mWindowedRb);
        radioButtons.add(mInARelationshipRb);
        RadioGroup mRelationshipStatus1Rg = view.findViewById(R.id.mRelationshipStatus1Rg);
        RadioGroup mRelationshipStatus2Rg = view.findViewById(R.id.mRelationshipStatus2Rg);
        RadioGroup mRelationshipStatus3Rg = view.findViewById(R.id.mRelationshipStatus3Rg);
        // Relationship options span three groups; uncheck every option other than the one just checked
        mRelationshipStatus1Rg.setOnCheckedChangeListener((group, checkedId) -> {
            // NO_ID arrives when a group is cleared. A RadioGroup also reports a change when one
            // of its buttons is unchecked from outside, passing that button's id. Suppose one
            // group holds a checked button and the user taps an option in another group: that
            // listener unchecks the first button, and its group fires with the id of a
            // now-unchecked button. The isChecked test returns early there, so the new choice is
            // not cleared.
            if (checkedId == View.NO_ID || !((RadioButton) group.findViewById(checkedId)).isChecked()) return;
            // Buttons in the same group are also unchecked here, which repeats what the group
            // already did and does no harm.
            for (RadioButton rb : radioButtons) {
                if (rb.getId() != checkedId) {
                    rb.setChecked(false);
                }
            }
        });
        // Same guard and clearing as the first group's listener.
        mRelationshipStatus2Rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == View.NO_ID || !((RadioButton) group.findViewById(checkedId)).isChecked()) return;
            for (RadioButton rb : radioButtons) {
                if (rb.getId() != checkedId) {
                    rb.setChecked(false);
                }
            }
        });
        // Same guard and clearing as the first group's listener; all three must stay in step.
        mRelationshipStatus3Rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == View.NO_ID || !((RadioButton) group.findViewById(checkedId)).isChecked()) return;
            for (RadioButton rb : radioButtons) {
                if (rb.getId() != checkedId) {
                    rb.setChecked(false);
                }
            }
        });

        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {

            }
        });
    }
}
