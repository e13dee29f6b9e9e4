/*
 * Opens the team screen for a fresh logged-in user and reads its message list once both rows are
 * laid out. It then checks the intent the feedback button starts.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** The team's two fixed messages, with the app's name; Feedback opens the feedback screen (type 2). */
    @Test
    public void showsTeamMessagesAndOpensFeedback() {
        TestEnv.logIn(TestEnv.newUser("Tia", 2));
        TeamActivity screen = Robolectric.buildActivity(TeamActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mTeamMsgRlv);
        // Waiting on laid-out children, not the adapter count, is needed because the rows are read
        // through getChildAt.
        TestEnv.waitFor(() -> list.getChildCount() == 2);
        // The expected texts are the resource strings formatted with the app's name, in list
        // order.
        assertEquals(screen.getString(R.string.team_msg_1, "Hookup"), ((TextView) list.getChildAt(0).findViewById(R.id.mMsgTv)).getText().toString());
        assertEquals(screen.getString(R.string.team_msg_2, "Hookup"), ((TextView) list.getChildAt(1).findViewById(R.id.mMsgTv)).getText().toString());
        screen.findViewById(R.id.mFeedbackTv).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The default 0 makes the check fail if the extra is missing.
        assertEquals(2, feedback.getIntExtra("KEY_OSS_TYPE", 0));
    }
}
