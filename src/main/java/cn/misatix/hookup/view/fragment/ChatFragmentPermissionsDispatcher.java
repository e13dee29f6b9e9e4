/*
 * Runs ChatFragment's camera action through a runtime CAMERA permission check. If the permission
 * is held, selectPicFromCameraPermissionProxy runs at once; otherwise it is requested with code 4.
 * The fragment's onRequestPermissionsResult forwards here, which proceeds on a grant or, when no
 * rationale should be shown, calls onCameraPermissionDeniedForever.
 */
package cn.misatix.hookup.view.fragment;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class ChatFragmentPermissionsDispatcher {
  /**
   * The same code must be used for the request and in the result switch; results with other codes
   * are ignored.
   */
  private static final int REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY = 4;

  private static final String[] PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY = new String[]{"android.permission.CAMERA"};

  private ChatFragmentPermissionsDispatcher() {
  }

  static void selectPicFromCameraPermissionProxyWithPermissionCheck(@NonNull ChatFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY)) {
      target.selectPicFromCameraPermissionProxy();
    } else {
       target.requestPermissions(PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY, REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY);
    }
  }

  static void onRequestPermissionsResult(@NonNull ChatFragment target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.selectPicFromCameraPermissionProxy();
        } else {
          // A denial where a rationale may still be shown does nothing.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY)) {
            target.onCameraPermissionDeniedForever();
          }
        }
        break;
      default:
        break;
    }
  }
}
