/*
 * Drives the profile detail screen under Robolectric against the shared stub server in TestEnv. It
 * checks both the widgets and what the server's Swipes area recorded. The screen is opened two
 * ways: from a card on the main screen, or directly with a ProfilePlaceholderData extra. Users
 * made through TestEnv.newUser are added to one store that every test in the class shares. Each
 * test therefore makes fresh users and logs one in before building any activity.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.ProfilePlaceholderData;
import cn.misatix.hookup.view.adapter.FriendCardAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.HomeApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @BeforeClass
    public static void server() {
        // Reading TestEnv.SERVER runs TestEnv's static setup once before any test in the class;
        // the returned port is discarded.
        TestEnv.SERVER.getPort();
    }

    /**
     * Idles the main looper for 600 ms of virtual time so posted work and delayed dialogs run,
     * then searches the decor view rather than the content view, so views added over the layout
     * are found too.
     */
    private static View find(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return a.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void profileFromCardKissSuperLikeSayHiReportAndBlock() {
        // area returns the store's Swipes section, building one with Swipes::new when none exists;
        // it holds the swipe records, reports and blocks checked below.
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Dora", 2);
        Store.User him = TestEnv.newUser("Dave", 1);
        // The VIP end time is set one hour past the store's clock, so it stays in the future for
        // the whole test.
        me.vipEndTime = TestEnv.SERVER.store.now() + 3600;
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.mProfileCsv);
        // The click needs a bound view, so the wait covers both a non-empty adapter and a laid-out
        // holder at position 0.
        TestEnv.waitFor(() -> cards.getAdapter().getItemCount() > 0 && cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric only records the start-for-result, so the detail screen is built by hand
        // from that recorded intent.
        Intent open = app.getNextStartedActivityForResult().intent;
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.mNickNameTv);
        // The visit record and the Say Hi listener show that the profile load has finished before
        // any button is pressed.
        TestEnv.waitFor(() -> sw.has(me.id, him.id, "visit") && detail.findViewById(R.id.mSayHiIv).hasOnClickListeners());
        assertEquals("Dave", name.getText().toString());

        // The banner's page list is reached by walking two child levels down from the banner view.
        RecyclerView pages = (RecyclerView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.mBannerBvp)).getChildAt(0)).getChildAt(0);
        // find is called with id 0 only to advance the clock; its result is ignored.
        TestEnv.waitFor(() -> { find(detail, 0); return pages.findViewHolderForAdapterPosition(0) != null; });
        // the photo preview
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = app.getNextStartedActivity();
        assertEquals(MultiBigPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Only one photo is expected in the preview list.
        assertEquals(1, preview.getStringArrayListExtra("MULTI_BIG_IMAGE_KEY").size());

        detail.findViewById(R.id.mKissIv).performClick();
        // Robolectric does not hand the view's new visibility on to the Lottie drawable, which then waits to play
        ((LottieAnimationView) detail.findViewById(R.id.mKissAnimLav)).getDrawable().setVisible(true, false);
        TestEnv.waitFor(() -> { find(detail, 0); return sw.has(me.id, him.id, "kiss"); });
        detail.findViewById(R.id.mSuperLikeIv).performClick();
        // The chat-now view appears only after the super like is answered, so both conditions are
        // awaited together.
        TestEnv.waitFor(() -> sw.has(me.id, him.id, "superLike") && find(detail, R.id.mChatNowLl) != null);
        detail.findViewById(R.id.mSayHiIv).performClick();
        assertEquals(ChatActivity.class.getName(), app.getNextStartedActivityForResult().intent.getComponent().getClassName());

        detail.findViewById(R.id.mMoreIv).performClick();
        find(detail, R.id.mReportUserTv).performClick();
        find(detail, R.id.mScamTv).performClick();
        // A report is stored as an array of reporter id, reported id and reason code; choosing
        // Scam is expected to store code 2.
        TestEnv.waitFor(() -> sw.reports.stream().anyMatch(r -> r[0] == me.id && r[1] == him.id && r[2] == 2));
        detail.findViewById(R.id.mMoreIv).performClick();
        find(detail, R.id.mBlockTv).performClick();
        find(detail, R.id.mYesTv).performClick();
        // Confirming the block finishes the screen and sets a result holding the blocked user's
        // id.
        TestEnv.waitFor(detail::isFinishing);
        assertTrue(sw.blocked(me.id, him.id));
        assertEquals(him.id, shadowOf(detail).getResultIntent().getIntExtra(DetailActivity.KEY_USER_ID, 0));
        // back on the cards, the blocked user's card is put away
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(((FriendCardAdapter) cards.getAdapter()).getItem(0).isLocked());
    }

    /**
     * Seeds a like from him to me directly in the store, so my super like completes a mutual pair
     * and the match screen, marked by its send button, must appear with no loading text left.
     */
    @Test
    public void superLikeOfAnAdmirerIsAMatchWithTheLoadingClosed() {
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Ada", 2);
        Store.User him = TestEnv.newUser("Abe", 1);
        me.vipEndTime = TestEnv.SERVER.store.now() + 3600;
        sw.records.add(new HomeApi.Swipe(him.id, me.id, "like", TestEnv.SERVER.store.now()));
        TestEnv.logIn(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(DetailActivity.KEY_PLACEHOLDER_DATA,
                new ProfilePlaceholderData("Abe", 30, 1, 1, 1, 0, 0, him.id, him.avatar));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TestEnv.waitFor(() -> detail.findViewById(R.id.mSuperLikeIv).hasOnClickListeners());
        detail.findViewById(R.id.mSuperLikeIv).performClick();
        // the server answers the super like with its match code, which the app takes as a match
        TestEnv.waitFor(() -> find(detail, R.id.mSendTv) != null);
        // shows is used instead of a single findViewById because the loading text may sit in any
        // TextView in the tree.
        assertFalse(shows(detail.getWindow().getDecorView(), detail.getString(R.string.lb_loading)));
    }

    /**
     * Depth-first search for a TextView that is shown (it and all its ancestors visible) and whose
     * text equals the given string; contentEquals also matches styled CharSequence text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void lockedOrDeletedUserShowsTheDialog() {
        Store.User me = TestEnv.newUser("Lia", 2);
        Store.User gone = TestEnv.newUser("Gus", 1);
        gone.deleted = true;
        TestEnv.logIn(me);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(DetailActivity.KEY_PLACEHOLDER_DATA,
                new ProfilePlaceholderData("Gus", 30, 1, 1, 1, 0, 0, gone.id, gone.avatar));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TestEnv.waitFor(() -> find(detail, R.id.mOkTv) != null);
        find(detail, R.id.mOkTv).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(gone.id, shadowOf(detail).getResultIntent().getIntExtra(DetailActivity.KEY_USER_ID, 0));
    }
}
