/*
 * Drives the welcome guide, login, agreement links and the three-page forgot-password flow under
 * Robolectric against the stub server. Taps go through TestEnv.tap, and asynchronous results are
 * awaited with TestEnv.waitFor, which polls a condition. The started activities and popups are
 * read from the shadow application held in a field. The page helper idles the main looper and then
 * finds a view inside whichever fragment of a given class currently has a view. The
 * forgot-password tests chain pages in order: email, then code, then new password.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment1;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment2;
import cn.misatix.hookup.view.fragment.ForgotPwdFragment3;

import com.orhanobut.hawk.Hawk;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Robolectric records activity starts and popup windows here, so tests read them from this
     * shadow instead of from the screens.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void server() {
        // Initialises the shared stub server before any test; the port value is not used.
        TestEnv.SERVER.getPort();
    }

    @Test
    public void welcomeGuidePagesEndOnLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager2 pages = welcome.findViewById(R.id.mVp);
        // Two taps are expected to move the pager to pages 1 and 2, and the third tap to leave the
        // guide.
        for (int page = 1; page <= 2; page++) {
            TestEnv.tap(welcome.findViewById(R.id.mNextCiv));
            // The loop counter is copied into a local because the lambda can only capture an
            // effectively final variable.
            int p = page;
            TestEnv.waitFor(() -> pages.getCurrentItem() == p);
        }
        TestEnv.tap(welcome.findViewById(R.id.mNextCiv));
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The default of false makes the assertion fail if the guide never stored the flag.
        assertTrue(Hawk.get("KEY_WELCOME_GUIDE", false));
    }

    @Test
    public void loginNeedsAgreementAndFieldsThenShowsServerErrorThenOpensMain() {
        Store.User u = TestEnv.newUser("Lena", 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestEnv.tap(login.findViewById(R.id.mLoginTv));
        // With the agreement unticked, tapping Log in is expected to show a popup and send no
        // request, so the user still has no token.
        assertNotNull(app.getLatestPopupWindow());
        assertNull(u.token);

        ((TextView) login.findViewById(R.id.mAgreementCb)).performClick();
        TestEnv.tap(login.findViewById(R.id.mLoginTv));
        // Both fields are empty, yet only the email message is expected, so email is checked
        // before the password.
        assertEquals(login.getString(R.string.email_is_required), TestEnv.toast());
        ((EditText) login.findViewById(R.id.mEmailEt)).setText(u.email);
        TestEnv.tap(login.findViewById(R.id.mLoginTv));
        assertEquals(login.getString(R.string.password_is_required), TestEnv.toast());

        // The toast text comes from the stub server, so it is awaited rather than read at once.
        submit(login, u.email, "wrong1");
        TestEnv.waitFor(() -> "Incorrect email or password".equals(TestEnv.toast()));
        submit(login, u.email, "secret1");
        TestEnv.started(MainActivity.class);
        // A successful login is expected to store both the login info and the user detail in Hawk
        // under these keys.
        assertEquals(u.id, Hawk.<LoginInfo>get("KEY_LOGIN_INFO").getUserId());
        assertEquals(u.email, Hawk.<UserDetail>get("KEY_USER_DETAIL").getEmail());
    }

    @Test
    public void agreementLinksOpenServerPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView text = login.findViewById(R.id.mAgreementTv);
        Spanned spanned = (Spanned) text.getText();
        // The titles are in the order in which the spans are expected to appear in the agreement
        // text.
        String[] titles = {"User Agreement", "Privacy Policy"};
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent web = app.getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // The URL passed to WebActivity is fetched for real, and the page must carry the
            // matching heading.
            try (InputStream in = new URL(web.getStringExtra("URL")).openStream()) {
                assertTrue(new String(in.readAllBytes()).contains("<h1>" + titles[i] + "</h1>"));
            }
        }
    }

    @Test
    public void forgotPasswordMailsACodeAndSetsTheNewPassword() {
        Store.User u = TestEnv.newUser("Fay", 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mForgotPwdTv).performClick();
        // The intent that the login screen started is used to build the forgot-password activity,
        // so any extras it carries reach that screen.
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, app.getNextStartedActivity()).setup().get();
        ViewPager2 pages = forgot.findViewById(R.id.mFragmentControllerVp);
        ((EditText) page(forgot, ForgotPwdFragment1.class, R.id.mEmailEt)).setText(u.email);
        TestEnv.tap(page(forgot, ForgotPwdFragment1.class, R.id.mNextTv));
        // The page change alone is not enough: the stub store must also hold the mailed code
        // before the test reads it.
        TestEnv.waitFor(() -> pages.getCurrentItem() == 1 && TestEnv.SERVER.store.lastCode(u.email) != null);

        ((EditText) page(forgot, ForgotPwdFragment2.class, R.id.mVerifyPiv)).setText("0000");
        TestEnv.tap(page(forgot, ForgotPwdFragment2.class, R.id.mNextTv));
        TestEnv.waitFor(() -> "Incorrect verification code".equals(TestEnv.toast()));
        ((EditText) page(forgot, ForgotPwdFragment2.class, R.id.mVerifyPiv)).setText(TestEnv.SERVER.store.lastCode(u.email));
        TestEnv.tap(page(forgot, ForgotPwdFragment2.class, R.id.mNextTv));
        TestEnv.waitFor(() -> pages.getCurrentItem() == 2);

        ((EditText) page(forgot, ForgotPwdFragment3.class, R.id.mPwdEt)).setText("newpass1");
        ((EditText) page(forgot, ForgotPwdFragment3.class, R.id.mRePwdEt)).setText("newpass1");
        TestEnv.tap(page(forgot, ForgotPwdFragment3.class, R.id.mCompleteTv));
        // Completing the last page is expected to close the forgot-password screen.
        TestEnv.waitFor(forgot::isFinishing);

        ((TextView) login.findViewById(R.id.mAgreementCb)).performClick();
        submit(login, u.email, "secret1");
        // After the reset, the old password is expected to fail and the new one to succeed.
        TestEnv.waitFor(() -> "Incorrect email or password".equals(TestEnv.toast()));
        submit(login, u.email, "newpass1");
        TestEnv.started(MainActivity.class);
    }

    @Test
    public void forgotPasswordSendingAgainAfterRecreationClearsTheCode() {
        Store.User u = TestEnv.newUser("Gil", 1);
        ActivityController<ForgotPwdActivity> screen = Robolectric.buildActivity(ForgotPwdActivity.class).setup();
        ((EditText) page(screen.get(), ForgotPwdFragment1.class, R.id.mEmailEt)).setText(u.email);
        TestEnv.tap(page(screen.get(), ForgotPwdFragment1.class, R.id.mNextTv));
        TestEnv.waitFor(() -> ((ViewPager2) screen.get().findViewById(R.id.mFragmentControllerVp)).getCurrentItem() == 1);
        // Fetching the page waits until the code page has a view, so the recreation happens while
        // it is showing.
        page(screen.get(), ForgotPwdFragment2.class, R.id.mVerifyPiv);
        screen.recreate();
        ForgotPwdActivity forgot = screen.get();
        ((EditText) page(forgot, ForgotPwdFragment2.class, R.id.mVerifyPiv)).setText("12");
        // Back is expected to return the pager to the email page.
        forgot.onBackPressed();
        ((EditText) page(forgot, ForgotPwdFragment1.class, R.id.mEmailEt)).setText(u.email);
        TestEnv.tap(page(forgot, ForgotPwdFragment1.class, R.id.mNextTv));
        TestEnv.waitFor(() -> ((ViewPager2) forgot.findViewById(R.id.mFragmentControllerVp)).getCurrentItem() == 1);
        // After the second send, the code field on the recreated page must be empty.
        assertEquals("", ((EditText) page(forgot, ForgotPwdFragment2.class, R.id.mVerifyPiv)).getText().toString());
    }

    /** Fills the login form and taps Log in (the agreement already ticked). */
    static void submit(LoginActivity login, String email, String pwd) {
        ((EditText) login.findViewById(R.id.mEmailEt)).setText(email);
        ((EditText) login.findViewById(R.id.mPwdEt)).setText(pwd);
        // The fields are overwritten on each call, so a second submit replaces the first values.
        TestEnv.tap(login.findViewById(R.id.mLoginTv));
    }

    /**
     * Idles the main looper first so that pending fragment transactions and layout have run, then
     * searches the fragments in manager order and returns from the first one of the class that has
     * a view.
     */
    static android.view.View page(FragmentActivity a, Class<? extends Fragment> page, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(id);
        }
        // Failing with AssertionError makes a missing page show up as a test failure rather than a
        // NullPointerException.
        throw new AssertionError(page.getSimpleName() + " not shown");
    }
}
