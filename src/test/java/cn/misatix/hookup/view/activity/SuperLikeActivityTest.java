/*
 * Three super-likes are sent through the API before the screen opens: two other users super-like
 * the logged-in user, and that user super-likes a fourth. The first tab must list the two senders
 * newest first. The second tab, opened by its checkbox, must list only the single target.
 */
package cn.misatix.hookup.view.activity;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.request.SuperLike;
import cn.misatix.hookup.view.fragment.MySuperLikeFragment;
import cn.misatix.hookup.view.fragment.SuperLikeMeFragment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SuperLikeActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** Who super-liked me (type 7, newest first) and my super-likes (type 6) tabs. */
    @Test
    public void tabsListSuperLikedMeAndMySuperLikes() {
        Store.User me = TestEnv.newUser("Sue", 2), ann = TestEnv.newUser("Ann", 1), bob = TestEnv.newUser("Bob", 1), cid = TestEnv.newUser("Cid", 1);
        // vipEndTime is set an hour past the store's clock for the three senders only; the user
        // who only receives a super-like is left unchanged.
        for (Store.User u : List.of(me, ann, bob)) u.vipEndTime = TestEnv.SERVER.store.now() + 3600;
        TestEnv.act(ann, "api/slide/superLike", new SuperLike(me.id));
        TestEnv.act(bob, "api/slide/superLike", new SuperLike(me.id));
        TestEnv.act(me, "api/slide/superLike", new SuperLike(cid.id));
        TestEnv.logIn(me);
        SuperLikeActivity screen = Robolectric.buildActivity(SuperLikeActivity.class).setup().get();

        // The second sender acted last, so it comes first; rowIds gives the ids in display order,
        // so the list comparison checks the order too.
        TestEnv.waitFor(() -> TestEnv.rowIds(screen, SuperLikeMeFragment.class).equals(List.of(bob.id, ann.id)));
        screen.findViewById(R.id.mMySuperLikeCb).performClick();
        TestEnv.waitFor(() -> TestEnv.rowIds(screen, MySuperLikeFragment.class).equals(List.of(cid.id)));
    }
}
