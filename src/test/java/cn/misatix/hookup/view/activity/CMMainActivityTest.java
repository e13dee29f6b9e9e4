/*
 * Exercises the CM main screen, and the screens it opens, against the stub server and the chat
 * client. open() and start() log a stub user in, copy the login under the CM keys, store a
 * CMUserInfo made from the stub user, and refresh UserUtil before building CMMainActivity, so each
 * test starts from the state a CM login leaves. page(), row() and feed() switch tabs, lay out a
 * RecyclerView so its rows can be clicked, and wait for the moment feed to load. The first test
 * has two users post, like, chat, view a profile, block and log out. The other two cover the
 * verified list with account deletion, and the verified list surviving a recreation.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.bean.UserDetailPreview;
import cn.misatix.hookup.net.response.CMUserInfo;
import cn.misatix.hookup.utils.UserUtil;
import cn.misatix.hookup.net.response.Discover;
import cn.misatix.hookup.view.adapter.CMExposureAdapter;
import cn.misatix.hookup.view.adapter.CMFriendListAdapter;
import cn.misatix.hookup.view.adapter.CMMomentAdapter;
import cn.misatix.hookup.view.adapter.ConversationAdapter;
import cn.misatix.hookup.view.adapter.MomentAdapter;

import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.PostApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CMMainActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** The CM screens logged in as the user, as their login leaves it. */
    private static CMMainActivity open(Store.User u) {
        return start(u).get();
    }

    private static ActivityController<CMMainActivity> start(Store.User u) {
        TestEnv.logIn(u);
        // The CM screens read the CM_ keys, so the general login that TestEnv.logIn saved is
        // copied across unchanged.
        Hawk.put("CM_KEY_LOGIN_INFO", Hawk.get("KEY_LOGIN_INFO"));
        // A Gson round trip copies each stub user field whose JSON name matches a CMUserInfo
        // field; the rest keep their defaults.
        Hawk.put("CM_USER_DETAIL", StubServer.GSON.fromJson(StubServer.GSON.toJson(u), CMUserInfo.class));
        // UserUtil is a singleton shared by all tests, so it is pointed at this login before the
        // activity reads it.
        UserUtil.getInstance().refreshLoginInfo(Hawk.get("KEY_LOGIN_INFO"));
        UserUtil.getInstance().refreshUserInfo();
        return Robolectric.buildActivity(CMMainActivity.class).setup();
    }

    private static View page(CMMainActivity main, int tab, String tag) {
        main.findViewById(tab).performClick();
        // Idling lets the fragment transaction from the tab click commit, so the tag lookup finds
        // the page; f3 is the profile page in these tests.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View row(RecyclerView rv, int position) {
        // Robolectric lays nothing out on its own. Measuring and laying out at a fixed 480 by 3000
        // creates and binds the holders that fit, and the holder lookup returns null for a
        // position outside that area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView feed(CMMainActivity main) {
        main.findViewById(R.id.mMomentRb).performClick();
        TestEnv.waitFor(() -> main.findViewById(R.id.mMomentRlv) != null);
        RecyclerView rv = main.findViewById(R.id.mMomentRlv);
        // The feed loads asynchronously, so waiting for a non-empty adapter keeps getItem(0) from
        // failing.
        TestEnv.waitFor(() -> !((CMMomentAdapter) rv.getAdapter()).getData().isEmpty());
        return rv;
    }

    @Test
    public void postThenOthersSeeLikeVisitAndBlock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.User bob = TestEnv.newUser("Bob", 1), ann = TestEnv.newUser("Ann", 2);
        // the message list shows 8 characters of a chat id it has no name for yet: give ids that long
        CMMainActivity main = open(bob);
        TestEnv.waitFor(() -> bob.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        main.findViewById(R.id.mMomentRb).performClick();
        TestEnv.waitFor(() -> main.findViewById(R.id.mPostIv) != null);
        main.findViewById(R.id.mPostIv).performClick();
        // The post screen is built from the intent that CMMainActivity started for a result; that
        // request is answered after posting.
        CreatePostActivity cp = Robolectric.buildActivity(CreatePostActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) cp.findViewById(R.id.mContentEt)).setText("Hello CM");
        cp.findViewById(R.id.mAddPhoto1Iv).performClick();
        TestEnv.clickInDialog(R.id.mAlbumTv);
        TestEnv.answer(cp, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        TestEnv.answer(cp, new Intent().putExtra("EXT_KEY_COMPLETE_PHOTO_PATH", TestEnv.photo(60).getPath()));
        cp.findViewById(R.id.mPostTv).performClick();
        TestEnv.waitFor(cp::isFinishing);
        // Delivers the pending result, with no data, back to the main screen.
        TestEnv.answer(main, null);
        RecyclerView own = feed(main);
        assertEquals("Hello CM", ((CMMomentAdapter) own.getAdapter()).getItem(0).getContent());
        page(main, R.id.mProfileRb, "f3").findViewById(R.id.mMyMomentTv).performClick();
        MyMomentActivity my = Robolectric.buildActivity(MyMomentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Advances the main looper by a second so delayed work in MyMomentActivity can run before
        // the wait.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestEnv.waitFor(() -> ((MomentAdapter) ((RecyclerView) my.findViewById(R.id.mMomentRlv)).getAdapter()).getData().size() == 1);

        TestEnv.waitFor(() -> bob.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        // Switching to Ann logs the one process-wide chat client in as her, which the next wait
        // checks.
        CMMainActivity main2 = open(ann);
        TestEnv.waitFor(() -> ann.hxUserName.equals(EMClient.getInstance().getCurrentUser()));
        RecyclerView strip = main2.findViewById(R.id.mExposureRlv);
        TestEnv.waitFor(() -> ((CMExposureAdapter) strip.getAdapter()).getData().stream().anyMatch(p -> p.getId() == bob.id));

        RecyclerView rv = feed(main2);
        Post.PostEntity post = ((CMMomentAdapter) rv.getAdapter()).getItem(0);
        // Adapter positions count header views before the data, so data item 0 sits at the header
        // count; with one header it is position 1.
        int pos = ((CMMomentAdapter) rv.getAdapter()).getHeaderLayoutCount();
        row(rv, pos).findViewById(R.id.mLikeCb).performClick();
        // The like changes the same PostEntity object the adapter holds, so the new state is read
        // back from post.
        TestEnv.waitFor(() -> "yes".equals(post.getIsLike()));
        assertEquals(1, post.getLikeCount());
        row(rv, pos).findViewById(R.id.mSayHiTv).performClick();
        Intent chat = shadowOf(main2).getNextStartedActivity();
        assertEquals(bob.hxUserName, chat.getStringExtra("EXT_KEY_HX_USER_ID"));
        CMChatActivity ca = Robolectric.buildActivity(CMChatActivity.class, chat).setup().get();
        ((EditText) ca.findViewById(com.hyphenate.easeui.R.id.et_sendmessage)).setText("Hi Bob");
        ca.findViewById(com.hyphenate.easeui.R.id.btn_send).performClick();
        main2.findViewById(R.id.mMsgRb).performClick();
        RecyclerView msgs = main2.findViewById(R.id.mConversationRlv);
        TestEnv.waitFor(() -> ((ConversationAdapter) msgs.getAdapter()).getData().stream().anyMatch(c -> c.conversationId().equals(bob.hxUserName)));
        // Goes back to the feed tab before a row of the same RecyclerView is clicked again.
        main2.findViewById(R.id.mMomentRb).performClick();

        row(rv, pos).findViewById(R.id.mUserInfoCl).performClick();
        CMUserDetailActivity detail = Robolectric.buildActivity(CMUserDetailActivity.class, shadowOf(main2).getNextStartedActivity()).setup().get();
        RecyclerView posts = detail.findViewById(R.id.mRlv);
        TestEnv.waitFor(() -> ((CMMomentAdapter) posts.getAdapter()).getData().size() == 1);
        detail.findViewById(R.id.mMoreIv).performClick();
        TestEnv.clickInDialog(R.id.mBlockTv);
        TestEnv.waitFor(detail::isFinishing);
        // The stub records blocks per blocking user: Ann's set must now hold Bob's id.
        assertTrue(PostApi.state(TestEnv.SERVER.store).blocked.get(ann.id).contains(bob.id));

        page(main2, R.id.mProfileRb, "f3").findViewById(R.id.mLogOutTv).performClick();
        TestEnv.clickInDialog(R.id.mOkTv);
        TestEnv.waitFor(main2::isFinishing);
        assertNull(Hawk.get("CM_KEY_LOGIN_INFO"));
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    private static RecyclerView verified(CMMainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("f0");
        Fragment type = home.getChildFragmentManager().findFragmentByTag("f2");
        // Home page f0 keeps its own pages in a child manager. f2 is the verified list, and this
        // returns null until that page and its view exist.
        return type == null || type.getView() == null ? null : type.getView().findViewById(R.id.mRlv);
    }

    @Test
    public void homeListsThenDeleteAccount() {
        Store.User cat = TestEnv.newUser("Cat", 2), dan = TestEnv.newUser("Dan", 1), eve = TestEnv.newUser("Eve", 2);
        // Dan and Eve are marked verified on the server, so Dan at least should be listed for Cat.
        dan.verifyStatus = eve.verifyStatus = 2;
        CMMainActivity main = open(cat);
        main.findViewById(R.id.mVerifiedRb).performClick();
        TestEnv.waitFor(() -> verified(main) != null && ((CMFriendListAdapter) verified(main).getAdapter()).getData().size() > 0);
        List<Discover.DiscoverUser> users = ((CMFriendListAdapter) verified(main).getAdapter()).getData();
        // only the men Cat is interested in
        assertTrue(users.stream().allMatch(u -> u.isVerified() && TestEnv.SERVER.store.users.get(u.getId()).gender == 1)
                && users.stream().anyMatch(u -> u.getId() == dan.id));
        row(verified(main), 0).performClick();
        // TestEnv.started gives the intent started for that class; the preview it carries must be
        // for the clicked user.
        assertEquals(users.get(0).getId(), TestEnv.started(CMUserDetailActivity.class).<UserDetailPreview>getParcelableExtra("EXT_KEY_PREVIEW_DATA").getId());
        row(verified(main), 0).findViewById(R.id.mGoChatIv).performClick();
        assertEquals(users.get(0).getHxUserId(), TestEnv.started(CMChatActivity.class).getStringExtra("EXT_KEY_HX_USER_ID"));

        View profile = page(main, R.id.mProfileRb, "f3");
        assertEquals("Cat", ((TextView) profile.findViewById(R.id.mNicknameTv)).getText().toString());
        profile.findViewById(R.id.mDeleteAccountTv).performClick();
        TestEnv.clickInDialog(R.id.mOkTv);
        TestEnv.waitFor(main::isFinishing);
        assertEquals(CMLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Deleting marks the stub user deleted and clears the general login key as well, not just
        // the CM one.
        assertTrue(cat.deleted);
        assertNull(Hawk.get("KEY_LOGIN_INFO"));
    }

    @Test
    public void homeListsComeBackAfterRecreation() {
        Store.User gwen = TestEnv.newUser("Gwen", 2), hal = TestEnv.newUser("Hal", 1);
        hal.verifyStatus = 2;
        ActivityController<CMMainActivity> screen = start(gwen);
        screen.get().findViewById(R.id.mVerifiedRb).performClick();
        TestEnv.waitFor(() -> verified(screen.get()) != null);
        // recreate destroys the activity and builds a new one, so screen.get() must be read again
        // afterwards.
        screen.recreate();
        CMMainActivity main = screen.get();
        TestEnv.waitFor(() -> verified(main) != null && ((CMFriendListAdapter) verified(main).getAdapter()).getData().stream()
                .anyMatch(u -> u.getId() == hal.id));
        // After recreation the list is filled again, and still only with verified users.
        assertTrue(((CMFriendListAdapter) verified(main).getAdapter()).getData().stream().allMatch(Discover.DiscoverUser::isVerified));
    }
}
