package cn.misatix.hookup.base;

import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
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

    public void release() {

    }
}
