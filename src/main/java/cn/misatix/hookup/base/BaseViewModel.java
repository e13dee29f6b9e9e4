/*
 * Base ViewModel holding LiveData channels for loading state, toast text, error text, network
 * failure and coded global errors. Subclasses fill these channels, and a screen subscribes to the
 * two message channels through showMessages with its own ILoading.
 */
package cn.misatix.hookup.base;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.misatix.hookup.view.dialog.ILoading;

public class BaseViewModel extends ViewModel {
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Both message channels start as the empty string, so the observers in showMessages skip that
     * first delivery instead of showing a blank message.
     */
    protected MutableLiveData<String> toastMsg = new MutableLiveData<>("");
    protected MutableLiveData<String> errorMsg = new MutableLiveData<>("");
    protected MutableLiveData<Boolean> networkError = new MutableLiveData<>();
    protected MutableLiveData<Pair<Integer, String>> globalErrorCode = new MutableLiveData<>();
    protected LifecycleOwner lifecycleOwner;

    public BaseViewModel() {
    }

    public BaseViewModel(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Shows the messages the requests leave (the server's refusals among them) as toasts.
     */
    public void showMessages(LifecycleOwner owner, ILoading loading) {
        toastMsg.observe(owner, msg -> {
            if (!TextUtils.isEmpty(msg)) loading.showMsg(msg);
        });
        errorMsg.observe(owner, msg -> {
            if (!TextUtils.isEmpty(msg)) loading.showErrorMsg(msg);
        });
    }

    public void release() {

    }
}
