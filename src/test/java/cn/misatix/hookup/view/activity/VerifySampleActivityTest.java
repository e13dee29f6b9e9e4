/*
 * Runs the verification selfie flow for a user whose stored verify status is 3, with a front
 * camera registered. The screen first offers a retake. The camera screen shows a given photo, and
 * confirming it starts the crop screen. The crop result reaches the single-task verification
 * screen as a new intent, and its button changes to get_verified. Pressing it uploads under
 * hookup/identity/, the cached status becomes 1, and the done dialog finishes the screen.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.constant.HawkKey;
import cn.misatix.hookup.net.response.UserDetail;

import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VerifySampleActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void failedStatusThenSelfieThroughCameraAndCropIsSubmitted() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A camera with a front-facing lens is registered under id "1" with Robolectric's
        // CameraManager shadow, since the emulated device has none by default.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(CameraManager.class)).addCamera("1", front);
        Store.User u = TestEnv.newUser("Eve", 2);
        u.verifyStatus = 3;
        TestEnv.logIn(u);
        ActivityController<VerifySampleActivity> vc = Robolectric.buildActivity(VerifySampleActivity.class).setup();
        VerifySampleActivity v = vc.get();
        TextView get = v.findViewById(R.id.mGetVerifyTv);
        // The retake text appears only after the screen has loaded the failed status, so the test
        // waits for it before tapping.
        TestEnv.waitFor(() -> get.getText().toString().equals(v.getString(R.string.retake_my_photo)));

        get.performClick();
        Intent camera = shadowOf(v).getNextStartedActivity();
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        c.showPhoto(TestEnv.photo(80));
        c.findViewById(R.id.mConfirmIv).performClick();
        // The crop result is answered on the camera screen's pending request, and the returned
        // intent shows that request was aimed at CropActivity.
        assertEquals(CropActivity.class.getName(), TestEnv.answer(c, new Intent().putExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH, TestEnv.photo(80).getPath())).getComponent().getClassName());
        Intent back = shadowOf(c).getNextStartedActivity();
        ActivityInfo info = app.getPackageManager().getActivityInfo(back.getComponent(), PackageManager.GET_META_DATA);
        // The single-task launch mode is checked so that calling newIntent on the existing
        // controller matches how the system would reuse the screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        vc.newIntent(back);
        assertEquals(v.getString(R.string.get_verified), get.getText().toString());
        get.performClick();
        // The status is read from the user detail cached in Hawk, so this shows the screen
        // refreshed its local copy after submitting.
        TestEnv.waitFor(() -> ((UserDetail) Hawk.get(HawkKey.KEY_USER_DETAIL)).getVerifyStatus() == 1);
        // The upload is found by its key prefix in the store's objects, since the full object name
        // is not known to the test.
        assertTrue(TestEnv.SERVER.store.objects.keySet().stream().anyMatch(k -> k.startsWith("hookup/identity/")));
        TestEnv.clickInDialog(R.id.mDoneTv);
        assertTrue(v.isFinishing());
    }
}
