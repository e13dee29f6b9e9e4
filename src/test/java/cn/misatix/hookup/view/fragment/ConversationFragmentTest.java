package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.activity.TeamActivity;

import com.hyphenate.chat.EMClient;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** EMClient is one per process: the chat session ends with the test. */
    @After
    public void logOut() {
        EMClient.getInstance().logout(false, null);
    }

    /** A message from another account shows unread with its count; the notification prompt; rows open the chat and team screens; delete removes it. */
    @Test
    public void listShowsLastMessageOpensChatAndDeletes() {
        Store.User me = TestEnv.newUser("Ann", 2), bob = TestEnv.newUser("Bob", 1);
        TestEnv.hxSend(bob, me, "TXT", "hello Ann", Map.of("isVip", true, "userId", bob.id, "serverTime", 1L));
        TestEnv.logInAfresh(me);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> EMClient.getInstance().chatManager().getConversation(bob.hxUserName) != null);
        main.findViewById(R.id.mMsgRb).performClick();
        RecyclerView list = main.findViewById(R.id.mConversationRlv);
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // unread: the placeholder, not the text
        assertEquals(main.getString(R.string.you_got_a_new_message), ((TextView) row.findViewById(R.id.mLastMsgTv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.mUnReadMsgTv)).getText().toString());

        // the daily prompt to allow notifications, 3 s after the tab opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.notifications), shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        TestEnv.tap(row);
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestEnv.tap(main.findViewById(R.id.mTeamLl));
        assertEquals(TeamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertNull(EMClient.getInstance().chatManager().getConversation(bob.hxUserName));
    }
}
