/*
 * Feeds locations to GPSUtil through Robolectric's shadow LocationManager and checks that they
 * reach the user's record on the stub server. In one case a last known fix is stored before
 * syncing, and it is expected to travel with the next login. In the other there is no last known
 * fix, and the first live fix is expected to be sent for a user who is already logged in. Before
 * each test the fine location permission is granted and the shadow manager is fetched again.
 */
package cn.misatix.hookup.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.presenter.LoginPresenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GPSUtilTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
    }

    /**
     * Builds a fix for one provider, stamped with the current time.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void storedLocationTravelsWithTheNextLogin() {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 51.5, -0.125));
        GPSUtil.getInstance().syncLocationToServer(app);
        // Checked straight after the sync: with a last known fix present, the current location is
        // already set without any wait.
        assertEquals(51.5, GPSUtil.getInstance().getCurrentLocation().getLat(), 1e-9);

        Store.User u = TestEnv.newUser("Gina", 2);
        new LoginPresenter(null).login(u.email, "secret1");
        TestEnv.waitFor(() -> u.lat != 0);
        assertEquals(51.5, u.lat, 1e-9);
        assertEquals(-0.125, u.lng, 1e-9);
    }

    @Test
    public void withoutLastKnownFixTheFirstFixReachesTheUser() {
        Store.User u = TestEnv.newUser("Lena", 2);
        TestEnv.logIn(u);
        // Fixes are pushed for both the GPS and the network provider after syncing, so whichever
        // provider GPSUtil listens on delivers one.
        GPSUtil.getInstance().syncLocationToServer(app);
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.75, -73.5));
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 40.75, -73.5));
        TestEnv.waitFor(() -> u.lat != 0);
        assertEquals(40.75, u.lat, 1e-9);
        assertEquals(-73.5, u.lng, 1e-9);
    }
}
