/*
 * Drives the membership screen. It loads purchasable goods from the backend, sorts them into
 * normal, trial and promotional lists for the view, and runs a purchase from order creation
 * through the Play Billing flow to server-side verification. startPayment first gets an order
 * number from the backend and stores it in currentOrderSn, then looks up the store product and
 * calls realPurchase, which records the product in mStartPaymentProductDetail and launches
 * billing. The billing library reports back through onPurchasesUpdated, which sends each
 * unacknowledged purchase to checkBuyStateByServer together with that order number; a successful
 * check refreshes the user, and the result arrives in onUserDetail. The isPraiseToGetUserDetail
 * flag is set just before each refresh and tells onUserDetail whether a VIP came from a review
 * reward or from a purchase.
 */
package cn.misatix.hookup.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.misatix.hookup.R;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.PayExtraData;
import cn.misatix.hookup.bean.PraiseDialogConfig;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.AddNumReq;
import cn.misatix.hookup.net.request.CheckPurchaseStatusReq;
import cn.misatix.hookup.net.request.CurrentPurchaseCheckReq;
import cn.misatix.hookup.net.request.GoodsReq;
import cn.misatix.hookup.net.request.MakeOrderReq;
import cn.misatix.hookup.net.response.CommentStatusResp;
import cn.misatix.hookup.net.response.Goods;
import cn.misatix.hookup.net.response.OrderSnResp;
import cn.misatix.hookup.net.response.RateUsContent;
import cn.misatix.hookup.net.response.SubscriptionStatus;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.MembershipContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.BillingClientUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonElement;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

/**
 * Serves as the view's presenter, the billing purchase listener and its own user-detail callback,
 * so purchase results and refreshed user data both arrive in this object.
 */
