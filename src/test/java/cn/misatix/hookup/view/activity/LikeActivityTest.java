/*
 * Checks that the like screen fills its three tabs from the stub server's like records. The test
 * seeds four fans who like the user, a mutual like with Max and a one-way like of Ian, then logs
 * in and opens the screen. Each tab is checked by polling its rows until the expected user ids
 * appear.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.request.LikeReq;
import cn.misatix.hookup.view.fragment.ILikeFragment;
import cn.misatix.hookup.view.fragment.LikeMeFragment;
import cn.misatix.hookup.view.fragment.MatchedFragment;

import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LikeActivityTest {

    @BeforeClass
    public static void server() {
        // The returned port is discarded; the call only makes sure TestEnv.SERVER is initialised
        // before any test builds an activity.
        TestEnv.SERVER.getPort();
    }

    /** Liked me (type 2, a non-VIP's banner shows three of four), I liked (1) and matched (3) tabs, a match in neither like list. */
    @Test
    public void tabsListLikedMeILikedAndMatched() {
        Store.User me = TestEnv.newUser("Lea", 2), ian = TestEnv.newUser("Ian", 1), max = TestEnv.newUser("Max", 1);
        List<Integer> fans = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Store.User fan = TestEnv.newUser("Fan", 1);
            TestEnv.act(fan, "api/slide/like", new LikeReq(me.id));
            // Each fan is inserted at the front, so the expected list is newest first: the fourth
            // fan to like comes first and the first comes last.
            fans.add(0, fan.id);
        }
        TestEnv.act(max, "api/slide/like", new LikeReq(me.id));
        TestEnv.act(me, "api/slide/like", new LikeReq(max.id));
        TestEnv.act(me, "api/slide/like", new LikeReq(ian.id));
        TestEnv.logIn(me);
        LikeActivity screen = Robolectric.buildActivity(LikeActivity.class).setup().get();

        // Max liked the user too, so he is expected only on the matched tab and not among the
        // liked-me rows.
        TestEnv.waitFor(() -> TestEnv.rowIds(screen, LikeMeFragment.class).equals(fans));
        Fragment likeMe = screen.getSupportFragmentManager().getFragments().get(0);
        // Four fans liked the user, but the non-VIP banner is expected to hold three of them.
        assertEquals(3, ((BannerViewPager<?>) likeMe.requireView().findViewById(R.id.mLikedMeBvp)).getData().size());
        screen.findViewById(R.id.mILikeCb).performClick();
        // The mutual like with Max is expected to leave only Ian on this tab.
        TestEnv.waitFor(() -> TestEnv.rowIds(screen, ILikeFragment.class).equals(List.of(ian.id)));
        screen.findViewById(R.id.mMatchedCb).performClick();
        TestEnv.waitFor(() -> TestEnv.rowIds(screen, MatchedFragment.class).equals(List.of(max.id)));
    }
}
