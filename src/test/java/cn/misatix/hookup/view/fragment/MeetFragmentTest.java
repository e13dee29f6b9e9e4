/*
 * Runs the swipe deck on the main screen's meet tab against the stub server and checks what each
 * swipe leads to. Tests set server settings and the Swipes area of the Store, log in, start
 * MainActivity and wait for the cards. They then press the pass, like and super-like buttons.
 * After each press, settle() moves the main looper's clock forward so that delayed work posted by
 * the screen can run, and find() looks for the resulting views anywhere in the activity window.
 * Values a test changes are written back at its end, because the store is reached through the
 * static TestEnv.SERVER.
 */
package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.PermissionReqRecord;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.activity.MainActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.HomeApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MeetFragmentTest {

    @BeforeClass
    public static void server() {
        // Reading the static SERVER field makes Java initialise TestEnv and its SERVER before any
        // test runs; the port itself is not used.
        TestEnv.SERVER.getPort();
    }

    /**
     * Searching from the window's decor view finds views added to the window outside the content
     * layout as well as the layout's own views.
     */
    private static View find(MainActivity main, int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    private static void settle() {
        // Advances Robolectric's paused main looper by two seconds of simulated time and runs
        // everything that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void passLikeMatchSuperLikeAndDailyLimit() {
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Mia", 2);
        TestEnv.newUser("Tom", 1);
        TestEnv.newUser("Sam", 1);
        Store.User fan = TestEnv.newUser("Finn", 1);
        Store.User pass = TestEnv.newUser("Paul", 1);
        // Finn already liked Mia, so her later like of Finn is expected to be a match.
        sw.records.add(new HomeApi.Swipe(fan.id, me.id, "like", TestEnv.SERVER.store.now()));
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.SERVER.store.settings.put("complete_user_01", "1");
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.mProfileCsv);
        // Besides at least four cards, the wait needs Hawk to hold KEY_LIST_RECOMMEND_CHAT before
        // anything is pressed.
        TestEnv.waitFor(() -> cards.getAdapter().getItemCount() >= 4 && Hawk.get("KEY_LIST_RECOMMEND_CHAT", null) != null);

        // newest first: pass the first card, like the second (who liked me first: a match)
        main.findViewById(R.id.mNopeNormalIv).performClick();
        // Paul, created last, is the first card. Each check settles the looper before looking for
        // Mia's nope on him in the server records.
        TestEnv.waitFor(() -> { settle(); return sw.has(me.id, pass.id, "nope"); });
        // Raised to 10 straight after the first swipe; the other test also sets this value back to
        // 10 at its end.
        TestEnv.SERVER.store.settings.put("complete_user_01", "10");
        // the first swipe, as the server's complete_user_01 says, asks for the missing profile details
        TestEnv.waitFor(() -> find(main, R.id.mEducationEt) != null);
        // The prompt's root is found by climbing from the education field until a view contains
        // the close button. The save and close buttons are then looked up under that root.
        View prompt = find(main, R.id.mEducationEt);
        while (prompt.findViewById(R.id.mCloseIv) == null) prompt = (View) prompt.getParent();
        // Saving with the fields left empty must show the completion hint toast, and the prompt is
        // still there for the close press that follows.
        prompt.findViewById(R.id.mSaveTv).performClick();
        assertEquals(main.getString(R.string.complete_profile_hint), TestEnv.toast());
        prompt.findViewById(R.id.mCloseIv).performClick();
        main.findViewById(R.id.mLikeNormalIv).performClick();
        // The send box appears once the like of Finn has produced a match.
        TestEnv.waitFor(() -> { settle(); return find(main, R.id.mSendTv) != null; });
        assertTrue(sw.matched(me.id, fan.id));
        ((EditText) find(main, R.id.mChatContentEt)).setText("Hello there");
        find(main, R.id.mSendTv).performClick();
        EMConversation chat = EMClient.getInstance().chatManager().getConversation(fan.hxUserName);
        // Sending from the match view creates Finn's conversation locally, holding exactly the one
        // message.
        assertEquals(1, chat.getAllMessages().size());

        // super-like is for VIP members: the others get the membership offer
        main.findViewById(R.id.mSuperlikeNormalIv).performClick();
        TestEnv.waitFor(() -> { settle(); return find(main, R.id.mUpgradeNowLl) != null; });
        find(main, R.id.mUpgradeNowLl).performClick();
        // The membership screen is expected on the application's shadow, not on main's.
        assertEquals(DialogMembershipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // out of swipes for today: the overlay counts down to the server's next day
        sw.dailyLimit = 1;
        settle();
        main.findViewById(R.id.mNopeNormalIv).performClick();
        TestEnv.waitFor(() -> { settle(); return find(main, R.id.mCountDownTv) != null; });
        // Only the colon is checked, because the remaining time depends on the clock.
        assertTrue(((TextView) find(main, R.id.mCountDownTv)).getText().toString().contains(":"));
        // Restored on the shared store for the tests that follow.
        sw.dailyLimit = 50;
    }

    @Test
    public void rateAndLocationPromptsAtTheServersSwipeCounts() {
        Store.User me = TestEnv.newUser("Rita", 2);
        TestEnv.newUser("Ron", 1);
        TestEnv.newUser("Rex", 1);
        TestEnv.newUser("Roy", 1);
        // Setting both profile settings to 50 keeps the completion prompts away during these few
        // swipes. A praise guide at 1 and location_permission at 2 place the rating prompt on the
        // first swipe and the location prompt on the second.
        for (String[] kv : new String[][]{{"complete_user_01", "50"}, {"complete_user_02", "50"},
                {"swipe_count_of_show_praise_guide", "1"}, {"location_permission", "2"}}) {
            TestEnv.SERVER.store.settings.put(kv[0], kv[1]);
        }
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        // The local swipe counter starts at 0, so the counts set above are reached by this test's
        // own swipes.
        Hawk.put("KEY_PER_USE_SWIPE_COUNT", 0);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.mProfileCsv);
        TestEnv.waitFor(() -> cards.getAdapter().getItemCount() >= 3);

        // five stars: a review text is copied and the store page opens
        main.findViewById(R.id.mNopeNormalIv).performClick();
        TestEnv.waitFor(() -> { settle(); return find(main, R.id.mRb) != null; });
        ((RatingBar) find(main, R.id.mRb)).setRating(5);
        find(main, R.id.mReviewTv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // peek waits for the store page without taking it off the queue, so the get that follows
        // can still read its action.
        TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // The copied review text only has to be non-empty.
        assertTrue(app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().length() > 0);

        // the next swipe explains the location permission; "maybe later" still sends the location
        main.findViewById(R.id.mNopeNormalIv).performClick();
        // The permission record's meet-page flag is what shows that the location explanation came
        // up on this swipe.
        TestEnv.waitFor(() -> { settle(); return Hawk.get("KEY_PERMISSION_REQ_RECORD", PermissionReqRecord.getDefault()).isMeetPage(); });
        // The permission and a last known GPS fix are set before "maybe later" is pressed, so the
        // location read after the press finds 48.25, 2.5.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.25);
        fix.setLongitude(2.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TestEnv.clickInDialog(R.id.mMaybeLaterTv);
        // me is the server's own record, so lat becomes non-zero only once the app has sent its
        // location.
        TestEnv.waitFor(() -> me.lat != 0);
        assertEquals(48.25, me.lat, 1e-9);
        // Puts the four settings back to 10, 30, 40 and 8 for later tests.
        for (String[] kv : new String[][]{{"complete_user_01", "10"}, {"complete_user_02", "30"},
                {"swipe_count_of_show_praise_guide", "40"}, {"location_permission", "8"}}) {
            TestEnv.SERVER.store.settings.put(kv[0], kv[1]);
        }
    }
}
