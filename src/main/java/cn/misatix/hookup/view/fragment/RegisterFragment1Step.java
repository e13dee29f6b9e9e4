/*
 * Collects the first registration step's nickname, birthday, own gender and sought gender, and
 * copies them into the activity's shared RegisterReq before asking the activity to check the
 * nickname. Every input change (typing, picking a radio option, confirming a date) calls
 * refreshEnableStatus(false), which restyles the Next button to show whether all four fields are
 * filled. The Next click calls it with true, so the first missing field is reported as an error
 * message and submission stops. The birthday can only be entered through a bottom dialog of year,
 * month and day wheels. Its result is written as text into mBirthdayTv and parsed back from that
 * text the next time the dialog opens, so the text view is the only stored copy of the chosen
 * date.
 */
package cn.misatix.hookup.view.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.RegisterActivity;

import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.noober.background.drawable.DrawableCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterFragment1Step extends BaseFragment {
    private EditText mNicknameTv;
    private TextView mBirthdayTv;
    private RadioGroup mGenderRg;
    private RadioGroup mFindGenderRg;
    private TextView mNextTv;
    /**
     * Outlined orange pill shown when all required fields are filled; it is built from the
     * application instance because field initializers run before the fragment has a context of its
     * own.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();
    /**
     * Grey counterpart shown while any required field is missing; both drawables are built once
     * and reused on every toggle.
     */
    private final Drawable unEnabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_BFBFBF))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    @Override
    protected int contentView() {
        return R.layout.fragment_register_step_1;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mNicknameTv = view.findViewById(R.id.mNicknameTv);
        mBirthdayTv = view.findViewById(R.id.mBirthdayTv);
        mGenderRg = view.findViewById(R.id.mGenderRg);
        RadioButton mMaleRb = view.findViewById(R.id.mMaleRb);
        RadioButton mFemaleRb = view.findViewById(R.id.mFemaleRb);
        TextView mRelationshipTv = view.findViewById(R.id.mRelationshipTv);
        mFindGenderRg = view.findViewById(R.id.mFindGenderRg);
        RadioButton mFindMaleRb = view.findViewById(R.id.mFindMaleRb);
        RadioButton mFindFemaleRb = view.findViewById(R.id.mFindFemaleRb);
        mNextTv = view.findViewById(R.id.mNextTv);

        // Next is only restyled, never disabled, so clicks still arrive here and are validated
        // again.
        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Passing true shows a message for the first missing field, checked in the order
                // nickname, birthday, gender, sought gender, and stops the submission.
                if (!refreshEnableStatus(true)) {
                    return;
                }

                // The cast requires this fragment to be hosted by RegisterActivity; a null
                // activity means the fragment is no longer attached.
                RegisterActivity activity = (RegisterActivity) getActivity();
                if (activity == null) {
                    return;
                }

                // The request object is held by the activity and shared across steps; this step
                // fills only its own four fields.
                RegisterReq req = activity.getRegisterParams();
                if (req == null) {
                    return;
                }

                String nickname = mNicknameTv.getText().toString();
                String birthday = mBirthdayTv.getText().toString();
                // Validation above guarantees a checked button, so the male option maps to 1 and
                // any other checked id maps to 2; the sought gender uses the same mapping.
                int gender = mGenderRg.getCheckedRadioButtonId() == R.id.mMaleRb ? 1 : 2;
                int interest = mFindGenderRg.getCheckedRadioButtonId() == R.id.mFindMaleRb ? 1 : 2;
                req.setNickname(nickname);
                req.setBirthday(birthday);
                req.setGender(gender);
                // Interest is stored as a string, so 2 becomes "2".
                req.setInterest(interest + "");
                activity.checkNickname(nickname);
            }
        });

        mNicknameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke without hints, so clearing the nickname greys Next at
                // once.
                refreshEnableStatus(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBirthdayTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showBirthdayDialog();
            }
        });

        // The checkedId is not needed because refreshEnableStatus reads both groups directly.
        mGenderRg.setOnCheckedChangeListener((group, checkedId) -> {
            refreshEnableStatus(false);
        });
        mFindGenderRg.setOnCheckedChangeListener((group, checkedId) -> {
            refreshEnableStatus(false);
        });
    }

    /**
     * Allowed birth years run from 100 years before the current year up to 18 years before it, so
     * with current year Y the wheel offers Y-100 through Y-18.
     */
    public void showBirthdayDialog() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int minYear = currentYear - 100;
        int maxYear = currentYear - 18;

        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_date_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                WheelYearPicker mYearPicker = v.findViewById(R.id.mYearPicker);
                WheelMonthPicker mMonthPicker = v.findViewById(R.id.mMonthPicker);
                WheelDayPicker mDayPicker = v.findViewById(R.id.mDayPicker);

                // Year and month changes pass both current values to the day wheel so its day
                // range follows the chosen month of the chosen year.
                mYearPicker.setOnItemSelectedListener((picker1, data, position) ->
                        mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth()));

                mMonthPicker.setOnItemSelectedListener((picker1, data, position) ->
                        mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth()));

                mYearPicker.setYearFrame(minYear, maxYear);

                mDoneTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        // A null context means the fragment has been detached, so nothing is
                        // written and the dialog stays open.
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }

                        // Parts are joined without zero padding, so month 3 and day 7 give text
                        // ending in -3-7; the preselect step below parses this back with the
                        // yyyy-MM-dd pattern.
                        mBirthdayTv.setText(mYearPicker.getCurrentYear() + "-" + mMonthPicker.getCurrentMonth() + "-" + mDayPicker.getCurrentDay());
                        mBirthdayTv.setTextColor(ContextCompat.getColor(context, R.color.C_010101));
                        dialog.dismiss();
                        // The refresh runs after the text is set so the new birthday counts toward
                        // styling Next as enabled.
                        refreshEnableStatus(false);
                    }
                });

                mCancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Preselect the already chosen birthday once the pickers are laid out
                new Handler().postDelayed(() -> {
                    // Empty text means no birthday has been confirmed yet, so the wheels keep
                    // their defaults.
                    String birthDay = mBirthdayTv.getText().toString();
                    if (TextUtils.isEmpty(birthDay)) {
                        return;
                    }

                    Date date = TimeUtils.string2Date(birthDay, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, so March parses as 2 and the +1 turns it
                    // back into the wheel's 3.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    mYearPicker.setSelectedYear(year);
                    mMonthPicker.setSelectedMonth(month);
                    mDayPicker.setSelectedDay(day);
                }, 300);
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Checks stop at the first empty field, so at most one hint appears per call; the method
     * returns true, and styles Next as enabled, only when all four inputs are set.
     */
    private boolean refreshEnableStatus(boolean showHint) {
        if (TextUtils.isEmpty(mNicknameTv.getText().toString())) {
            setNextEnabled(false);
            if (showHint) mLoading.showErrorMsg(getString(R.string.nickname_is_required));
            return false;
        }

        if (TextUtils.isEmpty(mBirthdayTv.getText().toString())) {
            setNextEnabled(false);
            if (showHint) mLoading.showErrorMsg(getString(R.string.birthday_is_required));
            return false;
        }

        // -1 is RadioGroup's value for no selection.
        if (mGenderRg.getCheckedRadioButtonId() == -1) {
            setNextEnabled(false);
            if (showHint) mLoading.showErrorMsg(getString(R.string.gender_is_required));
            return false;
        }

        if (mFindGenderRg.getCheckedRadioButtonId() == -1) {
            setNextEnabled(false);
            if (showHint)
                mLoading.showErrorMsg(getString(R.string.interested_gender_is_required));
            return false;
        }

        setNextEnabled(true);
        return true;
    }

    private void setNextEnabled(boolean enabled) {
        mNextTv.setBackground(enabled ? enabledDrawable : unEnabledDrawable);
        mNextTv.setTextColor(enabled ? ContextCompat.getColor(requireContext(), R.color.C_FF7500) : ContextCompat.getColor(requireContext(), R.color.C_BFBFBF));
    }
}