public class MembershipPresenter extends UserPresenter<MembershipContact.View> implements MembershipContact.Presenter,
        PurchasesUpdatedListener, UserContact.UserCallback {
    /**
     * Product handed to the most recent billing flow. queryCurrentPurchase matches an
     * already-owned purchase against its product id, and null there means no payment was started
     * through this presenter.
     */
    private ProductDetails mStartPaymentProductDetail;
    /**
     * Backend order number from the latest makeOrder response. checkBuyStateByServer sends it
     * along with the purchase, so a verification before any order sends null, and each new
     * startPayment overwrites it.
     */
    private String currentOrderSn;
    /**
     * Set by checkPraiseCommentCount to whether the server reported hasComment == 1. It stays
     * false when that check is skipped or fails.
     */
    public boolean hasCommentContentInServer;

    /**
     * Registers this presenter as the user-detail callback so that getUserDetailByServer results
     * reach onUserDetail. It also passes itself to BillingClientUtil.getInstance before any
     * billing call is made.
     */
    public MembershipPresenter() {
        setUserCallback(this);

        BillingClientUtil.getInstance(this);
    }

    /**
     * Requests random review text. On success it hides the loading dialog and passes the praise
     * content to the view. Errors fall to RequestListener's default handling because no
     * onRequestError override is given.
     */
    public void getRateUsContent() {
        BaseParams baseParams = new BaseParams();

        RxHttp.postForm("api/common/getCommentRandom")
                .add("code", baseParams.encrypt())
                .asResponse(RateUsContent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<RateUsContent>(getView()) {
                    @Override
                    public void success(RateUsContent rateUsContent) {
                        MembershipPresenter.this.getView().dismissLoadingDialog();
                        MembershipPresenter.this.getView().onRateUsContentLoadSuccess(rateUsContent.getPraiseContent());
                    }
                });
    }

    /**
     * This getter and the three below it each read the praise dialog config from CommonConfig.
     * Each returns null when that config is not set, so callers must handle null text.
     */
    public String getPraiseDialogTitle() {
        PraiseDialogConfig praiseDialogConfig = CommonConfig.getInstance().praiseDialogConfig;
        if (praiseDialogConfig != null) {
            return praiseDialogConfig.getTitle();
        }

        return null;
    }

    public String getPraiseDialogContent() {
        PraiseDialogConfig praiseDialogConfig = CommonConfig.getInstance().praiseDialogConfig;
        if (praiseDialogConfig != null) {
            return praiseDialogConfig.getContent();
        }

        return null;
    }

    public String getCopyButtonContent() {
        PraiseDialogConfig praiseDialogConfig = CommonConfig.getInstance().praiseDialogConfig;
        if (praiseDialogConfig != null) {
            return praiseDialogConfig.getCopyButtonContent();
        }

        return null;
    }

    public String getSureButtonContent() {
        PraiseDialogConfig praiseDialogConfig = CommonConfig.getInstance().praiseDialogConfig;
        if (praiseDialogConfig != null) {
            return praiseDialogConfig.getSureButtonContent();
        }

        return null;
    }

    /**
     * Maps product type to pay channel: 4 stays 4, 5 stays 5, and any other type becomes 6 (for
     * example, type 1 or 6 gives 6). Later, only channel 6 is queried as a SUBS product; channels
     * 4 and 5 are queried as one-time INAPP products.
     */
    public void startPayment(Activity activity, final Goods.GoodsDetail goodsDetail) {
        int payChannel;
        if (goodsDetail.getProductType() == 4) {
            payChannel = 4;
        } else {
            payChannel = goodsDetail.getProductType() != 5 ? 6 : 5;
        }
        // The order is created on the backend before the store is contacted, because its order
        // number is needed later when the purchase is verified.
        MakeOrderReq req = new MakeOrderReq(payChannel, goodsDetail.getGoodsId());
        // The anonymous callbacks below can only read an effectively final copy of the channel.
        final int finalPayChannel = payChannel;
        RxHttp.postForm("api/pay.vip.pay/makeOrder")
                .add("code", req.encrypt())
                .asResponse(OrderSnResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<OrderSnResp>(getView()) {
                    @Override
                    public void success(OrderSnResp orderSnResp) {
                        // Stored before the store lookup, so the field holds this order number
                        // even if the lookup then fails.
                        currentOrderSn = orderSnResp.getOrderSn();

                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(goodsDetail.getProductId())
                                .setProductType(finalPayChannel == 6 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                                .build());

                        BillingClientUtil.getInstance(MembershipPresenter.this)
                                .queryProductDetailsAsync(productList, new BillingClientUtil.BillingTaskCallback<List<ProductDetails>>() {
                                    @Override
                                    public void onFinish(List<ProductDetails> productDetails) {
                                        // An empty result means the store returned no product for
                                        // this id and type. The loading dialog is closed and a
                                        // not-found message is shown instead of starting billing.
                                        if (productDetails.isEmpty()) {
                                            MembershipPresenter.this.dismissDialog();
                                            MembershipPresenter.this.showErrorMsg(activity.getString(R.string.cant_find_goods_info));
                                            return;
                                        }

                                        // For subscriptions, an existing purchase on the current
                                        // store account changes the path. If it is not
                                        // auto-renewing, the view is asked to resume renewal
                                        // instead of buying. Otherwise its token is passed on so
                                        // the new plan replaces it.
                                        if (finalPayChannel == 6) {
                                            Purchase purchase = BillingClientUtil.getInstance(MembershipPresenter.this).getCurrentGoogleAccountPurchase();
                                            if (purchase != null) {
                                                if (!purchase.isAutoRenewing()) {
                                                    // 先恢复自动续费
                                                    MembershipPresenter.this.getView().resumeAutoRenew(purchase);
                                                } else {
                                                    realPurchase(activity, productDetails.get(0), purchase.getPurchaseToken());
                                                }
                                            } else {
                                                realPurchase(activity, productDetails.get(0), null);
                                            }
                                        } else {
                                            // One-time products never replace an earlier purchase,
                                            // so no old token is passed.
                                            realPurchase(activity, productDetails.get(0), null);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int errorCode) {
                                        // Store query failures go through the same
                                        // error-code-to-message mapping as billing launch
                                        // failures.
                                        showMsyByErrorCode(errorCode);
                                    }
                                });
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        // On an order creation error the message is shown directly and no billing
                        // step runs.
                        MembershipPresenter.this.getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Builds and launches the billing flow for one product. The product is recorded first, so a
     * later ITEM_ALREADY_OWNED result can be checked against it even when the launch itself fails.
     */
    private void realPurchase(Activity activity, final ProductDetails productDetails, String oldToken) {
        mStartPaymentProductDetail = productDetails;
        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // inapp type
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
        } else {
            // Subscriptions need an offer token. Without any offer the flow stops quietly, and
            // only the loading dialog is closed.
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetails == null || subscriptionOfferDetails.isEmpty()) {
                // 没有getSubscriptionOfferDetails属性，无法订阅
                dismissDialog();
                return;
            }
            // Starts with the first offer's token, then takes any offer with a one-year (P1Y)
            // pricing phase. The break only leaves the inner phase loop and the outer loop keeps
            // going, so the last yearly offer wins. For offers A (P1M), B (P1Y) and C (P1Y), the
            // token from C is used.
            String offerToken = subscriptionOfferDetails.get(0).getOfferToken();
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                // 优先选择按年计费的方案
                for (ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetail.getPricingPhases().getPricingPhaseList()) {
                    if (pricingPhase.getBillingPeriod().equals("P1Y")) {
                        offerToken = subscriptionOfferDetail.getOfferToken();
                        break;
                    }
                }
            }

            // An empty token ends the flow the same way as having no offers.
            if (TextUtils.isEmpty(offerToken)) {
                // 同上
                dismissDialog();
                return;
            }

            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build();
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        // The account id sent to the store is the user's numeric id written as text and then
        // Base64-encoded; for example, id 42 is encoded from the bytes of "42". It stays empty
        // when no user detail is cached.
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        String userHashId = "";
        if (userDetail != null) {
            userHashId = EncodeUtils.base64Encode2String((userDetail.getId() + "").getBytes());
        }

        // The encoded string from PayExtraData travels in the profile id field of the flow,
        // alongside the hashed account id.
        PayExtraData payExtraData = new PayExtraData();
        String extraStr = payExtraData.getEncodeStr();

        BillingFlowParams billingFlowParams;

        // Without an old token a plain purchase is launched. With one, the flow replaces that
        // subscription using DEFERRED proration, so the change takes effect when the current
        // subscription period ends.
        if (TextUtils.isEmpty(oldToken)) {
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedProfileId(extraStr)
                    .setObfuscatedAccountId(userHashId)
                    .build();
        } else {
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldToken)
                            .setReplaceProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                            .build();

            billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                    .setSubscriptionUpdateParams(subscriptionUpdateParams)
                    .setObfuscatedProfileId(extraStr)
                    .setObfuscatedAccountId(userHashId)
                    .build();
        }

        // Only launch problems are handled here: any non-OK code is turned into a message. The
        // actual purchase outcome arrives later in onPurchasesUpdated. A reconnection start needs
        // no action.
        BillingClientUtil.getInstance(this)
                .launchBillingFlow(activity, billingFlowParams, new BillingClientUtil.BillingTaskCallback<Integer>() {
                    @Override
                    public void onFinish(Integer code) {
                        if (code != BillingClient.BillingResponseCode.OK) {
                            showMsyByErrorCode(code);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        showMsyByErrorCode(errorCode);
                    }

                    @Override
                    public void onStartReconnection() {
                    }
                });
    }

    /**
     * Closes the loading dialog and shows a localized message for the listed billing codes. Any
     * other code, including OK and USER_CANCELED, only closes the dialog. Nothing happens once the
     * view is detached.
     */
    private void showMsyByErrorCode(int errorCode) {
        MembershipContact.View view = getView();
        if (view == null) {
            return;
        }

        view.dismissLoadingDialog();
        switch (errorCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_connect_time_out));
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_cant_support));
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_disconnected));
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_unavailable));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_unknown_error));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                view.showErrorMsg(Utils.getApp().getString(R.string.gp_already_owned));
                break;
            default:
                break;
        }

    }

    /**
     * Billing callback for every purchase result. Each result is first logged as a Flurry event
     * carrying the user's hash id, the response code and the type VIP.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Map<String, String> map = new HashMap<>();
        map.put("UserId", UserUtil.getInstance().latestUserDetail().getHashId());
        map.put("Status", billingResult.getResponseCode() + "");
        map.put("Type", "VIP");
        FlurryAgent.logEvent("KEY_BUY_STATUS", map);

        MembershipContact.View view = getView();

        // On OK, each unacknowledged purchase is sent for server verification, and the dialog is
        // left for that request to close. If every purchase was already acknowledged, or the list
        // is null or empty, success is reported at once. initWhenConnected then runs in every OK
        // case.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                boolean hasCheck = false;
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        if (!purchase.isAcknowledged()) {
                            checkBuyStateByServer(purchase);
                            hasCheck = true;
                        }
                    }

                    if (!hasCheck && view != null) {
                        dismissDialog();
                        view.onUpgradeSuccess();
                    }
                } else {
                    dismissDialog();
                    if (view != null) {
                        view.onUpgradeSuccess();
                    }
                }
                BillingClientUtil.getInstance(this).initWhenConnected();
                break;

            // A user cancel shows a fixed message rather than one chosen by response code.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                showErrorMsg("Canceled");
                dismissDialog();
                break;
            // An already-owned item is not shown as an error. The owned purchase is looked up and,
            // if it matches, verified.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryCurrentPurchase();
                break;
            default:
                showMsyByErrorCode(billingResult.getResponseCode());
                break;
        }
    }

    /**
     * 当提示已经有这个商品时，手动查询验证
     */
    @Override
    public void queryCurrentPurchase() {
        // Only a purchase on the current store account that is still unacknowledged and contains
        // the product of the last started payment is verified. In every other case, including when
        // no payment was started here, the dialog is just closed.
        if (mStartPaymentProductDetail == null) {
            dismissDialog();
            return;
        }

        Purchase purchase = BillingClientUtil.getInstance(this).getCurrentGoogleAccountPurchase();

        if (purchase != null && !purchase.isAcknowledged()) {
            List<String> productIds = purchase.getProducts();
            for (String productId : productIds) {
                if (productId.equals(mStartPaymentProductDetail.getProductId())) {
                    checkBuyStateByServer(purchase);
                    return;
                }
            }
        }

        dismissDialog();
    }

    /**
     * Posts to the main looper so the request is built and subscribed on the main thread whatever
     * thread the billing callback ran on. The purchase's original JSON goes to the backend with
     * currentOrderSn. On success the flag is cleared before the user refresh, so onUserDetail
     * reports an upgrade rather than a review reward.
     */
    public void checkBuyStateByServer(final Purchase purchase) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CheckPurchaseStatusReq req = new CheckPurchaseStatusReq(purchase.getOriginalJson(), currentOrderSn);

            RxHttp.postForm("api/pay.vip.pay/examineGoogle")
                    .add("code", req.encrypt())
                    .asResponse(JsonElement.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestListener<JsonElement>(getView()) {
                        @Override
                        public void success(JsonElement jsonElement) {
                            MembershipPresenter.this.getView().dismissLoadingDialog();
                            isPraiseToGetUserDetail = false;
                            getUserDetailByServer();
                        }

                        @Override
                        public void onRequestError(RequestException exception) {
                            MembershipPresenter.this.getView().showErrorMsg(exception.getMsg());
                        }
                    });
        });
    }

    /**
     * Receives the refreshed user, and only a VIP result is reported. With a view attached, the
     * flag picks the review-reward or upgrade callback; without one, a long toast shows the
     * upgrade message. A non-VIP result only closes the dialog.
     */
    @Override
    public void onUserDetail(UserDetail userDetail) {
        MembershipContact.View view = getView();
        if (view != null) {
            view.dismissLoadingDialog();
        }

        if (userDetail.isVip()) {
            if (view == null) {
                ToastUtils.showLong(Utils.getApp().getString(R.string.upgrade_success_hint));
            } else {
                if (isPraiseToGetUserDetail) {
                    view.onRateUsGetFreeVipSuccess();
                } else {
                    view.onUpgradeSuccess();
                }
            }
        }
    }

    /**
     * Set to true before the refresh that follows a review reward and to false before the one that
     * follows purchase verification. onUserDetail reads it.
     */
    boolean isPraiseToGetUserDetail = false;

    /**
     * Loads goods with request arguments 1 and "1,2,3", then decides which list the view shows.
     * That may take a second backend check on the user's existing store subscription.
     */
    public void goodsList() {
        GoodsReq req = new GoodsReq(1, "1,2,3");

        RxHttp.postForm("api/goods/goodsList")
                .add("code", req.encrypt())
                .asResponse(Goods.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<Goods>(getView()) {
                    @Override
                    public void success(Goods goods) {
                        MembershipContact.View view = MembershipPresenter.this.getView();
                        // 正常VIP列表
                        final List<Goods.GoodsDetail> list = new ArrayList<>();
                        // 试用VIP列表
                        final List<Goods.GoodsDetail> priceList = new ArrayList<>();
                        // 促销列表
                        final List<Goods.GoodsDetail> commonList = new ArrayList<>();

                        view.dismissLoadingDialog();
                        // Price type 1 with product type 6 goes to the normal list, 2 goes to the
                        // promotional list and 3 goes to the trial list. Price type 1 with any
                        // other product type, and any other price type, is dropped. Entries
                        // matching the listed product ids are pre-checked as the default choice.
                        for (Goods.GoodsDetail goodsDetail : goods.getPriceArray()) {
                            if (goodsDetail.getPriceType() == 1 && goodsDetail.getProductType() == 6) {
                                // 默认选中2999
                                if (goodsDetail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_2999")) {
                                    goodsDetail.setChecked(true);
                                }

                                list.add(goodsDetail);
                            }

                            if (goodsDetail.getPriceType() == 2) {
                                commonList.add(goodsDetail);
                            }

                            if (goodsDetail.getPriceType() == 3) {
                                if (goodsDetail.getProductId().equals("subs_dating.hookup.fwb.single.free.baby.apps_2999_trial")) {
                                    goodsDetail.setChecked(true);
                                }

                                priceList.add(goodsDetail);
                            }
                        }

                        // 展示订阅商品列表
                        Runnable getStorePriceRunnable = () -> {
                            // Shows the trial list only when the goods list mode is 2 and the
                            // user's VIP end time is zero or less; otherwise it shows the normal
                            // list. It then removes product type 4 from the promotional list
                            // before passing the trial and promotional lists to the view. It
                            // returns early once the view is gone.
                            int toShow = CommonConfig.getInstance().getGoodsListMode();
                            UserDetail userDetail = UserUtil.getInstance().latestUserDetail();

                            MembershipContact.View memberView = MembershipPresenter.this.getView();
                            if (memberView == null) {
                                return;
                            }
                            if (toShow == 2 && userDetail.getVipEndTime() <= 0) {
                                memberView.showTrialGoodsList(priceList);
                            } else {
                                memberView.showNormalGoodsList(list);
                            }

                            commonList.removeIf(goodsDetail -> goodsDetail.getProductType() == 4);
                            memberView.onGoodsListLoadSuccess(priceList, commonList);
                        };

                        // Without a store purchase, or without a view, the subscription lists are
                        // shown directly. Otherwise the backend is asked whether that purchase
                        // still allows offering subscriptions.
                        final Purchase purchase = BillingClientUtil.getInstance(MembershipPresenter.this).getCurrentGoogleAccountPurchase();

                        final MembershipContact.View tempView = MembershipPresenter.this.getView();
                        if (purchase == null || tempView == null) {
                            getStorePriceRunnable.run();
                            return;
                        }

                        CurrentPurchaseCheckReq cpcReq = new CurrentPurchaseCheckReq(purchase.getOriginalJson());

                        // 检查当前用户订阅是否有效
                        RxHttp.postForm("api/user/verifyGoogleSubscription")
                                .add("code", cpcReq.encrypt())
                                .asResponse(SubscriptionStatus.class)
                                .observeOn(AndroidSchedulers.mainThread())
                                .to(RxLife.to(MembershipPresenter.this.getView().getLifecycleProvider()))
                                .subscribe(new RequestListener<SubscriptionStatus>(MembershipPresenter.this.getView()) {
                                    @Override
                                    public void success(SubscriptionStatus subscriptionStatus) {
                                        // When subscriptions may be shown, the same display as the
                                        // runnable runs. Otherwise only one-time products are
                                        // offered: ids starting with "inapp_", product type 4 and
                                        // price type other than 2. Subscription type 6 is also
                                        // removed from the promotional list.
                                        if (subscriptionStatus.showSubscription()) {
                                            // 可以展示订阅商品
                                            getStorePriceRunnable.run();
                                        } else {
                                            final List<Goods.GoodsDetail> inAppList = new ArrayList<>();
                                            for (Goods.GoodsDetail goodsDetail : goods.getPriceArray()) {
                                                if (goodsDetail.getProductId().startsWith("inapp_") && goodsDetail.getPriceType() != 2 && goodsDetail.getProductType() == 4) {
                                                    inAppList.add(goodsDetail);

                                                    if (goodsDetail.getProductId().equals("inapp_vip_dating.hookup.fwb_2999")) {
                                                        goodsDetail.setChecked(true);
                                                    }
                                                }
                                            }

                                            view.showInAppGoodsList(inAppList);
                                            commonList.removeIf(goodsDetail -> goodsDetail.getProductType() == 6);

                                            view.onGoodsListLoadSuccess(priceList, commonList);
                                        }
                                    }

                                    // If the subscription check fails, the dialog is closed and
                                    // the subscription lists are shown as if no purchase existed.
                                    @Override
                                    public void onRequestError(RequestException exception) {
                                        tempView.dismissLoadingDialog();
                                        getStorePriceRunnable.run();
                                    }
                                });
                    }
                });
    }

    /**
     * 评论送会员
     */
    public void getPraiseFreeVip() {
        // Asks the backend to add to the user's app count with arguments 1 and 7. On success the
        // flag is set to true before the user refresh, so a VIP result is routed to the
        // review-reward callback.
        AddNumReq req = new AddNumReq(1, 7);
        RxHttp.postForm("api/user/addUserAppNum")
                .add("code", req.encrypt())
                .asResponse(JsonElement.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<JsonElement>(getView()) {
                    @Override
                    public void success(JsonElement jsonElement) {
                        MembershipPresenter.this.getView().dismissLoadingDialog();
                        isPraiseToGetUserDetail = true;
                        getUserDetailByServer();
                    }

                    @Override
                    public void onRequestError(RequestException exception) {
                        MembershipPresenter.this.getView().showErrorMsg(exception.getMsg());
                    }
                });
    }

    /**
     * Queries for an unused review comment only when praise is not closed, praise mode is 2,
     * praise is not already done and check mode is off. Otherwise hasCommentContentInServer keeps
     * its current value.
     */
    public void checkPraiseCommentCount() {
        if (CommonConfig.getInstance().isClosePraise()
                || CommonConfig.getInstance().getPraiseMode() != 2 || CommonConfig.getInstance().isPraise() || CommonConfig.getInstance().isCheckMode()) {
            return;
        }

        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/goods/getExistsUnusedComment")
                .add("code", baseParams.encrypt())
                .asResponse(CommentStatusResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<CommentStatusResp>(getView()) {
                    @Override
                    public void success(CommentStatusResp commentStatusResp) {
                        hasCommentContentInServer = commentStatusResp.hasComment == 1;
                    }
                });
    }

    /**
     * Does nothing once the view has been detached.
     */
    private void dismissDialog() {
        MembershipContact.View view = getView();
        if (view != null) {
            view.dismissLoadingDialog();
        }
    }

    /**
     * Ignores empty messages and a detached view, so callers need not check either.
     */
    private void showErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        MembershipContact.View view = getView();
        if (view == null) {
            return;
        }

        view.showErrorMsg(msg);
    }
}
