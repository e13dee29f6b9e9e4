/*
 * Shows another member's profile and lets the viewer kiss, super-like, message, report or block
 * them. initView reads the ProfilePlaceholderData extra, paints a quick preview from it plus local
 * country and city lookups, and asks DetailPresenter for the full record. getFriendDetailSuccess
 * then fills every field, appends the photos and wires the action buttons. Presenter callbacks
 * such as superLikeSuccess, matchedSuccess and kissFailed update those buttons and open dialogs.
 * Blocking, the locked-profile delete choice and a chat that returns this member's IM id each hand
 * KEY_USER_ID back to the caller with RESULT_OK and finish.
 */
package cn.misatix.hookup.view.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.database.entity.State;
import cn.misatix.hookup.event.RefreshConversationListEvent;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.response.FriendDetailResp;
import cn.misatix.hookup.net.response.NotificationCountResp;
import cn.misatix.hookup.net.response.RecommendChatResp;
import cn.misatix.hookup.presenter.CorePresenter;
import cn.misatix.hookup.presenter.DetailPresenter;
import cn.misatix.hookup.presenter.contact.DetailContact;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.ProfileDetailPhotoAdapter;
import cn.misatix.hookup.view.adapter.RecommendChatSuperLikeAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.kennyc.view.MultiStateView;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.noober.background.drawable.DrawableCreator;
import com.orhanobut.hawk.Hawk;
import com.zhpan.bannerview.BannerViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the View half of DetailContact: mPresenter comes from initPresenter, and the presenter's
 * replies arrive through the overridden DetailContact.View callbacks below.
 */
public class DetailActivity extends BaseMvpActivity<DetailContact.View, DetailPresenter> implements DetailContact.View {
    /**
     * Extra key for the user id placed in the result intent when this screen finishes with
     * RESULT_OK, so the caller learns which user the result concerns.
     */
    public static final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * Extra key under which callers must pass a ProfilePlaceholderData with a positive user id;
     * without it initView finishes at once.
     */
    public static final String KEY_PLACEHOLDER_DATA = "KEY_PLACEHOLDER_DATA";


    private MultiStateView mMultiStateView;
    private BannerViewPager<String> mBannerBvp;
    private ImageView mMoreIv;
    private TextView mNickNameTv;
    private ImageView mVerifyIv;
    private ImageView mVipIv;
    private TextView mGenderAndAgeTv;
    private TextView mStatusTv;
    private TextView mLocationTv;
    private TextView mAboutMeTv;
    private TextView mAboutMeTextContentTv;
    private ImageView mLine1Iv;
    private TextView mInterestedGenderTv;


    private TextView mHeightKeyTv;
    private TextView mHeightValueTv;


    private TextView mBodyKeyTv;
    private TextView mBodyValueTv;


    private TextView mEyeColorKeyTv;
    private TextView mEyeColorValueTv;


    private TextView mHairColorKeyTv;
    private TextView mHairColorValueTv;


    private TextView mOccupationKeyTv;
    private TextView mOccupationValueTv;


    private TextView mEducationKeyTv;
    private TextView mEducationValueTv;


    private TextView mEthnicityKeyTv;
    private TextView mEthnicityValueTv;


    private TextView mDrinkingKeyTv;
    private TextView mDrinkingValueTv;


    private TextView mSmokingKeyTv;
    private TextView mSmokingValueTv;
    /**
     * Lottie overlay played over the kiss button; it is made visible only for the length of one
     * play and hidden again when the animation ends.
     */
    LottieAnimationView mKissAnimLav;
    ImageView mKissIv;
    private ImageView mSuperLikeIv;


    private ImageView mSayHiIv;

    /**
     * Created in showPlaceholderData with only the avatar loaded; getFriendDetailSuccess and the
     * public-photo launcher callback reuse it, so they rely on initView having reached
     * showPlaceholderData.
     */
    private ProfileDetailPhotoAdapter profileDetailPhotoAdapter;


    /**
     * Full profile kept after a successful load; it stays null until the end of
     * getFriendDetailSuccess, which is why the send-message result handler checks it before use.
     */
    private FriendDetailResp detail;


