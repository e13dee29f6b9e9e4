/*
 * Routes the location permission request for HandpickFragment, asking for fine and coarse location
 * under request code 9 and passing the outcome to one of the fragment's three callbacks.
 */
package cn.misatix.hookup.view.fragment;

import permissions.dispatcher.PermissionUtils;

final class HandpickFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 9;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private HandpickFragmentPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(HandpickFragment target) {
    // If both permissions are already granted, the system prompt is skipped.
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(HandpickFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocationPermission();
        } else {
          // A denial with no rationale to show is treated as a permanent refusal.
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
