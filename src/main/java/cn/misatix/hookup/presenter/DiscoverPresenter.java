/*
 * Feeds the discover screen's lists from the "api/home/square" and "api/home/randSquare" endpoints
 * and keeps a local Hawk cache of each list's last results. The four square loaders build the
 * request the same way. Each copies the stored location and admin-area id, sets its own
 * type/isVerify/isOnline flags, and adds the shared first-load flag. They differ only in those
 * flags and in which view callback they call. Paging state lives in the caller's request object: a
 * load-more increments the page, a refresh resets it to 1, and a failure steps it back. The cache
 * getters and setters are separate from the loaders, so the caller decides when to save or restore
 * a list.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.CurrentLocation;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.LocationAdminAreaId;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.net.request.RandomFriendReq;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.presenter.contact.DiscoverContact;
import cn.misatix.hookup.utils.GPSUtil;

import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public class DiscoverPresenter extends UserPresenter<DiscoverContact.View> implements DiscoverContact.Presenter {
    /**
     * New list: type 1, isVerify 0, isOnline 0. The same request object must be reused across
     * calls for its page counter to track load-more correctly.
     */
    public void getNewFriend(FriendCardInfoReq req, boolean isLoadMore) {
        // Latitude and longitude are written only when a stored location exists and reports itself
        // available. Otherwise the request keeps whatever coordinates it already held from earlier
        // calls.
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", null);
        if (currentLocation != null && currentLocation.available()) {
            double lng = currentLocation.getLng();
            req.setLat(currentLocation.getLat() + "");
            req.setLng(lng + "");
        }
        req.setType(1);
        req.setIsVerify(0);
        req.setIsOnline(0);
        // If no admin-area id has been stored, the default built by
        // LocationAdminAreaId.buildDefValue() is sent instead.
        req.addAdminAreaParams(Hawk.get("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", LocationAdminAreaId.buildDefValue()));
        // The first-load flag reads as 1 until some square request clears it. All four square
        // loaders share this key, so the first completed request of any list turns it off for
        // every list.
        req.setFirstLoad(Hawk.get("I_FIRST_LOAD_SEARCH_DATA", 1));
        // Paging example: page 3 with load-more sends page 4. A refresh always sends page 1,
        // whatever page the request was on.
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        // The response is parsed as a list of FriendBaseInfo and delivered on the main thread. The
        // subscription is bound to the view's lifecycle so it stops when the view goes away.
        RxHttp.postForm("api/home/square")
            .add("code", req.encrypt())
            .asResponseList(FriendBaseInfo.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<FriendBaseInfo>>(getView()) {
                @Override
                public void success(List<FriendBaseInfo> friendBaseInfo) {
                    getView().onNewFriendLoadSuccess(friendBaseInfo, isLoadMore);
                    // The flag is cleared only after the view has received the list.
                    Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                }

                @Override
                public void onRequestError(RequestException e) {
                    // Undoes the page step taken before the request. If load-more moved page 3 to
                    // 4 and the call failed, the page goes back to 3, so the next load-more asks
                    // for 4 again. The page never drops below 1, so a failed page-1 request stays
                    // at 1.
                    int page = req.getPage();
                    req.setPage(page > 1 ? page - 1 : 1);
                    // An error code of 404 leaves the first-load flag set, so the next request
                    // still sends 1. Any other error clears it, just as a success does.
                    if (e.getErrorCode() != 404) {
                        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                    }
                    getView().onNewFriendLoadFailed(e.getErrorCode(), isLoadMore);
                }
            });
    }

    /**
     * Popular list: type 0, isVerify 0, isOnline 0. Otherwise it is built, paged, rolled back and
     * flagged exactly like the new list.
     */
    public void getPopularFriend(FriendCardInfoReq req, boolean isLoadMore) {
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", null);
        if (currentLocation != null && currentLocation.available()) {
            double lng = currentLocation.getLng();
            req.setLat(currentLocation.getLat() + "");
            req.setLng(lng + "");
        }
        req.setType(0);
        req.setIsVerify(0);
        req.setIsOnline(0);
        req.addAdminAreaParams(Hawk.get("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", LocationAdminAreaId.buildDefValue()));
        req.setFirstLoad(Hawk.get("I_FIRST_LOAD_SEARCH_DATA", 1));
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        RxHttp.postForm("api/home/square")
            .add("code", req.encrypt())
            .asResponseList(FriendBaseInfo.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<FriendBaseInfo>>(getView()) {
                @Override
                public void success(List<FriendBaseInfo> friendBaseInfo) {
                    getView().onPopularFriendLoadSuccess(friendBaseInfo, isLoadMore);
                    Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                }

                @Override
                public void onRequestError(RequestException e) {
                    int page = req.getPage();
                    req.setPage(page > 1 ? page - 1 : 1);
                    if (e.getErrorCode() != 404) {
                        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                    }
                    getView().onPopularFriendLoadFailed(e.getErrorCode(), isLoadMore);
                }
            });
    }

    /**
     * Verified list: type 0, isVerify 2, isOnline 0.
     */
    public void getVerifiedFriend(FriendCardInfoReq req, boolean isLoadMore) {
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", null);
        if (currentLocation != null && currentLocation.available()) {
            double lng = currentLocation.getLng();
            req.setLat(currentLocation.getLat() + "");
            req.setLng(lng + "");
        }
        req.setType(0);
        req.setIsVerify(2);
        req.setIsOnline(0);
        req.addAdminAreaParams(Hawk.get("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", LocationAdminAreaId.buildDefValue()));
        req.setFirstLoad(Hawk.get("I_FIRST_LOAD_SEARCH_DATA", 1));
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        RxHttp.postForm("api/home/square")
            .add("code", req.encrypt())
            .asResponseList(FriendBaseInfo.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<FriendBaseInfo>>(getView()) {
                @Override
                public void success(List<FriendBaseInfo> friendBaseInfo) {
                    getView().onVerifiedFriendLoadSuccess(friendBaseInfo, isLoadMore);
                    Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                }

                @Override
                public void onRequestError(RequestException e) {
                    int page = req.getPage();
                    req.setPage(page > 1 ? page - 1 : 1);
                    if (e.getErrorCode() != 404) {
                        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                    }
                    getView().onVerifiedFriendLoadFailed(e.getErrorCode(), isLoadMore);
                }
            });
    }

    /**
     * Handpick list: type 0, isVerify 0, isOnline 2.
     */
    public void getHandpickFriend(FriendCardInfoReq req, boolean isLoadMore) {
        CurrentLocation currentLocation = Hawk.get("KEY_CURRENT_LOCATION", null);
        if (currentLocation != null && currentLocation.available()) {
            double lng = currentLocation.getLng();
            req.setLat(currentLocation.getLat() + "");
            req.setLng(lng + "");
        }
        req.setType(0);
        req.setIsVerify(0);
        req.setIsOnline(2);
        req.addAdminAreaParams(Hawk.get("KEY_CURRENT_LOCATION_ADMIN_AREA_ID", LocationAdminAreaId.buildDefValue()));
        req.setFirstLoad(Hawk.get("I_FIRST_LOAD_SEARCH_DATA", 1));
        if (isLoadMore) {
            req.setPage(req.getPage() + 1);
        } else {
            req.setPage(1);
        }
        RxHttp.postForm("api/home/square")
            .add("code", req.encrypt())
            .asResponseList(FriendBaseInfo.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<FriendBaseInfo>>(getView()) {
                @Override
                public void success(List<FriendBaseInfo> friendBaseInfo) {
                    getView().onHandpickFriendLoadSuccess(friendBaseInfo, isLoadMore);
                    Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                }

                @Override
                public void onRequestError(RequestException e) {
                    int page = req.getPage();
                    req.setPage(page > 1 ? page - 1 : 1);
                    if (e.getErrorCode() != 404) {
                        Hawk.put("I_FIRST_LOAD_SEARCH_DATA", 0);
                    }
                    getView().onHandpickFriendLoadFailed(e.getErrorCode(), isLoadMore);
                }
            });
    }

    public void updateLocation() {
        // Location syncing is delegated to GPSUtil with the application instance. The loaders pick
        // up the resulting coordinates only through the Hawk keys read above.
        GPSUtil.getInstance().syncLocationToServer(HookupApp.getInstance());
    }

    /**
     * Each cache getter returns null when nothing has been saved under its key, so callers must
     * handle null as well as an empty list.
     */
    public List<FriendBaseInfo> getCachedNewFriendData() {
        return Hawk.get("KEY_NEW_LIST_LAST_SEARCH_DATA_CACHE", null);
    }

    public List<FriendBaseInfo> getCachedPopularFriendData() {
        return Hawk.get("KEY_POPULAR_LIST_LAST_SEARCH_DATA_CACHE", null);
    }

    public List<FriendBaseInfo> getCachedVerifiedFriendData() {
        return Hawk.get("KEY_VERIFIED_LIST_LAST_SEARCH_DATA_CACHE", null);
    }

    public List<FriendBaseInfo> getCachedHandpickFriendData() {
        return Hawk.get("KEY_HANDPICK_LIST_LAST_SEARCH_DATA_CACHE", null);
    }

    /**
     * The old entry is deleted before the new list is written, so each list key holds only the
     * most recent snapshot passed in.
     */
    public void cacheNewFriendData(List<FriendBaseInfo> data) {
        Hawk.delete("KEY_NEW_LIST_LAST_SEARCH_DATA_CACHE");
        Hawk.put("KEY_NEW_LIST_LAST_SEARCH_DATA_CACHE", data);
    }

    public void cachePopularFriendData(List<FriendBaseInfo> data) {
        Hawk.delete("KEY_POPULAR_LIST_LAST_SEARCH_DATA_CACHE");
        Hawk.put("KEY_POPULAR_LIST_LAST_SEARCH_DATA_CACHE", data);
    }

    public void cacheVerifiedFriendData(List<FriendBaseInfo> data) {
        Hawk.delete("KEY_VERIFIED_LIST_LAST_SEARCH_DATA_CACHE");
        Hawk.put("KEY_VERIFIED_LIST_LAST_SEARCH_DATA_CACHE", data);
    }

    public void cacheHandpickFriendData(List<FriendBaseInfo> data) {
        Hawk.delete("KEY_HANDPICK_LIST_LAST_SEARCH_DATA_CACHE");
        Hawk.put("KEY_HANDPICK_LIST_LAST_SEARCH_DATA_CACHE", data);
    }

    /**
     * The random list sends no location, admin-area or first-load values. It only sets the page,
     * following the same increment/reset rule as the square loaders.
     */
    public void getRandomFriend(RandomFriendReq randomFriendReq, boolean isLoadMore) {
        if (isLoadMore) {
            randomFriendReq.setPage(randomFriendReq.getPage() + 1);
        } else {
            randomFriendReq.setPage(1);
        }
        RxHttp.postForm("api/home/randSquare")
            .add("code", randomFriendReq.encrypt())
            .asResponseList(FriendBaseInfo.class)
            .observeOn(AndroidSchedulers.mainThread())
            .to(RxLife.to(getView().getLifecycleProvider()))
            .subscribe(new RequestListener<List<FriendBaseInfo>>(getView()) {
                @Override
                public void success(List<FriendBaseInfo> friendBaseInfo) {
                    // Unlike the square loaders, both random callbacks check for a missing view
                    // and return early. The failure path then also skips the page rollback.
                    DiscoverContact.View view = getView();
                    if (view == null) {
                        return;
                    }
                    view.onRandomFriendLoadSuccess(friendBaseInfo, isLoadMore);
                }

                @Override
                public void onRequestError(RequestException e) {
                    DiscoverContact.View view = getView();
                    if (view == null) {
                        return;
                    }
                    // Same rollback as the square loaders, for example page 2 back to 1. Failures
                    // here never touch the first-load flag.
                    int page = randomFriendReq.getPage();
                    randomFriendReq.setPage(page > 1 ? page - 1 : 1);
                    view.onRandomFriendLoadFailed(e.getErrorCode(), isLoadMore);
                }
            });
    }
}
