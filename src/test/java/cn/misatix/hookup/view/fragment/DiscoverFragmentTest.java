/*
 * Exercises the four list pages under the discover tab of the main screen against the stub server.
 * Each test seeds users, swipes, online state or limits directly into the server's Store. It then
 * logs in, marks the guide as seen in Hawk, starts MainActivity and switches pages by clicking
 * their radio buttons. ids walks from the activity to its HomeFragment, then to the
 * DiscoverFragment, then to the requested page. It waits until that page's list has data and
 * returns the ids shown, in order.
 */
package cn.misatix.hookup.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.view.activity.DialogMembershipActivity;
import cn.misatix.hookup.view.activity.MainActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HomeApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @BeforeClass
    public static void server() {
        // Reading the static SERVER field makes Java initialise TestEnv and its SERVER before any
        // test runs; the port itself is not used.
        TestEnv.SERVER.getPort();
    }

    /**
     * Returns the first fragment held directly by this manager that is an instance of type, or
     * null when there is none; child managers are not searched.
     */
    private static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The ids shown by the list page of the given type, once it has loaded. */
    @SuppressWarnings("unchecked")
    private static List<Integer> ids(MainActivity main, Class<? extends Fragment> page) {
        DiscoverFragment discover = child(child(main.getSupportFragmentManager(), HomeFragment.class).getChildFragmentManager(), DiscoverFragment.class);
        // A page may not exist or have a view yet right after its button is clicked, so both are
        // checked before the adapter is read. An empty list also counts as not yet loaded.
        TestEnv.waitFor(() -> {
            Fragment f = child(discover.getChildFragmentManager(), page);
            if (f == null || f.getView() == null) return false;
            RecyclerView list = f.getView().findViewById(R.id.mRlv);
            return !((BaseQuickAdapter<FriendBaseInfo, ?>) list.getAdapter()).getData().isEmpty();
        });
        // The page is looked up again because the one found inside the lambda cannot be passed out
        // of it.
        RecyclerView list = child(discover.getChildFragmentManager(), page).getView().findViewById(R.id.mRlv);
        return ((BaseQuickAdapter<FriendBaseInfo, ?>) list.getAdapter()).getData().stream().map(FriendBaseInfo::getId).collect(Collectors.toList());
    }

    @Test
    public void newPopularVerifiedAndHandpickLists() {
        Store store = TestEnv.SERVER.store;
        Store.User me = TestEnv.newUser("Vera", 2);
        Store.User liked = TestEnv.newUser("Luke", 1);
        Store.User verified = TestEnv.newUser("Vince", 1);
        // A verifyStatus of 2 on the server record is what puts Vince on the Verified page. Luke,
        // left unchanged, must stay off that page.
        verified.verifyStatus = 2;
        Store.User online = TestEnv.newUser("Otto", 1);
        store.online.add(online.id);
        // Vera's like of Luke is the only swipe added here. Popular is then expected to include
        // Luke but not Otto.
        store.area(HomeApi.Swipes.class, HomeApi.Swipes::new).records.add(new HomeApi.Swipe(me.id, liked.id, "like", store.now()));
        // Sets the membership end to 3600 past the store's now(), so it lies in the future for the
        // whole test.
        me.vipEndTime = store.now() + 3600;
        TestEnv.logIn(me);
        // The flag is stored before MainActivity is built, so the activity's setup already reads
        // it.
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mDiscoverRb).performClick();

        // Otto, the only user added to store.online, is expected first on the New page.
        assertEquals(online.id, (int) ids(main, NewFragment.class).get(0));
        main.findViewById(R.id.mPopularRb).performClick();
        List<Integer> popular = ids(main, PopularFragment.class);
        assertTrue(popular.contains(liked.id));
        assertFalse(popular.contains(online.id));
        main.findViewById(R.id.mVerifiedRb).performClick();
        List<Integer> verifiedIds = ids(main, VerifiedFragment.class);
        assertTrue(verifiedIds.contains(verified.id));
        assertFalse(verifiedIds.contains(liked.id));
        main.findViewById(R.id.mHandpickRb).performClick();
        // Ids below Vera's are dropped, so only users created from Vera onward are compared; of
        // those, only Otto is expected on Handpick.
        assertEquals(List.of(online.id), ids(main, HandpickFragment.class).stream().filter(id -> id >= me.id).collect(Collectors.toList()));
    }

    @Test
    public void newListCountLimitAndRandomPeopleWhenPopularIsEmpty() {
        HomeApi.Swipes sw = TestEnv.SERVER.store.area(HomeApi.Swipes.class, HomeApi.Swipes::new);
        Store.User me = TestEnv.newUser("Nico", 1);
        Store.User other = TestEnv.newUser("Nora", 2);
        TestEnv.newUser("Milo", 1);
        // A limit of 0 puts Nico past the New list's limit as soon as the tab opens.
        sw.newListLimit = 0;
        TestEnv.logIn(me);
        Hawk.put("KEY_IS_GUIDE", true);
        TestEnv.firebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mDiscoverRb).performClick();
        // past the New list's limit without VIP: the limit dialog offers the membership
        TestEnv.clickInDialog(R.id.mVipGuideTv);
        assertEquals(DialogMembershipActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Put back to 45 on the store reached through the static SERVER, so the rest of the run is
        // not held at zero.
        sw.newListLimit = 45;

        // nobody liked yet among the women: Popular offers random people instead
        main.findViewById(R.id.mPopularRb).performClick();
        DiscoverFragment discover = child(child(main.getSupportFragmentManager(), HomeFragment.class).getChildFragmentManager(), DiscoverFragment.class);
        // Popular counts as ready here once its match-new-friend view exists, not once its list
        // has data, which is what ids() would wait for.
        TestEnv.waitFor(() -> {
            Fragment f = child(discover.getChildFragmentManager(), PopularFragment.class);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.mMatchNewFriendTv) != null;
        });
        // the refresh header takes its 300 ms to close; a refresh asked for before then is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After this tap, ids() waits for the list to fill again, this time with the random
        // people.
        TestEnv.tap(child(discover.getChildFragmentManager(), PopularFragment.class).getView().findViewById(R.id.mMatchNewFriendTv));
        // only the women Nico is interested in, not Milo
        List<Integer> random = ids(main, PopularFragment.class);
        // Every returned id must belong to a user of gender 2, and Nora must be among them, which
        // leaves Milo out.
        assertTrue(random.contains(other.id) && random.stream().allMatch(id -> TestEnv.SERVER.store.users.get(id).gender == 2));
    }
}