    @Override
    public void initView(Bundle savedInstanceState) {
        ProfilePlaceholderData placeholderData = getIntent().getParcelableExtra(KEY_PLACEHOLDER_DATA);
        // A missing extra or an id of zero or less ends the screen. The return matters because
        // finish() only schedules closing; without it the code below would still run. Returning
        // here also leaves mBannerBvp null, hence the null checks in onPause, onResume and
        // onDestroy.
        if (placeholderData == null || placeholderData.getUserId() <= 0) {
            finish();
            return;
        }
        int userId = placeholderData.getUserId();
        mMultiStateView = findViewById(R.id.mMultiStateView);
        mBannerBvp = findViewById(R.id.mBannerBvp);
        mMoreIv = findViewById(R.id.mMoreIv);
        final ImageView mBackIv = findViewById(R.id.mBackIv);
        mNickNameTv = findViewById(R.id.mNickNameTv);
        mVerifyIv = findViewById(R.id.mVerifyIv);
        mVipIv = findViewById(R.id.mVipIv);
        mGenderAndAgeTv = findViewById(R.id.mGenderAndAgeTv);
        mStatusTv = findViewById(R.id.mStatusTv);
        mLocationTv = findViewById(R.id.mLocationTv);
        mAboutMeTv = findViewById(R.id.mAboutMeTv);
        mAboutMeTextContentTv = findViewById(R.id.mAboutMeTextContentTv);
        mLine1Iv = findViewById(R.id.mLine1Iv);
        mInterestedGenderTv = findViewById(R.id.mInterestedGenderTv);

        mHeightKeyTv = findViewById(R.id.mHeightKeyTv);
        mHeightValueTv = findViewById(R.id.mHeightValueTv);

        mBodyKeyTv = findViewById(R.id.mBodyKeyTv);
        mBodyValueTv = findViewById(R.id.mBodyValueTv);

        mEyeColorKeyTv = findViewById(R.id.mEyeColorKeyTv);
        mEyeColorValueTv = findViewById(R.id.mEyeColorValueTv);

        mHairColorKeyTv = findViewById(R.id.mHairColorKeyTv);
        mHairColorValueTv = findViewById(R.id.mHairColorValueTv);

        mOccupationKeyTv = findViewById(R.id.mOccupationKeyTv);
        mOccupationValueTv = findViewById(R.id.mOccupationValueTv);

        mEducationKeyTv = findViewById(R.id.mEducationKeyTv);
        mEducationValueTv = findViewById(R.id.mEducationValueTv);

        mEthnicityKeyTv = findViewById(R.id.mEthnicityKeyTv);
        mEthnicityValueTv = findViewById(R.id.mEthnicityValueTv);

        mDrinkingKeyTv = findViewById(R.id.mDrinkingKeyTv);
        mDrinkingValueTv = findViewById(R.id.mDrinkingValueTv);

        mSmokingKeyTv = findViewById(R.id.mSmokingKeyTv);
        mSmokingValueTv = findViewById(R.id.mSmokingValueTv);

        TextView mRetryTv = findViewById(R.id.mRetryTv);

        mKissAnimLav = findViewById(R.id.mKissAnimLav);
        mKissIv = findViewById(R.id.mKissIv);
        mSuperLikeIv = findViewById(R.id.mSuperLikeIv);
        mSayHiIv = findViewById(R.id.mSayHiIv);


        mBackIv.setOnClickListener(v -> finish());

        // Starts the full load; the answer comes back in getFriendDetailSuccess or
        // loadFriendDetailFailed while the placeholder data set below fills the screen in the
        // meantime.
        mPresenter.getUserDetailToShow(userId);

        // The retry button belongs to the error state set in loadFriendDetailFailed and repeats
        // the same request for the same id.
        mRetryTv.setOnClickListener(v -> mPresenter.getUserDetailToShow(userId));

        showPlaceholderData(placeholderData);


    }

