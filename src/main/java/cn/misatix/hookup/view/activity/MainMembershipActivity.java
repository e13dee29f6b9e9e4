/*
 * Runs a membership purchase screen: it shows a looping feature banner, asks the presenter for
 * goods, renders whichever goods list the presenter returns, and starts a payment for the checked
 * item. Leaving the screen by the back button or the system back key goes through a chain of
 * retention dialogs chosen by remote config: a rate-us offer, a contact-us email offer, a free
 * trial, or a timed flash sale. Timers and "once per day" limits are kept in Hawk storage across
 * launches. A store visit started from the rate-us flow is timed through onStop and onResume, and
 * if it lasts long enough a free membership is requested. finish() reports RESULT_OK only when the
 * user became VIP while this screen was open.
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
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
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

public class MainMembershipActivity extends BaseMvpActivity<MembershipContact.View, MembershipPresenter>
        implements MembershipContact.View {

    /**
     * Intent extra holding the banner page to show first; 0 is used when the extra is absent.
     */
    public static final String FEATURE_INDEX_KEY = "FEATURE_INDEX_KEY";

    private ImageView mBackIv;
    private BannerViewPager mBannerBvp;
    private RecyclerView mGoodsRlv;
    private TextView mTrialHintTv;
    private TextView mFooterTv;
    private GoodsAdapter mAdapter;
    /**
     * initVipStatus is the VIP state when the view was built, compared in finish(); firstChoice is
     * true only between goMarket() and the next onResume().
     */
    private boolean initVipStatus = false, firstChoice;
    /**
     * Filled by onGoodsListLoadSuccess and read by the trial and sale dialogs, which finish the
     * screen when these are still null or empty.
     */
    private List<Goods.GoodsDetail> trialGoods, saleGoods;
    /**
     * Time of the last onStop after a store visit began, or -1 when no visit is being timed.
     */
    private long praiseStartTime = -1;
    private TextView mTimeTv;
    private Handler mHandler = new Handler();
    /**
     * Flash-sale countdown tick that reposts itself every second while the stored end time lies
     * ahead, writing the remaining time into the sale dialog's time view.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Hawk returns 0 when checkSaleStatus has never started a sale, which sends the tick
            // to the "no end time" branch.
            long endTime = Hawk.get("KEY_LONG_SALE_END_TIME", 0L);
            long time = System.currentTimeMillis();
            if (endTime > 0) {// 有结束时间
                // For example, endTime = now + 3,600,000 gives diff 3,600,000, which is formatted
                // into mTimeTv before the next tick is queued 1000 ms later.
                long diff = endTime - time;
                if (diff > 0) {// 进行中
                    if (mTimeTv != null) {
                        String count = CountdownTimeUtil.getInstance().getTimeStr(diff);
                        mTimeTv.setText(count);
                    }
                    mHandler.postDelayed(this, 1000);
                } else {// 结束了
                    // Once the sale has expired, the open sale dialog is closed and no further
                    // ticks are queued.
                    if (saleDialog != null && saleDialog.isShow())
                        saleDialog.dismiss();
                    mHandler.removeCallbacks(this);
                }
            } else {// 无结束时间
                if (saleDialog != null && saleDialog.isShow())
                    saleDialog.dismiss();
                mHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Set by showSaleDialog so the countdown can close the dialog when the sale expires.
     */
    private CustomDialog saleDialog;

    @Override
    protected int contentView() {
        return R.layout.activity_main_membership;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mBackIv = this.findViewById(R.id.mBackIv);
        TextView titleTv = this.findViewById(R.id.mTitleTv);
        mBannerBvp = this.findViewById(R.id.mBannerBvp);
        mGoodsRlv = this.findViewById(R.id.mGoodsRlv);
        TextView buyTv = this.findViewById(R.id.mBuyTv);
        TextView trialTv = this.findViewById(R.id.mTrialTv);
        mTrialHintTv = this.findViewById(R.id.mTrialHintTv);
        mFooterTv = this.findViewById(R.id.mFooterTv);

        // Captured once at start-up so finish() can tell whether the VIP state changed during this
        // visit.
        initVipStatus = UserUtil.getInstance().latestUserDetail().isVip();
        titleTv.setText(getString(R.string.upgrade_membership));

        // Results come back through the MembershipContact.View callbacks below, not as return
        // values.
        mPresenter.checkPraiseCommentCount();
        initBackLogic();
        mPresenter.goodsList();
        // The banner starts auto-playing from this page; setCurrentItem is applied after create()
        // has given the banner its pages.
        int index = getIntent().getIntExtra(FEATURE_INDEX_KEY, 0);
        mBannerBvp.setOnPageClickListener((view, position) -> {
        });
        mBannerBvp.setAutoPlay(true).setLifecycleRegistry(getLifecycle()).setAdapter(new VipFeatureAdapter())
                .setPageStyle(0)
                .setCanLoop(true)// 默认支持无限轮播
                .setIndicatorMargin(0, 0, 0, 40)
                .setPageMargin(SizeUtils.dp2px(16f))
                .setIndicatorSliderRadius(SizeUtils.dp2px(3f))
                .setIndicatorSliderColor(ContextCompat.getColor(this, R.color.C_CCCCCC), ContextCompat.getColor(this, R.color.C_FF7500))
                .create(VipFeature.buildDefFeatureList());
        // Must run after mFooterTv has been found, since it writes the spanned text into it.
        initBottomText();
        mBannerBvp.setCurrentItem(index);

        // Pays for the first checked goods item; does nothing until a goods list has set mAdapter,
        // or when no item is checked.
        buyTv.setOnClickListener(v -> {
            if (mAdapter == null)
                return;
            for (Goods.GoodsDetail item : mAdapter.getData()) {
                if (item.isChecked()) {
                    showLoadingDialog(this, null);
                    mPresenter.startPayment(this, item);
                    break;
                }
            }
        });

        // Same payment flow as the buy button; only one of the two buttons is visible, depending
        // on the check below.
        trialTv.setOnClickListener(v -> {
            if (mAdapter == null)
                return;
            for (Goods.GoodsDetail item : mAdapter.getData()) {
                if (item.isChecked()) {
                    showLoadingDialog(this, null);
                    mPresenter.startPayment(this, item);
                    break;
                }
            }
        });

        // Goods list mode 2 for a user whose VIP end time is not set (<= 0) shows the trial
        // button, and every other case shows the buy button.
        int model = CommonConfig.getInstance().getGoodsListMode();
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        if (model == 2 && userDetail.getVipEndTime() <= 0) {
            buyTv.setVisibility(View.GONE);
            trialTv.setVisibility(View.VISIBLE);
        } else {
            buyTv.setVisibility(View.VISIBLE);
            trialTv.setVisibility(View.GONE);
        }
    }

    /**
     * Makes two ranges of the footer string clickable, grey and bold, each opening a web page
     * whose query carries the package name and the CHANNEL meta-data value.
     */
    private void initBottomText() {
        SpannableStringBuilder clause = new SpannableStringBuilder();
        clause.append(getString(R.string.vip_footer));
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = Url.baseUrl + "index/webpage/useagreement?package_name=" + AppUtils.getAppPackageName() +
                        "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(MainMembershipActivity.this, WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        };

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = Url.baseUrl + "index/webpage/privacypolicy?package_name=" + AppUtils.getAppPackageName() +
                        "&platform=android&channel=" + MetaDataUtils.getMetaDataInApp("CHANNEL");
                Intent intent = new Intent(MainMembershipActivity.this, WebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        };

        // The offsets 69–87 and 91–107 are character positions in the vip_footer text, so they
        // must be changed together with that string; setSpan throws if an end lies past the text
        // length.
        clause.setSpan(userAgreement, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clause.setSpan(privacyPolicy, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //颜色
        ForegroundColorSpan clause_color = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_999999));
        ForegroundColorSpan pp_color = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.C_999999));
        //字体
        StyleSpan clause_bold = new StyleSpan(Typeface.BOLD);//粗体
        StyleSpan pp_bold = new StyleSpan(Typeface.BOLD);//粗体
        //设置span
        clause.setSpan(clause_color, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clause.setSpan(pp_color, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clause.setSpan(clause_bold, 69, 87, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clause.setSpan(pp_bold, 91, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background flash when a link is tapped.
        mFooterTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mFooterTv.setText(clause);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links do
        // nothing.
        mFooterTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Decides what leaving the screen does; onBackPressed routes the system back key here too, so
     * the screen is never closed without going through this chain.
     */
    private void initBackLogic() {
        this.mBackIv.setOnClickListener(v -> {
            int praiseMode = CommonConfig.getInstance().getPraiseMode();
            boolean isClosePraise = CommonConfig.getInstance().isClosePraise();
            boolean hasAlreadyPraise = CommonConfig.getInstance().isPraise();
            // 审核模式或关闭评论弹窗时直接走 checkSaleStatus()；
            // 否则按评论模式：2 为评论送会员（未评论过时弹出评论引导），
            // 3 为联系我们（未评论且距上次弹出超过一天时弹出），其余走 checkSaleStatus()。
            if (CommonConfig.getInstance().isCheckMode() || isClosePraise) {
                checkSaleStatus();
            } else {
                // For example, with mode 3, no earlier praise, and the last contact-us dialog
                // shown 30 hours ago, 30 h > 24 h, so the contact-us dialog is shown again.
                switch (praiseMode) {
                    default:
                        checkSaleStatus();
                        break;
                    case 2:
                        if (!hasAlreadyPraise) {
                            showPraiseGuideDialog();
                        } else {
                            checkSaleStatus();
                        }
                        break;
                    case 3:
                        // 24 * 3600 * 1000L is one day, 86,400,000 ms; the long suffix keeps the
                        // sum in long arithmetic.
                        long time = System.currentTimeMillis();
                        long latestGetVipTime =
                                Hawk.get("KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME", 0L);
                        if (hasAlreadyPraise || time < latestGetVipTime + 24 * 3600 * 1000L) {
                            checkSaleStatus();
                        } else {
                            showContactUsGuideDialog();
                            // The timestamp is written when the dialog is shown, so the one-day
                            // wait runs from display, whatever the user picks.
                            Hawk.put("KEY_LONG_LATEST_CONTACT_US_GET_VIP_TIME", time);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Offers to email the configured address; both buttons end the screen, except when an email
     * app opens.
     */
    private void showContactUsGuideDialog() {
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_mail_us) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView titleTv = (TextView) (v.findViewById(R.id.mTitleTv));
                TextView subTitleTv = (TextView) (v.findViewById(R.id.mSubTitleTv));
                TextView replyTv = (TextView) (v.findViewById(R.id.mMailUsTv));
                TextView cancelTv = (TextView) (v.findViewById(R.id.mCancelTv));

                titleTv.setText(CommonConfig.getInstance().getEmailTitle());
                subTitleTv.setText(CommonConfig.getInstance().getEmailSubTitle());

                // Subject and body go through Uri.encode so spaces and symbols in the configured
                // text survive the mailto query.
                replyTv.setOnClickListener(v13 -> {
                    dialog.dismiss();
                    try {
                        // mailto:提供一些预填充标头的内置功能包括收件人电子邮件地址和自动生成消息的主题。

                        Uri uri = Uri.parse(
                                "mailto:" + CommonConfig.getInstance().getEmail()
                                        + "?subject=" + Uri.encode(CommonConfig.getInstance().getEmailSubject())
                                        + "&body=" + Uri.encode(CommonConfig.getInstance().getEmailBaseContent()));
                        // ACTION_SENDTO with a mailto URI is matched only by email apps, so a
                        // device without one makes startActivity throw into the catch below.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        // The error is shown and the screen is finished.
                        mLoading.showErrorMsg(getString(R.string.not_installed_email_app));
                        finish();
                    }
                });

                cancelTv.setOnClickListener(v12 -> {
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
     * A null title from the presenter means the rate-us dialog cannot be built, so the screen just
     * closes.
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
                TextView ratUsTv = (TextView) (v.findViewById(R.id.mRateUsTv));
                TextView cancelTv = (TextView) (v.findViewById(R.id.mCancelTv));
                TextView title = v.findViewById(R.id.mTitleTv);
                title.setText(titleValue);

                ratUsTv.setOnClickListener(v1 -> {
                    // When the server has review text, loading is shown and the text arrives later
                    // through onRateUsContentLoadSuccess; otherwise that callback is called at
                    // once with null, which goes straight to the store.
                    if (mPresenter.hasCommentContentInServer) {
                        showLoadingDialog(MainMembershipActivity.this, null);
                        // 获取评论内容
                        mPresenter.getRateUsContent();
                    } else {
                        onRateUsContentLoadSuccess(null);
                    }
                    dialog.dismiss();
                });

                cancelTv.setOnClickListener(v12 -> {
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
     * Chooses the exit offer from the sale mode: 2 shows the trial dialog, 3 the flash sale, and
     * any other value closes the screen.
     */
    private void checkSaleStatus() {
        int saleMode = CommonConfig.getInstance().getSaleMode();
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        switch (saleMode) {
            default:
                finish();
                break;
            case 2:
                showTrialDialog();
                break;
            case 3:
                // Mode 3 closes at once for current VIPs and when the goods list returned no sale
                // item; only the first sale item is offered.
                if (userDetail.isVip()) {
                    finish();
                    break;
                }
                // 0.网络上是否有限时特惠商品
                if (saleGoods == null || saleGoods.isEmpty()) {
                    finish();
                    break;
                }
                Goods.GoodsDetail saleGoodsDetail = saleGoods.get(0);
                // 1. 是否已经开启限时特惠
                long time = System.currentTimeMillis();
                long endTime = Hawk.get("KEY_LONG_SALE_END_TIME", 0L);
                // An end time still in the future means a sale already running, which is shown
                // again with its remaining time.
                if (endTime - time > 0) {
                    // 已经开启, 展示限时特惠 dialog
                    showSaleDialog(saleGoodsDetail);
                } else {
                    long preShowTime = Hawk.get("KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME", 0L);
                    // A new sale starts at most once per day. For example, duration 7,200,000
                    // started at T ends at T+2h; leaving at T+1h reopens it, while leaving at T+3h
                    // finds it ended and T+3h < T+24h, so the screen closes.
                    if (time > preShowTime + (24 * 3600 * 1000)) {
                        // 需要展示 dialog
                        // 获取持续时间
                        long duration = CommonConfig.getInstance().getSaleEndTime();
                        // A configured duration of zero or less turns the flash sale off, and
                        // nothing is stored.
                        if (duration > 0) {
                            Hawk.put("KEY_LONG_SALE_END_TIME", time + duration);
                            Hawk.put("KEY_LONG_SALE_DIALOG_LATEST_SHOW_TIME", time);
                            // 展示弹窗
                            showSaleDialog(saleGoodsDetail);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 限时特惠弹窗
     */
    private void showSaleDialog(Goods.GoodsDetail goods) {

        // The dialog is kept in saleDialog so the countdown tick can close it when time runs out.
        saleDialog = CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_flash_sale) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView timeTv = (TextView) (v.findViewById(R.id.mTimeTv));
                TextView priceTv = (TextView) (v.findViewById(R.id.mSalePriceTv));
                TextView getDiscountTv = (TextView) (v.findViewById(R.id.mGetDiscountTv));
                TextView cancelTv = (TextView) (v.findViewById(R.id.mCancelTv));

                // The price is shown as a dollar sign followed by the goods' real price.
                priceTv.setText("$" + goods.getRealPrice());


                // Buying keeps the sale dialog open; only cancel closes it and the screen.
                getDiscountTv.setOnClickListener(v1 -> {
                    MainMembershipActivity.this.showLoadingDialog(MainMembershipActivity.this, null);
                    mPresenter.startPayment(MainMembershipActivity.this, goods);
                });

                cancelTv.setOnClickListener(v12 -> {
                    dialog.dismiss();
                    finish();
                });

                // The tick writes into mTimeTv, so the view is handed over before the first tick
                // is posted.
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
     * 试用模式弹窗 ：TrialModel
     */
    private void showTrialDialog() {
        // Closes the screen instead of showing the trial offer when there is no user detail, when
        // the user has a VIP end time already, or when no trial goods were loaded.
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
                TextView getFreeVipTv = (TextView) (v.findViewById(R.id.mGetFreeVipTv));
                TextView cancelTv = (TextView) (v.findViewById(R.id.mCancelTv));

                // Starts payment only for the trial item with this hard-coded product ID; when
                // none matches, the dialog just closes and the screen stays open.
                getFreeVipTv.setOnClickListener(v1 -> {
                    dialog.dismiss();

                    // 发起订阅流程
                    for (Goods.GoodsDetail item : trialGoods) {
                        if (item.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_2999_trial")) {
                            showLoadingDialog(MainMembershipActivity.this, null);
                            mPresenter.startPayment(MainMembershipActivity.this, item);
                            break;
                        }
                    }
                });

                cancelTv.setOnClickListener(v12 -> {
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
     * Empty or null content skips the copy dialog and opens the store listing directly.
     */
    @Override
    public void onRateUsContentLoadSuccess(String rateUsContent) {
        if (!TextUtils.isEmpty(rateUsContent)) {
            CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_comment_content) {
                // Per-dialog flag recording whether the copy row has been tapped, which changes
                // what the paste button does.
                boolean isCopy = false;

                @Override
                public void onBind(final CustomDialog dialog, View v) {
                    TextView content = v.findViewById(R.id.mCommentContentTv);
                    LinearLayout mCopyLl = v.findViewById(R.id.mCopyLl);
                    TextView mPasteTv = v.findViewById(R.id.mPasteTv);
                    TextView cancelTv = v.findViewById(R.id.mCancelTv);
                    TextView title = v.findViewById(R.id.mTitleTv);
                    String titleValue = mPresenter.getPraiseDialogContent();
                    title.setText(titleValue == null ? "" : titleValue);
                    content.setText(rateUsContent);
                    content.setMovementMethod(new ScrollingMovementMethod());
                    content.setScrollbarFadingEnabled(true);
                    // Before copying, the paste button shakes the copy row and shows a hint toast;
                    // after copying, it copies the text again, opens the store and closes the
                    // dialog.
                    mPasteTv.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            if (!isCopy) {
                                // 左右摇晃效果
                                Animation shake = new TranslateAnimation(0, 10, 0, 0);
                                // CycleInterpolator(3) over 500 ms moves the row 10 px to the
                                // right and back three times.
                                shake.setInterpolator(new CycleInterpolator(3));
                                shake.setDuration(500);
                                mCopyLl.startAnimation(shake);
                                // A server-supplied hint is used when present, else the string
                                // resource.
                                String sureTip = mPresenter.getSureButtonContent();
                                if (TextUtils.isEmpty(sureTip)) {
                                    sureTip = getString(R.string.sure_button_content);
                                }
                                ToastUtils.getDefaultMaker()
                                        .setGravity(Gravity.CENTER, 0, 0)
                                        .setBgColor(getColor(R.color.C_FF000000))
                                        .setTextColor(getColor(R.color.C_FFFFFF))
                                        .show(sureTip);
                            } else {
                                ClipboardUtils.copyText(rateUsContent);
                                goMarket();
                                dialog.dismiss();
                            }
                        }
                    });

                    // Tapping the copy row puts the review text on the clipboard and enables the
                    // paste button's store path.
                    mCopyLl.setOnClickListener(new SingleClickListener() {
                        @Override
                        protected void onSingleClick(View v) {
                            isCopy = true;
                            ClipboardUtils.copyText(rateUsContent);
                            String copySuccessTip = mPresenter.getCopyButtonContent();
                            if (TextUtils.isEmpty(copySuccessTip)) {
                                copySuccessTip = getString(R.string.success);
                            }
                            ToastUtils.getDefaultMaker()
                                    .setGravity(Gravity.CENTER, 0, 0)
                                    .setDurationIsLong(true)
                                    .setBgColor(getColor(R.color.C_FF000000))
                                    .setTextColor(getColor(R.color.C_FFFFFF))
                                    .show(copySuccessTip);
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
            // With no review text, the user is sent to the store directly.
            goMarket();
        }
    }

    /**
     * Opens this app's store page, first in the Play Store app when installed, then falling back
     * to any handler of the web URL, and marks a store visit for onStop and onResume to time.
     */
    private void goMarket() {
        // 跳转商店评论
        if (AppUtils.isAppInstalled("com.android.vending")) {
            // The explicit package keeps the link inside the Play Store app; if it cannot be
            // started, the catch opens the same URL without a package.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName()));
                // 链接到Google Play商店显示本应用的介绍页面
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // startActivity returns before this activity stops, and lifecycle callbacks run later on
        // the main thread, so onStop sees the flag set.
        firstChoice = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop time is recorded only for a stop caused by a goMarket() visit; onResume
        // measures time away from it.
        if (firstChoice)
            praiseStartTime = System.currentTimeMillis();
    }

    /**
     * Shown after a free membership has been granted; OK closes the screen, and finish() then
     * reports RESULT_OK if the user is now VIP.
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
        // The success dialog is posted to the UI thread 200 ms later rather than shown at once.
        ThreadUtils.runOnUiThreadDelayed(() -> {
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
        }, 200);
    }

    /**
     * Shown when the presenter reports an existing subscription purchase; the loading dialog from
     * the payment start is closed first.
     */
    @Override
    public void resumeAutoRenew(Purchase purchase) {
        dismissLoadingDialog();
        // 展示恢复自动续期弹窗
        CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_resume_subs) {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                TextView viewNow = v.findViewById(R.id.mViewNowTv);
                TextView cancel = v.findViewById(R.id.mCancelTv);

                viewNow.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    // Opens the store's subscription page for the first SKU of the purchase,
                    // scoped to this app's package.
                    String url = "https://play.google.com/store/account/subscriptions?sku=" + purchase.getSkus().get(0) + "&package=" + AppUtils.getAppPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                });
                cancel.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
            }
        })
                .setCancelable(false)
                .setMaskColor(getResources().getColor(R.color.C_8C262626))
                .setEnterAnimDuration(100)
                .setExitAnimDuration(100);
    }

    /**
     * Builds the trial goods list and keeps the hint line under it in step with the checked item.
     */
    @Override
    public void showTrialGoodsList(List<Goods.GoodsDetail> goods) {
        mAdapter = new GoodsAdapter(goods);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // checkGoods is called with the tapped item's product ID before the hint is rebuilt
            // from the same position.
            mAdapter.checkGoods(mAdapter.getItem(position).getProductId());
            Goods.GoodsDetail detail = mAdapter.getData().get(position);
            // This one product ID uses the one-month hint; every other trial item uses the
            // multi-month hint, both filled with real price and goods count.
            if (detail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_1499_trial")) {
                mTrialHintTv.setText(getString(R.string.trial_then_one_month, "" + detail.getRealPrice(), "" + detail.getGoodsNum()));
            } else {
                mTrialHintTv.setText(getString(R.string.trial_then_multi_month, "" + detail.getRealPrice(), "" + detail.getGoodsNum()));
            }
        });
        // Sets the first hint from whichever item arrives already checked, since no tap has
        // happened yet.
        for (Goods.GoodsDetail item : mAdapter.getData()) {
            if (item.isChecked()) {
                if (item.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_1499_trial")) {
                    mTrialHintTv.setText(getString(R.string.trial_then_one_month, "" + item.getRealPrice(), "" + item.getGoodsNum()));
                } else {
                    mTrialHintTv.setText(getString(R.string.trial_then_multi_month, "" + item.getRealPrice(), "" + item.getGoodsNum()));
                }
                break;
            }
        }
    }

    /**
     * Plain goods list: tapping only changes the checked item, and the trial hint is hidden.
     */
    @Override
    public void showNormalGoodsList(List<Goods.GoodsDetail> goods) {
        mAdapter = new GoodsAdapter(goods);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            mAdapter.checkGoods(mAdapter.getItem(position).getProductId());
        });
        mTrialHintTv.setVisibility(View.GONE);
    }

    /**
     * Stores the trial and sale lists for the exit dialogs; they are not displayed here.
     */
    @Override
    public void onGoodsListLoadSuccess(List<Goods.GoodsDetail> trialGoods, List<Goods.GoodsDetail> saleGoods) {
        this.trialGoods = trialGoods;
        this.saleGoods = saleGoods;
    }

    /**
     * Same handling as the normal list, for in-app goods.
     */
    @Override
    public void showInAppGoodsList(List<Goods.GoodsDetail> goods) {
        mAdapter = new GoodsAdapter(goods);
        mGoodsRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            mAdapter.checkGoods(mAdapter.getItem(position).getProductId());
        });
        mTrialHintTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the back button's exit chain instead of closing the
        // screen directly.
        mBackIv.performClick();
    }

    /**
     * Stops banner auto-play while the screen is not in front; onResume starts it again.
     */
    @Override
    public void onPause() {
        if (mBannerBvp != null)
            this.mBannerBvp.stopLoop();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mBannerBvp != null)
            this.mBannerBvp.startLoop();
        // Grants the rate-us reward only when a store visit from goMarket() kept the app stopped
        // for at least 12 seconds. For example, a stop at T and a resume at T+15 s give 15,000 ≥
        // 12,000, so praise is marked and free VIP is requested.
        if (praiseStartTime != -1 && System.currentTimeMillis() - praiseStartTime >= 12 * 1000 && firstChoice) {
            praiseStartTime = -1;
            // 添加赠送vip
            showLoadingDialog(this, null);
            CommonConfig.getInstance().setIsPraise(true);
            mPresenter.getPraiseFreeVip();
        } else {
            praiseStartTime = -1;
        }
        // Cleared on every resume, so a later stop that did not come from goMarket() is never
        // timed.
        firstChoice = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mBannerBvp != null)
            this.mBannerBvp.stopLoop();
        super.onDestroy();
        // Removing the pending tick stops the countdown from running after destroy.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
        mRunnable = null;
    }

    /**
     * Sets RESULT_OK only when the locally stored user is VIP now but was not when the view was
     * built, so callers learn of an upgrade made here.
     */
    @Override
    public void finish() {
        UserDetail userDetail = mPresenter.getUserDetailByLocal();
        if (userDetail != null) {
            if (userDetail.isVip() && !initVipStatus) {
                setResult(RESULT_OK);
            }
        }
        super.finish();
    }
}
