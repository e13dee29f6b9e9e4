/*
 * Requests the fine and coarse location permissions for FilterActivity and routes the outcome back
 * to it. The check-or-request call runs its action at once if both permissions are already held;
 * otherwise the system result later arrives through onRequestPermissionsResult, which must be
 * forwarded from the activity.
 */
package cn.misatix.hookup.view.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FilterActivityPermissionsDispatcher {

    private FilterActivityPermissionsDispatcher() {
    }

    /**
     * Identifies this permission request in onRequestPermissionsResult; other codes are ignored.
     */
    private static final int REQUEST_REQUESTLOCATIONPERMISSION = 8;

    private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Calls requestLocationPermission directly only when every listed permission is already held.
     */
    static void requestLocationPermissionWithPermissionCheck(FilterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.requestLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
        }
    }

    /**
     * On a full grant the same activity method runs as in the already-held case.
     */
    static void onRequestPermissionsResult(FilterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocationPermission();
                } else {
                    // After a denial, a false rationale flag usually means the system will no
                    // longer prompt, so the activity is told.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
                        target.onLocationPermissionNeverDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