    /**
     * Fills the header from the lightweight data the caller already had, so the screen is not
     * blank while the full record loads; fields left at 0 or empty keep whatever the layout shows.
     */
    private void showPlaceholderData(ProfilePlaceholderData placeholderData) {
        int age = placeholderData.getAge();
        // Country and city ids are resolved against the local database on the calling thread, and
        // either lookup may return null.
        Country countryById = DB.getInstance().getAppDB().countryDao().getCountryById(placeholderData.getCountry());
        City cityById = DB.getInstance().getAppDB().cityDao().getCityById(placeholderData.getCity());
        int status = placeholderData.getStatus();
        String head = placeholderData.getHead();
        String nickName = placeholderData.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            mNickNameTv.setText(nickName);
        }
        // An age of 0 is treated as unknown and leaves the text as laid out.
        if (age != 0) {
            mGenderAndAgeTv.setText("" + age);
        }
        // Gender 1 picks the male icon and the C_7D30FF background; any other value, including 0,
        // picks the female icon and C_FF2994.
        mGenderAndAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(placeholderData.getGender() == 1 ? R.drawable.ic_detail_gender_male : R.drawable.ic_detail_gender_female, 0, 0, 0);
        mGenderAndAgeTv.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(30))
                .setSolidColor(ContextCompat.getColor(this, placeholderData.getGender() == 1 ? R.color.C_7D30FF : R.color.C_FF2994))
                .build()
        );
        if (status != 0) {
            // status is 1-based with 0 meaning unset, so status 2 reads the second entry of
            // R.array.relationship; the value must not exceed the array length.
            mStatusTv.setText(getResources().getStringArray(R.array.relationship)[status - 1]);
        }
        // With both records found the text is the city name, a comma and the country ISO code;
        // with only the country it is the full country name; with no country nothing is written
        // even if a city was found.
        if (countryById != null) {
            if (cityById != null) {
                mLocationTv.setText(cityById.getName() + ", " + countryById.getIso());
            } else {
                mLocationTv.setText(countryById.getName());
            }
        }
        // The flag is true when the local user held by UserUtil has fewer than three public
        // photos, so two photos give true and three give false; the same three-photo threshold
        // drives the click handling below and setCompleteProfileGuide later.
        profileDetailPhotoAdapter = new ProfileDetailPhotoAdapter(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() >= 3 ? false : true);
        ArrayList<String> dataList = new ArrayList<>();
        // Only the avatar goes in at first; getFriendDetailSuccess appends the public photos after
        // it, so the avatar stays at page 0.
        dataList.add(head);
        mBannerBvp.setLifecycleRegistry(getLifecycle())
                .setAdapter(profileDetailPhotoAdapter)
                .setCanLoop(false)
                .setAutoPlay(false)
                .setOnPageClickListener((view, position) -> {
                    // Below the threshold only page 0, the avatar, is handed to the preview while
                    // PREVIEW_INDEX still carries the tapped position; at three or more photos the
                    // whole banner list is passed.
                    if (UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() < 3) {
                        String url = mBannerBvp.getData().get(0);
                        ArrayList<String> urlList = new ArrayList<>();
                        urlList.add(url);
                        Intent intent = new Intent(this, MultiBigPicPreviewActivity.class);
                        intent.putStringArrayListExtra("MULTI_BIG_IMAGE_KEY", urlList);
                        intent.putExtra("PREVIEW_INDEX", position);
                        startActivity(intent);
                    } else {
                        ArrayList<String> dataList2 = new ArrayList<>(mBannerBvp.getData());
                        Intent intent = new Intent(this, MultiBigPicPreviewActivity.class);
                        intent.putStringArrayListExtra("MULTI_BIG_IMAGE_KEY", dataList2);
                        intent.putExtra("PREVIEW_INDEX", position);
                        startActivity(intent);
                    }


                })
                .setIndicatorSliderColor(getColor(R.color.C_59FFFFFF), getColor(R.color.C_FFFFFF))
                .create(dataList);
        // Evaluates to 1 here because the list holds only the avatar; it is not raised when the
        // photos are appended later.
        mBannerBvp.setOffScreenPageLimit(dataList.size());

    }

    @Override
    public DetailPresenter initPresenter() {
        return new DetailPresenter();
    }

    /**
     * Applies the full record over the placeholder, attaches the action handlers and only then
     * switches the MultiStateView to CONTENT; the record is stored in detail as the very last
     * step.
     */
    @Override
    public void getFriendDetailSuccess(FriendDetailResp detail) {
        // The guide button inside the photo adapter opens PublicPhotoActivity through
        // mCompletePublicPicLauncher; the 0 passed in is ignored by that launcher's contract.
        profileDetailPhotoAdapter.setOnGuideBtnClickListener(v -> {
            mCompletePublicPicLauncher.launch(0);
        });
        // Appends the public photo URLs after the avatar added in showPlaceholderData.
        mBannerBvp.addData(detail.getPublicPhotoUrlStr());

        // Shows the guide only when the local user has fewer than three public photos, matching
        // the flag given to the adapter's constructor.
        profileDetailPhotoAdapter.setCompleteProfileGuide(UserUtil.getInstance().latestUserDetail().getPublicPicUrl().size() < 3);

        // The more button is wired only here, so tapping it does nothing until the record has
        // loaded.
        mMoreIv.setOnClickListener(v -> {
            showMoreDialog(detail);
        });

        mNickNameTv.setText(detail.getNickname());

        mGenderAndAgeTv.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(30))
                .setSolidColor(detail.getGender() == 1 ? ContextCompat.getColor(this, R.color.C_7D30FF) : ContextCompat.getColor(this, R.color.C_FF2994))
                .build()
        );

        mGenderAndAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(detail.getGender() == 1 ? R.drawable.ic_detail_gender_male : R.drawable.ic_detail_gender_female, 0, 0, 0);

        // Only an isVerify value of 2 shows the verified badge; every other value hides it.
        mVerifyIv.setVisibility(detail.getIsVerify() == 2 ? View.VISIBLE : View.GONE);

        // Server time cached in Hawk, falling back to the device clock when none was stored.
        long serverTime = Hawk.get("KEY_SERVER_TIME", System.currentTimeMillis());
        // vipEndTime is in seconds and is scaled to milliseconds before comparing: an end of 2,000
        // s becomes 2,000,000 ms, so the badge shows while the server clock reads less than that.
        mVipIv.setVisibility(detail.getVipEndTime() * 1000L > serverTime ? View.VISIBLE : View.GONE);


        // relationship is treated as 1-based here, and 0 means unset as in showPlaceholderData.
        // A value of 3 selects the third entry.
        if (detail.getRelationship() != 0) {
            mStatusTv.setText(getResources().getStringArray(R.array.relationship)[detail.getRelationship() - 1]);
        }

        // Same location rule as the placeholder: city plus ISO code, else country name, else the
        // existing text stays.
        Country countryById = DB.getInstance().getAppDB().countryDao().getCountryById(detail.getCountry());
        City cityById = DB.getInstance().getAppDB().cityDao().getCityById(detail.getCity());
        if (countryById != null) {
            if (cityById != null) {
                mLocationTv.setText(cityById.getName() + ", " + countryById.getIso());
            } else {
                mLocationTv.setText(countryById.getName());
            }
        }


        String personalInfo = detail.getPersonalInfo();


        mAboutMeTextContentTv.setText(detail.getPersonalInfo());
        // The About Me header, its text and the divider under it are hidden or shown together,
        // keyed on personalInfo being null or empty.
        mAboutMeTv.setVisibility(StringUtils.isEmpty(personalInfo) ? View.GONE : View.VISIBLE);
        mAboutMeTextContentTv.setVisibility(StringUtils.isEmpty(personalInfo) ? View.GONE : View.VISIBLE);

        mLine1Iv.setVisibility(StringUtils.isEmpty(personalInfo) ? View.GONE : View.VISIBLE);

        String interestGenderStr = detail.getInterestGender();
        // interestGender is a comma-separated list and only its first entry is shown: "1,2" shows
        // Male, while "2" or any other first value shows Female.
        String[] split = interestGenderStr.split(",");
        String gender = split[0];
        mInterestedGenderTv.setText(gender.equals("1") ? "Male" : "Female");
        mInterestedGenderTv.setVisibility(View.VISIBLE);


        // An isKiss of 1 means already kissed, so the button gets the done image and is disabled
        // without a listener.
        if (detail.getIsKiss() == 1) {
            mKissIv.setImageResource(R.drawable.ic_kissed);
            mKissIv.setEnabled(false);
        } else {
            // The request is sent from onAnimationStart rather than directly on tap, and the
            // button is disabled at that same moment, which blocks a second tap during the
            // animation.
            mKissIv.setOnClickListener(v -> {
                mKissAnimLav.setVisibility(View.VISIBLE);
                // Clears listeners left from an earlier play so only the one added next fires.
                mKissAnimLav.removeAllAnimatorListeners();
                mKissAnimLav.addAnimatorListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPresenter.kiss(detail.buildInteractiveReq());
                        // The kissed state is shown before the server answers; kissFailed restores
                        // the normal image and re-enables the button.
                        mKissIv.setImageResource(R.drawable.ic_kissed);
                        mKissIv.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the overlay's layout space while hiding it; listeners
                        // are cleared again so a later play starts with none attached.
                        mKissAnimLav.setVisibility(View.INVISIBLE);
                        mKissAnimLav.removeAllAnimatorListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mKissAnimLav.playAnimation();
            });
        }


        // An isSuperLike of 1 disables the button; otherwise a tap shows the loading dialog and
        // calls superLike with false as its second argument.
        if (detail.getIsSuperLike() == 1) {
            mSuperLikeIv.setImageResource(R.drawable.ic_super_liked);
            mSuperLikeIv.setEnabled(false);
        } else {
            mSuperLikeIv.setOnClickListener(v -> {
                // The loading dialog is dismissed in superLikeSuccess, showUpgradeVipDialog or on a failed request.
                showLoadingDialog(this, null);
                mPresenter.superLike(detail.buildInteractiveReq(), false);
            });
        }


        // Unlike the placeholder, the age is written even when it is 0.
        mGenderAndAgeTv.setText("" + detail.getAge());
        mGenderAndAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(detail.getGender() == 1 ? R.drawable.ic_detail_gender_male : R.drawable.ic_detail_gender_female, 0, 0, 0);
        mGenderAndAgeTv.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(30))
                .setSolidColor(detail.getGender() == 1 ? ContextCompat.getColor(this, R.color.C_7D30FF) : ContextCompat.getColor(this, R.color.C_FF2994))
                .build()
        );

        // Shows or hides each attribute row from its 1-based code; see showExtInfo.
        showExtInfo(detail);

        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // Opens the chat through mSendMsgLauncher so the IM id the chat returns can be compared
        // with this profile's.
        mSayHiIv.setOnClickListener(v -> {
            mSendMsgLauncher.launch(detail);
        });
        this.detail = detail;
    }


    @Override
    public void loadFriendDetailFailed(int userId, RequestException e) {


        switch (e.getErrorCode()) {
            case -91:
            case -92:

                // The dialog cannot be cancelled by back or outside taps. Its OK button, labelled
                // with R.string.delete, returns userId to the caller with RESULT_OK and closes the
                // screen, while the cancel button only closes the dialog.
                CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_friend_locked) {
                    @Override
                    public void onBind(final CustomDialog dialog, View v) {

                        TextView mOkTv = v.findViewById(R.id.mOkTv);
                        TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                        mOkTv.setText(getString(R.string.delete));
                        mOkTv.setOnClickListener(ok -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra(KEY_USER_ID, userId);
                            setResult(RESULT_OK, intent);
                            finish();
                        });

                        mCancelTv.setVisibility(View.VISIBLE);
                        mCancelTv.setOnClickListener(new SingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }).setCancelable(false)
                        .setMaskColor(getResources().getColor(R.color.C_8C262626, null));

                // Only the images change here; these buttons carry click handlers only if
                // getFriendDetailSuccess has run.
                mSuperLikeIv.setImageResource(R.drawable.ic_super_liked);

                mKissIv.setImageResource(R.drawable.ic_kissed);


                mSayHiIv.setImageResource(R.drawable.ic_say_hi_unenabled);

                // INVISIBLE hides the more button while keeping the layout around it unchanged.
                mMoreIv.setVisibility(View.INVISIBLE);


                break;
            default:
                mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                break;
        }
    }

    @Override
    protected void onPause() {
        // mBannerBvp is null when initView finished early, hence the check here and in onResume
        // and onDestroy.
        if (mBannerBvp != null) {
            mBannerBvp.stopLoop();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (mBannerBvp != null) {
            mBannerBvp.startLoop();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mBannerBvp != null) {
            mBannerBvp.stopLoop();
        }
        super.onDestroy();
    }

    /**
     * Each attribute is a 1-based index into its own string array, with 0 meaning unset: 0 hides
     * both the label and the value and clears the text, while a height of 5 shows
     * R.array.height[4]. Every value must stay between 0 and its array length.
     */
    private void showExtInfo(FriendDetailResp detail) {
        int height = detail.getHeight();
        int bodyType = detail.getBodyType();
        int eyeColor = detail.getEyeColor();
        int hairColor = detail.getHairColor();
        int occupation = detail.getOccupation();
        int education = detail.getEducation();
        int ethnicity = detail.getEthnicity();
        int drinking = detail.getDrinking();
        int smoking = detail.getSmoking();

        mHeightKeyTv.setVisibility(height == 0 ? View.GONE : View.VISIBLE);
        mHeightValueTv.setVisibility(height == 0 ? View.GONE : View.VISIBLE);
        mHeightValueTv.setText(height == 0 ? "" : getResources().getStringArray(R.array.height)[height - 1]);


        mBodyKeyTv.setVisibility(bodyType == 0 ? View.GONE : View.VISIBLE);
        mBodyValueTv.setVisibility(bodyType == 0 ? View.GONE : View.VISIBLE);
        mBodyValueTv.setText(bodyType == 0 ? "" : getResources().getStringArray(R.array.body_type)[bodyType - 1]);


        mEyeColorKeyTv.setVisibility(eyeColor == 0 ? View.GONE : View.VISIBLE);
        mEyeColorValueTv.setVisibility(eyeColor == 0 ? View.GONE : View.VISIBLE);
        mEyeColorValueTv.setText(eyeColor == 0 ? "" : getResources().getStringArray(R.array.eye_color)[eyeColor - 1]);

        mHairColorKeyTv.setVisibility(hairColor == 0 ? View.GONE : View.VISIBLE);
        mHairColorValueTv.setVisibility(hairColor == 0 ? View.GONE : View.VISIBLE);
        mHairColorValueTv.setText(hairColor == 0 ? "" : getResources().getStringArray(R.array.hair_color)[hairColor - 1]);


        mOccupationKeyTv.setVisibility(occupation == 0 ? View.GONE : View.VISIBLE);
        mOccupationValueTv.setVisibility(occupation == 0 ? View.GONE : View.VISIBLE);
        mOccupationValueTv.setText(occupation == 0 ? "" : getResources().getStringArray(R.array.occ)[occupation - 1]);

        mEducationKeyTv.setVisibility(education == 0 ? View.GONE : View.VISIBLE);
        mEducationValueTv.setVisibility(education == 0 ? View.GONE : View.VISIBLE);
        mEducationValueTv.setText(education == 0 ? "" : getResources().getStringArray(R.array.education)[education - 1]);


        mEthnicityKeyTv.setVisibility(ethnicity == 0 ? View.GONE : View.VISIBLE);
        mEthnicityValueTv.setVisibility(ethnicity == 0 ? View.GONE : View.VISIBLE);
        mEthnicityValueTv.setText(ethnicity == 0 ? "" : getResources().getStringArray(R.array.ethnicity)[ethnicity - 1]);

        mDrinkingKeyTv.setVisibility(drinking == 0 ? View.GONE : View.VISIBLE);
        mDrinkingValueTv.setVisibility(drinking == 0 ? View.GONE : View.VISIBLE);
        mDrinkingValueTv.setText(drinking == 0 ? "" : getResources().getStringArray(R.array.drinking)[drinking - 1]);

        mSmokingKeyTv.setVisibility(smoking == 0 ? View.GONE : View.VISIBLE);
        mSmokingValueTv.setVisibility(smoking == 0 ? View.GONE : View.VISIBLE);
        mSmokingValueTv.setText(smoking == 0 ? "" : getResources().getStringArray(R.array.smoking)[smoking - 1]);

    }


    /**
     * Bottom sheet with report and block entries; the report-content row is hidden so only
     * reporting the user is offered. Each choice closes this sheet before opening the next dialog.
     */
    private void showMoreDialog(FriendDetailResp detail) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_block) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                final TextView mReportContentTv = v.findViewById(R.id.mReportContentTv);
                final TextView mReportUserTv = v.findViewById(R.id.mReportUserTv);
                final TextView mBlockTv = v.findViewById(R.id.mBlockTv);
                final TextView mCancelTv = v.findViewById(R.id.mCancel);

                mReportContentTv.setVisibility(View.GONE);
                mReportUserTv.setText(getString(R.string.report));

                mReportUserTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        showReportReasonDialog(detail);
                    }
                });
                mBlockTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        showConfirmBlackDialog(detail);
                    }
                });
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Hands the blocked user's id back with RESULT_OK and closes the screen so the caller can act
     * on that id.
     */
    @Override
    public void blockSuccess(int blockSysUserId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_USER_ID, blockSysUserId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Confirmation step before blocking: Yes closes the dialog, shows the loading dialog and sends
     * both the user id and the IM user name to the presenter, whose success reply arrives in
     * blockSuccess.
     */
    private void showConfirmBlackDialog(FriendDetailResp detail) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_confirm_block) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                final TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                final TextView mYesTv = v.findViewById(R.id.mYesTv);
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
                mYesTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        DetailActivity.this.showLoadingDialog(DetailActivity.this, null);
                        mPresenter.block(detail.getId(), detail.getHxImUserName());
                    }
                });
            }
        }).setCancelable(true)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Each reason row closes the sheet and sends report with its own fixed code, 1 to 5 in the
     * order the rows are bound; reportSuccess then shows the confirmation. Cancel sends nothing.
     */
    private void showReportReasonDialog(FriendDetailResp detail) {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_reason) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                final TextView mStolenPhotoTv = v.findViewById(R.id.mStolenPhotoTv);
                final TextView mScamTv = v.findViewById(R.id.mScamTv);
                final TextView mInappropriateContentTv = v.findViewById(R.id.mInappropriateContentTv);
                final TextView mRudeTv = v.findViewById(R.id.mRudeTv);
                final TextView mSensitiveTv = v.findViewById(R.id.mSensitiveTv);
                final TextView mCancelTv = v.findViewById(R.id.mCancel);

                mStolenPhotoTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(detail.getId(), 1);
                    }
                });
                mScamTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(detail.getId(), 2);
                    }
                });
                mInappropriateContentTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(detail.getId(), 3);

                    }
                });
                mRudeTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(detail.getId(), 4);
                    }
                });
                mSensitiveTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        mPresenter.report(detail.getId(), 5);
                    }
                });
                mCancelTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).setCancelable(true)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setEnterAnimDuration(300)
                .setExitAnimDuration(300)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626, null));
    }

    /**
     * Closes the loading dialog opened on tap, locks the button in its super-liked state and shows
     * a non-cancelable dialog that can open the chat with the liked user.
     */
    @Override
    public void superLikeSuccess(InteractiveBean interactiveBean) {
        dismissLoadingDialog();
        mSuperLikeIv.setImageResource(R.drawable.ic_super_liked);
        mSuperLikeIv.setEnabled(false);
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_super_like_success) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                final CircleImageView mCiv = v.findViewById(R.id.mCiv);
                final LinearLayout mChatNowLl = v.findViewById(R.id.mChatNowLl);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                // The avatar URL gets an image-processing query asking for a 120 by 120 filled
                // thumbnail; a failed load falls back to the default avatar.
                Glide.with(DetailActivity.this)
                        .load(interactiveBean.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                        .error(R.drawable.ic_def_avatar)
                        .into(mCiv);
                mChatNowLl.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        // ChatActivity receives a ChatObjInfo copied field by field from the
                        // interactive reply under CHAT_OBJ_KEY, the same key mSendMsgLauncher
                        // uses.
                        ChatObjInfo chatObjInfo = new ChatObjInfo();
                        chatObjInfo.setSysUserId(interactiveBean.getUserId());
                        chatObjInfo.setGender(interactiveBean.getGender());
                        chatObjInfo.setRelationship(interactiveBean.getRelationship());
                        chatObjInfo.setNickName(interactiveBean.getNickName());
                        chatObjInfo.setAvatar(interactiveBean.getAvatar());
                        chatObjInfo.setCountry(interactiveBean.getCountry());
                        chatObjInfo.setState(interactiveBean.getState());
                        chatObjInfo.setCity(interactiveBean.getCity());
                        chatObjInfo.setAge(interactiveBean.getAge());
                        chatObjInfo.setHxUserId(interactiveBean.getHxUserId());
                        Intent intent = new Intent(DetailActivity.this, ChatActivity.class);
                        intent.putExtra("CHAT_OBJ_KEY", chatObjInfo);
                        DetailActivity.this.startActivity(intent);
                    }
                });
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200);

    }

    @Override
    public void superLikeFailed(InteractiveBean interactiveBean, int errCode) {
        // The profile limit code also prompts the user to complete their profile. The button is
        // re-enabled for every failure code.
        if (errCode == CorePresenter.ERROR_CODE_PROFILE_LIMIT) {
            showCompleteProfileDialog();
        }
        mSuperLikeIv.setImageResource(R.drawable.ic_super_liked);
        mSuperLikeIv.setEnabled(true);
    }

    /**
     * Marks the super-like as done, shows a bottom dialog for sending a first message to the
     * match, then counts the match in the app-wide notification totals.
     */
    @Override
    public void matchedSuccess(InteractiveBean interactiveBean) {
        mSuperLikeIv.setImageResource(R.drawable.ic_super_liked);
        mSuperLikeIv.setEnabled(false);

        CustomDialog.build()
                .setCustomView(new OnBindView<CustomDialog>(R.layout.dialog_matched) {

                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        TextView mNicknameAndAgeTv = v.findViewById(R.id.mNicknameAndAgeTv);
                        TextView mLocationTv = v.findViewById(R.id.mLocationTv);
                        RecyclerView mRecommendContentRlv = v.findViewById(R.id.mRecommendContentRlv);
                        EditText mChatContentEt = v.findViewById(R.id.mChatContentEt);
                        CircleImageView mCiv = v.findViewById(R.id.mCiv);
                        TextView mSendTv = v.findViewById(R.id.mSendTv);
                        TextView mCancelTv = v.findViewById(R.id.mCancelTv);

                        mNicknameAndAgeTv.setText(interactiveBean.getNickName() + ",  " + interactiveBean.getAge());
                        City cityObj = interactiveBean.getCityObj();
                        Country countryObj = interactiveBean.getCountryObj();
                        State stateObj = interactiveBean.getStateObj();
                        // The location line uses the city name if present, else the state name,
                        // else nothing, followed by the country ISO code; countryObj must not be
                        // null here.
                        mLocationTv.setText(
                                (cityObj == null ? (stateObj == null ? "" : (stateObj.getName() + ",  ")) : (cityObj.getName() + ",  "))
                                        + countryObj.getIso()
                        );

                        Glide.with(DetailActivity.this)
                                .load(interactiveBean.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                                .error(R.drawable.ic_def_avatar)
                                .into(mCiv);

                        // Suggested openers come from a list cached in Hawk; only entries whose
                        // level is "matched" are kept, and with none kept the list gets no
                        // adapter.
                        List<RecommendChatResp> all = Hawk.get("KEY_LIST_RECOMMEND_CHAT", null);
                        List<RecommendChatResp> recommendRespList = new ArrayList<>();

                        if (all != null && !all.isEmpty()) {
                            for (RecommendChatResp recommendChatResp : all) {
                                if (recommendChatResp.getLevel().equals("matched")) {
                                    recommendRespList.add(recommendChatResp);
                                }
                            }
                        }
                        if (!recommendRespList.isEmpty()) {
                            RecommendChatSuperLikeAdapter recommendChatSuperLikeAdapter = new RecommendChatSuperLikeAdapter(recommendRespList, interactiveBean.getNickName());
                            mRecommendContentRlv.setAdapter(recommendChatSuperLikeAdapter);
                            recommendChatSuperLikeAdapter.setOnItemClickListener((adapter, view, position) -> {
                                RecommendChatResp itemData = recommendChatSuperLikeAdapter.getItem(position);
                                // Fills the input with the chosen opener personalised with the
                                // match's nickname, and moves the cursor to the end only when the
                                // field has focus.
                                String contentText = itemData.getContent(interactiveBean.getNickName());
                                mChatContentEt.setText(contentText);
                                if (mChatContentEt.hasFocus()) {
                                    mChatContentEt.setSelection(mChatContentEt.getText().toString().length());
                                }
                            });
                        }

                        mCancelTv.setOnClickListener(v1 -> dialog.dismiss());

                        mSendTv.setOnClickListener(v12 -> {
                            String msg = mChatContentEt.getText().toString();
                            // An empty message is ignored and leaves the dialog open.
                            if (TextUtils.isEmpty(msg)) {
                                return;
                            }
                            EMMessage emMessage = EMMessage.createTxtSendMessage(msg, interactiveBean.getHxUserId());
                            // Each message carries the sender's VIP flag, user id and current
                            // server time as extra attributes before it goes out through the chat
                            // SDK's chat manager.
                            emMessage.setAttribute("isVip", UserUtil.getInstance().isVip());
                            emMessage.setAttribute("userId", UserUtil.getInstance().latestLoginInfo().getUserId());
                            emMessage.setAttribute("serverTime", HookupApp.getInstance().getCurrentServerTime());
                            EMClient.getInstance().chatManager().sendMessage(emMessage);
                            // Posts a refresh event for any conversation list subscribed on the
                            // default EventBus, so the new chat can appear there.
                            EventBus.getDefault().post(new RefreshConversationListEvent());
                            dialog.dismiss();
                        });
                    }
                })
                .setAutoUnsafePlacePadding(true)
                .setCancelable(false)
                .setAlign(CustomDialog.ALIGN.BOTTOM)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(200)
                .setExitAnimDuration(200)
                .show();
        // The match counter is bumped in place on the shared NotificationCountResp; if no counts
        // have been loaded yet there is nothing to update.
        NotificationCountResp notificationCountResp = HookupApp.getInstance().getAllNotification();
        if (notificationCountResp == null) {
            return;
        }
        notificationCountResp.setMatchNum(notificationCountResp.getMatchNum() + 1);
    }

    /**
     * The Done button closes both the confirmation dialog and this screen.
     */
    @Override
    public void reportSuccess() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_report_success) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mDoneTv = v.findViewById(R.id.mDoneTv);
                mDoneTv.setOnClickListener(new SingleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }).setCancelable(true)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * Undoes the optimistic kissed state set in onAnimationStart so the user can try again.
     */
    @Override
    public void kissFailed(InteractiveBean interactiveBean) {
        mKissIv.setImageResource(R.drawable.ic_detail_kiss);
        mKissIv.setEnabled(true);
    }


    /**
     * Non-cancelable prompt with a single button that opens EditProfileActivity; it is shown from
     * superLikeFailed for the profile-limit code.
     */
    private void showCompleteProfileDialog() {

        CustomDialog.build(
                        new OnBindView<CustomDialog>(R.layout.dialog_complete_profile) {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                TextView mCompleteTv = v.findViewById(R.id.mCompleteTv);
                                mCompleteTv.setOnClickListener(v1 -> {
                                    dialog.dismiss();
                                    startActivity(new Intent(DetailActivity.this, EditProfileActivity.class));
                                });
                            }
                        }
                )
                .setCancelable(false)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100)
                .show();
    }

    /**
     * Replaces the loading dialog with an upgrade prompt: Upgrade opens DialogMembershipActivity
     * with FEATURE_INDEX_KEY set to 1, and cancel only closes the dialog.
     */
    @Override
    public void showUpgradeVipDialog(InteractiveBean interactiveBean) {
        dismissLoadingDialog();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_vip_gradle) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                final CircleImageView mCiv = v.findViewById(R.id.mCiv);
                final LinearLayout mUpgradeNowLl = v.findViewById(R.id.mUpgradeNowLl);
                TextView mCancelTv = v.findViewById(R.id.mCancelTv);
                mUpgradeNowLl.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    Intent intent = new Intent(DetailActivity.this, DialogMembershipActivity.class);
                    intent.putExtra("FEATURE_INDEX_KEY", 1);
                    startActivity(intent);
                });
                mCancelTv.setOnClickListener(v1 -> dialog.dismiss());
                // Glide is tied to the application instance here rather than the activity, so this
                // load is not bound to the activity's lifecycle.
                Glide.with(HookupApp.getInstance())
                        .load(interactiveBean.getAvatar() + "?x-oss-process=image/resize,m_fill,h_120,w_120")
                        .error(R.drawable.ic_def_avatar)
                        .placeholder(R.drawable.ic_def_avatar)
                        .into(mCiv);
            }
        })
                .setCancelable(false)
                .setMaskColor(DetailActivity.this.getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. The contract ignores its Integer input and maps RESULT_OK to 1 and
     * any other result code to 0.
     */
    private final ActivityResultLauncher<Integer> mCompletePublicPicLauncher = registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Integer input) {
            return new Intent(DetailActivity.this, PublicPhotoActivity.class);
        }

        @Override
        public Integer parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode != RESULT_OK ? 0 : 1;
        }
    }, result -> {
        // On success the guide is removed from the photo adapter; the intent extra is checked
        // again so the callback does nothing when the screen was opened without a valid user id.
        if (result == 1) {
            ProfilePlaceholderData placeholderData = getIntent().getParcelableExtra(KEY_PLACEHOLDER_DATA);
            if (placeholderData == null || placeholderData.getUserId() <= 0 || placeholderData.getUserId() == -1) {
                return;
            }
            profileDetailPhotoAdapter.setCompleteProfileGuide(false);
            profileDetailPhotoAdapter.notifyDataSetChanged();
        }
    });


    /**
     * Also registered at construction time. It opens ChatActivity with a ChatObjInfo built from
     * the loaded record, and yields the HX_USER_ID extra only on RESULT_OK with data, otherwise
     * null.
     */
    private final ActivityResultLauncher<FriendDetailResp> mSendMsgLauncher = registerForActivityResult(new ActivityResultContract<FriendDetailResp, String>() {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, FriendDetailResp input) {
            ChatObjInfo chatUserObj = new ChatObjInfo();
            chatUserObj.setSysUserId(input.getId());
            chatUserObj.setGender(input.getGender());
            chatUserObj.setRelationship(input.getRelationship());
            chatUserObj.setNickName(input.getNickname());
            chatUserObj.setAvatar(input.getAvatar());
            chatUserObj.setCountry(input.getCountry());
            chatUserObj.setState(input.getState());
            chatUserObj.setCity(input.getCity());
            chatUserObj.setAge(input.getAge());
            chatUserObj.setHxUserId(input.getHxImUserName());
            Intent intent = new Intent(DetailActivity.this, ChatActivity.class);
            // CLEAR_TOP reuses an existing ChatActivity in the task and closes the activities
            // above it, instead of stacking a second chat screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CHAT_OBJ_KEY", chatUserObj);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            return resultCode != RESULT_OK || intent == null ? null : intent.getStringExtra("HX_USER_ID");
        }
    }, result -> {
        // Nothing happens when the chat returned no id or the record is not loaded; when the
        // returned id matches this profile's IM name, the user id is returned with RESULT_OK and
        // the screen closes.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (detail == null) {
            return;
        }
        if (result.equals(detail.getHxImUserName())) {
            Intent intent = new Intent();
            intent.putExtra(KEY_USER_ID, detail.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    });


    @Override
    protected int contentView() {
        return R.layout.activity_detail;
    }
}
