package cn.misatix.hookup.net;

import cn.misatix.hookup.R;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.presenter.view.BaseView;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of one request. Every failure reaches onRequestError as a RequestException; no answer
 * from the server is code 404 with the network error text. With a view, a failure first closes the
 * view's loading dialog, and the session codes (-10021, -10022 logged out, -11001 suspended) go to
 * the view's onGlobalException instead.
 */
public abstract class RequestListener<T> implements Observer<T> {
    private BaseView mView;

    public RequestListener() {
    }

    public RequestListener(BaseView view) {
        mView = view;
    }

    public abstract void success(T t);

    public void onRequestError(RequestException e) {
        if (mView == null) {
            return;
        }
        if (isGlobal(e)) {
            mView.onGlobalException(e);
        } else {
            mView.showErrorMsg(e.getMsg());
        }
    }

    private static boolean isGlobal(RequestException e) {
        int code = e.getErrorCode();
        return code == -10021 || code == -10022 || code == -11001;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        success(t);
    }

    @Override
    public void onError(Throwable t) {
        RequestException e;
        if (t instanceof RequestException) {
            e = (RequestException) t;
        } else if (t instanceof IOException) {
            e = new RequestException(404, Utils.getApp().getString(R.string.network_error));
        } else {
            e = new RequestException(-1, String.valueOf(t.getMessage()));
        }
        if (mView != null) {
            mView.dismissLoadingDialog();
        }
        if (mView != null && isGlobal(e)) {
            mView.onGlobalException(e);
        } else {
            onRequestError(e);
        }
    }

    @Override
    public void onComplete() {
    }
}
