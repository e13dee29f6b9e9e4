/*
 * Runs settings flows, each with a fresh user logged in through openSettings: changing the
 * password with its match check, confirming the email with the code the stub server recorded,
 * showing the update notice driven by the server's softUpdateStatus, and logging out and then
 * deleting the account. Tests that change shared server state restore it in finally.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.view.fragment.ConfirmEmailFragment1;
import cn.misatix.hookup.view.fragment.ConfirmEmailFragment2;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * An application-level shadow, so intents started from any activity in a test are read from
     * one queue.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    private SettingsActivity openSettings(Store.User u) {
        // Logging in comes before the build so the screen starts with the user's session in place.
        TestEnv.logIn(u);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void changePasswordChecksBothFields() {
        Store.User u = TestEnv.newUser("Cleo", 2);
        SettingsActivity settings = openSettings(u);
        settings.findViewById(R.id.mPwdTv).performClick();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, app.getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.mPwdEt)).setText("changed1");
        ((EditText) change.findViewById(R.id.mRePwdEt)).setText("changed2");
        change.findViewById(R.id.mCompleteTv).performClick();
        // The mismatch toast is checked straight after the click, with no wait.
        assertEquals(change.getString(R.string.inconsistent_password), TestEnv.toast());
        ((EditText) change.findViewById(R.id.mRePwdEt)).setText("changed1");
        change.findViewById(R.id.mCompleteTv).performClick();
        TestEnv.waitFor(change::isFinishing);
        // u.pwd is the stub server's record, so this proves the new password reached the server.
        assertEquals("changed1", u.pwd);
    }

    @Test
    public void confirmEmailWithTheMailedCode() {
        Store.User u = TestEnv.newUser("Cora", 2);
        SettingsActivity settings = openSettings(u);
        settings.findViewById(R.id.mConfirmEmailTv).performClick();
        // Settings starts the confirm screen for a result, and this intent is later handed back
        // with that screen's result.
        Intent asked = app.getNextStartedActivityForResult().intent;
        ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class, asked).setup().get();
        ViewPager2 pages = confirm.findViewById(R.id.mFragmentControllerVp);
        ((EditText) LoginActivityTest.page(confirm, ConfirmEmailFragment1.class, R.id.mEmailEt)).setText(u.email);
        TestEnv.tap(LoginActivityTest.page(confirm, ConfirmEmailFragment1.class, R.id.mNextTv));
        // Both must be true: the pager is on the code page, and the server has recorded a code for
        // the address, since the code typed in is read from the store.
        TestEnv.waitFor(() -> pages.getCurrentItem() == 1 && TestEnv.SERVER.store.lastCode(u.email) != null);
        ((EditText) LoginActivityTest.page(confirm, ConfirmEmailFragment2.class, R.id.mVerifyPiv)).setText(TestEnv.SERVER.store.lastCode(u.email));
        TestEnv.tap(LoginActivityTest.page(confirm, ConfirmEmailFragment2.class, R.id.mNextTv));
        // Waits for the stored flag to reach 2 and for the success dialog's OK button to exist.
        TestEnv.waitFor(() -> u.isVerifyEmail == 2 && confirm.findViewById(R.id.mOkTv) != null);
        TestEnv.clickInDialog(R.id.mOkTv);
        // Delivering the confirm screen's result by hand is what makes settings show the confirmed
        // address below.
        shadowOf(settings).receiveResult(asked, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        TextView confirmed = settings.findViewById(R.id.mConfirmedEmailTv);
        assertEquals(View.VISIBLE, confirmed.getVisibility());
        assertEquals(u.email, confirmed.getText().toString());
    }

    @Test
    public void checkForUpdateFollowsTheServerSetting() {
        // Set before the screen opens and reset to 1 in finally, because the store is shared with
        // later tests.
        TestEnv.SERVER.store.softUpdateStatus = 3;
        try {
            SettingsActivity settings = openSettings(TestEnv.newUser("Uma", 2));
            TestEnv.waitFor(() -> settings.findViewById(R.id.mNotificationContentTv) != null);
            assertEquals(TestEnv.SERVER.store.softUpdateContent,
                    ((TextView) settings.findViewById(R.id.mNotificationContentTv)).getText().toString());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.mUpdateStatusCiv).getVisibility());
        } finally {
            TestEnv.SERVER.store.softUpdateStatus = 1;
        }
    }

    @Test
    public void logOutThenDeleteAccount() {
        Store.User u = TestEnv.newUser("Lola", 2);
        SettingsActivity settings = openSettings(u);
        // Logs the user into the chat SDK with the hx credentials the server holds, so logging out
        // has a chat session to end. The callbacks are empty because the wait below polls the
        // current user instead.
        EMClient.getInstance().loginWithToken(u.hxUserName, u.hxToken, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        TestEnv.waitFor(() -> u.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        String token = u.token;
        settings.findViewById(R.id.mLogoutTv).performClick();
        TestEnv.clickInDialog(R.id.mOkTv);
        TestEnv.started(LoginActivity.class);
        // Logging out must do three things: drop the session token on the server, remove the login
        // info from Hawk, and clear the chat user.
        assertFalse(TestEnv.SERVER.store.sessions.containsKey(token));
        assertNull(Hawk.get("KEY_LOGIN_INFO"));
        assertNull(EMClient.getInstance().getCurrentUser());

        // Logs the same user in again and opens a fresh settings screen.
        settings = openSettings(u);
        settings.findViewById(R.id.mDeleteAccountTv).performClick();
        TestEnv.clickInDialog(R.id.mOkTv);
        TestEnv.started(LoginActivity.class);
        assertTrue(u.deleted);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mAgreementCb).performClick();
        LoginActivityTest.submit(login, u.email, "secret1");
        // A deleted account's email is treated as unknown, even with the same password the other
        // tests log in with.
        TestEnv.waitFor(() -> "This email is not registered".equals(TestEnv.toast()));
    }
}
