/*
 * Opens DialogMembershipActivity at a chosen feature page and walks through the offers it shows as
 * the user tries to leave. It borrows setup, dialog lookup and clicking helpers from
 * MainMembershipActivityTest. The settings that start applies are undone after each test through
 * that class's restore.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import com.zhpan.bannerview.BannerViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DialogMembershipActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @After
    public void restore() {
        // Delegates to MainMembershipActivityTest's cleanup, so the config passed to start does
        // not carry into other test classes.
        new MainMembershipActivityTest().restore();
    }

    /**
     * Builds the screen with the feature index extra; that index picks the banner page shown
     * first.
     */
    private static DialogMembershipActivity open(int feature) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(DialogMembershipActivity.class, new Intent(app, DialogMembershipActivity.class)
                .putExtra(DialogMembershipActivity.FEATURE_INDEX_KEY, feature)).setup().get();
    }

    @Test
    public void leavingOffersMailForVipThenFlashSale() {
        Store.User u = TestEnv.newUser("Leaver", 1);
        // The config map is passed as given; the test relies on it for both the mail offer and the
        // flash sale price checked below.
        MainMembershipActivityTest.start(u, Map.of("praise_close", "none", "praise_status", "3", "vip_market_status", "3",
                "sale_end_time", "3600"));
        Application app = RuntimeEnvironment.getApplication();
        DialogMembershipActivity screen = open(3);
        // The feature index of 3 is expected to open the banner on page 3.
        assertEquals(3, ((BannerViewPager<?>) screen.findViewById(R.id.mBannerBvp)).getCurrentItem());
        // Waiting for the goods list adapter makes sure the product list has loaded before the
        // back presses.
        TestEnv.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.mGoodsRlv)).getAdapter() != null);

        // first leave of the day: the e-mail offer
        screen.onBackPressed();
        // The mail button should start a SENDTO intent with a mailto URI; the prefix check leaves
        // the subject text free.
        MainMembershipActivityTest.click(screen, R.id.mMailUsTv);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@mail.example?subject="));

        // next leave: the flash sale, bought through the same order and Play path
        screen.onBackPressed();
        // dialogWith finds the running dialog that contains the discount button; the price is read
        // from its custom view.
        TextView price = MainMembershipActivityTest.dialogWith(screen, R.id.mGetDiscountTv).getCustomView().findViewById(R.id.mSalePriceTv);
        assertEquals("$7.99", price.getText().toString());
        MainMembershipActivityTest.click(screen, R.id.mGetDiscountTv);
        // Buying goes through the same order path, and in the test environment it ends in the
        // unavailable toast.
        TestEnv.waitFor(() -> app.getString(R.string.gp_unavailable).equals(TestEnv.toast()));
    }
}
