package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.net.response.NotificationCountResp;

import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCmdTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** EMClient is one per process: the chat session ends with the test. */
    @After
    public void logOut() {
        EMClient.getInstance().logout(false, null);
    }

    private static void cmd(Store.User from, Store.User to, int type, long serverTime) {
        TestEnv.hxSend(from, to, "CMD", "interactive", Map.of("server_time", serverTime, "from_head", from.avatar,
                "from_nickName", from.nickname, "from_userId", from.id, "type", type));
    }

    /** Like, kiss and visit alerts raise their counts and the tab badge (with two unread team messages: 5); an alert older than the login is ignored. */
    @Test
    public void alertsRaiseCountsAndBadge() {
        Store.User me = TestEnv.newUser("Gwen", 2), bob = TestEnv.newUser("Hank", 1);
        TestEnv.logInAfresh(me);
        TestEnv.firebase();
        long now = TestEnv.SERVER.store.now();
        Hawk.put("KEY_CMD_MSG_START_TIME", now - 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> HookupApp.getInstance().getAllNotification() != null
                && me.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        cmd(bob, me, 5, now - 20);
        cmd(bob, me, 4, now);
        cmd(bob, me, 2, now);
        cmd(bob, me, 3, now);
        NotificationCountResp counts = HookupApp.getInstance().getAllNotification();
        TextView badge = main.findViewById(R.id.mUnreadCountTv);
        TestEnv.waitFor(() -> counts.getVisitorsEdNum() == 1 && badge.getText().toString().equals("5"));
        assertEquals(1, counts.getLikeEdNum());
        assertEquals(1, counts.getKissEdNum());
        assertEquals(0, counts.getMatchNum());
    }
}
