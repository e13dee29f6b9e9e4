/*
 * Shows a membership purchase screen with a looping feature banner, a goods list filled in by the
 * presenter, buy and trial buttons that start payment for the checked item, and a footer linking
 * to the agreement and privacy pages. Leaving the screen by the close icon or back runs a chain of
 * exit dialogs picked by CommonConfig modes: a rate-us prompt, a contact-us email prompt, a timed
 * flash sale or a trial offer, each of which calls finish when declined. The presenter reports
 * back through the MembershipContact.View methods. A store visit started by the rate-us flow is
 * timed through onStop and onResume before the free reward is requested. finish reports RESULT_OK
 * only when the user became VIP while this screen was open.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseMvpActivity;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.VipFeature;
import cn.misatix.hookup.net.Url;
import cn.misatix.hookup.net.response.Goods;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.MembershipPresenter;
import cn.misatix.hookup.presenter.contact.MembershipContact;
import cn.misatix.hookup.utils.CountdownTimeUtil;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.adapter.GoodsAdapter;
import cn.misatix.hookup.view.adapter.VipFeatureAdapter;

import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.orhanobut.hawk.Hawk;
import com.zhpan.bannerview.BannerViewPager;

import java.util.List;

/**
 * Acts as both the screen and the presenter's view; all exit paths end in the overridden finish so
 * the result code is set in one place.
 */
public class DialogMembershipActivity extends BaseMvpActivity<MembershipContact.View, MembershipPresenter> implements MembershipContact.View {

    /**
     * Intent extra holding the banner page to show first; missing means page 0.
     */
    public static final String FEATURE_INDEX_KEY = "FEATURE_INDEX_KEY";
    private ImageView mCloseIv;
    private BannerViewPager<VipFeature> mBannerBvp;
    private RecyclerView mGoodsRlv;
    private TextView mFooterTv, mTrialHintTv, mTimeTv;
    private GoodsAdapter mAdapter;
    /**
     * Trial and sale goods are set only by onGoodsListLoadSuccess and stay null until it runs;
     * showTrialDialog and checkSaleStatus treat null or empty as nothing to offer and finish.
     */
    private List<Goods.GoodsDetail> trialGoods;
    private List<Goods.GoodsDetail> saleGoods;
    /**
     * VIP state when the screen opened; finish compares against it so a user who was already VIP
     * does not produce RESULT_OK.
     */
    private boolean initVipStatus = false;
    /**
     * Time the user left for the store, or -1 when no store visit is being timed; onResume resets
     * it to -1 after every check.
     */
    private long praiseStartTime = -1;


