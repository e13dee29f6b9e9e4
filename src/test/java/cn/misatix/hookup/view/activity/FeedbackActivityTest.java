/*
 * Reaches FeedbackActivity from the profile tab of the main screen and fills in three photo slots
 * and the text. It then checks the feedback record the stub server stores. Each photo slot runs
 * the same steps: galleryReady, click, galleryPicked, then a crop result answered to the activity.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ProfileApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void sendsEmailTextAndThreePhotos() {
        Store.User u = TestEnv.newUser("Fay", 2);
        TestEnv.logIn(u);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mProfileRb).performClick();
        // The feedback entry exists only once the profile tab is shown, so the test waits for it.
        TestEnv.waitFor(() -> main.findViewById(R.id.mFeedbackTv) != null);
        main.findViewById(R.id.mFeedbackTv).performClick();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The email field is expected to be prefilled with the logged-in user's address.
        assertEquals(u.email, ((EditText) f.findViewById(R.id.mEmailEt)).getText().toString());
        for (int slot : new int[]{R.id.mPhoto1Iv, R.id.mPhoto2Iv, R.id.mPhoto3Iv}) {
            // galleryReady is called before each click, so each slot opens the picker afresh.
            TestEnv.galleryReady();
            f.findViewById(slot).performClick();
            TestEnv.galleryPicked(TestEnv.photo(10));
            TestEnv.answer(f, new Intent().putExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH, TestEnv.photo(60).getPath()));
        }
        ((EditText) f.findViewById(R.id.mContentEt)).setText("The map does not load");
        f.findViewById(R.id.mCompleteMyProfileTv).performClick();
        // The list reference is taken once and then polled for an entry from this user.
        List<ProfileApi.Feedback> got = ProfileApi.state(TestEnv.SERVER.store).feedback;
        TestEnv.waitFor(() -> got.stream().anyMatch(x -> x.userId == u.id));
        ProfileApi.Feedback sent = got.stream().filter(x -> x.userId == u.id).findFirst().get();
        assertEquals("The map does not load", sent.content);
        assertEquals(3, sent.pics.size());
        // Uploaded pictures are stored as full URLs under the store's ossUrl with a feedback/
        // prefix.
        assertTrue(sent.pics.get(0).startsWith(TestEnv.SERVER.store.ossUrl + "feedback/"));
        // Confirming the success dialog finishes the screen.
        TestEnv.clickInDialog(R.id.mOkTv);
        assertTrue(f.isFinishing());
    }
}
