/*
 * Runs the second registration step: it collects email, password, location, relationship status
 * and an avatar photo, and writes them into the RegisterReq held by the hosting RegisterActivity.
 * Each input change calls refreshEnableStatus(false), which only restyles the next button;
 * pressing next calls it again with hints on, and the step continues only if every field passes
 * and no avatar check failure is flagged. Location comes from a bottom dialog with country, state
 * and city tabs backed by database queries, and it reopens on the previously chosen ids. The
 * avatar comes from the camera or the gallery, and both paths go through CropActivity, whose
 * returned file path becomes mAvatarPath. Camera permission is routed through the generated
 * RegisterFragment2StepPermissionsDispatcher, and the pending camera output URI is kept across
 * instance state.
 */
package cn.misatix.hookup.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseFragment;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.net.request.RegisterReq;
import cn.misatix.hookup.utils.CompatPicPicker;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.activity.CropActivity;
import cn.misatix.hookup.view.activity.RegisterActivity;
import cn.misatix.hookup.view.adapter.CityAdapter;
import cn.misatix.hookup.view.adapter.CountryAdapter;
import cn.misatix.hookup.view.adapter.StateAdapter;
import cn.misatix.hookup.view.widget.CompatAlertDialog;

import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.luck.picture.lib.entity.LocalMedia;
import com.noober.background.drawable.DrawableCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes PermissionsDispatcher generate RegisterFragment2StepPermissionsDispatcher,
 * which wraps getPhotoByCamera with a CAMERA permission check and calls
 * onCameraPermissionDeniedForever when the user has chosen never to be asked again.
 */
@RuntimePermissions
public class RegisterFragment2Step extends BaseFragment {

    /**
     * Its text must be non-empty for refreshEnableStatus to pass, and it is copied into the
     * request as the email on next.
     */
    private EditText mEmailEt;
    /**
     * Its text must be non-empty for the step to pass; the show-password checkbox switches how it
     * is displayed.
     */
    private EditText mPwdEt;

    /**
     * Set only by the location dialog's done button, and refreshEnableStatus treats any non-empty
     * text as a chosen location.
     */
    TextView mLocationTv;

    /**
     * Next button, styled by setNextEnabled; it stays clickable in every state, so its click
     * handler re-runs validation itself.
     */
    private TextView mNextTv;
    /**
     * Shows the cropped avatar; tapping it opens the camera or album chooser.
     */
    private CircleImageView mAvatarIv;
    /**
     * Plus icon over the empty avatar, hidden once a cropped photo is loaded.
     */
    private ImageView mAddAvatarIv;
    /**
     * Shows the chosen relationship label; the numeric value is stored separately in the request.
     */
    private TextView mRelationshipTv;
    /**
     * File path of the cropped avatar, or empty when no avatar is set; validation also requires
     * the file to exist on disk.
     */
    private String mAvatarPath = "";
    /**
     * for avatar check
     */
    private ImageView mErrorMaskIv, mErrorMaskCloseIv;
    /**
     * Shown together with the error mask when an avatar check fails, and set INVISIBLE rather than
     * GONE when hidden, so it keeps its space in the layout.
     */
    private TextView mAvatarDesc;

    /**
     * Layout inflated by BaseFragment for this step.
     */
    @Override
    protected int contentView() {
        return R.layout.fragment_register_step_2;
    }

