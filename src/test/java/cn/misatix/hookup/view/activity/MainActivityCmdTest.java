/*
 * Tests how the main screen reacts to "interactive" CMD messages that the chat SDK delivers to the
 * logged-in user. Each test logs in, waits for both the notification counts and the chat login,
 * then sends alerts with cmd(), whose type picks the alert kind. Results are read from the shared
 * HookupApp counts, the tab badge, banner views added to the decor view, and DialogX dialogs found
 * through text(). The chat client is a process-wide singleton, so the session is logged out after
 * each test.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.net.response.NotificationCountResp;

import com.hyphenate.chat.EMClient;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HomeApi;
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

    /**
     * Marks the guide as seen so it does not cover the screen, starts the Firebase stub, and
     * returns only when the counts are loaded and the chat client is logged in as this user.
     */
    private static void open(Store.User me) {
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.firebase();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> HookupApp.getInstance().getAllNotification() != null
                && me.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
    }

    /** The text of the view with the id in the newest DialogX custom dialog that has one, waiting for it. */
    private static String text(int id) {
        // A one-element array lets the polling lambda hand its match back out.
        TextView[] found = new TextView[1];
        TestEnv.waitFor(() -> {
            // Every running dialog is scanned and a later match overwrites an earlier one, so the
            // last listed match wins.
            for (BaseDialog d : BaseDialog.getRunningDialogList()) {
                View v = d instanceof CustomDialog ? ((CustomDialog) d).getCustomView() : null;
                if (v != null && v.findViewById(id) != null) found[0] = v.findViewById(id);
            }
            return found[0] != null;
        });
        return found[0].getText().toString();
    }

    /**
     * The map carries the sender's id, nickname and avatar, the alert type and a server time; the
     * time is compared with the start time stored in Hawk.
     */
    private static void cmd(Store.User from, Store.User to, int type, long serverTime) {
        TestEnv.hxSend(from, to, "CMD", "interactive", Map.of("server_time", serverTime, "from_head", from.avatar,
                "from_nickName", from.nickname, "from_userId", from.id, "type", type));
    }

    /** Like, kiss and visit alerts raise their counts and the tab badge (with two unread team messages: 5), kiss and visit show banners; an alert older than the login is ignored. */
    @Test
    public void alertsRaiseCountsAndBadge() {
        Store.User me = TestEnv.newUser("Gwen", 2), bob = TestEnv.newUser("Hank", 1);
        TestEnv.logIn(me);
        TestEnv.firebase();
        long now = TestEnv.SERVER.store.now();
        // The start time is ten seconds before now, so an alert stamped twenty seconds before now
        // falls before it.
        Hawk.put("KEY_CMD_MSG_START_TIME", now - 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> HookupApp.getInstance().getAllNotification() != null
                && me.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        // This alert is expected to be dropped; the zero match count below checks that nothing was
        // added.
        cmd(bob, me, 5, now - 20);
        cmd(bob, me, 4, now);
        cmd(bob, me, 2, now);
        cmd(bob, me, 3, now);
        NotificationCountResp counts = HookupApp.getInstance().getAllNotification();
        TextView badge = main.findViewById(R.id.mUnreadCountTv);
        // Three alerts plus the two unread team messages give 5 on the badge.
        TestEnv.waitFor(() -> counts.getVisitorsEdNum() == 1 && badge.getText().toString().equals("5"));
        assertEquals(1, counts.getLikeEdNum());
        assertEquals(1, counts.getKissEdNum());
        assertEquals(0, counts.getMatchNum());
        // the kiss and visit banners open their screens
        ViewGroup top = (ViewGroup) main.getWindow().getDecorView();
        List<View> banners = new ArrayList<>();
        // Banners are told apart from the other decor children by a Long tag.
        for (int i = 0; i < top.getChildCount(); i++) if (top.getChildAt(i).getTag() instanceof Long) banners.add(top.getChildAt(i));
        assertEquals(2, banners.size());
        banners.get(0).performClick();
        assertEquals(KissActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        banners.get(1).performClick();
        assertEquals(VisitorsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping the visit banner is expected to detach it from the window.
        assertNull(banners.get(1).getParent());
    }

    /** A super-like alert shows its dialog; "like back" likes the sender on the server, a match shown in the match dialog. */
    @Test
    public void superLikeAlertLikeBackMatches() {
        // area returns the store's Swipes section, creating it with the constructor on first use.
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Ivy", 2), fan = TestEnv.newUser("Jack", 1);
        // The stored super-like lets the server treat the later like back as a match.
        sw.records.add(new HomeApi.Swipe(fan.id, me.id, "superLike", TestEnv.SERVER.store.now()));
        open(me);
        // The count is read after the open so that the later rise can be measured as exactly one.
        int superLikes = HookupApp.getInstance().getAllNotification().getSuperLikeEdNum();
        cmd(fan, me, 1, TestEnv.SERVER.store.now());
        // text waits for a dialog holding a nickname view, so it also waits for the alert to
        // arrive.
        assertTrue(text(R.id.mNicknameTv).contains("Jack"));
        TestEnv.clickInDialog(R.id.mLikeBackTv);
        assertTrue(text(R.id.mNicknameAndAgeTv).startsWith("Jack"));
        assertTrue(sw.has(me.id, fan.id, "like") && sw.matched(me.id, fan.id));
        assertEquals(superLikes + 1, HookupApp.getInstance().getAllNotification().getSuperLikeEdNum());
    }

    /** An already-matched alert shows its dialog; "chat now" opens the chat with the sender. */
    @Test
    public void alreadyMatchedAlertChatNowOpensChat() {
        Store.User me = TestEnv.newUser("Kim", 2), mate = TestEnv.newUser("Leo", 1);
        // A stored match record makes the sender an existing match before the alert arrives.
        TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new).records
                .add(new HomeApi.Swipe(mate.id, me.id, "match", TestEnv.SERVER.store.now()));
        open(me);
        cmd(mate, me, 6, TestEnv.SERVER.store.now());
        assertTrue(text(R.id.mNicknameTv).contains("Leo"));
        TestEnv.clickInDialog(R.id.mChatNowTv);
        // started is expected to return the intent of the chat screen, whose extra names the chat
        // partner.
        ChatObjInfo chat = TestEnv.started(ChatActivity.class).getParcelableExtra("CHAT_OBJ_KEY");
        assertEquals(mate.hxUserName, chat.getHxUserId());
    }
}
