/*
 * Loads the home screen's exposure users from the discover endpoint. It publishes them as a pair
 * of a status code and the rows, so one observer can branch on success, empty or failure.
 */
package cn.misatix.hookup.viewmodel;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.DiscoverReq;
import cn.misatix.hookup.net.response.Discover;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

import java.util.List;

public class CMHomeViewModel extends CMCoreViewModel {

    public static final int LIST_STATUS_SUCCESS = 1;
    public static final int LIST_STATUS_EMPTY = 2;
    public static final int LIST_STATUS_FAILED = 3;

    /**
     * This request is fixed to the handpick list, page 1, so every call fetches the same first
     * page.
     */
    private DiscoverReq discoverReq = new DiscoverReq("handpick", 1);

    public MutableLiveData<Pair<Integer, List<Discover.DiscoverUser>>> exposureData = new MutableLiveData<>();

    public void getExposureData() {
        RxHttp.postForm("vest/discover")
                .add("code", discoverReq.encrypt())
                .asResponse(Discover.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<Discover>() {
                    @Override
                    public void success(Discover discover) {
                        List<Discover.DiscoverUser> rows = discover.getRows();
                        // The status follows the row count: zero rows give LIST_STATUS_EMPTY with
                        // an empty list, and one or more give LIST_STATUS_SUCCESS.
                        exposureData.setValue(new Pair<>(rows.isEmpty() ? LIST_STATUS_EMPTY : LIST_STATUS_SUCCESS, rows));
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // On failure the list half of the pair is null, so observers must check
                        // the status before reading rows.
                        exposureData.setValue(new Pair<>(LIST_STATUS_FAILED, null));
                    }
                });
    }
}
