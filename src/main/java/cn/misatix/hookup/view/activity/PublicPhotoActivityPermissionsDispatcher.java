/*
 * Gates the camera capture of PublicPhotoActivity behind the CAMERA runtime permission. The check
 * method either calls getPhotoByCamera at once or stores a pending request and asks the system.
 * The activity must forward its permission result to onRequestPermissionsResult, which replays the
 * stored request on grant and clears it in every case. The pending request lives in one static
 * field.
 */
package cn.misatix.hookup.view.activity;

import androidx.core.app.ActivityCompat;

import cn.misatix.hookup.net.request.PublicPicUpdateReq;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PublicPhotoActivityPermissionsDispatcher {
    private static final int REQUEST_GETPHOTOBYCAMERA = 13;

    private static final String[] PERMISSION_GETPHOTOBYCAMERA = new String[]{"android.permission.CAMERA"};

    /**
     * Holds the request awaiting the system's answer. A second check before that answer replaces
     * the first, so only the newest req is replayed.
     */
    private static GrantableRequest PENDING_GETPHOTOBYCAMERA;

    static void getPhotoByCameraWithPermissionCheck(PublicPhotoActivity target, PublicPicUpdateReq req) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYCAMERA)) {
            target.getPhotoByCamera(req);
        } else {
            PENDING_GETPHOTOBYCAMERA = new PublicPhotoActivityGetPhotoByCameraPermissionRequest(target, req);
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
        }
    }

    /**
     * Results with other request codes are ignored, so the activity can forward every result here.
     * An empty or partly denied grantResults array fails verifyPermissions.
     */
    static void onRequestPermissionsResult(PublicPhotoActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_GETPHOTOBYCAMERA) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_GETPHOTOBYCAMERA != null) {
                    PENDING_GETPHOTOBYCAMERA.grant();
                }
            } else {
                // A denial with no rationale left to show is treated as permanent. A denial that
                // still allows a rationale does nothing further here.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETPHOTOBYCAMERA)) {
                    target.onCameraPermissionDeniedForever();
                }
            }
            // Cleared after either outcome, so a later result cannot replay a stale capture.
            PENDING_GETPHOTOBYCAMERA = null;
        }
    }

    private PublicPhotoActivityPermissionsDispatcher() {
    }

    private static final class PublicPhotoActivityGetPhotoByCameraPermissionRequest implements GrantableRequest {

        /**
         * Held weakly so the static pending request does not keep a finished activity alive. Grant
         * and proceed do nothing once it has been collected.
         */
        private final WeakReference<PublicPhotoActivity> weakTarget;

        private final PublicPicUpdateReq req;

        private PublicPhotoActivityGetPhotoByCameraPermissionRequest(PublicPhotoActivity target, PublicPicUpdateReq req) {
            this.weakTarget = new WeakReference<>(target);
            this.req = req;
        }

        @Override
        public void proceed() {
            // Asks again with the same request code, so the answer also comes back through
            // onRequestPermissionsResult.
            PublicPhotoActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            PublicPhotoActivity target = weakTarget.get();
            if (target == null) return;
            target.getPhotoByCamera(req);
        }
    }
}
