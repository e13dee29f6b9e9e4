/*
 * Checks that the splash screen is the app's launcher entry. With local storage wiped, it must
 * finish its start-up calls to the stub server, open the welcome screen, and leave at least one
 * registered device in the store.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.misatix.hookup.TestEnv;

import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void launcherOpensWelcomeAfterStartUpCalls() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing Hawk drops any login saved by earlier tests, so the splash takes the path that
        // ends at WelcomeActivity.
        Hawk.deleteAll();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent is resolved through the package manager, so this checks the manifest
        // declares the splash for MAIN and LAUNCHER.
        assertTrue(app.getPackageManager().queryIntentActivities(launch, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(SplashActivity.class.getName())));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowApplication shadow = shadowOf(app);
        // peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
        // then takes it.
        TestEnv.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestEnv.SERVER.store.devices.size() > 0);
    }
}
