/*
 * A user whose server record has private mode 2 taps the main screen's turn-off hint, and the mode
 * must become 1 both on the server and in the locally cached user detail.
 */
package cn.misatix.hookup.view.activity;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.utils.UserUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StealthModeHintTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void mainHintTurnsStealthModeOff() {
        Store.User u = TestEnv.newUser("Hidden", 2);
        u.privateMode = 2;
        // started before logging in, the splash leaves the user detail for the main screen to load
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestEnv.started(WelcomeActivity.class);
        // Logging in only after the welcome screen has opened keeps the splash on its logged-out
        // path.
        TestEnv.logIn(u);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMembershipActivityTest.click(main, R.id.mTurnOffTv);
        // Both values are polled because the server update and the local cache refresh finish
        // separately.
        TestEnv.waitFor(() -> u.privateMode == 1 && UserUtil.getInstance().latestUserDetail().getPrivateMode() == 1);
    }
}
