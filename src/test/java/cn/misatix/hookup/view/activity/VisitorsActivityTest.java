/*
 * Drives the visitors screen under Robolectric against the stub server. Four new users each look
 * up the signed-in user's profile, then the screen is opened and its list and banner are checked
 * against what the server recorded. The login comes before the activity is built, because setup()
 * runs the activity's lifecycle up to resume under that session.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.request.FriendDetailReq;
import cn.misatix.hookup.view.adapter.InteractiveRecordListAdapter;

import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VisitorsActivityTest {

    @BeforeClass
    public static void server() {
        // Reading the static SERVER field makes Java initialise TestEnv and its SERVER before any
        // test runs; the port itself is not used.
        TestEnv.SERVER.getPort();
    }

    /** Those who opened my profile (type 5) are listed, newest first; a non-VIP's banner shows three of four. */
    @Test
    public void visitorsListedNonVipBannerShowsThree() {
        Store.User me = TestEnv.newUser("Vi", 2);
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Store.User v = TestEnv.newUser("Visitor", 1);
            TestEnv.act(v, "api/home/getUserInfoById", new FriendDetailReq(me.id, 2));
            // Prepending gives the expected newest-first order: after four passes, seen holds the
            // fourth visitor's id, then the third, second and first.
            seen.add(0, v.id);
        }
        TestEnv.logIn(me);
        VisitorsActivity screen = Robolectric.buildActivity(VisitorsActivity.class).setup().get();

        RecyclerView list = screen.findViewById(R.id.mListDataRlv);
        // Comparing the two lists with equals needs the same ids in the same order, so a missing,
        // extra or reordered visitor keeps the wait unsatisfied.
        TestEnv.waitFor(() -> list.getAdapter() instanceof InteractiveRecordListAdapter && ((InteractiveRecordListAdapter) list.getAdapter())
                .getData().stream().map(u -> u.getUserId()).collect(Collectors.toList()).equals(seen));
        assertEquals(3, ((BannerViewPager<?>) screen.findViewById(R.id.mLikedMeBvp)).getData().size());
    }
}
