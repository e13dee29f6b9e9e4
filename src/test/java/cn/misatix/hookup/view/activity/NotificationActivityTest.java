/*
 * Robolectric test of the notification screen against the shared stub server. Two notices are
 * seeded for a fresh user, the screen loads them into its RecyclerView, and each row tap is
 * checked by the activity intent it starts. Clearing through the right-hand title button must
 * empty both the adapter and the server's notice list for that user.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.NotifyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @BeforeClass
    public static void server() {
        // Reading SERVER triggers TestEnv's static initialisation before any test in the class
        // runs.
        TestEnv.SERVER.getPort();
    }

    /** The list comes from the server; a profile notice opens the sender's profile, a web one the web page; clear all empties it. */
    @Test
    public void listOpensTargetsAndClears() throws InterruptedException {
        Store.User me = TestEnv.newUser("Ivy", 2), bob = TestEnv.newUser("Jack", 1);
        Store st = TestEnv.SERVER.store;
        // The web notice is sent first and the profile notice second, yet row 0 must open a
        // profile and row 1 the web page, so the list is expected to show the later notice on top.
        NotifyApi.notify(st, me.id, 4, "https://help.example/tips", "Read our dating tips", null);
        NotifyApi.notify(st, me.id, 2, "user_info", "viewed your public photos", bob);
        TestEnv.logIn(me);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mNotificationRlv);
        // Both counts are awaited because the taps below use getChildAt, which needs rows laid out
        // as child views, not just items in the adapter.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        TestEnv.tap(list.getChildAt(0));
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), profile.getComponent().getClassName());
        Thread.sleep(600);
        TestEnv.tap(list.getChildAt(1));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.example/tips", web.getStringExtra("URL"));

        screen.findViewById(R.id.mRightTv).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // getOrDefault with an empty list lets the check pass whether the server removed the
        // user's entry or left it empty.
        assertTrue(NotifyApi.state(st).notices.getOrDefault(me.id, java.util.List.of()).isEmpty());
    }
}
