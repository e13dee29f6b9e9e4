/*
 * Checks the profile tab of the main screen for a user seeded with private mode on. It covers the
 * nickname and id card, the stealth checkbox, and the links to other screens. opened clicks a view
 * and returns the class name of the activity that click started, reading from the plain queue or
 * the for-result queue of the activity's shadow, as the caller asks. Each change to private mode
 * is checked in UserUtil's latest detail and in the server's user record.
 */
package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.view.activity.EditProfileActivity;
import cn.misatix.hookup.view.activity.FeedbackActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.activity.MainMembershipActivity;
import cn.misatix.hookup.view.activity.MyMomentActivity;
import cn.misatix.hookup.view.activity.SettingsActivity;
import cn.misatix.hookup.view.activity.VerifySampleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void server() {
        // Reading the static SERVER field makes Java initialise TestEnv and its SERVER before any
        // test runs; the port itself is not used.
        TestEnv.SERVER.getPort();
    }

    private static String opened(MainActivity main, int id, boolean forResult) {
        main.findViewById(id).performClick();
        // Each call takes the intent off its queue, so consecutive calls read consecutive starts.
        return (forResult ? shadowOf(main).getNextStartedActivityForResult().intent : shadowOf(main).getNextStartedActivity()).getComponent().getClassName();
    }

    @Test
    public void cardCopyStealthAndLinks() {
        Store.User u = TestEnv.newUser("Cleo", 2);
        // A server value of 2 shows as a checked box and 1 as an unchecked one, as the assertions
        // below rely on.
        u.privateMode = 2;
        TestEnv.logIn(u);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mProfileRb).performClick();
        TestEnv.waitFor(() -> main.findViewById(R.id.mNicknameTv) != null);
        assertTrue(((TextView) main.findViewById(R.id.mNicknameTv)).getText().toString().contains("Cleo"));
        main.findViewById(R.id.mUserIdTv).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the id copies the hashId, not the numeric id.
        assertEquals(u.hashId, cm.getPrimaryClip().getItemAt(0).getText().toString());

        CheckBox stealth = main.findViewById(R.id.mPrivateModeCb);
        assertTrue(stealth.isChecked());
        stealth.performClick();
        // The first tap turns stealth off. The wait watches UserUtil's cached detail, and after
        // that the server record must also read 1.
        TestEnv.waitFor(() -> UserUtil.getInstance().latestUserDetail().getPrivateMode() == 1);
        assertEquals(1, u.privateMode);
        assertFalse(stealth.isChecked());
        // Turning stealth back on goes through a dialog whose turn-on button opens the membership
        // screen for a result, while the box stays unchecked.
        stealth.performClick();
        TestEnv.clickInDialog(R.id.mTurnOnTv);
        assertEquals(MainMembershipActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(stealth.isChecked());

        assertEquals(SettingsActivity.class.getName(), opened(main, R.id.mSettingsTv, false));
        assertEquals(FeedbackActivity.class.getName(), opened(main, R.id.mFeedbackTv, false));
        assertEquals(MyMomentActivity.class.getName(), opened(main, R.id.mMyMomentTv, false));
        assertEquals(EditProfileActivity.class.getName(), opened(main, R.id.mInfoCl, false));
        assertEquals(MainMembershipActivity.class.getName(), opened(main, R.id.mVipGuideCl, false));
        // Verification opens a dialog first; its go-to-verify button then starts the sample screen
        // for a result.
        main.findViewById(R.id.mVerificationTv).performClick();
        TestEnv.clickInDialog(R.id.mGoToVerifyTv);
        assertEquals(VerifySampleActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
