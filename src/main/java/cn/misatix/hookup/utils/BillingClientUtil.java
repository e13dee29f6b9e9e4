/*
 * Wraps the Google Play Billing client as a process-wide singleton. The constructor builds a
 * client that forwards purchase updates to the listener last passed to getInstance, starts
 * connecting, and registers for network changes. Each public operation is packed into a
 * BillingTask that runs at once when the client is ready; otherwise executeAfterReconnection
 * replaces the client and runs the task after setup succeeds. Each time setup finishes or the
 * network returns, initWhenConnected refreshes the cached active subscription and currency code
 * that the getters read.
 */
package cn.misatix.hookup.utils;

import android.app.Activity;
import android.text.TextUtils;

import cn.misatix.hookup.base.HookupApp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingClientUtil implements NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static BillingClientUtil mInstance;
    /**
     * Replaced by executeAfterReconnection when not ready; task bodies read this field when they
     * run, so they use whichever client is current then.
     */
    private BillingClient mBillingClient;

    /**
     * Receives every purchase update; overwritten on each getInstance call, so only the latest
     * caller's listener is notified, and null drops updates.
     */
    private PurchasesUpdatedListener mCallerListener;

    /**
     * First SUBS purchase from the last successful query; null after a failed or empty query.
     */
    private Purchase mCurrentActiveSubs;

    /**
     * Stays USD until refreshCurrencyUnit reads a non-empty code from the product details.
     */
    private String mPriceCurrencyCode = "USD";

    private BillingClientUtil() {

        if (null != mBillingClient) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        // The listener lambda reads mCallerListener at each update, so a listener swapped in later
        // by getInstance still gets the events.
        mBillingClient = BillingClient.newBuilder(HookupApp.getInstance()).enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    if (null == mCallerListener) {
                        return;
                    }
                    mCallerListener.onPurchasesUpdated(billingResult, purchases);
                }).build();

        // Connecting is asynchronous: getInstance returns before setup finishes, so an early call
        // may find isReady false and go through executeAfterReconnection.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the client is rebuilt lazily when the next task
                // finds it not ready.
                LogUtils.d("onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Runs whatever the result code; initWhenConnected checks isReady itself, so a
                // failed setup skips the refresh.
                initWhenConnected();
            }
        });

        // Network-up events call initWhenConnected again through onConnected.
        NetworkUtils.registerNetworkStatusChangedListener(this);
    }

    /**
     * 查询未消耗的商品订单
     */
    public void getUnconsumedOrder(BillingTaskCallback<List<Purchase>> callback) {

        // executeTask returns null and onFinish ignores it; the purchase list reaches the caller
        // from the async query callback instead.
        BillingTask<Purchase> task = new BillingTask<Purchase>() {
            @Override
            public void onFinish(Purchase result) {

            }

            @Override
            public Purchase executeTask() {
                // INAPP limits the query to one-time products; subscriptions are not included.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {

                    // On a non-OK code or an empty list the caller's callback gets nothing:
                    // neither onFinish nor onFailed runs.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                        return;
                    }

                    if (list.isEmpty()) {
                        return;
                    }

                    // Called directly from the query listener, without the UI-thread posting used
                    // by the other public methods.
                    callback.onFinish(list);
                });
                return null;
            }

            @Override
            public void onReconnection() {

            }

            @Override
            public void onFailed(int failCode) {
                // Reached only through executeAfterReconnection, when the rebuilt client fails
                // setup or disconnects.
                callback.onFailed(failCode);
            }
        };

        if (mBillingClient.isReady()) {
            task.run();
        } else {
            executeAfterReconnection(task);
        }
    }

    /**
     * 单例初始化
     *
     * @return 返回唯一的单例
     */
    public static BillingClientUtil getInstance(PurchasesUpdatedListener callerListener) {
        // Double-checked locking creates the instance once; the listener assignment below runs on
        // every call, outside the lock.
        if (null == mInstance) {
            synchronized (BillingClientUtil.class) {
                if (null == mInstance) {
                    mInstance = new BillingClientUtil();
                }
            }
        }
        mInstance.mCallerListener = callerListener;
        return mInstance;
    }

    /**
     * 带重连的任务执行
     */
    private <T> void executeAfterReconnection(BillingTask<T> task) {
        // Rechecked so that a client which became ready since the caller's check runs the task
        // without being replaced.
        if (mBillingClient.isReady()) {
            task.run();
        } else {
            // A BillingClient cannot be started again after endConnection, so the old one is
            // dropped and a fresh one with the same forwarding listener is built.
            mBillingClient.endConnection();
            mBillingClient = null;

            //这里必须在从新创建一次
            mBillingClient = BillingClient.newBuilder(HookupApp.getInstance()).enablePendingPurchases()
                    .setListener((billingResult, purchases) -> {
                        if (null == mCallerListener) {
                            return;
                        }
                        mCallerListener.onPurchasesUpdated(billingResult, purchases);
                    }).build();

            // Fires before the connection attempt; launchBillingFlow and queryProductDetailsAsync
            // turn it into callback.onStartReconnection on the UI thread.
            task.onReconnection();

            // Each call starts its own connection attempt with its own state listener bound to
            // this task.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Refreshes cached state on every setup; it does nothing when the client is
                    // not ready.
                    initWhenConnected();

                    // Needs both an OK setup code and a ready client; otherwise the setup response
                    // code, not a task result, goes to onFailed.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mBillingClient.isReady()) {
                        try {
                            // Exceptions thrown while running the task are caught and logged here,
                            // so the task's onFailed is not called for them.
                            task.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d("executeAfterReconnection：Error");
                        }

                    } else {
                        task.onFailed(billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    try {
                        // -1 is passed for a lost service connection, in place of a setup response
                        // code.
                        task.onFailed(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d("onBillingServiceDisconnected：Error");
                    }
                }
            });
        }
    }

    /**
     * Returns the value cached by the last refresh; since the refresh is asynchronous, a call
     * right after connecting may still see the earlier value or null.
     */
    public Purchase getCurrentGoogleAccountPurchase() {
        return mCurrentActiveSubs;
    }

    /**
     * Called from the setup listeners and from onConnected; does nothing while the client is
     * missing or not ready.
     */
    public void initWhenConnected() {
        if (null != mBillingClient && mBillingClient.isReady()) {
            refreshActiveSubs();
            refreshCurrencyUnit();
        }
    }

    private void refreshCurrencyUnit() {
        if (null == mBillingClient || !mBillingClient.isReady()) {
            return;
        }

        List<QueryProductDetailsParams.Product> mProductList = new ArrayList<>();
        // A single fixed subscription product is queried; the first pricing phase of its first
        // offer supplies the currency code.
        mProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("subs_dating.hookup.fwb.single.free.baby.apps_1499").setProductType(BillingClient.ProductType.SUBS).build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(mProductList).build();

        // Each check below returns early on a non-OK code or an empty or null list, leaving the
        // previous code in place: if the first phase reports EUR, getPriceCurrencyCode returns
        // EUR, but with no offers it keeps USD or whatever was read before.
        mBillingClient.queryProductDetailsAsync(productDetailsParams, (billingResult, productDetails) -> {

            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }

            if (productDetails.isEmpty()) {
                return;
            }

            List<ProductDetails.SubscriptionOfferDetails> mOfferList = productDetails.get(0).getSubscriptionOfferDetails();
            if (null == mOfferList || mOfferList.isEmpty()) {
                return;
            }

            List<ProductDetails.PricingPhase> mPricingPhaseList = mOfferList.get(0).getPricingPhases().getPricingPhaseList();
            if (mPricingPhaseList.isEmpty()) {
                return;
            }

            String currencyCode = mPricingPhaseList.get(0).getPriceCurrencyCode();
            if (TextUtils.isEmpty(currencyCode)) {
                return;
            }

            mPriceCurrencyCode = currencyCode;
        });
    }

    private void refreshActiveSubs() {
        // Same task shape as getUnconsumedOrder; only the query callback has an effect, writing
        // mCurrentActiveSubs.
        BillingTask<Purchase> task = new BillingTask<Purchase>() {
            @Override
            public void onFinish(Purchase result) {

            }

            @Override
            public Purchase executeTask() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {

                    // A failed query clears the cache just as an empty result does, so an error
                    // reads as no active subscription.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        mCurrentActiveSubs = null;
                        return;
                    }

                    if (list.isEmpty()) {
                        mCurrentActiveSubs = null;
                        return;
                    }

                    // Only the first purchase is kept; any further subscriptions in the list are
                    // ignored.
                    mCurrentActiveSubs = list.get(0);

                });
                return null;
            }

            @Override
            public void onReconnection() {

            }

            @Override
            public void onFailed(int failCode) {
                // Failures are only logged; the cached subscription is left unchanged.
                LogUtils.d("BillingTask_Failed：" + failCode);
            }
        };

        if (mBillingClient.isReady()) {
            task.run();
        } else {
            executeAfterReconnection(task);
        }
    }

    /**
     * 谷歌支付渠道拉起对应渠道的支付界面
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params, BillingTaskCallback<Integer> callback) {
        // Unlike the query tasks, executeTask returns the real result, the launch response code,
        // which run passes to onFinish.
        BillingTask<Integer> task = new BillingTask<Integer>() {
            @Override
            public void onFinish(Integer result) {
                // Every callback of this task is posted to the UI thread through ThreadUtils.
                ThreadUtils.runOnUiThread(() -> callback.onFinish(result));
            }

            @Override
            public Integer executeTask() {
                // The code only says whether the purchase screen opened; the purchase outcome
                // arrives later through the listener given to getInstance.
                return mBillingClient.launchBillingFlow(activity, params).getResponseCode();
            }

            @Override
            public void onReconnection() {
                ThreadUtils.runOnUiThread(callback::onStartReconnection);

            }

            @Override
            public void onFailed(int failCode) {
                ThreadUtils.runOnUiThread(() -> callback.onFailed(failCode));
            }
        };

        if (mBillingClient.isReady()) {
            task.run();
        } else {
            executeAfterReconnection(task);
        }
    }

    /**
     * 异步获取产品详情
     */
    public void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> products, BillingTaskCallback<List<ProductDetails>> callback) {

        // Typed Void because executeTask has nothing to return; the product list is delivered from
        // the query callback.
        BillingTask<Void> task = new BillingTask<Void>() {
            @Override
            public void onFinish(Void result) {

            }

            @Override
            public Void executeTask() {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                mBillingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // Calls this task's own onFailed, which posts the response code to
                        // callback.onFailed on the UI thread.
                        onFailed(billingResult.getResponseCode());
                        return;
                    }

                    // The list is passed on as received, so an OK result with no matching products
                    // reaches onFinish as an empty list rather than a failure.
                    ThreadUtils.runOnUiThread(() -> {
                        callback.onFinish(list);
                    });
                });
                return null;
            }

            @Override
            public void onReconnection() {
                ThreadUtils.runOnUiThread(callback::onStartReconnection);
            }

            @Override
            public void onFailed(int failCode) {
                ThreadUtils.runOnUiThread(() -> callback.onFailed(failCode));
            }
        };

        if (mBillingClient.isReady()) {
            task.run();
        } else {
            executeAfterReconnection(task);
        }
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /**
     * Only onFinish must be implemented; reconnection and failure notices default to doing
     * nothing.
     */
    public interface BillingTaskCallback<T> {
        void onFinish(T result);

        default void onStartReconnection() {}
        default void onFailed(int failCode) {}
    }

    /**
     * run calls executeTask and passes its return value to onFinish on the same thread; tasks
     * built on async queries return null and deliver their results from the query callback.
     */
    public abstract static class BillingTask<T> implements Runnable {
        @Override
        public void run() {
            onFinish(executeTask());
        }

        public abstract T executeTask();

        public abstract void onFinish(T result);

        /**
         * onReconnection and onFailed are invoked only from executeAfterReconnection and its setup
         * listener, never from run.
         */
        public abstract void onReconnection();

        public abstract void onFailed(int failCode);

    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        // Refreshes subscription and currency when the network comes back; a client that is not
        // ready is left as it is until the next task rebuilds it.
        mInstance.initWhenConnected();
    }

    @Override
    public void onDisconnected() {

    }
}
