/*
 * Routes camera capture on the second registration step through the runtime CAMERA permission.
 * getPhotoByCameraWithPermissionCheck runs getPhotoByCamera at once when the permission is held
 * and otherwise requests it. The fragment must forward its permission result to
 * onRequestPermissionsResult, which runs the capture once the permission is granted.
 */
package cn.misatix.hookup.view.fragment;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class RegisterFragment2StepPermissionsDispatcher {
    private static final int REQUEST_GETPHOTOBYCAMERA = 14;

    private static final String[] PERMISSION_GETPHOTOBYCAMERA = new String[]{Manifest.permission.CAMERA};

    private RegisterFragment2StepPermissionsDispatcher() {
    }

    static void getPhotoByCameraWithPermissionCheck(RegisterFragment2Step target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_GETPHOTOBYCAMERA)) {
            target.getPhotoByCamera();
        } else {
            // The request goes through the fragment, so the answer is delivered to that fragment's
            // result callback with request code 14.
            target.requestPermissions( PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
        }
    }

    static void onRequestPermissionsResult(RegisterFragment2Step target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETPHOTOBYCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getPhotoByCamera();
                } else {
                    // A denial with no rationale left to show is treated as permanent; a denial
                    // that still allows a rationale does nothing.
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