    /**
     * Binds views and wires listeners; every watcher calls refreshEnableStatus(false), so the next
     * button's style follows the fields without showing any error messages.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mAvatarIv = view.findViewById(R.id.mAvatarIv);
        mAddAvatarIv = view.findViewById(R.id.mAddAvatarIv);
        mEmailEt = view.findViewById(R.id.mEmailEt);
        mPwdEt = view.findViewById(R.id.mPwdEt);
        mLocationTv = view.findViewById(R.id.mLocationTv);
        mRelationshipTv = view.findViewById(R.id.mRelationshipTv);
        mNextTv = view.findViewById(R.id.mNextTv);
        CheckBox mShowPwdCb = view.findViewById(R.id.mShowPwdCb);
        mErrorMaskIv = view.findViewById(R.id.mErrorMaskIv);
        mErrorMaskCloseIv = view.findViewById(R.id.mErrorMaskCloseIv);
        mAvatarDesc = view.findViewById(R.id.mAvatarDesc);

        // Closing the error mask also clears the rejected avatar, through
        // toggleAvatarCheckFailedView(false).
        mErrorMaskCloseIv.setOnClickListener(v -> {
            toggleAvatarCheckFailedView(false);
        });

        // SingleClickListener is used here and on the other buttons so that a quick double tap
        // does not open two dialogs.
        mAvatarIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showPhotoFormatHintDialog();
            }
        });

        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles the next button on each keystroke; false keeps the per-field error
                // messages silent.
                refreshEnableStatus(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshEnableStatus(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Location text only changes when the dialog's done button sets it, so this watcher fires
        // on a new selection.
        mLocationTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshEnableStatus(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLocationTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Both the activity and its shared request must exist, because the dialog reads
                // the previous ids from the request and writes the new ones back into it.
                RegisterActivity registerActivity = (RegisterActivity) getActivity();
                if (registerActivity == null) {
                    return;
                }
                RegisterReq registerParams = registerActivity.getRegisterParams();
                if (registerParams == null) {
                    return;
                }

                showLocationDialog(registerParams);
            }
        });

        mRelationshipTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshEnableStatus(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Final gate of this step: it validates with hints shown, blocks on a failed avatar check,
        // then saves the fields and asks the activity to check the email.
        mNextTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                RegisterActivity registerActivity = (RegisterActivity) getActivity();
                if (registerActivity == null) {
                    return;
                }
                RegisterReq registerParams = registerActivity.getRegisterParams();
                if (registerParams == null) {
                    return;
                }
                // With true, the first failing field shows its own error message.
                boolean isValid = refreshEnableStatus(true);
                if (!isValid) {
                    return;
                }
                // A failed avatar check blocks the step even when a file path is set; the user is
                // shown the error and the activity is asked to switch to page index 1.
                if (mAvatarCheckFailed) {
                    mLoading.showLongErrorMsg(getString(R.string.avatar_check_failed_title));
                    registerActivity.switchPage(1);
                    return;
                }
                String email = mEmailEt.getText().toString();
                String pwd = mPwdEt.getText().toString();
                registerParams.setEmail(email);
                registerParams.setPwd(pwd);
                // The avatar is stored as a local file path here, not uploaded.
                registerParams.setAvatarLocationPath(mAvatarPath);
                // Further progress is up to the activity's email check; this fragment does nothing
                // more after the call.
                registerActivity.checkEmail(email);

            }
        });

        // Swapping the transformation method shows or hides the password characters.
        mShowPwdCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end of the text after the display mode changes.
            mPwdEt.setSelection(mPwdEt.getText().toString().length());
        });
        mRelationshipTv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                showRelationshipDialog();
            }
        });

    }

    /**
     * Builds the three-level location picker. The radio buttons act as tabs that swap the
     * RecyclerView's adapter, each tab becomes clickable only once the level above it has a
     * choice, and on open the previous nation, state and city ids from the request are reapplied.
     */
    private void showLocationDialog(RegisterReq registerParams) {
        // One-element arrays let the lambdas below reach and reassign these lists and adapters,
        // since captured locals must be effectively final.
        final List<Country>[] countries = new List[]{null};
        final List<State>[] states = new List[]{null};
        final List<City>[] cities = new List[]{null};
        CountryAdapter[] countryAdapter = new CountryAdapter[1];
        StateAdapter[] stateAdapter = new StateAdapter[1];
        CityAdapter[] cityAdapter = new CityAdapter[1];


        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_location_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                RadioGroup mLocationRg = v.findViewById(R.id.mLocationRg);
                RadioButton mCountryRb = v.findViewById(R.id.mCountryRb);
                RadioButton mStateRb = v.findViewById(R.id.mStateRb);
                RadioButton mCityRb = v.findViewById(R.id.mCityRb);

                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                RecyclerView mLocationRlv = v.findViewById(R.id.mLocationRlv);
                // All tabs start unclickable; the item click handlers and the restore code below
                // turn them on level by level.
                allItemUnCheckable(mLocationRg);
                // States and cities start empty and are filled from the database once a country or
                // state is picked.
                countries[0] = getAllSortedCountry();
                states[0] = new ArrayList<>();
                cities[0] = new ArrayList<>();

                countryAdapter[0] = new CountryAdapter(countries[0]);
                stateAdapter[0] = new StateAdapter(states[0]);
                cityAdapter[0] = new CityAdapter(cities[0]);

                // Picking a country loads its states, moves to the state tab and clears any state
                // or city choice; the city tab stays locked until a state is picked.
                countryAdapter[0].setOnItemClickListener((adapter, view, position) -> {
                    Country country = countryAdapter[0].getItem(position);
                    countryAdapter[0].setItemChecked(position);
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(false);
                    List<State> stateByCountryId = DB.getInstance().getAppDB().stateDao().getStateByCountryId(country.getId());
                    states[0].clear();
                    states[0].addAll(stateByCountryId);

                    stateAdapter[0].setList(stateByCountryId);
                    // Checking the radio button fires the group listener registered further down,
                    // which puts the state adapter into the list.
                    mStateRb.setChecked(true);
                    stateAdapter[0].resetLastCheckedPosition();

                    cities[0].clear();
                    cityAdapter[0].resetLastCheckedPosition();
                });

                // Picking a state loads its cities, unlocks all three tabs and moves to the city
                // tab, clearing any previous city check.
                stateAdapter[0].setOnItemClickListener((adapter, view, position) -> {
                    State state = stateAdapter[0].getItem(position);
                    stateAdapter[0].setItemChecked(position);
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(true);
                    List<City> cityByStateId = DB.getInstance().getAppDB().cityDao().getCityByStateId(state.getId());
                    cities[0].clear();
                    cities[0].addAll(cityByStateId);

                    cityAdapter[0].setNewInstance(cityByStateId);
                    cityAdapter[0].resetLastCheckedPosition();
                    mCityRb.setChecked(true);
                });

                // A city is the deepest level, so clicking it only marks the item as checked.
                cityAdapter[0].setOnItemClickListener((adapter, view, position) -> {
                    cityAdapter[0].setItemChecked(position);
                });

                mLocationRlv.setAdapter(countryAdapter[0]);
                // Removing the item animator keeps the list from animating each time its adapter
                // or data is swapped.
                mLocationRlv.setItemAnimator(null);

                // Confirming writes the text and the ids. The text is "city, ISO" when both a city
                // and a country are checked, otherwise the city or the country name, and every
                // level without a choice is stored as id 0. For example, a city named Austin under
                // a country with ISO US shows "Austin, US".
                mDoneTv.setOnClickListener(view -> {
                    dialog.dismiss();
                    Country checkedCountry = countryAdapter[0].getCheckedItem();
                    State checkedState = stateAdapter[0].getCheckedItem();
                    City checkedCity = cityAdapter[0].getCheckedItem();

                    // Nothing is checked, so the text and the ids already in the request are left
                    // unchanged.
                    if (checkedCountry == null && checkedState == null && checkedCity == null) {
                        return;
                    }
                    if (checkedCity != null) {
                        if (checkedCountry != null) {
                            String cityCounty = checkedCity.getName() + ", " + checkedCountry.getIso();
                            mLocationTv.setText(cityCounty);
                            mLocationTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_262626));
                        } else {
                            mLocationTv.setText(checkedCity.getName());
                        }
                    } else if (checkedCountry != null) {
                        mLocationTv.setText(checkedCountry.getName());
                        mLocationTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.C_262626));
                    }
                    if (checkedCountry != null) {
                        registerParams.setNation(checkedCountry.getId());
                    } else {
                        registerParams.setNation(0L);
                    }
                    if (checkedState != null) {
                        registerParams.setState(checkedState.getId());
                    } else {
                        registerParams.setState(0L);
                    }
                    if (checkedCity != null) {
                        registerParams.setCity(checkedCity.getId());
                    } else {
                        registerParams.setCity(0L);
                    }

                    // The location text may now be set, so the next button's style is recomputed.
                    refreshEnableStatus(false);
                });

                // Each tab switch shows that level's adapter and scrolls to its first checked
                // item, if any.
                mLocationRg.setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == R.id.mCountryRb) {
                        mLocationRlv.setAdapter(countryAdapter[0]);
                        for (int i = 0; i < countryAdapter[0].getData().size(); i++) {
                            if (countryAdapter[0].getItem(i).isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                break;
                            }
                        }
                    } else if (checkedId == R.id.mStateRb) {
                        mLocationRlv.setAdapter(stateAdapter[0]);
                        for (int i = 0; i < stateAdapter[0].getData().size(); i++) {
                            if (stateAdapter[0].getItem(i).isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                break;
                            }
                        }
                    } else if (checkedId == R.id.mCityRb) {
                        mLocationRlv.setAdapter(cityAdapter[0]);
                        for (int i = 0; i < cityAdapter[0].getData().size(); i++) {
                            if (cityAdapter[0].getItem(i).isChecked()) {
                                mLocationRlv.scrollToPosition(i);
                                break;
                            }
                        }
                    }
                });

                // The rest of onBind restores the previous choice. An id of 0 means that level was
                // not chosen, so nation 0 leaves the dialog fresh on the country list.
                long nation = registerParams.getNation();
                long state = registerParams.getState();
                long city = registerParams.getCity();
                if (nation == 0) {
                    return;
                }

                List<Country> countries = countryAdapter[0].getData();
                // Only a country was chosen. If no country id matches, scrollPosition stays 0 and
                // the first country's states are loaded instead.
                if (state == 0) {
                    int scrollPosition = 0;
                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).getId() == nation) {
                            countryAdapter[0].setItemChecked(i);
                            scrollPosition = i;
                            break;
                        }
                    }
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    Country currentCountry = countryAdapter[0].getItem(scrollPosition);
                    List<State> stateByCountryId = DB.getInstance().getAppDB().stateDao().getStateByCountryId(currentCountry.getId());
                    // A country with states opens on the state tab with nothing checked there; one
                    // without states stays on the country list, scrolled to that country.
                    if (stateByCountryId != null && !stateByCountryId.isEmpty()) {
                        states[0].clear();
                        states[0].addAll(stateByCountryId);
                        stateAdapter[0].setList(stateByCountryId);
                        mStateRb.setChecked(true);
                        stateAdapter[0].resetLastCheckedPosition();
                        return;
                    } else {
                        mLocationRlv.scrollToPosition(scrollPosition);
                        return;
                    }
                }


                // A country and a state were chosen but no city. The states are reloaded for the
                // nation id, and the saved state is checked in that list.
                if (city == 0) {
                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).getId() == nation) {
                            countryAdapter[0].setItemChecked(i);
                            break;
                        }
                    }
                    List<State> stateByCountryId = DB.getInstance().getAppDB().stateDao().getStateByCountryId(nation);
                    states[0].clear();
                    states[0].addAll(stateByCountryId);
                    stateAdapter[0].setList(stateByCountryId);
                    int scrollPosition = 0;
                    for (int i = 0; i < stateByCountryId.size(); i++) {
                        if (stateByCountryId.get(i).getId() == state) {
                            stateAdapter[0].setItemChecked(i);
                            scrollPosition = i;
                            break;
                        }
                    }
                    List<City> cityByStateId = DB.getInstance().getAppDB().cityDao().getCityByStateId(state);
                    // With no cities under the state, the dialog stays on the state tab; otherwise
                    // it moves to the unlocked city tab with no city checked.
                    if (cityByStateId == null || cityByStateId.size() == 0) {
                        mLocationRlv.scrollToPosition(scrollPosition);
                        mStateRb.setChecked(true);
                    } else {
                        cities[0].clear();
                        cities[0].addAll(cityByStateId);
                        cityAdapter[0].setList(cityByStateId);
                        cityAdapter[0].resetLastCheckedPosition();
                        mCityRb.setChecked(true);
                        mCityRb.setClickable(true);
                    }
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    return;
                }


                // All three levels were chosen, so each list is reloaded and its saved id checked
                // before the dialog opens on the city tab.
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getId() == nation) {
                        countryAdapter[0].setItemChecked(i);
                        break;
                    }
                }
                List<State> stateByCountryId = DB.getInstance().getAppDB().stateDao().getStateByCountryId(nation);
                states[0].clear();
                states[0].addAll(stateByCountryId);
                stateAdapter[0].setList(stateByCountryId);
                for (int i = 0; i < stateByCountryId.size(); i++) {
                    if (stateByCountryId.get(i).getId() == state) {
                        stateAdapter[0].setItemChecked(i);
                        break;
                    }
                }
                List<City> cityByStateId = DB.getInstance().getAppDB().cityDao().getCityByStateId(state);
                cities[0].clear();
                cities[0].addAll(cityByStateId);
                cityAdapter[0].setList(cityByStateId);
                for (int i = 0; i < cityByStateId.size(); i++) {
                    if (cityByStateId.get(i).getId() == city) {
                        cityAdapter[0].setItemChecked(i);
                        break;
                    }
                }
                mCountryRb.setClickable(true);
                mStateRb.setClickable(true);
                mCityRb.setClickable(true);
                mCityRb.setChecked(true);

            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }


    /**
     * Returns all countries in the DAO's ascending order, except that United States, United
     * Kingdom and Canada are moved to the front in that order. The list from ascAll is changed in
     * place by removeIf and add, so it must be mutable. Example: [Albania, Canada, United Kingdom,
     * United States, Zambia] becomes [United States, United Kingdom, Canada, Albania, Zambia]. A
     * country missing from the data is simply not added.
     */
    @NonNull
    final List<Country> getAllSortedCountry() {
        List<Country> data = DB.getInstance().getAppDB().countryDao().ascAll();
        Country usa = null;
        Country uk = null;
        Country ca = null;
        for (Country datum : data) {
            String name = datum.getName();
            if (name.equals("United States")) {
                usa = datum;
            } else if (name.equals("United Kingdom")) {
                uk = datum;
            } else if (name.equals("Canada")) {
                ca = datum;
            }
        }

        // The removal uses the same name match as the loop above, so each of the three countries
        // appears only once after being put back at the front.
        data.removeIf(country -> country.getName().equals("United States") || country.getName().equals("United Kingdom") || country.getName().equals("Canada"));
        // Inserting at index 0 in reverse order (Canada, then United Kingdom, then United States)
        // leaves United States first.
        if (ca != null) {
            data.add(0, ca);
        }
        if (uk != null) {
            data.add(0, uk);
        }
        if (usa != null) {
            data.add(0, usa);
        }
        return data;
    }


    /**
     * Assumes every child of the group is a RadioButton; any other child type throws
     * ClassCastException at the cast.
     */
    final void allItemUnCheckable(RadioGroup allItem) {
        for (int i = 0; i < allItem.getChildCount(); i++) {
            RadioButton child = (RadioButton) allItem.getChildAt(i);
            child.setClickable(false);
        }
    }

    /**
     * Offers camera, album or cancel in a bottom dialog. Both photo sources end in
     * mCropPhotoLauncher, so only cropped images reach the avatar.
     */
    public void showPhotoFormatHintDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_photo_format_hint) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView takePhotoTv = v.findViewById(R.id.mTakePhotoTv);
                TextView albumTv = v.findViewById(R.id.mAlbum);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                takePhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // Goes through the generated dispatcher so that getPhotoByCamera runs only
                        // once the CAMERA permission is granted.
                        RegisterFragment2StepPermissionsDispatcher.getPhotoByCameraWithPermissionCheck(RegisterFragment2Step.this);
                    }
                });
                albumTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // Built but not shown here; it is handed to the picker together with the
                        // callback, and its Go Settings button opens the app's system settings
                        // page.
                        AlertDialog permissionDialog = new AlertDialog.Builder(requireActivity())
                                .setCancelable(true)
                                .setTitle("Permission Denied")
                                .setMessage(getString(R.string.storage_permission_denied_desc))
                                .setNegativeButton("Cancel", (dialog1, which) -> {
                                    dialog1.dismiss();
                                })
                                .setPositiveButton("Go Settings", ((dialog12, which) -> {
                                    dialog12.dismiss();
                                    PermissionUtils.launchAppDetailsSettings();
                                }))
                                .create();
                        CompatPicPicker.getInstance().pickSinglePicByGallery(result -> {
                            if (result.isEmpty()) {
                                return;
                            }
                            // Only the first picked item is used.
                            String filePath = ((LocalMedia) result.get(0)).getPath();
                            if (TextUtils.isEmpty(filePath)) {
                                return;
                            }

                            File file = new File(filePath);
                            Uri uri;
                            // A path that is not an existing local file, or one starting with
                            // "content", is parsed as a URI string; a real local file is wrapped
                            // as a file URI.
                            if (!FileUtils.isFileExists(file) || filePath.startsWith("content")) {
                                uri = Uri.parse(filePath);
                            } else {
                                uri = Uri.fromFile(file);
                            }

                            if (uri == null) {
                                return;
                            }
                            mCropPhotoLauncher.launch(uri);
                        }, permissionDialog);


                    }
                });
                cancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Creates an empty timestamp-named JPEG under the cache's photo folder and launches the camera
     * to write into it through a FileProvider URI. It stops silently if there is no context or if
     * the folder or file cannot be created.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void getPhotoByCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        File folder = new File(context.getCacheDir(), "photo");
        try {
            boolean mkdirs;
            if (!folder.exists()) { // check folder is exists
                mkdirs = folder.mkdirs(); // if it is not exists, create a new folder
                if (!mkdirs) { // make sure if it is created successfully
                    return;
                }
            }

            // The millisecond timestamp keeps file names distinct between captures, and
            // createNewFile returns false if the name is already taken.
            File outputImage = new File(folder, System.currentTimeMillis() + ".jpg"); // create a new file to save photo
            boolean newFile = outputImage.createNewFile();
            if (!newFile) { // make sure if it is created successfully
                L.d("create File is failed");
                return;
            }

            // obtain uri of output file
            Uri imageUri = FileProvider.getUriForFile(context, AppUtils.getAppPackageName() + ".fileProvider", outputImage);
            mTakePhotoLauncher.launch(imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an image URI to CropActivity under EXT_KEY_URI and gets back the cropped file path
     * from EXT_KEY_COMPLETE_PHOTO_PATH, or null when cropping is not completed with RESULT_OK. It
     * is registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started.
     */
    private final ActivityResultLauncher<Uri> mCropPhotoLauncher = registerForActivityResult(new ActivityResultContract<Uri, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Uri imageUri) {
            Intent intent = new Intent(context, CropActivity.class);
            intent.putExtra("EXT_KEY_URI", imageUri);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return null;
            }
            return intent.getStringExtra("EXT_KEY_COMPLETE_PHOTO_PATH");
        }
    }, path -> {
        // A null path means cropping was canceled or failed, so the current avatar stays.
        if (path == null) {
            return;
        }
        File file = new File(path);
        // Clearing the failure view resets mAvatarPath to empty, so it must run before the new
        // path is assigned, or the new path would be wiped.
        toggleAvatarCheckFailedView(false);
        mAvatarPath = path;
        // The avatar is loaded through Glide bound to this fragment's lifecycle, from a URI made
        // from the cropped file.
        Glide.with(RegisterFragment2Step.this).load(UriUtils.file2Uri(file)).into(mAvatarIv);
        mAddAvatarIv.setVisibility(View.GONE);
        refreshEnableStatus(false);
    });


    /**
     * Starts the system camera with an output URI and yields that same URI on success, which is
     * then handed to the crop step.
     */
    private final ActivityResultLauncher<Uri> mTakePhotoLauncher = registerForActivityResult(
            new ActivityResultContract<Uri, Uri>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, Uri imageUri) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Several front-camera extras are set together because different camera apps
                    // read different keys; an app that knows none of them uses its own default
                    // lens.
                    intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Kept in a field because ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT writes the
                    // photo to the given URI and does not promise to return it in the result
                    // intent.
                    mTakePhotoUri = imageUri;
                    return intent;
                }

                @Override
                public Uri parseResult(int resultCode, @Nullable Intent intent) {
                    if (resultCode != Activity.RESULT_OK || mTakePhotoUri == null) {
                        return null;
                    }
                    return mTakePhotoUri;
                }
            }, uri -> {
                if (uri == null) {
                    return;
                }

                mCropPhotoLauncher.launch(uri);
            }
    );

    /**
     * Output URI of the pending camera capture; saved and restored with the instance state, so the
     * result can still be resolved if the fragment is recreated while the camera is open.
     */
    private Uri mTakePhotoUri;

    private static final String STATE_TAKE_PHOTO_URI = "state_take_photo_uri";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera URI before any activity result for it is delivered to
            // this fragment.
            mTakePhotoUri = savedInstanceState.getParcelable(STATE_TAKE_PHOTO_URI);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_TAKE_PHOTO_URI, mTakePhotoUri);
    }

    /**
     * Built once at construction using the application instance's context, so
     * HookupApp.getInstance() must already be set when this fragment is created. The enabled style
     * is a 1 dp orange outline with a 30 dp corner radius.
     */
    private final Drawable enabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_FF7500))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    /**
     * Same shape as the enabled style, with a grey outline.
     */
    private final Drawable unEnabledDrawable = new DrawableCreator.Builder()
            .setStrokeColor(ContextCompat.getColor(HookupApp.getInstance(), R.color.C_BFBFBF))
            .setStrokeWidth(SizeUtils.dp2px(1))
            .setCornersRadius(SizeUtils.dp2px(30))
            .build();

    /**
     * Checks the fields in a fixed order (email, password, location, relationship, avatar file)
     * and stops at the first that fails, styling the next button as disabled. It returns true and
     * styles the button as enabled only when all pass. With isHint true, only the first failure's
     * message is shown; email and password are checked only for being non-empty.
     */
    final boolean refreshEnableStatus(boolean isHint) {
        if (TextUtils.isEmpty(mEmailEt.getText().toString())) {
            setNextEnabled(false);
            if (isHint) {
                mLoading.showErrorMsg(getString(R.string.email_is_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(mPwdEt.getText().toString())) {
            setNextEnabled(false);
            if (isHint) {
                mLoading.showErrorMsg(getString(R.string.password_is_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(mLocationTv.getText().toString())) {
            setNextEnabled(false);
            if (isHint) {
                mLoading.showErrorMsg(getString(R.string.location_is_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(mRelationshipTv.getText().toString())) {
            setNextEnabled(false);
            if (isHint) {
                mLoading.showErrorMsg(getString(R.string.relationship_is_required));
            }
            return false;
        }

        // The avatar passes only if the path is set and the file still exists, so a deleted cache
        // file counts as no avatar.
        File file = new File(mAvatarPath);
        if (TextUtils.isEmpty(mAvatarPath) || !file.exists()) {
            setNextEnabled(false);
            if (isHint) {
                mLoading.showErrorMsg(getString(R.string.avatar_is_required));
            }
            return false;
        }

        setNextEnabled(true);
        return true;
    }

    /**
     * Shows a wheel of the relationship labels from resources, preselected to the last saved
     * choice. Done stores the 1-based value in the request and the label in the text view.
     */
    private void showRelationshipDialog() {
        int relationshipStatus = getLastRelationshipStatus();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_common_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                WheelPicker mPickerWp = v.findViewById(R.id.mPickerWp);

                mCancelTv.setOnClickListener(view -> dialog.dismiss());

                List<String> items = Arrays.asList(getResources().getStringArray(R.array.relationship));
                mDoneTv.setOnClickListener(view -> {
                    RegisterActivity registerActivity = (RegisterActivity) getActivity();
                    if (registerActivity == null) {
                        return;
                    }
                    RegisterReq registerParams = registerActivity.getRegisterParams();
                    if (registerParams == null) {
                        return;
                    }
                    int currentItemPosition = mPickerWp.getCurrentItemPosition();
                    // The value is stored 1-based, so the first item is 1 and 0 can stay as the
                    // not-set value; getLastRelationshipStatus undoes the shift.
                    registerParams.setRelationship(currentItemPosition + 1);
                    mRelationshipTv.setText(items.get(currentItemPosition));
                    refreshEnableStatus(false);
                    dialog.dismiss();
                });

                mPickerWp.setData(items);
                // The preselection is applied 300 ms after binding, the same length as the enter
                // animation set below.
                new Handler().postDelayed(() -> mPickerWp.setSelectedItemPosition(relationshipStatus), 300);
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Maps the stored 1-based relationship back to a wheel position. Unset or non-positive values,
     * a missing activity or a missing request all give 0. Example: a stored 3 gives position 2.
     */
    private int getLastRelationshipStatus() {
        RegisterActivity registerActivity = (RegisterActivity) getActivity();
        if (registerActivity == null) {
            return 0;
        }
        RegisterReq registerParams = registerActivity.getRegisterParams();
        if (registerParams == null) {
            return 0;
        }

        int relationship = registerParams.getRelationship();
        if (relationship <= 0) {
            return 0;
        }
        return relationship - 1;
    }

    /**
     * Called by the generated dispatcher when CAMERA has been denied with never ask again; the
     * user can only grant it from the app's system settings page.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraPermissionDeniedForever() {
        AlertDialog permissionDialog = new AlertDialog.Builder(requireActivity())
                .setCancelable(true)
                .setTitle("Permission Denied")
                .setMessage(getString(R.string.camera_permission_denied_desc))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("Go Settings", ((dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.launchAppDetailsSettings();
                }))
                .create();
        CompatAlertDialog.fixShow(permissionDialog);
    }

    /**
     * Forwards the permission result to the generated dispatcher, which runs getPhotoByCamera when
     * the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RegisterFragment2StepPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Only the look of the next button changes, not its enabled flag; both branches use
     * requireContext(), so this must run while the fragment is attached.
     */
    private void setNextEnabled(boolean isEnabled) {
        mNextTv.setBackground(isEnabled ? enabledDrawable : unEnabledDrawable);
        mNextTv.setTextColor(ContextCompat.getColor(isEnabled ? requireContext() : requireContext(), isEnabled ? R.color.C_FF7500 : R.color.C_BFBFBF));
    }

    /**
     * With true, shows the error mask and flags the avatar as failed. With false, hides the mask
     * and fully clears the avatar, both here and in the request, then restyles the next button. It
     * does nothing while the fragment is not attached, because it touches views and the activity.
     */
    public void toggleAvatarCheckFailedView(boolean isShow) {
        if (!isAdded()) {
            return;
        }
        mAvatarCheckFailed = isShow;
        if (isShow) {
            mErrorMaskIv.setVisibility(View.VISIBLE);
            mErrorMaskCloseIv.setVisibility(View.VISIBLE);
            mAvatarDesc.setVisibility(View.VISIBLE);
        } else {
            mErrorMaskIv.setVisibility(View.GONE);
            mErrorMaskCloseIv.setVisibility(View.GONE);
            mAvatarDesc.setVisibility(View.INVISIBLE);
            mAvatarIv.setImageResource(R.drawable.ic_avatar_bg);
            mAvatarPath = "";
            RegisterActivity registerActivity = (RegisterActivity) getActivity();
            if (registerActivity != null) {
                RegisterReq registerParams = registerActivity.getRegisterParams();
                if (registerParams != null) {
                    registerParams.setAvatarLocationPath(null);
                }
            }
            refreshEnableStatus(false);
            mAvatarCheckFailed = false;
        }
    }

    /**
     * Set by toggleAvatarCheckFailedView and read by the next button, which refuses to continue
     * while it is true.
     */
    private boolean mAvatarCheckFailed;

    /**
     * Lets callers outside this fragment read whether the avatar check failure is being shown.
     */
    public boolean ismAvatarCheckFailed() {
        return mAvatarCheckFailed;
    }
}
