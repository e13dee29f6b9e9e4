/*
 * Shows a filter screen where the user edits a FilterParams passed in by the caller and returns it
 * as the activity result. The params cover gender, age range and country/state/city, plus verified
 * and online flags when the screen is opened from MeetFragment. The filter controls' listeners
 * write straight into the shared params object, and initPageData normalises gender and age before
 * those listeners are attached. The location picker dialog steps through country, state and city
 * lists from the local database and writes the chosen ids only on Done. Search runs
 * checkPermission, which may first ask for location permission and may wait out a location request
 * before filterFinish returns RESULT_OK; closing or tapping outside returns RESULT_CANCELED.
 */
package cn.misatix.hookup.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.FilterParams;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.event.GpsSyncCompleteEvent;
import cn.misatix.hookup.presenter.FilterPresenter;
import cn.misatix.hookup.presenter.contact.FilterContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.CityAdapter;
import cn.misatix.hookup.view.adapter.CountryAdapter;
import cn.misatix.hookup.view.adapter.StateAdapter;
import cn.misatix.hookup.view.fragment.MeetFragment;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.util.TextInfo;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseMvpActivity<FilterContact.View, FilterPresenter> implements FilterContact.View {
    /**
     * Minimum time in milliseconds between starting a location request and returning the result,
     * unless the location event has already arrived.
     */
    private static final int MAX_INTERVAL = 2000;
    private RadioGroup mGenderRg;
    private RadioButton mAllRb;
    private RadioButton mMaleRb;
    private RadioButton mFemaleRb;
    private TextView mAgeValueTv;
    private RangeSeekBar mAgeSeek;
    TextView mCurrentLocationTv;
    /**
     * Extra key under which filterFinish puts the edited params in the result intent.
     */
    public static final String FILTER_KEY = "FILTER_KEY";
    /**
     * Extra key for the caller's simple class name; it is compared with MeetFragment's simple name
     * to pick which toggles are shown and which permission-prompt flag is used.
     */
    public static final String EXT_ORIGIN = "EXT_ORIGIN";
    /**
     * Extra key for the incoming FilterParams parcelable; without it the screen closes at once.
     */
    public static final String EXT_KEY_PARAMS = "EXT_KEY_PARAMS";
    private String mOriginActivity;
    /**
     * Edited in place by every filter control and handed back whole in filterFinish.
     */
    FilterParams params;
    /**
     * Zero means no location request has been started yet, in which case checkPermission finishes
     * without waiting.
     */
    private long locationStartTime = 0; // 启动定位的时间
    /**
     * Set only by the GpsSyncCompleteEvent subscriber, so it becomes true once a location sync is
     * reported.
     */
    private boolean isLocationSuccess; // 定位是否成功，用来控制不同情况下关闭页面
    /**
     * Checked and cleared in onResume to restart the location request after the user returns from
     * app settings.
     */
    private boolean isGoSettingPageOpenPermission = false; // 是否已跳转到设置页开启权限

    @Override
    public void initView(Bundle savedInstanceState) {
        // Each guard below finishes before EventBus registration, so a screen opened without an
        // origin or params closes with the default cancelled result.
        mOriginActivity = getIntent().getStringExtra(EXT_ORIGIN);
        if (mOriginActivity == null || TextUtils.isEmpty(mOriginActivity)) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        params = intent.getParcelableExtra(EXT_KEY_PARAMS);
        if (params == null){
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        ConstraintLayout mRootCl = findViewById(R.id.mRootCl);
        ConstraintLayout mContentRootCl = findViewById(R.id.mContentRootCl);

        TextView mFilterTv = findViewById(R.id.mFilterTv);
        ImageView mCloseIv = findViewById(R.id.mCloseIv);
        ImageView mLineIv = findViewById(R.id.mLineIv);

        TextView mShowMeTv = findViewById(R.id.ShowMeTv);
        mGenderRg = findViewById(R.id.mGenderRg);
        mAllRb = findViewById(R.id.mAllRb);
        mMaleRb = findViewById(R.id.mMaleRb);
        mFemaleRb = findViewById(R.id.mFemaleRb);
        TextView mAgeTv = findViewById(R.id.mAgeTv);
        mAgeValueTv = findViewById(R.id.mAgeValueTv);
        mAgeSeek = findViewById(R.id.mAgeSeek);

        TextView mAdvancedFilterTv = findViewById(R.id.mAdvancedFilterTv);
        TextView mLocationTv = findViewById(R.id.mLocationTv);
        mCurrentLocationTv = findViewById(R.id.mCurrentLocationTv);
        ImageView mLine2Iv = findViewById(R.id.mLine2Iv);

        TextView mSearchTv = findViewById(R.id.mSearchTv);

        CheckBox mVerifiedCb = findViewById(R.id.mVerifiedCb);
        TextView mVerifiedTv = findViewById(R.id.mVerifiedTv);

        CheckBox mOnlineCb = findViewById(R.id.mOnlineCb);
        TextView mOnlineTv = findViewById(R.id.mOnlineTv);

        // True only when the caller is MeetFragment; the verified and online toggles are shown in
        // that case and hidden otherwise.
        boolean b = mOriginActivity.equals(MeetFragment.class.getSimpleName());

        if (b) {
            mVerifiedCb.setVisibility(View.VISIBLE);
            mOnlineCb.setVisibility(View.VISIBLE);
            mVerifiedTv.setVisibility(View.VISIBLE);
            mOnlineTv.setVisibility(View.VISIBLE);
        } else {
            mVerifiedCb.setVisibility(View.GONE);
            mOnlineCb.setVisibility(View.GONE);
            mVerifiedTv.setVisibility(View.GONE);
            mOnlineTv.setVisibility(View.GONE);
        }

        // A tap on the dimmed area around the content cancels the filter without returning params.
        mRootCl.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Checked stores 2 and unchecked stores 0; the restore step below treats only 2 as
        // checked.
        mVerifiedCb.setOnCheckedChangeListener((compoundButton, b1) -> {
            params.setIsVerify(b1 ? 2 : 0);
        });
        mOnlineCb.setOnCheckedChangeListener((compoundButton, b1) -> {
            params.setOnline(b1 ? 2 : 0);
        });
        // CompoundButton toggles its state before calling the click listener. A non-VIP tap
        // therefore first sets isVerify to 2, then setChecked(false) fires the change listener
        // again and resets it to 0 before the membership screen opens.
        mVerifiedCb.setOnClickListener(view -> {
            boolean vip = UserUtil.getInstance().isVip();
            if (!vip) {
                mVerifiedCb.setChecked(false);
                goVip();
            }
        });
        // Same VIP gate as the verified box: the toggle-then-revert sequence leaves online at 0
        // for non-VIP users.
        mOnlineCb.setOnClickListener(view -> {
            boolean vip = UserUtil.getInstance().isVip();
            if (!vip) {
                mOnlineCb.setChecked(false);
                goVip();
            }
        });
        // Restores the toggles from the incoming params after the listeners are attached. The
        // change listeners therefore rewrite the same 0/2 values, except that any other stored
        // value becomes 0.
        mOnlineCb.setChecked(params.getOnline() == 2);
        mVerifiedCb.setChecked(params.getIsVerify() == 2);

        // 拦截内容区域的点击，避免触发根布局的关闭
        mContentRootCl.setOnClickListener(view -> {

        });
        // With no gender set, the user's interest chooses a default: 1 gives "1" and 2 gives "2".
        // Any other interest leaves it empty, and initPageData then turns it into "0".
        if (TextUtils.isEmpty(params.getGender())) {
            int interest = UserUtil.getInstance().latestUserDetail().getInterest();
            if (interest == 1) {
                params.setGender("1");
            } else if (interest == 2) {
                params.setGender("2");
            }
        }
        // Runs before the gender and age listeners are attached, so its programmatic check and
        // setProgress calls do not go through them; it writes params itself instead.
        initPageData();
        mCloseIv.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Maps the radio ids onto the gender codes that initPageData reads back: all is "0", male
        // is "1", female is "2".
        mGenderRg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.mAllRb) {
                params.setGender("0");
            } else if (i == R.id.mMaleRb) {
                params.setGender("1");
            } else if (i == R.id.mFemaleRb) {
                params.setGender("2");
            }
        });
        mAgeSeek.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Ignores programmatic changes such as setProgress in initPageData. A drag to 22.7
                // and 35.2 is truncated to 22 and 35, shows "22-35" and stores "22,35".
                if (!isFromUser) return;
                int min = (int) leftValue;
                int max = (int) rightValue;
                mAgeValueTv.setText(min + "-" + max);
                params.setAge(min + "," + max);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Search does not return params directly; checkPermission decides whether to prompt for
        // location or wait before filterFinish.
        mSearchTv.setOnClickListener(view -> {
            checkPermission();
        });
        // Builds the location label only for VIP users. A city name is preferred over a state
        // name, followed by the country ISO code; for example city and country ids give "CityName,
        // ISO".
        StringBuilder builder = new StringBuilder();
        if (UserUtil.getInstance().isVip()) {
            long countryId = params.getCountryId();
            long stateId = params.getStateId();
            long cityId = params.getCityId();
            if (cityId != 0) {
                builder.append(DB.getInstance().getAppDB().cityDao().getCityById(cityId).getName());
                builder.append(", ");
            } else if (stateId != 0) {
                builder.append(DB.getInstance().getAppDB().stateDao().getStateById(stateId).getName());
                builder.append(", ");
            }
            if (countryId != 0) {
                builder.append(DB.getInstance().getAppDB().countryDao().getCountryById(countryId).getIso());
            }
        }
        String string = builder.toString();
        // An empty label, which is always the case for non-VIP users, falls back to the generic
        // current-location text.
        mCurrentLocationTv.setText(TextUtils.isEmpty(string) ? getString(R.string.current_location) : string);
        mLocationTv.setOnClickListener(view -> {
            showLocationDialog();
        });
    }

    /**
     * Opens the picker with three tabs (country, state, city) sharing one RecyclerView. Selections
     * are only held in the adapters' checked state until Done copies them into params; Clear
     * resets params at once.
     */
    private void showLocationDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_location_picker) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                RadioGroup mLocationRg = v.findViewById(R.id.mLocationRg);
                RadioButton mCountryRb = v.findViewById(R.id.mCountryRb);
                RadioButton mStateRb = v.findViewById(R.id.mStateRb);
                RadioButton mCityRb = v.findViewById(R.id.mCityRb);
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                TextView mClearTv = v.findViewById(R.id.mClearTv);
                RecyclerView mLocationRlv = v.findViewById(R.id.mLocationRlv);

                // Clear zeroes all three ids and restores the default label without a VIP check.
                mClearTv.setVisibility(View.VISIBLE);
                mClearTv.setOnClickListener(view -> {
                    dialog.dismiss();
                    params.setCountryId(0);
                    params.setStateId(0);
                    params.setCityId(0);
                    mCurrentLocationTv.setText(getString(R.string.current_location));
                });

                // All tabs start unclickable so the user cannot jump to an empty state or city
                // list. The item click handlers and the preselect code re-enable them step by
                // step; programmatic setChecked still works on unclickable buttons.
                for (int i = 0; i < mLocationRg.getChildCount(); i++) {
                    ((RadioButton) (mLocationRg.getChildAt(i))).setClickable(false);
                }

                // Only countries are loaded up front; the state and city lists start empty and are
                // refilled when a parent item is chosen.
                List<Country> countryList = mPresenter.getAllSortedCountry();
                List<State> stateList = new ArrayList<>();
                List<City> cityList = new ArrayList<>();

                CountryAdapter countryAdapter = new CountryAdapter(countryList);
                StateAdapter stateAdapter = new StateAdapter(stateList);
                CityAdapter cityAdapter = new CityAdapter(cityList);

                // Choosing a country checks it, loads its states and switches to the state tab,
                // clearing any previous state check. The city tab is disabled and the city list
                // emptied, because an earlier city no longer belongs to the new country.
                countryAdapter.setOnItemClickListener((adapter, view, position) -> {
                    Country item = countryAdapter.getItem(position);
                    countryAdapter.setItemChecked(position);

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(false);

                    List<State> allState = DB.getInstance().getAppDB().stateDao().getStateByCountryId(item.getId());
                    stateList.clear();
                    stateList.addAll(allState);
                    stateAdapter.setList(allState);
                    // Setting the state radio fires the tab listener below, which swaps the
                    // RecyclerView over to stateAdapter.
                    mStateRb.setChecked(true);
                    stateAdapter.resetLastCheckedPosition();

                    cityList.clear();
                    cityAdapter.resetLastCheckedPosition();
                });

                // Choosing a state checks it, loads its cities with no city checked and moves to
                // the city tab, which is enabled from here on.
                stateAdapter.setOnItemClickListener((adapter, view, position) -> {
                    State item = stateAdapter.getItem(position);
                    stateAdapter.setItemChecked(position);

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(true);

                    List<City> cities = DB.getInstance().getAppDB().cityDao().getCityByStateId(item.getId());
                    cityList.clear();
                    cityList.addAll(cities);
                    cityAdapter.setNewInstance(cities);
                    cityAdapter.resetLastCheckedPosition();
                    mCityRb.setChecked(true);
                });

                // A city tap only marks the row; nothing reaches params until Done.
                cityAdapter.setOnItemClickListener((adapter, view, position) -> {
                    cityAdapter.setItemChecked(position);
                });

                // The country list is shown first. Item animations are turned off so check-state
                // changes redraw without animation.
                mLocationRlv.setAdapter(countryAdapter);
                mLocationRlv.setItemAnimator(null);

                // Non-VIP users are sent to the membership screen and the dialog stays open, so no
                // location ids are written.
                mDoneTv.setOnClickListener(view -> {
                    if (!UserUtil.getInstance().isVip()) {
                        goVip();
                        return;
                    }
                    dialog.dismiss();
                    Country country = countryAdapter.getCheckedItem();
                    State state = stateAdapter.getCheckedItem();
                    City city = cityAdapter.getCheckedItem();

                    //没选中任何
                    if (country == null && state == null && city == null) {
                        return;
                    }

                    // Label precedence: city with country gives "City, ISO", a city alone gives
                    // its name, and otherwise the country's full name is shown. A lone state
                    // therefore never changes the label.
                    if (city != null) {
                        if (country != null) {
                            String value = city.getName() + ", " + country.getIso();
                            mCurrentLocationTv.setText(value);
                        } else {
                            mCurrentLocationTv.setText(city.getName());
                        }
                    } else if (country != null) {
                        mCurrentLocationTv.setText(country.getName());
                    }

                    // Each id is written independently, so an unchecked level is stored as 0
                    // rather than keeping an earlier value.
                    if (country != null)
                        params.setCountryId(country.getId());
                    else params.setCountryId(0);

                    if (state != null)
                        params.setStateId(state.getId());
                    else params.setStateId(0);

                    if (city != null)
                        params.setCityId(city.getId());
                    else params.setCityId(0);

                });

                // Switching tabs swaps the adapter and scrolls to the first checked row, if any.
                // Because this listener is registered before the preselect code below, the
                // setChecked calls there also trigger these adapter swaps.
                mLocationRg.setOnCheckedChangeListener((radioGroup, i) -> {
                    if (i == R.id.mCountryRb) {
                        mLocationRlv.setAdapter(countryAdapter);
                        for (int j = 0; j < countryAdapter.getData().size(); j++) {
                            if (countryAdapter.getItem(j).isChecked()) {
                                mLocationRlv.scrollToPosition(j);
                                break;
                            }
                        }
                    } else if (i == R.id.mStateRb) {
                        mLocationRlv.setAdapter(stateAdapter);
                        for (int j = 0; j < stateAdapter.getData().size(); j++) {
                            if (stateAdapter.getItem(j).isChecked()) {
                                mLocationRlv.scrollToPosition(j);
                                break;
                            }
                        }
                    } else if (i == R.id.mCityRb) {
                        mLocationRlv.setAdapter(cityAdapter);
                        for (int j = 0; j < cityAdapter.getData().size(); j++) {
                            if (cityAdapter.getItem(j).isChecked()) {
                                mLocationRlv.scrollToPosition(j);
                                break;
                            }
                        }
                    }
                });

                //已选定数据自动选中
                long countryId = params.getCountryId();
                // Rebuilds the picker from the ids already in params. No country means nothing to
                // restore, and the deepest non-zero id decides which of the three branches runs
                // and which tab ends up shown.
                long stateId = params.getStateId();
                long cityId = params.getCityId();

                if (countryId == 0) {
                    return;
                }

                List<Country> allCountry = countryAdapter.getData();

                // Country only: check the country and open its state list. If the country is not
                // found, position 0 is used, so the first country's states are loaded.
                if (stateId == 0) {
                    int countryCheckPosition = 0;
                    for (int i = 0; i < allCountry.size(); i++) {
                        Country country = allCountry.get(i);
                        if (country.getId() == countryId) {
                            countryAdapter.setItemChecked(i);
                            countryCheckPosition = i;
                            break;
                        }
                    }
                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);

                    Country checkedCountry = countryAdapter.getItem(countryCheckPosition);
                    List<State> states = DB.getInstance().getAppDB().stateDao().getStateByCountryId(checkedCountry.getId());
                    // A country with no states stays on the country tab, scrolled to the checked
                    // country, and the state tab remains unclickable.
                    if (states == null || states.isEmpty()) {
                        mLocationRlv.scrollToPosition(countryCheckPosition);
                        return;
                    }

                    stateList.clear();
                    stateList.addAll(states);

                    stateAdapter.setList(states);
                    mStateRb.setChecked(true);
                    stateAdapter.resetLastCheckedPosition();
                } else if (cityId == 0) {
                    for (int i = 0; i < allCountry.size(); i++) {
                        Country country = allCountry.get(i);
                        if (country.getId() == countryId) {
                            countryAdapter.setItemChecked(i);
                            break;
                        }
                    }

                    List<State> states = DB.getInstance().getAppDB().stateDao().getStateByCountryId(countryId);
                    stateList.clear();
                    stateList.addAll(states);
                    stateAdapter.setList(states);
                    int checkedStatePosition = 0;
                    for (int i = 0; i < states.size(); i++) {
                        State state = states.get(i);
                        if (state.getId() == stateId) {
                            stateAdapter.setItemChecked(i);
                            checkedStatePosition = i;
                            break;
                        }
                    }

                    List<City> cityByStateId = DB.getInstance().getAppDB().cityDao().getCityByStateId(stateId);
                    if (cityByStateId == null || cityByStateId.size() == 0) {
                        mLocationRlv.scrollToPosition(checkedStatePosition);
                        mStateRb.setChecked(true);
                    } else {
                        cityList.clear();
                        cityList.addAll(cityByStateId);
                        cityAdapter.setList(cityByStateId);
                        cityAdapter.resetLastCheckedPosition();
                        mCityRb.setChecked(true);
                        mCityRb.setClickable(true);
                    }

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                } else {
                    for (int i = 0; i < allCountry.size(); i++) {
                        Country country = allCountry.get(i);
                        if (country.getId() == countryId) {
                            countryAdapter.setItemChecked(i);
                            break;
                        }
                    }

                    List<State> states = DB.getInstance().getAppDB().stateDao().getStateByCountryId(countryId);
                    stateList.clear();
                    stateList.addAll(states);

                    stateAdapter.setList(states);
                    for (int i = 0; i < states.size(); i++) {
                        State state = states.get(i);
                        if (state.getId() == stateId) {
                            stateAdapter.setItemChecked(i);
                            break;
                        }
                    }

                    List<City> cities = DB.getInstance().getAppDB().cityDao().getCityByStateId(stateId);
                    cityList.clear();
                    cityList.addAll(cities);
                    cityAdapter.setList(cities);

                    for (int i = 0; i < cities.size(); i++) {
                        City city = cities.get(i);
                        if (city.getId() == cityId) {
                            cityAdapter.setItemChecked(i);
                            break;
                        }
                    }

                    mCountryRb.setClickable(true);
                    mStateRb.setClickable(true);
                    mCityRb.setClickable(true);
                    mCityRb.setChecked(true);
                }
            }
        })
                .setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setMaskColor(getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * 去购买会员页面
     */
    final void goVip() {
        // Opens the membership screen; the feature index passed here is read by that screen.
        Intent intent = new Intent(this, DialogMembershipActivity.class);
        intent.putExtra("FEATURE_INDEX_KEY", 3);
        startActivity(intent);
    }

    // 发起定位
    public void requestLocationPermission() {
        // This timestamp is what checkPermission measures against MAX_INTERVAL.
        locationStartTime = System.currentTimeMillis(); // 记录启动定位的时间
        mPresenter.updateLocation();
    }

    // 定位授权 never denied （ 未授权时弹框提示用户开启定位权限 ）
    public void onLocationPermissionNeverDenied() {
        // 手动检查地理权限，如果没同意则弹窗提示开启
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 未授权，则弹窗提示
            showDeniedDialog();
        } else {
            mPresenter.updateLocation();
        }
    }

    /**
     * Explains that location is needed. Cancel still asks for a location update and returns the
     * params; Go Settings opens the app's system settings, and onResume restarts the request on
     * return.
     */
    public void showDeniedDialog() {
        TextInfo okButtonInfo = new TextInfo();
        TextInfo cancelButtonInfo = new TextInfo();
        okButtonInfo.setFontColor(getColor((R.color.C_FF7500)));
        cancelButtonInfo.setFontColor(getColor((R.color.C_BFBFBF)));
        MessageDialog.build()
                .setTitle("Location Service Disabled")
                .setMessage("In order to meet and search people nearby you need to enable your location.")
                .setOkButton("Go Settings")
                .setCancelButton("cancel")
                .setOkTextInfo(okButtonInfo)
                .setCancelTextInfo(cancelButtonInfo)
                .setCancelButtonClickListener((baseDialog, v) -> {
                    // The location update is started and the screen then finishes at once without
                    // waiting for it.
                    mPresenter.updateLocation();
                    filterFinish();
                    return false;
                })
                .setOkButtonClickListener((baseDialog, v) -> {
                    // Raised before leaving so onResume knows the user is coming back from
                    // settings.
                    isGoSettingPageOpenPermission = true;
                    // 跳出至手机设置页面修改权限
                    PermissionUtils.launchAppDetailsSettings();
                    return false;
                })
                .show();
    }

    /**
     * Normalises params before display: any gender other than "1" or "2", including null or empty,
     * becomes "0". Age is parsed from a "min,max" string.
     */
    private void initPageData() {
        if ("1".equals(params.getGender())) {
            params.setGender("1");
            mGenderRg.check(R.id.mMaleRb);
        } else if ("2".equals(params.getGender())) {
            params.setGender("2");
            mGenderRg.check(R.id.mFemaleRb);
        } else {
            params.setGender("0");
            mGenderRg.check(R.id.mAllRb);
        }
        // Defaults cover bad input. "25,40" gives 25 and 40. "30", which has no comma, makes
        // substring(0, -1) throw, so min stays 18 and the max branch is skipped, leaving 99. A
        // null age throws in both blocks and gives 18 and 99.
        int min = 18;
        try {
            min = Integer.parseInt(params.getAge().substring(0, params.getAge().indexOf(",")));
        } catch (Exception e) {
        }
        int max = 99;
        try {
            if (params.getAge().indexOf(",") != -1) {
                max = Integer.parseInt(params.getAge().substring(params.getAge().indexOf(",") + 1));
            }
        } catch (Exception e) {
        }
        // Writes the parsed range back to the bar, the label and params, so params always holds
        // "min,max" afterwards, e.g. "18,99".
        mAgeSeek.setProgress(min, max);
        mAgeValueTv.setText(min + "-" + max);
        params.setAge(min + "," + max);
    }

    private void checkPermission() {

        // Per-origin flags, persisted with Hawk, record whether the GPS prompt has already been
        // shown from Meet or from the other origin. The default record is used when nothing has
        // been stored yet.
        PermissionReqRecord permissionReqRecord = Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault());
        boolean needRequestGPS;
        if (mOriginActivity.equals(MeetFragment.class.getSimpleName())) {
            needRequestGPS = permissionReqRecord.isMeetFilter();
        } else {
            needRequestGPS = permissionReqRecord.isDiscoverFilter();
        }

        // The custom prompt appears only when both fine and coarse location are denied and this
        // origin has not yet shown it. In every other case the flow falls through to the
        // wait-or-finish logic.
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !needRequestGPS) {

            // The flag is stored before the dialog is shown, so the prompt appears at most once
            // per origin even if the user dismisses it with Maybe Later.
            if (mOriginActivity.equals(MeetFragment.class.getSimpleName())) {
                permissionReqRecord.setMeetFilter(true);
            } else {
                permissionReqRecord.setDiscoverFilter(true);
            }
            Hawk.put("KEY_PERMISSION_REQ_RECORD", permissionReqRecord);

            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_gps_permission) {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    TextView mOkTv = v.findViewById(R.id.mOkTv);
                    TextView mMaybeLaterTv = v.findViewById(R.id.mMaybeLaterTv);

                    mOkTv.setOnClickListener(view -> {
                        dialog.dismiss();
                        // 直接发起 地理 权限申请
                        FilterActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(FilterActivity.this);
                    });
                    // Maybe Later still starts a location update but returns the params
                    // immediately, without waiting.
                    mMaybeLaterTv.setOnClickListener(view -> {
                        dialog.dismiss();
                        mPresenter.updateLocation();
                        filterFinish();
                    });
                }
            })
                    .setCancelable(false)
                    .setMaskColor(getResources().getColor(R.color.C_8C262626))
                    .setEnterAnimDuration(100)
                    .setExitAnimDuration(100);

        } else {
            if (locationStartTime != 0) { // 如果一次都没有尝试定位，就不做等待

                // 定位成功了，直接进入后续动作
                if (isLocationSuccess) {
                    filterFinish();
                } else { // 进行定位没有成功，则 判断 下当前时间距离上次启动定位至少 2s。如果大于2s 直接进入后续动作；小于2s需要补齐至2s

                    long timeInterval = System.currentTimeMillis() - locationStartTime; // 距离上次启动定位的时间
                    if (timeInterval >= MAX_INTERVAL) { // 已经超过 2s，直接进行后续动作
                        filterFinish();
                    } else { // 未达到 2s，则等待达到2s 再进行后续动作
                        // 延时补齐至2s 再进行后续动作，期间显示 loading
                        showLoadingDialog(this, null);
                        // Pads the wait to MAX_INTERVAL: if the request started 500 ms ago, the
                        // loading dialog shows for the remaining 1500 ms before the params are
                        // returned.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            dismissLoadingDialog();
                            filterFinish();
                        }, (MAX_INTERVAL - timeInterval));
                    }
                }
            } else { // 没发起定位，直接进入后续动作
                filterFinish();
            }
        }
    }


    @Override
    protected int contentView() {
        return R.layout.activity_filter;
    }

    @Override
    public FilterPresenter initPresenter() {
        return new FilterPresenter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results to the dispatcher used by the GPS prompt, so it can continue
        // the permission request started there.
        FilterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void finish() {
        // Applies the slide transition on every exit path, including the early finishes in
        // initView and the cancel paths.
        super.finish();
        overridePendingTransition(R.anim.anim_activity_bottom_in, R.anim.anim_activity_bottom_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag makes this run once per trip to settings; ordinary resumes do not start a
        // location update.
        if (isGoSettingPageOpenPermission) {
            isGoSettingPageOpenPermission = false;
            // 从设置页返回后，重新记录启动定位的时间
            locationStartTime = System.currentTimeMillis();
            // update location
            mPresenter.updateLocation();
        }
    }

    /**
     * Single success path: the params object, with all edits applied, goes back to the caller as
     * RESULT_OK.
     */
    private void filterFinish() {
        Intent intent = new Intent();
        intent.putExtra(FILTER_KEY, params);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only records success; it does not finish the screen itself. checkPermission reads the flag
     * when the user searches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSuccess(GpsSyncCompleteEvent event) {
        isLocationSuccess = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView so the destroyed activity stops receiving location
        // events.
        EventBus.getDefault().unregister(this);
    }
}
