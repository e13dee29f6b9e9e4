/*
 * Bridges VerifiedFragment and the runtime request for fine and coarse location, using request
 * code 15 to match the system's answer. requestLocationPermissionWithPermissionCheck calls the
 * fragment's requestLocationPermission at once when both permissions are held, and asks the system
 * otherwise. onRequestPermissionsResult, forwarded from the fragment, sends the answer to the
 * granted, denied or no-rationale handler.
 */
package cn.misatix.hookup.view.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
final class VerifiedFragmentPermissionsDispatcher {
  // The same code is used for the request and in the result switch; results carrying any other
  // code are ignored.
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 15;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private VerifiedFragmentPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(@NonNull VerifiedFragment target) {
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull VerifiedFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
      // Counts as granted only when verifyPermissions accepts all results. Otherwise, if no
      // rationale can be shown, onLocationPermissionNeverDenied runs; if one can,
      // onLocationPermissionDenied runs.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestLocationPermission();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
          target.onLocationPermissionNeverDenied();
        } else {
          target.onLocationPermissionDenied();
        }
      }
      break;
      default:
        break;
    }
  }
}