    @Override
    protected int contentView() {
        return R.layout.activity_dialog_membership;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        LinearLayout pageBgLl = findViewById(R.id.mPageBgLl);
        TextView titleTv = findViewById(R.id.mTitleTv);
        mCloseIv = findViewById(R.id.mCloseIv);
        mCloseIv = findViewById(R.id.mCloseIv);
        mBannerBvp = findViewById(R.id.mBannerBvp);
        FrameLayout goodsFl = findViewById(R.id.mGoodsFl);
        mGoodsRlv = findViewById(R.id.mGoodsRlv);
        FrameLayout payFl = findViewById(R.id.mPayFl);
        TextView buyTv = findViewById(R.id.mBuyTv);
        TextView trialTv = findViewById(R.id.mTrialTv);
        mTrialHintTv = findViewById(R.id.mTrialHintTv);
        mFooterTv = findViewById(R.id.mFooterTv);

        // With no cached user detail, initVipStatus stays false, so being VIP at finish is then
        // reported as newly gained.
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (null != userDetail) {
            initVipStatus = userDetail.isVip();
        }

        // mAdapter stays null until one of the show...GoodsList callbacks creates it, which is why
        // both button handlers return early on null.
        mPresenter.checkPraiseCommentCount();
        initBackLogic();
        mPresenter.goodsList();

        // The page index is applied only after create has given the banner its feature list.
        int featureIndex = getIntent().getIntExtra(FEATURE_INDEX_KEY, 0);
        mBannerBvp.setOnPageClickListener((clickedView, position) -> {
        });
        mBannerBvp.setAutoPlay(true);
        mBannerBvp.setLifecycleRegistry(getLifecycle())
                .setAdapter(new VipFeatureAdapter())
                .setPageStyle(0)
                .setCanLoop(true)
                .setIndicatorMargin(0, 0, 0, 40)
                .setPageMargin(SizeUtils.dp2px(16))
                .setIndicatorSliderRadius(SizeUtils.dp2px(3))
                .setIndicatorSliderColor(ContextCompat.getColor(this, R.color.C_CCCCCC)
                        , ContextCompat.getColor(this, R.color.C_FF7500))
                .create(VipFeature.buildDefFeatureList());
        initBottomText();

        mBannerBvp.setCurrentItem(featureIndex);

        // Starts payment for the first checked goods item only; if nothing is checked the tap does
        // nothing, and no loading dialog is shown in that case.
        buyTv.setOnClickListener(v -> {
            if (null == mAdapter) {
                return;
            }
            List<Goods.GoodsDetail> data = mAdapter.getData();
            for (Goods.GoodsDetail goodsDetail : data) {
                if (goodsDetail.isChecked()) {
                    // The loading dialog is shown before payment starts; resumeAutoRenew is the
                    // shown path that dismisses it.
                    showLoadingDialog(this, null);
                    mPresenter.startPayment(this, goodsDetail);
                    break;
                }
            }

        });
        // Same purchase logic as the buy button; the two differ only in which one the mode check
        // below makes visible.
        trialTv.setOnClickListener(v -> {
            if (null == mAdapter) {
                return;
            }
            List<Goods.GoodsDetail> data = mAdapter.getData();
            for (Goods.GoodsDetail goodsDetail : data) {
                if (goodsDetail.isChecked()) {
                    showLoadingDialog(this, null);
                    mPresenter.startPayment(this, goodsDetail);
                    break;
                }
            }
        });
        // Exactly one of the two buttons is visible: the trial button when the goods list mode is
        // 2 and the user's VIP end time is zero or less, otherwise the buy button.
        int goodsListMode = CommonConfig.getInstance().getGoodsListMode();
        if (goodsListMode == 2 && userDetail.getVipEndTime() <= 0) {
            buyTv.setVisibility(View.GONE);
            trialTv.setVisibility(View.VISIBLE);
        } else {
            buyTv.setVisibility(View.VISIBLE);
            trialTv.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the two fixed character ranges of the footer string into bold, grey, clickable links
     * to the user agreement and privacy policy pages.
     */
    private void initBottomText() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(getString(R.string.vip_footer));

        ClickableSpan clickSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page address is the server base URL plus a path, with the app package,
                // platform and CHANNEL manifest metadata as query parameters, opened in
                // WebActivity through the "URL" extra.
                String webUrl = Url.baseUrl + "index/webpage/useagreement" + "?package_name=" + AppUtils.getAppPackageName() + "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intentWeb = new Intent(DialogMembershipActivity.this, WebActivity.class);
                intentWeb.putExtra("URL", webUrl);
                startActivity(intentWeb);
            }
        };
        ClickableSpan clickSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String webUrl = Url.baseUrl + "index/webpage/privacypolicy" + "?package_name=" + AppUtils.getAppPackageName() + "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intentWeb = new Intent(DialogMembershipActivity.this, WebActivity.class);
                intentWeb.putExtra("URL", webUrl);
                startActivity(intentWeb);
            }

        };
        // The offsets are fixed character positions in the vip_footer string; if that text changes
        // length, including in a translation, they must move with it, and an end past the text
        // length makes setSpan throw.
        spanBuilder.setSpan(clickSpanUser, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(clickSpanPrivacy, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each range gets its own span objects because a single span instance attached to a second
        // range is moved there rather than shared.
        ForegroundColorSpan foregroundColorSpanUser = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_999999));
        ForegroundColorSpan foregroundColorSpanPrivacy = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_999999));
        StyleSpan styleSpanUser = new StyleSpan(Typeface.BOLD);
        StyleSpan styleSpanPrivacy = new StyleSpan(Typeface.BOLD);
        spanBuilder.setSpan(foregroundColorSpanUser, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(foregroundColorSpanPrivacy, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(styleSpanUser, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(styleSpanPrivacy, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a tapped link from leaving a coloured background behind.
        mFooterTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mFooterTv.setText(spanBuilder);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpans.
        mFooterTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Close icon handler, also reached from onBackPressed; it decides which exit dialog, if any,
     * comes before finish.
     */
    private void initBackLogic() {
        mCloseIv.setOnClickListener(v -> {
            boolean isClose = CommonConfig.getInstance().isClosePraise();
            int mode = CommonConfig.getInstance().getPraiseMode();
            boolean isPraised = CommonConfig.getInstance().isPraise();
            // Check mode or a disabled praise flow skips every praise branch and goes straight to
            // the sale check.
            if (CommonConfig.getInstance().isCheckMode() || isClose) {
                checkSaleStatus();
                return;
            }
            // Praise modes 0, 1 and any unknown value go straight to the sale check; mode 2 asks
            // for a rating until the user is marked as praised; mode 3 offers the email prompt.
            switch (mode) {
                case 0:
                    checkSaleStatus();
                    break;
                case 1:
                    checkSaleStatus();
                    break;
                case 2:
                    if (!isPraised) {
                        showPraiseGuideDialog();
                    } else {
                        checkSaleStatus();
                    }
                    break;
                case 3:
                    // Example: shown at time T, a close at T+23h goes to the sale check, while one
                    // at T+25h shows the dialog again and stores T+25h as the new time.
                    long curTime = System.currentTimeMillis();
                    long lastTime = Hawk.get("KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME", 0L);
                    long OneDay = 1000 * 60 * 60 * 24L;
                    // the contact-us dialog is offered at most once a day
                    if (isPraised || curTime < lastTime + OneDay) {
                        checkSaleStatus();
                    } else {
                        showContactUsGuideDialog();
                        // The time is stored as the dialog opens, so declining it still counts as
                        // that day's showing.
                        Hawk.put("KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME", curTime);
                    }
                    break;
                default:
                    checkSaleStatus();
                    break;
            }
        });
    }

    /**
     * Builds a mailto URI from the configured address with the subject and body URL-encoded, and
     * opens it with ACTION_SENDTO; when startActivity throws, for example with no mail app, an
     * error message is shown and the screen finishes.
     */
    private void showContactUsGuideDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_mail_us) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView mailUsTv = v.findViewById(R.id.mMailUsTv);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                TextView titleTv = v.findViewById(R.id.mTitleTv);
                TextView subTitleTv = v.findViewById(R.id.mSubTitleTv);
                titleTv.setText(CommonConfig.getInstance().getEmailTitle());
                subTitleTv.setText(CommonConfig.getInstance().getEmailSubTitle());
                // On a successful mail launch the dialog closes but the screen stays open; only
                // cancel or the error path finish it.
                mailUsTv.setOnClickListener(v2 -> {
                    dialog.dismiss();
                    try {
                        Uri emailUri = Uri.parse("mailto:"
                                + CommonConfig.getInstance().getEmail()
                                + "?subject=" + Uri.encode(CommonConfig.getInstance().getEmailSubject())
                                + "&body=" + Uri.encode(CommonConfig.getInstance().getEmailBaseContent())
                        );
                        Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception exception) {
                        showErrorMsg(getString(R.string.not_installed_email_app));
                        finish();
                    }
                });
                cancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * A null title from the presenter ends the screen at once instead of showing an empty prompt.
     */
    private void showPraiseGuideDialog() {
        String titleValue = mPresenter.getPraiseDialogTitle();
        if (titleValue == null) {
            finish();
            return;
        }
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_rate_us_and_get_vip) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView rateUsTv = v.findViewById(R.id.mRateUsTv);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                TextView titleTv = v.findViewById(R.id.mTitleTv);
                titleTv.setText(titleValue);
                rateUsTv.setOnClickListener(v2 -> {
                    // With content on the server, the presenter fetches it and the text is
                    // expected back through onRateUsContentLoadSuccess; otherwise passing null
                    // makes that method go straight to the store.
                    if (mPresenter.hasCommentContentInServer) {
                        showLoadingDialog(DialogMembershipActivity.this, null);
                        mPresenter.getRateUsContent();
                    } else {
                        onRateUsContentLoadSuccess(null);
                    }
                    dialog.dismiss();
                });
                cancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * Sale modes 0, 1 and unknown values finish; mode 2 offers the trial dialog; mode 3 offers the
     * first sale goods item to non-VIP users, limited by the stored sale window.
     */
    private void checkSaleStatus() {
        int mode = CommonConfig.getInstance().getSaleMode();
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        switch (mode) {
            case 0:
            case 1:
            default:
                finish();
                break;
            case 2:
                showTrialDialog();
                break;
            case 3:
                if (userDetail.isVip()) {
                    finish();
                    break;
                } else {
                    if (saleGoods == null || saleGoods.isEmpty()) {
                        finish();
                        break;
                    } else {
                        // Only the first sale goods item is ever offered.
                        Goods.GoodsDetail goodsDetail = saleGoods.get(0);
                        long now = System.currentTimeMillis();
                        long endTime = Hawk.get("KEY_LONG_SALE_END_TIME", 0L);
                        // A stored end time still in the future means a sale is running, so the
                        // dialog is reopened with the remaining countdown and no new window is
                        // started.
                        long canShowTime = endTime - now;
                        if (canShowTime > 0) {
                            showSaleDialog(goodsDetail);
                        } else {
                            long latestShowSaleDialogTime = Hawk.get("KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME", 0L);
                            long interval = 1000 * 60 * 60 * 24;
                            // a new sale starts at most once a day
                            if (now > latestShowSaleDialogTime + interval) {
                                // The configured value is used as a duration added to now.
                                // Example: a value of 3,600,000 at time N stores N+3,600,000 as
                                // the end, so closing again within that hour reopens the sale, and
                                // after it expires a new one needs 24 hours since N.
                                long intervalEndTime = CommonConfig.getInstance().getSaleEndTime();
                                // A zero or negative configured duration stores nothing and just
                                // finishes.
                                if (intervalEndTime <= 0) {
                                    finish();
                                    return;
                                }
                                Hawk.put("KEY_LONG_SALE_END_TIME", intervalEndTime + now);
                                Hawk.put("KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME", now);
                                showSaleDialog(goodsDetail);
                            } else {
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }


    private void showSaleDialog(Goods.GoodsDetail goodsDetail) {
        // The dialog is kept in saleDialog so mRunnable can dismiss it once the stored end time
        // passes.
        saleDialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_flash_sale) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView timeTv = v.findViewById(R.id.mTimeTv);
                TextView salePriceTv = v.findViewById(R.id.mSalePriceTv);
                TextView getDiscountTv = v.findViewById(R.id.mGetDiscountTv);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                // The price is shown as a dollar sign followed by the goods item's real price.
                salePriceTv.setText("$" + goodsDetail.getRealPrice());
                // Starting payment leaves the sale dialog open behind the loading dialog.
                getDiscountTv.setOnClickListener(v2 -> {
                    showLoadingDialog(DialogMembershipActivity.this, null);
                    mPresenter.startPayment(DialogMembershipActivity.this, goodsDetail);
                });
                cancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
                // Points the countdown at this dialog's text view, then posts mRunnable to start
                // the once-a-second updates.
                mTimeTv = timeTv;
                mHandler.post(mRunnable);
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }


    /**
     * The offer needs a cached user, a VIP end time of zero or less, and loaded trial goods;
     * failing any of these finishes the screen.
     */
    private void showTrialDialog() {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (userDetail == null) {
            finish();
            return;
        }
        if (userDetail.getVipEndTime() > 0) {
            finish();
            return;
        }
        if (trialGoods == null || trialGoods.isEmpty()) {
            finish();
            return;
        }
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_trial_then_renew) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView getFreeVipTv = v.findViewById(R.id.mGetFreeVipTv);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                getFreeVipTv.setOnClickListener(v2 -> {
                    dialog.dismiss();
                    // Payment starts only for the trial item with this exact product id; if none
                    // matches, the dialog closes and the screen stays open with nothing started.
                    for (Goods.GoodsDetail goodsDetail : trialGoods) {
                        if (goodsDetail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_2999_trial")) {
                            showLoadingDialog(DialogMembershipActivity.this, null);
                            mPresenter.startPayment(DialogMembershipActivity.this, goodsDetail);
                            break;
                        }
                    }
                });
                cancelTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    @Override
    public MembershipPresenter initPresenter() {
        return new MembershipPresenter();
    }

    /**
     * Null or empty content skips the dialog and opens the store directly.
     */
    @Override
    public void onRateUsContentLoadSuccess(String content) {
        if (!TextUtils.isEmpty(content)) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_comment_content) {
                // Per-dialog flag set by the copy button; the paste button only proceeds to the
                // store after it is true.
                boolean isCopy;

                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    TextView commentContentTv = v.findViewById(R.id.mCommentContentTv);
                    LinearLayout mCopyLl = v.findViewById(R.id.mCopyLl);
                    TextView pasteTv = v.findViewById(R.id.mPasteTv);
                    TextView cancelTv = v.findViewById(R.id.mCancelTv);
                    TextView titleTv = v.findViewById(R.id.mTitleTv);
                    String praiseDialogContent = mPresenter.getPraiseDialogContent();
                    titleTv.setText(praiseDialogContent == null ? "" : praiseDialogContent);
                    commentContentTv.setText(content);
                    commentContentTv.setMovementMethod(new ScrollingMovementMethod());
                    commentContentTv.setScrollbarFadingEnabled(true);
                    pasteTv.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v2) {
                            if (!isCopy) {
                                // shake the copy button until the content has been copied
                                TranslateAnimation animation = new TranslateAnimation(0f, 10f, 0f, 0f);
                                animation.setInterpolator(new CycleInterpolator(3));
                                animation.setDuration(500);
                                mCopyLl.startAnimation(animation);
                                String sureButtonContent = mPresenter.getSureButtonContent();
                                if (TextUtils.isEmpty(sureButtonContent)) {
                                    sureButtonContent = getString(R.string.sure_button_content);
                                }
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                                        .setBgColor(getColor(R.color.C_FF000000))
                                        .setTextColor(getColor(R.color.C_FFFFFF)).show(sureButtonContent);
                            } else {
                                // The content is copied again before leaving for the store, so the
                                // clipboard holds it even if it was changed after the copy tap.
                                ClipboardUtils.copyText(content);
                                goMarket();
                                dialog.dismiss();
                            }
                        }
                    });
                    // Copying sets isCopy and shows a long toast, using the presenter's text or
                    // the success string when that is empty.
                    mCopyLl.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            isCopy = true;
                            ClipboardUtils.copyText(content);
                            String copyButtonContent = mPresenter.getCopyButtonContent();
                            if (TextUtils.isEmpty(copyButtonContent)) {
                                copyButtonContent = getString(R.string.success);
                            }
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                                    .setDurationIsLong(true)
                                    .setBgColor(getColor(R.color.C_FF000000))
                                    .setTextColor(getColor(R.color.C_FFFFFF))
                                    .show(copyButtonContent);
                        }
                    });
                    cancelTv.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            })
                    .setCancelable(false)
                    .setMaskColor(getResources().getColor(R.color.C_8C262626))
                    .setEnterAnimDuration(100)
                    .setExitAnimDuration(100);
        } else {
            goMarket();
        }
    }

    /**
     * Set only by goMarket, read by onStop and onResume, and cleared on every onResume so a visit
     * is timed only once.
     */
    private boolean firstChoice;

    /**
     * Tries the Play Store app first; if it is not installed, or starting it throws, a plain VIEW
     * intent for the same store page lets any handler such as a browser open it.
     */
    private void goMarket() {
        if (AppUtils.isAppInstalled("com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName()));
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception exception) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
            Intent in = new Intent(Intent.ACTION_VIEW, uri);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
        // Marks that the user was sent to the store, so the following onStop records when they
        // left.
        firstChoice = true;
    }

    /**
     * Success dialog whose OK button finishes the screen, where the new VIP state produces
     * RESULT_OK.
     */
    @Override
    public void onRateUsGetFreeVipSuccess() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_vip_upgradle_success) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView okTv = v.findViewById(R.id.mOkTv);
                okTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    @Override
    public void onUpgradeSuccess() {
        // Shows the same success dialog as the free reward path, but 200 ms later on the UI
        // thread.
        ThreadUtils.runOnUiThreadDelayed(() -> CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_vip_upgradle_success) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView okTv = v.findViewById(R.id.mOkTv);
                okTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    finish();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100), 200);
    }

    @Override
    public void resumeAutoRenew(Purchase purchase) {
        dismissLoadingDialog();
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_resume_subs) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView viewNowTv = v.findViewById(R.id.mViewNowTv);
                TextView cancelTv = v.findViewById(R.id.mCancelTv);
                viewNowTv.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + purchase.getSkus().get(0) + "&package=" + AppUtils.getAppPackageName()));
                    startActivity(intent);
                });
                cancelTv.setOnClickListener(v2 -> dialog.dismiss());
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    @Override
    public void showTrialGoodsList(List<Goods.GoodsDetail> list) {
        // Each list callback replaces the adapter, so only the latest list is shown and read by
        // the buy buttons.
        mAdapter = new GoodsAdapter(list);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped item is checked by product id, then the hint is rewritten with its price
            // and goods count: one product id uses the one-month text, all others the multi-month
            // text.
            mAdapter.checkGoods(mAdapter.getItem(position).getProductId());
            Goods.GoodsDetail goodsDetail = mAdapter.getData().get(position);
            if (goodsDetail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_1499_trial")) {
                mTrialHintTv.setText(getString(R.string.trial_then_one_month, "" + goodsDetail.getRealPrice(), "" + goodsDetail.getGoodsNum()));
            } else {
                mTrialHintTv.setText(getString(R.string.trial_then_multi_month, "" + goodsDetail.getRealPrice(), "" + goodsDetail.getGoodsNum()));
            }
        });
        // The hint starts from the first item already checked; if none is, the hint keeps its
        // previous text but is still made visible.
        List<Goods.GoodsDetail> data = mAdapter.getData();
        for (Goods.GoodsDetail goodsDetail : data) {
            if (goodsDetail.isChecked()) {
                if (goodsDetail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_1499_trial")) {
                    mTrialHintTv.setText(getString(R.string.trial_then_one_month, "" + goodsDetail.getRealPrice(), "" + goodsDetail.getGoodsNum()));
                } else {
                    mTrialHintTv.setText(getString(R.string.trial_then_multi_month, "" + goodsDetail.getRealPrice(), "" + goodsDetail.getGoodsNum()));
                }
                break;
            }
        }
        mTrialHintTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormalGoodsList(List<Goods.GoodsDetail> list) {
        // Normal lists use the same check-by-product-id click handling but hide the trial hint.
        mAdapter = new GoodsAdapter(list);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> mAdapter.checkGoods(mAdapter.getItem(position).getProductId()));
        mTrialHintTv.setVisibility(View.GONE);
    }

    @Override
    public void onGoodsListLoadSuccess(List<Goods.GoodsDetail> trialGoods, List<Goods.GoodsDetail> saleGoods) {
        // Kept only for the exit dialogs; if close is tapped before this arrives, the trial and
        // sale checks see null and finish.
        this.trialGoods = trialGoods;
        this.saleGoods = saleGoods;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close icon's handler so it gets the same exit dialogs; super is
        // not called, so back never closes the screen directly.
        mCloseIv.performClick();

    }

    @Override
    public void showInAppGoodsList(List<Goods.GoodsDetail> list) {
        // In-app lists are handled exactly like normal lists.
        mAdapter = new GoodsAdapter(list);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> mAdapter.checkGoods(mAdapter.getItem(position).getProductId()));
        mTrialHintTv.setVisibility(View.GONE);
    }

    @Override
    public void finish() {

        // Every exit path ends here; RESULT_OK is set only when the presenter's local user detail
        // is VIP now and the user was not VIP on opening.
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        if (userDetail != null && userDetail.isVip() && !initVipStatus) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onPause() {
        // The banner loop is stopped while the screen is not visible and restarted in onResume.
        if (null != mBannerBvp) {
            mBannerBvp.stopLoop();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a store visit started by goMarket is timed; other trips to the background leave
        // praiseStartTime at -1.
        if (firstChoice) {
            praiseStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        if (null != mBannerBvp) {
            mBannerBvp.startLoop();
        }
        // after being away in the market for at least 12 seconds, the praise reward is granted
        if (praiseStartTime != -1) {
            long now = System.currentTimeMillis();
            // Example: goMarket at t, onStop at t+0.5 s and a return at t+15 s gives 14.5 s, so
            // the user is marked as praised and the free VIP is requested; a return at t+8 s
            // grants nothing, and the reset below means another rate tap is needed.
            if (now - praiseStartTime >= 12 * 1000 && firstChoice) {
                praiseStartTime = -1;
                showLoadingDialog(this, null);
                // The praised flag is set before the request, so later closes skip the praise
                // prompt in modes 2 and 3 whatever the request returns.
                CommonConfig.getInstance().setIsPraise(true);
                mPresenter.getPraiseFreeVip();
            }
            praiseStartTime = -1;
        }
        firstChoice = false;
        super.onResume();
    }

    private CustomDialog saleDialog;
    /**
     * Created during construction on the main thread, so the countdown runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Each tick reads the stored sale end; with none stored or the time passed, it dismisses an
     * open sale dialog and stops, otherwise it shows the remaining milliseconds as text and
     * reposts itself one second later.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long saleTime = Hawk.get("KEY_LONG_SALE_END_TIME", 0L);
            long now = System.currentTimeMillis();
            if (saleTime <= 0) {
                if (saleDialog != null && saleDialog.isShow()) {
                    saleDialog.dismiss();
                }
                mHandler.removeCallbacks(this);
                return;
            } else {
                long canShowTime = saleTime - now;
                if (canShowTime <= 0) {
                    if (saleDialog != null && saleDialog.isShow()) {
                        saleDialog.dismiss();
                    }
                    mHandler.removeCallbacks(this);
                    return;
                }
                if (mTimeTv != null) {
                    String timeStr = CountdownTimeUtil.getInstance().getTimeStr(canShowTime);
                    mTimeTv.setText(timeStr);
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroy() {
        if (null != mBannerBvp) {
            mBannerBvp.stopLoop();
        }
        super.onDestroy();
        // Pending ticks are removed before the handler and runnable are cleared, so no countdown
        // update runs after the screen is destroyed.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
        mRunnable = null;
    }
}
