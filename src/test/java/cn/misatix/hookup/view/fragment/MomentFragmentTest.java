/*
 * Follows one post through the moment tab. Ann creates it with a photo through CreatePostActivity
 * and sees it on her own moments page. Bob then logs in on a fresh MainActivity and likes,
 * comments on, reports and blocks it, and taps through to other screens. Robolectric only records
 * the intents that taps start, so the test takes each one from the shadow and either checks its
 * class or builds that activity itself. Effects on the server are checked in the stub Store
 * through PostApi.state and the Swipes area.
 */
package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.view.activity.ChatActivity;
import cn.misatix.hookup.view.activity.CreatePostActivity;
import cn.misatix.hookup.view.activity.DetailActivity;
import cn.misatix.hookup.view.activity.MainActivity;
import cn.misatix.hookup.view.activity.MultiBigPicPreviewActivity;
import cn.misatix.hookup.view.activity.MyMomentActivity;
import cn.misatix.hookup.view.activity.PostDetailActivity;
import cn.misatix.hookup.view.adapter.CMPostLikeAdapter;
import cn.misatix.hookup.view.adapter.MomentAdapter;
import cn.misatix.hookup.view.adapter.PostCommentAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.HomeApi;
import stubserver.PostApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    private static RecyclerView feed(MainActivity main) {
        // The tab is clicked on every call, and the wait then needs a MomentAdapter holding at
        // least one post.
        main.findViewById(R.id.mMomentRb).performClick();
        RecyclerView rv = main.findViewById(R.id.mMomentRlv);
        TestEnv.waitFor(() -> rv.getAdapter() != null && !((MomentAdapter) rv.getAdapter()).getData().isEmpty());
        return rv;
    }

    private static void click(RecyclerView rv, int id) {
        // The list is measured and laid out at a fixed 480 by 2000 so that the first row has a
        // bound view holder; with no child at position 0, findViewHolderForAdapterPosition returns
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(PostDetailActivity detail, Class<?> fragment) {
        // The wait requires the fragment to have a view, because the list is read from that view.
        TestEnv.waitFor(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> fragment.isInstance(f) && f.getView() != null));
        return detail.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView().findViewById(R.id.mRlv);
    }

    @Test
    public void postWithPhotoThenOthersLikeCommentReportBlockAndVisit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Store.User ann = TestEnv.newUser("Ann", 2), bob = TestEnv.newUser("Bob", 1);
        TestEnv.logIn(ann);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mMomentRb).performClick();
        TestEnv.waitFor(() -> main.findViewById(R.id.mPostIv) != null);
        main.findViewById(R.id.mPostIv).performClick();
        // Peeking leaves the intent in the queue; it is used to build CreatePostActivity by hand.
        Intent create = shadowOf(main).peekNextStartedActivityForResult().intent;
        CreatePostActivity cp = Robolectric.buildActivity(CreatePostActivity.class, create).setup().get();
        ((EditText) cp.findViewById(R.id.mContentEt)).setText("Sunny day");
        cp.findViewById(R.id.mAddPhoto1Iv).performClick();
        TestEnv.clickInDialog(R.id.mAlbumTv);
        // Two answers are given in this order: first a content uri from the album, then an
        // EXT_KEY_COMPLETE_PHOTO_PATH extra holding the path of TestEnv.photo(60).
        TestEnv.answer(cp, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        TestEnv.answer(cp, new Intent().putExtra("EXT_KEY_COMPLETE_PHOTO_PATH", TestEnv.photo(60).getPath()));
        cp.findViewById(R.id.mPostTv).performClick();
        TestEnv.waitFor(cp::isFinishing);
        TestEnv.answer(main, null);
        MyMomentActivity mine = Robolectric.buildActivity(MyMomentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView myRv = mine.findViewById(R.id.mMomentRlv);
        // Ann's own page must list exactly this one post.
        TestEnv.waitFor(() -> ((MomentAdapter) myRv.getAdapter()).getData().size() == 1);

        TestEnv.logIn(bob);
        // Bob gets a fresh MainActivity so that the feed loads under his session.
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = feed(main2);
        Post.PostEntity post = ((MomentAdapter) rv.getAdapter()).getItem(0);
        assertEquals("Sunny day", post.getContent());
        // The picture is expected under the server store's ossUrl, in its photo/ path.
        assertTrue(post.getPic().get(0).startsWith(TestEnv.SERVER.store.ossUrl + "photo/"));
        // The like box is toggled three times, to yes, no and yes, so the post ends up liked by
        // Bob, as the likers list checks later. post is the adapter's own item, so the waits read
        // its fields as they change.
        click(rv, R.id.mLikeCb);
        TestEnv.waitFor(() -> "yes".equals(post.getIsLike()));
        assertEquals(1, post.getLikeCount());
        click(rv, R.id.mLikeCb);
        TestEnv.waitFor(() -> "no".equals(post.getIsLike()));
        click(rv, R.id.mLikeCb);
        TestEnv.waitFor(() -> "yes".equals(post.getIsLike()));

        click(rv, R.id.mCommentTv);
        // The comment tap's intent is taken off the queue and used to build the post detail page.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(main2).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) detail.findViewById(R.id.mContentEt)).setText("Lovely");
        detail.findViewById(R.id.mSendTv).performClick();
        RecyclerView comments = list(detail, CommentListFragment.class);
        TestEnv.waitFor(() -> ((PostCommentAdapter) comments.getAdapter()).getData().size() == 1);
        assertEquals("Lovely", ((PostCommentAdapter) comments.getAdapter()).getItem(0).getContent());
        ((EditText) detail.findViewById(R.id.mContentEt)).setText("Nice");
        TestEnv.tap(detail.findViewById(R.id.mSendTv));
        TestEnv.waitFor(() -> ((PostCommentAdapter) comments.getAdapter()).getData().size() >= 2);
        // The exact count after the wait for at least two rules out an extra copy of a comment.
        assertEquals(2, ((PostCommentAdapter) comments.getAdapter()).getData().size());
        detail.findViewById(R.id.mLikeRb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After switching to the like tab, Bob is the only liker, as the last toggle left him.
        RecyclerView likers = list(detail, LikeListFragment.class);
        TestEnv.waitFor(() -> ((CMPostLikeAdapter) likers.getAdapter()).getData().size() == 1);
        assertEquals(bob.id, ((CMPostLikeAdapter) likers.getAdapter()).getItem(0).getUserId());
        click(comments, R.id.mMoreIv);
        TestEnv.clickInDialog(R.id.mReportContentTv);
        TestEnv.clickInDialog(R.id.mRudeTv);
        // The expected report string joins the type, the comment id, a reason code and the
        // reporter id with colons; the rude reason gives code 4.
        int commentId = ((PostCommentAdapter) comments.getAdapter()).getItem(0).getId();
        TestEnv.waitFor(() -> PostApi.state(TestEnv.SERVER.store).reports.contains("comment:" + commentId + ":4:" + bob.id));

        // Photo, say-hi and user-info taps are checked one after another, each reading the next
        // intent from its queue; the last two are started for a result.
        click(rv, R.id.mPhotoIv1);
        assertEquals(MultiBigPicPreviewActivity.class.getName(), shadowOf(main2).getNextStartedActivity().getComponent().getClassName());
        click(rv, R.id.mSayHiTv);
        assertEquals(ChatActivity.class.getName(), shadowOf(main2).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(rv, R.id.mUserInfoCl);
        assertEquals(DetailActivity.class.getName(), shadowOf(main2).getNextStartedActivityForResult().intent.getComponent().getClassName());

        click(rv, R.id.mMoreIv);
        TestEnv.clickInDialog(R.id.mReportContentTv);
        TestEnv.clickInDialog(R.id.mScamTv);
        // This report names the post, and the scam reason gives code 2.
        String report = "post:" + post.getId() + ":2:" + bob.id;
        TestEnv.waitFor(() -> PostApi.state(TestEnv.SERVER.store).reports.contains(report));
        click(rv, R.id.mMoreIv);
        TestEnv.clickInDialog(R.id.mReportUserTv);
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        // Each user report is an array holding the reporter id first and the reported id second.
        TestEnv.waitFor(() -> sw.reports.stream().anyMatch(r -> r[0] == bob.id && r[1] == ann.id));
        click(rv, R.id.mMoreIv);
        TestEnv.clickInDialog(R.id.mBlockTv);
        // Blocking is recorded on the server as Bob blocking Ann.
        TestEnv.waitFor(() -> sw.blocked(bob.id, ann.id));
    }
}
