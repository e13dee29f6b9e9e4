/*
 * Puts runtime permission checks in front of the activity's camera and album actions using
 * PermissionUtils. If all listed permissions are already held, the action runs at once; otherwise
 * they are requested under that action's code. onRequestPermissionsResult maps the code back and
 * reruns the action only when every result is granted.
 */
package cn.misatix.hookup.view.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CMRegisterActivityPermissionsDispatcher {
  /**
   * Codes 2 and 3 tell the two requests apart in the callback.
   */
  private static final int REQUEST_GETPHOTOBYALBUM = 2;

  private static final int REQUEST_GETPHOTOBYCAMERA = 3;

  /**
   * Both storage permissions must be granted before the album opens.
   */
  private static final String[] PERMISSION_GETPHOTOBYALBUM = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETPHOTOBYCAMERA = new String[] {"android.permission.CAMERA"};

  private CMRegisterActivityPermissionsDispatcher() {
  }

  static void getPhotoByCameraWithPermissionCheck(CMRegisterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYCAMERA)) {
      target.getPhotoByCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
    }
  }

  static void getPhotoByAlbumWithPermissionCheck(CMRegisterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYALBUM)) {
      target.getPhotoByAlbum();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYALBUM, REQUEST_GETPHOTOBYALBUM);
    }
  }

  static void onRequestPermissionsResult(CMRegisterActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETPHOTOBYALBUM:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhotoByAlbum();
        }
        break;
      case REQUEST_GETPHOTOBYCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPhotoByCamera();
        }
        break;
      // Unknown request codes are ignored.
      default:
        break;
    }
  }
}
