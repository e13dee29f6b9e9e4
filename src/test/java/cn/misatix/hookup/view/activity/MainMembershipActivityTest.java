/*
 * Covers the membership screen's trial purchase and its rate-us reward, both against the stub
 * server's settings and payment API. Server settings are loaded by starting the app at the splash
 * screen through start(). Dialogs are then driven through dialogWith and click, which pick the
 * shown DialogX dialog owned by a given screen. Purchases come in as Play billing broadcasts built
 * by playReports. After each test, the payment verifier, the server settings and the process-wide
 * CommonConfig praise flags are reset, because they outlive a single test.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.utils.UserUtil;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.PayApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MainMembershipActivityTest {

    /**
     * The setting values each test may change; restore writes them back after every test.
     */
    private static final Map<String, String> NEUTRAL = Map.of("praise_close", "GooglePlay", "praise_status", "1",
            "vip_market_status", "1", "vip_trial_status", "1");

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @After
    public void restore() {
        // With no store set, the server has nothing to confirm a purchase with.
        PayApi.pay(TestEnv.SERVER).store = null;
        TestEnv.SERVER.store.settings.putAll(NEUTRAL);
        // CommonConfig is a singleton that outlives the test, so its praise flags are reset by
        // hand.
        CommonConfig.getInstance().setClosePraise(true);
        CommonConfig.getInstance().setIsPraise(false);
    }

    /** Logs the user in, gives the server these settings and starts the app, which loads them at the splash. */
    static void start(Store.User u, Map<String, String> settings) {
        TestEnv.logIn(u);
        TestEnv.SERVER.store.settings.putAll(settings);
        // The settings go into the store before the splash is built, so the splash reads the new
        // values.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestEnv.waitFor(() -> app.peekNextStartedActivity() != null);
        // The splash is expected to pass straight to the main screen for a logged-in user.
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** The newest shown DialogX dialog of the screen with a view of that id (stale ones of other tests stay listed). */
    static CustomDialog dialogWith(android.app.Activity screen, int id) {
        CustomDialog[] found = new CustomDialog[1];
        TestEnv.waitFor(() -> {
            // Each poll advances the looper 100 ms so dialog animations and posts can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (BaseDialog d : BaseDialog.getRunningDialogList()) {
                // Dialogs of other screens and hidden ones are skipped, and a later match replaces
                // an earlier one, so the last listed match is returned.
                if (d.getOwnActivity() == screen && d.isShow() && ((CustomDialog) d).getCustomView().findViewById(id) != null) found[0] = (CustomDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void click(android.app.Activity screen, int id) {
        dialogWith(screen, id).getCustomView().findViewById(id).performClick();
        // Idling after the click lets the work the click posted run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase as Google Play reports it to the app (the billing library's own broadcast). */
    static Intent playReports(String productId, String token) {
        // The token is inserted as given with no escaping, so it must not contain quotes.
        String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":1,\"acknowledged\":false}";
        return new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(json)))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("signature")));
    }

    @Test
    public void trialBoughtWithoutPlayStaysUnpaidUntilServerConfirmsPurchase() {
        Store.User u = TestEnv.newUser("Buyer", 1);
        // Both statuses are set to 2; the test then expects two plans and a visible trial label.
        start(u, Map.of("vip_trial_status", "2", "vip_market_status", "2"));
        Application app = RuntimeEnvironment.getApplication();
        MainMembershipActivity screen = Robolectric.buildActivity(MainMembershipActivity.class,
                new Intent(app, MainMembershipActivity.class)).setup().get();
        RecyclerView plans = screen.findViewById(R.id.mGoodsRlv);
        TestEnv.waitFor(() -> plans.getAdapter() != null);
        assertEquals(2, plans.getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.mTrialTv).getVisibility());

        // leaving offers the trial; taking it makes an order, then Play billing is not there: the user is told
        screen.onBackPressed();
        click(screen, R.id.mGetFreeVipTv);
        TestEnv.waitFor(() -> app.getString(R.string.gp_unavailable).equals(TestEnv.toast()));
        // No purchase has been confirmed yet, so the user's VIP end time on the server is still 0.
        assertEquals(0, u.vipEndTime);

        // a purchase Play reports is refused while the server has no store to confirm it with
        Intent purchase = playReports("subs_dating.hookup.fwb.single.free.baby.apps_2999_trial", "token" + u.id);
        app.sendBroadcast(purchase);
        TestEnv.waitFor(() -> "Google Play could not confirm this purchase".equals(TestEnv.toast()));
        assertEquals(0, u.vipEndTime);

        // The verifier accepts a purchase only when its token equals this user's token.
        PayApi.pay(TestEnv.SERVER).store = p -> p.get("purchaseToken").getAsString().equals("token" + u.id);
        app.sendBroadcast(purchase);
        TestEnv.waitFor(() -> UserUtil.getInstance().latestUserDetail().isVip());
        // The trial is expected to extend VIP by more than two days past the server's current
        // time.
        assertTrue(u.vipEndTime > TestEnv.SERVER.store.now() + 2 * 86400L);
        click(screen, R.id.mOkTv);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void ratingTheAppAfterTheWaitGivesFreeVipOnce() {
        Store.User u = TestEnv.newUser("Rater", 2);
        // The praise status JSON grants 7 free days; the check at the end expects more than 6.
        start(u, Map.of("praise_close", "none", "praise_status", "2", "praise_status_json", "{\"praise_status_2\":{\"free_give_day\":7,"
                + "\"title\":\"Rate us, get 7 days VIP\",\"content\":\"Paste it\",\"copy_button_content\":\"Copied\",\"sure_button_content\":\"Copy first\"}}"));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainMembershipActivity> c = Robolectric.buildActivity(MainMembershipActivity.class,
                new Intent(app, MainMembershipActivity.class)).setup();
        MainMembershipActivity screen = c.get();
        // The rate offer only makes sense once the presenter holds review text from the server.
        TestEnv.waitFor(() -> screen.mPresenter.hasCommentContentInServer);
        screen.onBackPressed();
        click(screen, R.id.mRateUsTv);
        CustomDialog review = dialogWith(screen, R.id.mCopyLl);
        String text = ((TextView) review.getCustomView().findViewById(R.id.mCommentContentTv)).getText().toString();
        assertFalse(text.isEmpty());
        TestEnv.tap(review.getCustomView().findViewById(R.id.mCopyLl));
        TestEnv.tap(review.getCustomView().findViewById(R.id.mPasteTv));
        // Paste is expected to open this app's Play Store page.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        // back from the store after the wait (the screen times it by the wall clock)
        c.pause().stop();
        try {
            // The screen measures the time away by the wall clock, so the test really sleeps about
            // 12 seconds; a looper advance would not count.
            Thread.sleep(12100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        c.restart().resume();
        // Returning after the wait is expected to grant VIP on the server.
        TestEnv.waitFor(() -> u.vipEndTime > 0);
        assertTrue(u.vipEndTime > TestEnv.SERVER.store.now() + 6 * 86400L);
        dialogWith(screen, R.id.mOkTv);
        // The praise flag set on return keeps the reward from being given again.
        assertTrue(CommonConfig.getInstance().isPraise());
    }
}
