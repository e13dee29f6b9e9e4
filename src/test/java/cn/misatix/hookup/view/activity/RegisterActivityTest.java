/*
 * Drives the three-page sign-up flow end to end, from the login screen to the main screen, against
 * the stub server. Page one is refused once for its nickname and page two once for an email
 * already stored. The first avatar makes the final submit fail, which sends the pager back to page
 * two with a retry dialog and creates no account. The retry goes through the gallery and a real
 * CropActivity run. The stored avatar object must then match the cropped file byte for byte.
 * Helpers fill each page through views found inside the pager's fragments.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.view.fragment.RegisterFragment1Step;
import cn.misatix.hookup.view.fragment.RegisterFragment2Step;
import cn.misatix.hookup.view.fragment.RegisterFragment3Step;

import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void signUpInThreeStepsBackToAvatarWhenRefusedThenOpensMain() throws Exception {
        RegisterActivity reg = openSignUp();
        ViewPager2 pages = reg.findViewById(R.id.mFragmentControllerVp);
        ((EditText) view(reg, RegisterFragment1Step.class, R.id.mNicknameTv)).setText("admin");
        step1(reg);
        TestEnv.waitFor(() -> reg.getString(R.string.enter_correct_nickname).equals(TestEnv.toast()));
        ((EditText) view(reg, RegisterFragment1Step.class, R.id.mNicknameTv)).setText("Rita");
        step1(reg);
        // Page index 1 is the second step; the pager moves there only once the nickname is
        // accepted.
        TestEnv.waitFor(() -> pages.getCurrentItem() == 1);

        // first from the camera; the crop screen hands back a file that is no image: the server refuses it
        TestEnv.tap(view(reg, RegisterFragment2Step.class, R.id.mAvatarIv));
        // The crop result is delivered to the very request that takePhoto captured, just as the
        // crop screen would answer it.
        shadowOf(reg).receiveResult(takePhoto(reg), Activity.RESULT_OK,
                new Intent().putExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH, TestEnv.photo(40).getPath()));
        // A user created with an email already on the server makes the first page-two submit fail,
        // and the nanoTime suffix keeps the real address unique on the server that all tests
        // share.
        Store.User taken = TestEnv.newUser("Taken", 2);
        String email = "rita" + System.nanoTime() + "@mail.test";
        step2(reg, taken.email);
        TestEnv.waitFor(() -> "This email has been registered".equals(TestEnv.toast()));
        step2(reg, email);
        TestEnv.waitFor(() -> pages.getCurrentItem() == 2);
        step3(reg);
        // A failed final submit must return the pager to index 1 and show the retry dialog, and
        // the assertNull confirms no account was stored for the address.
        TestEnv.waitFor(() -> pages.getCurrentItem() == 1 && reg.findViewById(R.id.mRetryTv) != null);
        assertNull(TestEnv.SERVER.store.byEmail(email));

        // retry from the gallery through the crop screen and its Crop button
        TestEnv.galleryReady();
        TestEnv.clickInDialog(R.id.mRetryTv);
        TestEnv.clickInDialog(R.id.mAlbum);
        File picked = TestEnv.photo(0);
        // The picture is 500 by 600 pixels, and the wait below checks that the crop view has
        // loaded its full 500-pixel width before Crop is pressed.
        BufferedImage image = new BufferedImage(500, 600, BufferedImage.TYPE_INT_RGB);
        java.util.Random noise = new java.util.Random(1); // noise keeps the cropped JPEG above CropActivity.MIN_SIZE
        for (int x = 0; x < 500; x++) for (int y = 0; y < 600; y++) image.setRGB(x, y, noise.nextInt());
        ImageIO.write(image, "jpg", picked);
        TestEnv.galleryPicked(picked);
        // The gallery answer makes the register screen start the crop screen for a result. That
        // one request intent is used both to build the real CropActivity and to hand its result
        // back.
        Intent asked = shadowOf(reg).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, asked).setup().get();
        TestEnv.waitFor(() -> ((CropImageView) crop.findViewById(R.id.mCiv)).getWholeImageRect().width() == 500);
        crop.findViewById(R.id.mCropTv).performClick();
        TestEnv.waitFor(crop::isFinishing);
        shadowOf(reg).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        step2(reg, email);
        TestEnv.waitFor(() -> pages.getCurrentItem() == 2);
        step3(reg);
        TestEnv.started(MainActivity.class);

        Store.User u = TestEnv.SERVER.store.byEmail(email);
        assertEquals("Rita", u.nickname);
        // City and relationship are above zero only if the location and relationship dialogs in
        // step2 stored a choice.
        assertTrue(u.city > 0 && u.relationship > 0);
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra(CropActivity.EXT_KEY_COMPLETE_PHOTO_PATH));
        // The server keeps uploads under "hookup/" plus the avatar path saved on the user, so this
        // compares the uploaded bytes with the cropped file exactly.
        assertArrayEquals(java.nio.file.Files.readAllBytes(cropped.toPath()), TestEnv.SERVER.store.objects.get("hookup/" + u.subHeadImage));
    }

    /**
     * Grants the camera permission first so the take-photo path needs no prompt, then ticks the
     * agreement box and taps sign-up. The intent that login starts is used to build
     * RegisterActivity, so the screen gets whatever extras login put on it.
     */
    private static RegisterActivity openSignUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mAgreementCb).performClick();
        TestEnv.tap(login.findViewById(R.id.mSignUpTv));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /** Birthday from the date wheels, gender and interest, then Next. */
    private static void step1(RegisterActivity reg) {
        // The date dialog is confirmed with Done without turning the wheels.
        TestEnv.tap(view(reg, RegisterFragment1Step.class, R.id.mBirthdayTv));
        TestEnv.clickInDialog(R.id.mDoneTv);
        view(reg, RegisterFragment1Step.class, R.id.mFemaleRb).performClick();
        view(reg, RegisterFragment1Step.class, R.id.mFindMaleRb).performClick();
        TestEnv.tap(view(reg, RegisterFragment1Step.class, R.id.mNextTv));
    }

    /** In the open avatar dialog: take photo; the camera answers; returns the crop screen's request. */
    private static Intent takePhoto(RegisterActivity reg) throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear(); // it keeps an earlier test's cache folder
        TestEnv.clickInDialog(R.id.mTakePhotoTv);
        Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** E-mail, password, location (first country, state and city of the shipped list), relationship, then Next. */
    private static void step2(RegisterActivity reg, String email) {
        ((EditText) view(reg, RegisterFragment2Step.class, R.id.mEmailEt)).setText(email);
        ((EditText) view(reg, RegisterFragment2Step.class, R.id.mPwdEt)).setText("secret1");
        // The location is empty only on the first pass. When step2 runs again after a refusal, the
        // earlier location and relationship are still filled, so the dialogs are opened only once.
        if (((TextView) view(reg, RegisterFragment2Step.class, R.id.mLocationTv)).length() == 0) {
            TestEnv.tap(view(reg, RegisterFragment2Step.class, R.id.mLocationTv));
            View dialog = newestDialog();
            RecyclerView list = dialog.findViewById(R.id.mLocationRlv);
            // Each of the three levels reloads the same RecyclerView. Waiting for holder 0 covers
            // the reload, and idling the main looper lets work posted by the click run before the
            // next level.
            for (int level = 0; level < 3; level++) {
                TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            TestEnv.clickInDialog(R.id.mDoneTv);
            TestEnv.tap(view(reg, RegisterFragment2Step.class, R.id.mRelationshipTv));
            TestEnv.clickInDialog(R.id.mDoneTv);
        }
        TestEnv.tap(view(reg, RegisterFragment2Step.class, R.id.mNextTv));
    }

    private static void step3(RegisterActivity reg) {
        ((EditText) view(reg, RegisterFragment3Step.class, R.id.mAboutYouEt)).setText("I like long walks.");
        TestEnv.tap(view(reg, RegisterFragment3Step.class, R.id.mCompleteTv));
    }

    /**
     * Idles the main looper so a dialog just asked for is shown, then takes the last entry of
     * DialogX's running list as the newest. The cast fails if that dialog is not a CustomDialog,
     * and get fails if no dialog is open.
     */
    private static View newestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<BaseDialog> list = BaseDialog.getRunningDialogList();
        return ((CustomDialog) list.get(list.size() - 1)).getCustomView();
    }

    private static View view(RegisterActivity reg, Class<? extends Fragment> page, int id) {
        return LoginActivityTest.page(reg, page, id);
    }
}
