/*
 * Handles the location permission flow for NewFragment. It asks for fine and coarse location under
 * request code 11 unless both are already held. It then maps the result to one of NewFragment's
 * granted, denied or permanently denied callbacks.
 */
package cn.misatix.hookup.view.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class NewFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 11;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private NewFragmentPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(@NonNull NewFragment target) {
    FragmentActivity requireActivity = target.requireActivity();
    // When both permissions are already held, the callback runs at once and no system dialog
    // appears.
    if (PermissionUtils.hasSelfPermissions(requireActivity, PERMISSION_REQUESTLOCATIONPERMISSION)) {
        target.requestLocationPermission();
    } else {
        target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull NewFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
        // Counts as granted only if every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.requestLocationPermission();
        }
        else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.onLocationPermissionNeverDenied();
        }
        else {
            target.onLocationPermissionDenied();
        }
        break;
      default:
        break;
    }
  }
}
