/*
 * Finds a device position, stores it locally, reports it to the server and, once the server
 * answers, saves the returned area ids and broadcasts a completion event. syncLocationToServer
 * picks a fix and hands any it gets to sync, either at once or later from a one-shot listener on
 * the main looper. Readers call getCurrentLocation, which returns CurrentLocation.def() until a
 * first fix has been stored.
 */
package cn.misatix.hookup.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.event.GpsSyncCompleteEvent;
import cn.misatix.hookup.net.LocationAdminAreaId;
import cn.misatix.hookup.net.request.UpdateLocationReq;

import com.orhanobut.hawk.Hawk;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * Device location: stored in Hawk KEY_CURRENT_LOCATION, sent to the server, which answers with the
 * admin area ids stored in KEY_CURRENT_LOCATION_ADMIN_AREA_ID; then GpsSyncCompleteEvent is posted.
 */
public class GPSUtil {

    private static final GPSUtil INSTANCE = new GPSUtil();

    public static GPSUtil getInstance() {
        return INSTANCE;
    }

    public CurrentLocation getCurrentLocation() {
        return Hawk.get("KEY_CURRENT_LOCATION", CurrentLocation.def());
    }

    /**
     * Uses the newest last-known fix of the enabled providers, else waits for one fix of an active
     * provider. Does nothing without a location permission.
     */
    @SuppressLint("MissingPermission")
    public void syncLocationToServer(Context context) {
        // Either fine or coarse permission is enough; only when both are missing does the method
        // return early.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Copied into a separate list because the passive provider is removed from it below.
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        Location best = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the newest fix by timestamp, whatever its accuracy: a network fix from 10 s
            // ago beats a GPS fix from an hour ago.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            sync(best);
            return;
        }
        // The passive provider only relays fixes that others request, so it is not asked for a
        // fresh one.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (!providers.isEmpty()) {
            // Takes the first remaining provider in the manager's order; the single result is
            // delivered on the main looper and goes to sync.
            manager.requestSingleUpdate(providers.get(0), this::sync, Looper.getMainLooper());
        }
    }

    private void sync(Location location) {
        // Stored before the request, so the position is kept even when the upload fails.
        Hawk.put("KEY_CURRENT_LOCATION", new CurrentLocation(location.getLatitude(), location.getLongitude(), true));
        // The coordinates travel as strings inside the encrypted "code" form field, not as
        // separate parameters.
        UpdateLocationReq req = new UpdateLocationReq(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        RxHttp.postForm("api/user/updateLocation")
                .add("code", req.encrypt())
                .asResponse(LocationAdminAreaId.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adminAreaId -> {
                    // Area ids are stored before the event is posted, so subscribers reading Hawk
                    // already see the new value.
                    Hawk.put("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", adminAreaId);
                    EventBus.getDefault().post(new GpsSyncCompleteEvent());
                }, e -> L.d("location sync failed: " + e));
    }
}
