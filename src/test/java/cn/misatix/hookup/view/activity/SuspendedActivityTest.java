/*
 * Covers three paths around suspension. A blocked request address makes the main screen open
 * SuspendedActivity with the IP type and no close button. A suspended account's login opens it
 * with the account type, and its close button leads back to login. A session dropped on the server
 * makes the next request send the user to login, with the chat-logout flag set, the local login
 * info cleared and the password unchanged.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SuspendedActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void mainlandIpOutsideTheWhitelistIsSuspended() {
        // Adds the loopback address to the store's blocked list, and finally removes it because
        // the store is shared with later tests.
        TestEnv.SERVER.store.blockedIps.add("127.0.0.1");
        try {
            TestEnv.logIn(TestEnv.newUser("Ivy", 2));
            TestEnv.firebase();
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent suspended = TestEnv.started(SuspendedActivity.class);
            assertEquals(SuspendedActivity.SUSPEND_TYPE_IP_ADDRESS, suspended.getStringExtra(SuspendedActivity.EXT_KEY_SUSPEND_TYPE));
            SuspendedActivity screen = Robolectric.buildActivity(SuspendedActivity.class, suspended).setup().get();
            // An IP suspension must offer no close button, unlike the account case below.
            assertEquals(View.GONE, screen.findViewById(R.id.mCloseIv).getVisibility());
        } finally {
            TestEnv.SERVER.store.blockedIps.remove("127.0.0.1");
        }
    }

    @Test
    public void suspendedAccountLoginOpensSuspendedThenLogin() {
        Store.User u = TestEnv.newUser("Sue", 2);
        // The flag is set on the stored user before login, so the server answers the login request
        // as suspended.
        u.suspended = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mAgreementCb).performClick();
        LoginActivityTest.submit(login, u.email, "secret1");
        Intent suspended = TestEnv.started(SuspendedActivity.class);
        assertEquals(SuspendedActivity.SUSPEND_TYPE_ACCOUNT, suspended.getStringExtra(SuspendedActivity.EXT_KEY_SUSPEND_TYPE));
        SuspendedActivity screen = Robolectric.buildActivity(SuspendedActivity.class, suspended).setup().get();
        screen.findViewById(R.id.mCloseIv).performClick();
        TestEnv.started(LoginActivity.class);
    }

    @Test
    public void droppedSessionLeadsBackToLogin() {
        Store.User u = TestEnv.newUser("Dora", 2);
        TestEnv.logIn(u);
        // The session is dropped after logIn, so the app still holds a token that the server no
        // longer knows.
        TestEnv.SERVER.store.dropSession(u);
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.mPwdEt)).setText("changed1");
        ((EditText) change.findViewById(R.id.mRePwdEt)).setText("changed1");
        change.findViewById(R.id.mCompleteTv).performClick();
        // The session failure must reach the login screen with KEY_LOG_OUT_HX true, so that login
        // also ends the chat session.
        assertTrue(TestEnv.started(LoginActivity.class).getBooleanExtra(LoginActivity.KEY_LOG_OUT_HX, false));
        assertNull(Hawk.get("KEY_LOGIN_INFO"));
        // The password is unchanged, showing the change request was refused.
        assertEquals("secret1", u.pwd);
    }
}
