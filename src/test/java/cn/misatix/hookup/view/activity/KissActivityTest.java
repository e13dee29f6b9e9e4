/*
 * Checks the who-kissed-me screen in KissActivity against four real kiss requests sent through the
 * stub server. The list shows all four, while the banner for a non-VIP is expected to show three.
 * A result from the detail screen that names a user removes that interaction on the server and
 * from the banner.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.request.KissReq;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.zhpan.bannerview.BannerViewPager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import rxhttp.wrapper.param.RxHttp;
import stubserver.NotifyApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class KissActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** Who kissed me (api/notify/getLike type 4): a non-VIP sees three of four; one closed as locked in the profile is removed on the server. */
    @Test
    public void nonVipSeesThreeAndLockedOneIsRemoved() {
        Store.User me = TestEnv.newUser("Kim", 2);
        AtomicInteger kisses = new AtomicInteger();
        // Each kisser is logged in before posting, so every request carries its own session; each
        // sends an encrypted KissReq naming Kim.
        for (int i = 0; i < 4; i++) {
            TestEnv.logIn(TestEnv.newUser("Kisser", 1));
            RxHttp.postForm("api/slide/kiss").add("code", new KissReq(me.id).encrypt()).asResponse(JsonElement.class)
                    .subscribe(r -> kisses.incrementAndGet());
        }
        // The requests are asynchronous, so the test waits until all four responses have arrived
        // before switching back to Kim.
        TestEnv.waitFor(() -> kisses.get() == 4);
        TestEnv.logIn(me);
        KissActivity screen = Robolectric.buildActivity(KissActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mListDataRlv);
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        BannerViewPager<?> banner = screen.findViewById(R.id.mLikedMeBvp);
        assertEquals(3, banner.getData().size());

        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The adapter's click listener is called directly, which needs no laid-out item view.
        adapter.getOnItemClickListener().onItemClick(adapter, list, 0);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The first element of the first type-4 interaction record is used as the id of the user
        // to drop.
        int gone = (int) NotifyApi.interactions(TestEnv.SERVER.store, me, 4).get(0)[0];
        // The screen takes results through the activity result API, so the result is sent through
        // its registry using the recorded request code.
        screen.getActivityResultRegistry().dispatchResult(detail.requestCode, Activity.RESULT_OK, new Intent().putExtra("KEY_USER_ID", gone));
        TestEnv.waitFor(() -> NotifyApi.interactions(TestEnv.SERVER.store, me, 4).size() == 3);
        // With one interaction gone, the non-VIP banner is expected to drop from three entries to
        // two.
        assertEquals(2, banner.getData().size());
    }
}
