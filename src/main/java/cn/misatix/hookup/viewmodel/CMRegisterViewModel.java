package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;
import cn.misatix.hookup.net.request.CMRegisterReq;

/**
 * Extends BaseViewModel directly, so the UserViewModel login and logout members are not available
 * here.
 */
public class CMRegisterViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> registerResult = new MutableLiveData<>();

    public void register(String email, String pwd, String nickName, String birthday, String avatarPath) {

    }

    private void realRegister(CMRegisterReq cmRegisterReq) {
    }

    public void getUserDetail() {

    }
}
