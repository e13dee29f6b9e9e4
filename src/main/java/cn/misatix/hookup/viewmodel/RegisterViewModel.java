/*
 * Collects registration fields in one RegisterReq held by LiveData and submits it through
 * UserViewModel.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.net.request.RegisterReq;

public class RegisterViewModel extends UserViewModel {


    /**
     * Starts holding an empty RegisterReq rather than null.
     */
    public MutableLiveData<RegisterReq> registerParams = new MutableLiveData<>(new RegisterReq());
    public MutableLiveData<Boolean> emailCheckResult = new MutableLiveData<>();

    public void checkEmailExit(String email) {
    }

    /**
     * Returns without sending if the value was set to null.
     */
    public void register() {
        RegisterReq registerReq = registerParams.getValue();
        if (registerReq == null) {
            return;
        }
        register(registerReq);
    }
}
