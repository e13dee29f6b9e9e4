package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.base.BaseViewModel;

/**
 * This extends BaseViewModel directly, so none of the CMCoreViewModel lists or results exist here.
 */
public class CMLoginViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> loginResult = new MutableLiveData<>();

    public void getUserDetail() {

    }

    public void login(String email, String pwd) {

    }

}
