package cn.misatix.hookup.view.fragment;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Runs the runtime check for the location request and maps the outcome to PopularFragment
 * callbacks: granted, denied but askable, or denied with "never ask again".
 */
final class PopularFragmentPermissionsDispatcher {
    /**
     * Matched in onRequestPermissionsResult; every other code is ignored.
     */
    private static final int REQUEST_REQUESTLOCATIONPERMISSION = 12;
    
    private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    
    private PopularFragmentPermissionsDispatcher() { }
    
    static void requestLocationPermissionWithPermissionCheck(final PopularFragment target) {
        FragmentActivity activity = target.requireActivity();
        // Check if the location permissions are already available.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.requestLocationPermission();
        } else {
            // Called on the fragment, so the result comes back through
            // PopularFragment.onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
        }
    }
    
    static void onRequestPermissionsResult(PopularFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Location permission has been granted.
                    target.requestLocationPermission();
                } else {
                    // Location permission has been denied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
                        // Permission can no longer be asked for as 'never ask again' has been checked.
                        target.onLocationPermissionNeverDenied();
                    } else {
                        // Permission can be asked for again.
                        target.onLocationPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
