/*
 * Holds password-reset state: the email, code-send and code-check flags, and the accepted code.
 */
package cn.misatix.hookup.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

public class ForgotPwdViewModel extends UserViewModel {
    public MutableLiveData<String> forgotEmail = new MutableLiveData<>();
    public MutableLiveData<Boolean> forgotPwdVerifyCodeSendStatus = new MutableLiveData<>();
    public MutableLiveData<Boolean> codeCheckStatus = new MutableLiveData<>();

    /**
     * -1 means no code has been accepted yet.
     */
    private int verifiedCode = -1;

    public void sendForgotPwdVerifyCode(String email) {
    }

    public void checkVerifyCode(String code) {
    }

    /**
     * Does nothing unless an email is set and a code other than -1 is stored; otherwise forwards
     * both with the new password to UserViewModel.
     */
    public void setNewPwd(String newPwd) {
        if (TextUtils.isEmpty(forgotEmail.getValue())) {
            return;
        }
        if (verifiedCode == -1) {
            return;
        }
        setNewPwd(newPwd, verifiedCode, forgotEmail.getValue());
    }
}
