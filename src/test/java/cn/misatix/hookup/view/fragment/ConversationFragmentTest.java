/*
 * Checks the message tab of the main screen from end to end. A chat message and a notice are
 * seeded on the stub server, the tab is opened, and the row, unread count, notice preview and
 * permission prompt are read back. Each entry view is then tapped and the activity it started is
 * checked in turn. The notification screen is run as a separate activity, and its result is fed
 * back to the main one before a long press deletes the conversation.
 */
package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.KissActivity;
import cn.misatix.hookup.view.activity.LikeActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.activity.NotificationActivity;
import cn.misatix.hookup.view.activity.SuperLikeActivity;
import cn.misatix.hookup.view.activity.TeamActivity;
import cn.misatix.hookup.view.activity.VisitorsActivity;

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

import stubserver.NotifyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @BeforeClass
    public static void server() {
        // Reading the static SERVER field makes Java initialise TestEnv and its SERVER before any
        // test runs; the port itself is not used.
        TestEnv.SERVER.getPort();
    }

    /** EMClient is one per process: the chat session ends with the test. */
    @After
    public void logOut() {
        EMClient.getInstance().logout(false, null);
    }

    /** A message from another account shows unread with its count; the notification prompt; rows open the chat and the entries their screens; clear all notices empties the preview; delete removes it. */
    @Test
    public void listShowsLastMessageOpensChatAndDeletes() {
        Store.User me = TestEnv.newUser("Ann", 2), bob = TestEnv.newUser("Bob", 1);
        TestEnv.hxSend(bob, me, "TXT", "hello Ann", Map.of("isVip", true, "userId", bob.id, "serverTime", 1L));
        NotifyApi.notify(TestEnv.SERVER.store, me.id, 2, "user_info", "viewed your public photos", bob);
        TestEnv.logIn(me);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait lets Bob's message reach the local chat store before the message tab is shown.
        TestEnv.waitFor(() -> EMClient.getInstance().chatManager().getConversation(bob.hxUserName) != null);
        main.findViewById(R.id.mMsgRb).performClick();
        RecyclerView list = main.findViewById(R.id.mConversationRlv);
        // Waiting on the child count as well as the item count makes sure the row has been laid
        // out, so getChildAt(0) below returns a view.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // unread: the placeholder, not the text
        assertEquals(main.getString(R.string.you_got_a_new_message), ((TextView) row.findViewById(R.id.mLastMsgTv)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.mUnReadMsgTv)).getText().toString());
        TextView notice = main.findViewById(R.id.mNotificationContentTv);
        // The preview joins the sender's nickname and the notice text with a colon and a space.
        TestEnv.waitFor(() -> notice.getText().toString().equals("Bob: viewed your public photos"));

        // the daily prompt to allow notifications, 3 s after the tab opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // getLatestDialog returns the most recently shown dialog, which at this point is the
        // prompt; it is closed before the taps below.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.notifications), shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        TestEnv.tap(row);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later check
        // sees only the activity that its own tap started.
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each pair holds a view id and the activity class its tap is expected to start; the array
        // is Object[][], so the loop casts both parts.
        Object[][] entries = {{R.id.mTeamLl, TeamActivity.class}, {R.id.mLikeFl, LikeActivity.class}, {R.id.mSuperLikeFl, SuperLikeActivity.class},
                {R.id.mKissFl, KissActivity.class}, {R.id.mVisitorsFl, VisitorsActivity.class}};
        for (Object[] entry : entries) {
            TestEnv.tap(main.findViewById((int) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        TestEnv.tap(main.findViewById(R.id.mNotificationLl));
        // The notification entry is started for a result. Its intent is kept both to build
        // NotificationActivity and to match the result delivered back to main later.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, asked).setup().get();
        TestEnv.waitFor(() -> ((RecyclerView) notices.findViewById(R.id.mNotificationRlv)).getAdapter().getItemCount() == 1);
        // The right title action clears the notices, and the wait then expects the list to drop to
        // zero rows.
        notices.findViewById(R.id.mRightTv).performClick();
        TestEnv.waitFor(() -> ((RecyclerView) notices.findViewById(R.id.mNotificationRlv)).getAdapter().getItemCount() == 0);
        notices.finish();
        // receiveResult hands the notification screen's result intent to main as RESULT_OK, and
        // that must leave the preview text empty, as checked next.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(notices).getResultIntent());
        assertEquals("", notice.getText().toString());

        row.performLongClick();
        // The long press shows its confirmation dialog through the main looper, so the looper is
        // idled before the dialog is fetched and its positive button pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Deleting must remove the conversation from the chat SDK as well, not only from the
        // adapter.
        assertNull(EMClient.getInstance().chatManager().getConversation(bob.hxUserName));
    }
}
