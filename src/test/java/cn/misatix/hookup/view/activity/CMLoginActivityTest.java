/*
 * Drives the CM login and sign-up screens against the stub server. login() builds a fresh
 * CMLoginActivity, ticks the agreement box, types the credentials and presses login. The test
 * first expects a wrong password to give a toast and to store nothing in Hawk. A correct password
 * must then open CMMainActivity and store the login info and the user detail. Finally a new
 * account is signed up through CMRegisterActivity, including a missing-birthday check and an
 * avatar picked from the album, and the user stored on the server is compared.
 */
package cn.misatix.hookup.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.misatix.hookup.R;
import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.net.response.CMUserInfo;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.viewmodel.CMLoginViewModel;

import com.orhanobut.hawk.Hawk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CMLoginActivityTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    private static CMLoginActivity login(String email, String pwd) {
        CMLoginActivity a = Robolectric.buildActivity(CMLoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.mAgreementCb)).setChecked(true);
        ((EditText) a.findViewById(R.id.mEmailEt)).setText(email);
        ((EditText) a.findViewById(R.id.mPwdEt)).setText(pwd);
        a.findViewById(R.id.mLoginTv).performClick();
        return a;
    }

    @Test
    public void logInWithPasswordOnlyThenSignUp() {
        Store.User ann = TestEnv.newUser("Ann", 2);
        CMLoginActivity wrong = login(ann.email, "wrong12");
        CMLoginViewModel vm = new ViewModelProvider(wrong).get(CMLoginViewModel.class);
        // Boolean.FALSE.equals treats a still-unset null as not finished, so the wait ends only
        // once loading has turned false.
        TestEnv.waitFor(() -> Boolean.FALSE.equals(vm.isLoading.getValue()));
        assertEquals("Incorrect email or password", TestEnv.toast());
        assertNull(Hawk.get("CM_KEY_LOGIN_INFO"));
        assertNull(vm.loginResult.getValue());

        CMLoginActivity a = login(ann.email, "secret1");
        TestEnv.waitFor(a::isFinishing);
        assertEquals(CMMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ann.id, Hawk.<LoginInfo>get("CM_KEY_LOGIN_INFO").getUserId());
        assertEquals("Ann", Hawk.<CMUserInfo>get("CM_USER_DETAIL").getNickname());

        // Storage access is granted before the sign-up screen picks an avatar from the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CMLoginActivity b = Robolectric.buildActivity(CMLoginActivity.class).setup().get();
        ((CheckBox) b.findViewById(R.id.mAgreementCb)).setChecked(true);
        b.findViewById(R.id.mSignUpTv).performClick();
        // The register screen is built from the intent the login screen started. The
        // nanoTime-based address typed next keeps the new account unique, since the stub store
        // keeps the users made by earlier tests in this process.
        CMRegisterActivity r = Robolectric.buildActivity(CMRegisterActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        ((EditText) r.findViewById(R.id.mEmailEt)).setText("cm" + System.nanoTime() + "@mail.test");
        ((EditText) r.findViewById(R.id.mPwdEt)).setText("secret2");
        ((EditText) r.findViewById(R.id.mNicknameEt)).setText("Cleo");
        r.findViewById(R.id.mCompleteTv).performClick();
        assertEquals(r.getString(R.string.birthday_is_required), TestEnv.toast());
        ((TextView) r.findViewById(R.id.mBirthdayTv)).setText("1990-3-7");
        r.findViewById(R.id.mAvatarIv).performClick();
        TestEnv.clickInDialog(R.id.mAlbumTv);
        // Two results are answered in turn: first the album pick with a content URI, then the
        // intent carrying the finished photo path.
        TestEnv.answer(r, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        TestEnv.answer(r, new Intent().putExtra("EXT_KEY_COMPLETE_PHOTO_PATH", TestEnv.photo(60).getPath()));
        TestEnv.tap(r.findViewById(R.id.mCompleteTv));
        TestEnv.waitFor(r::isFinishing);
        // Runs the main looper so that the start of CMMainActivity and the closing of login screen
        // b are processed before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CMMainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, b.isFinishing());
        // The new user's id comes from the login info saved on the device and selects the record
        // the server created.
        Store.User cleo = TestEnv.SERVER.store.users.get(Hawk.<LoginInfo>get("CM_KEY_LOGIN_INFO").getUserId());
        assertEquals("Cleo", cleo.nickname);
        assertEquals("1990-3-7", cleo.birthday);
        assertEquals(cleo.avatar, Hawk.<CMUserInfo>get("CM_USER_DETAIL").getAvatarUrl());
    }
}
