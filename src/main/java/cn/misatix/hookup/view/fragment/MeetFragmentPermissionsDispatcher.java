/*
 * Handles the location-permission request for MeetFragment. If fine and coarse location are
 * already granted, the fragment's handler runs at once. Otherwise the system is asked with request
 * code 10, and the fragment must pass the answer on to onRequestPermissionsResult here.
 */
package cn.misatix.hookup.view.fragment;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class MeetFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATIONPERMISSION = 10;

  private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private MeetFragmentPermissionsDispatcher() {
  }

  static void requestLocationPermissionWithPermissionCheck(MeetFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_REQUESTLOCATIONPERMISSION)) {
      target.requestLocationPermission();
    } else {
      target.requestPermissions(PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(MeetFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocationPermission();
        } else {
          // After a denial, no rationale to show is taken as never-ask-again and sent to
          // onLocationPermissionNeverDenied; otherwise onLocationPermissionDenied is called.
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
