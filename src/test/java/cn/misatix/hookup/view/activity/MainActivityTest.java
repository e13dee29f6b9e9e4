/*
 * Exercises the main screen's startup work, its first-run guide and daily recommendations, and its
 * back handling after recreation. State is seeded both in the stub store (swipes, audits, privacy
 * mode) and in Hawk (guide flag, the list of launch calls to retry) before the activity is built.
 * Results are then polled from Hawk, the stub store and views found by find. That helper lets
 * delayed posts run before searching the whole window.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.LaunchAppApiCallStatus;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubserver.HomeApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /**
     * Advances the main looper by 500 ms so delayed posts run, then searches the decor view so
     * views laid over the content are found as well.
     */
    private static View find(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void openingRetriesAndLoadsBadgeAuditAndStealthHint() {
        Store store = TestEnv.SERVER.store;
        HomeApi.Swipes sw = store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Mona", 2);
        Store.User fan = TestEnv.newUser("Fred", 1);
        sw.records.add(new HomeApi.Swipe(fan.id, me.id, "like", store.now()));
        sw.audits.put(me.id, new int[]{3, 2, 2, 2});
        TestEnv.logIn(me);
        // The value is set on the store's user; the test later waits for the server to change it.
        me.privateMode = 2;
        Hawk.put("KEY_IS_GUIDE", true);
        // Seeds the list of launch calls for the user detail and device upload; the wait below
        // checks that the device upload ran again by counting store.devices.
        Hawk.put("KEY_LAUNCH_APP_API_CALL_STATUS_LIST", List.of(new LaunchAppApiCallStatus("API_USER_DETAIL", 2),
                new LaunchAppApiCallStatus("API_UPLOAD_DEVICE_INFO", 2)));
        int devices = store.devices.size();
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup is treated as done only when the config email, a new device record and the
        // recommend-chat list have all arrived.
        TestEnv.waitFor(() -> "support@mail.example".equals(CommonConfig.getInstance().getEmail()) && store.devices.size() > devices
                && Hawk.get("KEY_LIST_RECOMMEND_CHAT", null) != null);
        // one like to me and two team messages
        TextView badge = main.findViewById(R.id.mUnreadCountTv);
        TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // One like plus two team messages make 3.
        assertEquals("3", badge.getText().toString());
        // the stealth-mode hint (from the retried user detail) turns private mode off on the server
        TestEnv.waitFor(() -> find(main, R.id.mTurnOffTv) != null);
        find(main, R.id.mTurnOffTv).performClick();
        // Tapping turn-off must reach the server, so the test polls the stored value until it
        // leaves 2.
        TestEnv.waitFor(() -> me.privateMode != 2);
        // the denied avatar asks for a new one
        TestEnv.waitFor(() -> find(main, R.id.mUpdateTv) != null);
        find(main, R.id.mUpdateTv).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen is expected to open with the avatar-upload extra set.
        assertTrue(edit.getBooleanExtra("KEY_UPLOAD_HEAD", false));
    }

    @Test
    public void guideThenDailyRecommendationsSayHiAndDoubleBackExits() {
        Store.User me = TestEnv.newUser("Nina", 2);
        Store.User him = TestEnv.newUser("Hank", 1);
        TestEnv.logIn(me);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first-run guide over the first cards; closing it brings the daily recommendations
        TestEnv.waitFor(() -> Hawk.get("KEY_IS_GUIDE", false));
        main.findViewById(R.id.mCloseIv).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestEnv.waitFor(() -> {
            // Each poll advances the looper a full second, so a delayed start of the
            // recommendations can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return app.peekNextStartedActivityForResult() != null;
        });
        Intent rec = app.getNextStartedActivityForResult().intent;
        assertEquals(RecommendActivity.class.getName(), rec.getComponent().getClassName());
        RecommendActivity pick = Robolectric.buildActivity(RecommendActivity.class, rec).setup().get();
        pick.findViewById(R.id.mSayHiLl).performClick();
        // The result of the separately built recommend screen is handed to the main screen by hand
        // with receiveResult.
        shadowOf(main).receiveResult(rec, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        TestEnv.waitFor(() -> {
            EMConversation c = EMClient.getInstance().chatManager().getConversation(him.hxUserName);
            return c != null && !c.getAllMessages().isEmpty();
        });
        // a second back press within a second leaves the app
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first back press only arms the exit; the second, with no time advanced in between,
        // finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterRecreationClearsTheChatSearch() {
        TestEnv.logIn(TestEnv.newUser("Olga", 2));
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.firebase();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.mMsgRb).performClick();
        TestEnv.waitFor(() -> find(screen.get(), R.id.mSearchEt) != null);
        // The search field is only found after recreation, so the test covers a screen rebuilt
        // from saved state.
        screen.recreate();
        MainActivity main = screen.get();
        EditText search = (EditText) find(main, R.id.mSearchEt);
        search.setText("Zed");
        main.onBackPressed();
        // Back is expected to clear the search text.
        assertEquals("", search.getText().toString());
    }
}
