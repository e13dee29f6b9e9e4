/*
 * Guards EditProfileActivity's camera action behind the CAMERA runtime permission.
 * getPhotoByCameraWithPermissionCheck calls getPhotoByCamera at once when the permission is held,
 * and otherwise requests it with code 7. The activity passes its permission results to
 * onRequestPermissionsResult, which runs getPhotoByCamera on a grant.
 */
package cn.misatix.hookup.view.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EditProfileActivityPermissionsDispatcher {

  private static final int REQUEST_GETPHOTOBYCAMERA = 7;

  private static final String[] PERMISSION_GETPHOTOBYCAMERA = new String[] {"android.permission.CAMERA"};

  private EditProfileActivityPermissionsDispatcher() {
  }

  static void getPhotoByCameraWithPermissionCheck(EditProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYCAMERA)) {
      target.getPhotoByCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
    }
  }

  static void onRequestPermissionsResult(EditProfileActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETPHOTOBYCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhotoByCamera();
        } else {
          // On denial, no rationale to show means the user chose never to be asked again, so
          // onCameraPermissionDeniedForever runs; otherwise nothing happens.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETPHOTOBYCAMERA)) {
            target.onCameraPermissionDeniedForever();
          }
        }
        break;
      default:
        break;
    }
  }
}
