/*
 * A runtime permission gate for the chat fragment's camera and gallery actions. Each
 * WithPermissionCheck method runs the fragment's proxy at once when all its permissions are held;
 * otherwise it asks the fragment to request them under a fixed request code.
 * onRequestPermissionsResult maps that code back to the same proxy. The class holds no state
 * beyond its constants, and its private constructor stops instances.
 */
package cn.misatix.hookup.viewmodel;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

// @formatter:off
final class CMChatFragmentPermissionsDispatcher {

    /**
     * Request codes must stay distinct, because the result switch below tells camera (0) from
     * storage (1) only by this number.
     */
    private static final int REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY = 0;

    private static final String[] PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY = new String[]{Manifest.permission.CAMERA};

    private static final int REQUEST_SELECTPICFROMLOCALPERMISSIONPROXY = 1;

    /**
     * Both storage entries must be granted before the gallery proxy runs.
     */
    private static final String[] PERMISSION_SELECTPICFROMLOCALPERMISSIONPROXY = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private CMChatFragmentPermissionsDispatcher() {
    }

    static void selectPicFromLocalPermissionProxyWithPermissionCheck(@NonNull CMChatFragment target) {
        FragmentActivity activity = target.requireActivity();
        // This check is true only when every listed permission is already granted; a single
        // missing one triggers a request for the whole array.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_SELECTPICFROMLOCALPERMISSIONPROXY)) {
            target.selectPicFromLocalPermissionProxy();
        } else {
            target.requestPermissions(PERMISSION_SELECTPICFROMLOCALPERMISSIONPROXY, REQUEST_SELECTPICFROMLOCALPERMISSIONPROXY);
        }
    }

    static void selectPicFromCameraPermissionProxyWithPermissionCheck(@NonNull CMChatFragment target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY)) {
            target.selectPicFromCameraPermissionProxy();
        } else {
            target.requestPermissions(PERMISSION_SELECTPICFROMCAMERAPERMISSIONPROXY, REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY);
        }
    }

    /**
     * On a denial nothing runs and nothing is shown; an unknown code, such as one from another
     * request in the fragment, falls to default and is ignored.
     */
    static void onRequestPermissionsResult(@NonNull CMChatFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SELECTPICFROMCAMERAPERMISSIONPROXY:
                // verifyPermissions passes only when every grant result is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.selectPicFromCameraPermissionProxy();
                }
                break;
            case REQUEST_SELECTPICFROMLOCALPERMISSIONPROXY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.selectPicFromLocalPermissionProxy();
                }
                break;
            default:
                break;
        }
    }
}
