/*
 * Sets the stub server's update status, opens SplashActivity and SettingsActivity, and checks the
 * update dialog each one shows. With status 4 the dialog has no close button, and its confirm
 * button opens the Play Store listing while the splash stays put. With status 3, closing the
 * dialog goes on to MainActivity, and Settings offers the update with a visible new-version dot.
 * The status is shared server state, so it is reset after the test.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import com.kongzue.dialogx.dialogs.CustomDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @After
    public void noUpdate() {
        // Sets status 1 back so that later tests in the same process do not see an update.
        TestEnv.SERVER.store.softUpdateStatus = 1;
    }

    @Test
    public void splashAndSettingsOfferTheUpdateAndAForcedOneCannotBeSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // The Play Store listing for this package is the data both update buttons are expected to
        // open.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        TestEnv.logIn(TestEnv.newUser("Updater", 1));

        // forced (4): no close; "got it" opens the store and the app does not go on
        TestEnv.SERVER.store.softUpdateStatus = 4;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CustomDialog forced = MainMembershipActivityTest.dialogWith(splash, R.id.mGotItTv);
        assertEquals(TestEnv.SERVER.store.softUpdateContent,
                ((TextView) forced.getCustomView().findViewById(R.id.mNotificationContentTv)).getText().toString());
        assertEquals(View.GONE, forced.getCustomView().findViewById(R.id.mCloseIv).getVisibility());
        MainMembershipActivityTest.click(splash, R.id.mGotItTv);
        assertEquals(store, shadow.getNextStartedActivity().getDataString());
        // Only the store was started: no MainActivity follows the forced update.
        assertNull(shadow.getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // prompt (3): closing it goes on to the app
        TestEnv.SERVER.store.softUpdateStatus = 3;
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainMembershipActivityTest.click(next, R.id.mCloseIv);
        // Each poll advances the main looper by 100 ms so delayed posts run; peek leaves the
        // intent for the next line to take.
        TestEnv.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadow.peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Settings asks again and offers it with the new-version dot
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The status is still 3 here, so Settings shows the dialog again.
        MainMembershipActivityTest.click(settings, R.id.mGotItTv);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mUpdateStatusCiv).getVisibility());
        assertEquals(store, shadow.getNextStartedActivity().getDataString());
    }
}
