/*
 * Edits every wheel-picked profile field, the about text, the nickname and the avatar in
 * EditProfileActivity. It then checks what the stub server stored for the user and what the app
 * cached in Hawk. A nickname holding a sensitive word is saved first and must be refused, with the
 * server copy left as it was. Only then is an allowed nickname saved together with a new photo.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.constant.HawkKey;
import cn.misatix.hookup.net.response.UserDetail;

import com.aigestudio.wheelpicker.WheelPicker;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void editsEveryPickedFieldAvatarAndTextThenReadsBack() {
        // Granting the camera permission up front lets the take-photo option go on without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Store.User u = TestEnv.newUser("Dora", 2);
        TestEnv.logIn(u);
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // These twelve keys line up in order with the twelve user fields asserted at the end.
        int[] keys = {R.id.mHeightKeyTv, R.id.mBodyKeyTv, R.id.mEyeColorKeyTv, R.id.mHairColorKeyTv, R.id.mOccupationKeyTv,
                R.id.mEducationKeyTv, R.id.mEthnicityKeyTv, R.id.mDrinkingKeyTv, R.id.mSmokingKeyTv, R.id.mRelationshipTv, R.id.mInterestedKeyTv, R.id.mGenderTv};
        for (int key : keys) {
            a.findViewById(key).performClick();
            // 400 ms of virtual time lets the picker dialog show before it is searched for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // The newest running dialog is last in the list, which is the picker just opened.
            List<BaseDialog> dialogs = BaseDialog.getRunningDialogList();
            ((WheelPicker) ((CustomDialog) dialogs.get(dialogs.size() - 1)).getCustomView().findViewById(R.id.mPicker)).setSelectedItemPosition(1);
            TestEnv.clickInDialog(R.id.mDoneTv);
        }
        ((EditText) a.findViewById(R.id.mAboutEt)).setText("I like hiking");
        ((EditText) a.findViewById(R.id.mNickNameValueTv)).setText("Admin Dora");
        a.findViewById(R.id.mRightTv).performClick();
        // The word check refuses the save, so the server nickname is still the original one.
        TestEnv.waitFor(() -> a.getString(R.string.sensitive_words).equals(TestEnv.toast()));
        assertEquals("Dora", u.nickname);
        ((EditText) a.findViewById(R.id.mNickNameValueTv)).setText("Dorothy");
        a.findViewById(R.id.mAvatarTv).performClick();
        TestEnv.clickInDialog(R.id.mTakePhotoTv);
        // The first pending result is answered with no data and the second with the path of a
        // generated photo, as a cropped picture.
        TestEnv.answer(a, null);
        TestEnv.answer(a, new Intent().putExtra("EXT_KEY_COMPLETE_PHOTO_PATH", TestEnv.photo(60).getPath()));
        a.findViewById(R.id.mRightTv).performClick();
        // The cached UserDetail updates only after the save succeeds, so it is used as the
        // completion signal.
        TestEnv.waitFor(() -> "Dorothy".equals(((UserDetail) Hawk.get(HawkKey.KEY_USER_DETAIL)).getNickname()));
        assertEquals("I like hiking", u.personalInfo);
        for (int v : new int[]{u.height, u.bodyType, u.eyeColor, u.hairColor, u.occupation, u.education, u.ethnicity, u.drinking,
                u.smoking, u.relationship, u.interest, u.gender}) {
            assertEquals(2, v);
        }
        assertTrue(u.subHeadImage.startsWith("avatar/"));
        // The server stores the avatar as a relative key under avatar/, and the cache holds the
        // full URL that store.url builds from it.
        assertEquals(TestEnv.SERVER.store.url(u.subHeadImage), ((UserDetail) Hawk.get(HawkKey.KEY_USER_DETAIL)).getAvatar());
    }
}
