/*
 * Checks that a VIP's filter choices in FilterActivity change the main screen's card feed. Before
 * filtering, the male user is first; afterwards only verified women are shown. FilterActivity's
 * result is handed back to MainActivity by hand, which triggers the reload.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.response.FriendBaseInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void vipFiltersGenderAndVerifiedAndMeetReloads() {
        Store.User me = TestEnv.newUser("Fiona", 2);
        // Vicky is the only user given verifyStatus 2, so she is the one expected at the top after
        // filtering.
        Store.User vicky = TestEnv.newUser("Vicky", 2);
        vicky.verifyStatus = 2;
        // Fay has the same second newUser argument as Vicky but is left unverified, so the
        // verified filter must drop her.
        Store.User fay = TestEnv.newUser("Fay", 2);
        Store.User max = TestEnv.newUser("Max", 1);
        me.vipEndTime = TestEnv.SERVER.store.now() + 3600;
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Location permissions are granted before MainActivity starts, so loading the cards does
        // not stop at a permission prompt.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.mProfileCsv);
        BaseQuickAdapter<FriendBaseInfo, ?> adapter = (BaseQuickAdapter<FriendBaseInfo, ?>) cards.getAdapter();
        TestEnv.waitFor(() -> !adapter.getData().isEmpty());
        // Before any filter is applied, Max is expected first in the feed.
        assertEquals(max.id, adapter.getData().get(0).getId());

        main.findViewById(R.id.mFilterIv).performClick();
        Intent open = app.getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        filter.findViewById(R.id.mFemaleRb).performClick();
        filter.findViewById(R.id.mVerifiedCb).performClick();
        filter.findViewById(R.id.mSearchTv).performClick();
        // Pressing search finishes the filter screen straight away, with the choices in its result
        // intent.
        assertTrue(filter.isFinishing());
        // Robolectric does not route results between built activities, so the filter result is
        // delivered to the main screen by hand.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestEnv.waitFor(() -> !adapter.getData().isEmpty() && adapter.getData().get(0).getId() == vicky.id);
        List<FriendBaseInfo> shown = adapter.getData();
        // Every card left must report gender 2 and verify status 2, and Fay must be absent.
        assertTrue(shown.stream().allMatch(f -> f.getGender() == 2 && f.getIsVerify() == 2 && f.getId() != fay.id));
    }
}
