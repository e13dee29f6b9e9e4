/*
 * Gates the camera and album actions of CreatePostActivity behind runtime permissions. If the
 * permissions are already held the action runs at once. Otherwise a pending request holding the
 * slot is stored in a static field, and the system is asked under request code 6 for the camera or
 * 5 for the album. The activity forwards the answer to onRequestPermissionsResult, which runs the
 * pending action only when all permissions were granted and clears it either way. Only one pending
 * request of each kind exists, so a newer one replaces an older one.
 */
package cn.misatix.hookup.view.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import cn.misatix.hookup.bean.PostPhoto;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CreatePostActivityPermissionsDispatcher {

    /**
     * Request codes tie a system answer back to the action that asked, so the two must stay
     * distinct.
     */
    private static final int REQUEST_GETPHOTOBYCAMERA = 6;

    private static final int REQUEST_GETPHOTOBYALBUM = 5;

    private static final String[] PERMISSION_GETPHOTOBYCAMERA = new String[]{Manifest.permission.CAMERA};

    /**
     * The album action needs both storage permissions; hasSelfPermissions is true only if all are
     * held.
     */
    private static final String[] PERMISSION_GETPHOTOBYALBUM = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Static so the request lasts until the answer arrives; it holds the activity only through a
     * weak reference.
     */
    private static GrantableRequest PENDING_GETPHOTOBYCAMERA;

    private static GrantableRequest PENDING_GETPHOTOBYALBUM;

    private CreatePostActivityPermissionsDispatcher() {
    }

    static void getPhotoByCameraWithPermissionCheck(CreatePostActivity target, PostPhoto postPhoto) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYCAMERA)) {
            target.getPhotoByCamera(postPhoto);
        } else {
            PENDING_GETPHOTOBYCAMERA = new CreatePostActivityGetPhotoByCameraPermissionRequest(target, postPhoto);
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
        }
    }

    static void getPhotoByAlbumWithPermissionCheck(CreatePostActivity target, PostPhoto postPhoto) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETPHOTOBYALBUM)) {
            target.getPhotoByAlbum(postPhoto);
        } else {
            PENDING_GETPHOTOBYALBUM = new CreatePostActivityGetPhotoByAlbumPermissionRequest(target, postPhoto);
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYALBUM, REQUEST_GETPHOTOBYALBUM);
        }
    }

    /**
     * verifyPermissions passes only when every entry is granted, and the pending field is cleared
     * after the check either way; e.g. a denied camera request drops the action and never calls
     * getPhotoByCamera.
     */
    static void onRequestPermissionsResult(CreatePostActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETPHOTOBYCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_GETPHOTOBYCAMERA != null) {
                        PENDING_GETPHOTOBYCAMERA.grant();
                    }
                }
                PENDING_GETPHOTOBYCAMERA = null;
                break;
            case REQUEST_GETPHOTOBYALBUM:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_GETPHOTOBYALBUM != null) {
                        PENDING_GETPHOTOBYALBUM.grant();
                    }
                }
                PENDING_GETPHOTOBYALBUM = null;
                break;
            default:
                break;
        }
    }

    private static final class CreatePostActivityGetPhotoByCameraPermissionRequest implements GrantableRequest {

        private final WeakReference<CreatePostActivity> weakTarget;

        private final PostPhoto postPhoto;

        private CreatePostActivityGetPhotoByCameraPermissionRequest(CreatePostActivity target, PostPhoto postPhoto) {
            // A weak reference keeps the static pending field from holding a closed activity
            // alive; grant and proceed do nothing once it is gone.
            this.weakTarget = new WeakReference<CreatePostActivity>(target);
            this.postPhoto = postPhoto;
        }

        @Override
        public void proceed() {
            CreatePostActivity target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same code, so the answer comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYCAMERA, REQUEST_GETPHOTOBYCAMERA);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            CreatePostActivity target = weakTarget.get();
            if (target == null) return;
            target.getPhotoByCamera(postPhoto);
        }
    }

    /**
     * Same as the camera request, but it asks for the storage permissions and runs
     * getPhotoByAlbum.
     */
    private static final class CreatePostActivityGetPhotoByAlbumPermissionRequest implements GrantableRequest {

        private final WeakReference<CreatePostActivity> weakTarget;

        private final PostPhoto postPhoto;

        private CreatePostActivityGetPhotoByAlbumPermissionRequest(CreatePostActivity target, PostPhoto postPhoto) {
            this.weakTarget = new WeakReference<CreatePostActivity>(target);
            this.postPhoto = postPhoto;
        }

        @Override
        public void proceed() {
            CreatePostActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETPHOTOBYALBUM, REQUEST_GETPHOTOBYALBUM);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            CreatePostActivity target = weakTarget.get();
            if (target == null) return;
            target.getPhotoByAlbum(postPhoto);
        }
    }
}
