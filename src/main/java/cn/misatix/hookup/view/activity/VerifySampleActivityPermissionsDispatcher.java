/*
 * Guards startTakePhoto behind the CAMERA permission: it calls it at once if the permission is
 * held, otherwise it asks for it with request code 16. The matching result handler resumes the
 * photo on a grant, or reports a permanent denial to the activity.
 */
package cn.misatix.hookup.view.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class VerifySampleActivityPermissionsDispatcher {
    /**
     * Links the permission request to its result; other codes are ignored.
     */
    private static final int REQUEST_STARTTAKEPHOTO = 16;

    private static final String[] PERMISSION_STARTTAKEPHOTO = new String[]{"android.permission.CAMERA"};

    private VerifySampleActivityPermissionsDispatcher() {
    }

    static void startTakePhotoWithPermissionCheck(VerifySampleActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTTAKEPHOTO)) {
            target.startTakePhoto();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTTAKEPHOTO, REQUEST_STARTTAKEPHOTO);
        }
    }

    static void onRequestPermissionsResult(VerifySampleActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTTAKEPHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startTakePhoto();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTTAKEPHOTO)) {
                    target.onCameraPermissionDeniedForever();
                }
                break;
            default:
                break;
        }
    }
}
