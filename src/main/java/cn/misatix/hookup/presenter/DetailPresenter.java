/*
 * Loads one user's profile for a detail screen and gates the super-like action behind VIP status.
 * getUserDetailToShow posts an encrypted request to "api/home/getUserInfoById" and delivers the
 * result on the main thread, tied to the view's lifecycle. A successful load then does four
 * things: it hands the response to the view, pre-caches IM user info for that user, records a
 * lock-status row, and sometimes sends a visitor command. superLike checks the cached current-user
 * detail before it defers to the inherited implementation.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.UserLockStatusDao;
import cn.misatix.hookup.database.entity.UserLockStatus;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.request.FriendDetailReq;
import cn.misatix.hookup.net.response.FriendDetailResp;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.contact.DetailContact;
import cn.misatix.hookup.utils.CmdMsgUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import rxhttp.wrapper.param.RxHttp;

public class DetailPresenter extends CorePresenter<DetailContact.View> implements DetailContact.Presenter {
    public void getUserDetailToShow(int userId) {
        // The second constructor argument is fixed at 2. The encrypted request becomes the only
        // "code" form field of the post.
        FriendDetailReq req = new FriendDetailReq(userId, 2);

        // RxLife binds the subscription to the view's lifecycle provider, so callbacks stop once
        // that lifecycle ends. observeOn puts both success and failure on the main thread, and
        // both touch the view directly.
        RxHttp.postForm("api/home/getUserInfoById")
                .add("code", req.encrypt())
                .asResponse(FriendDetailResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<FriendDetailResp>(getView()) {
                    @Override
                    public void success(FriendDetailResp friendDetailResp) {
                        getView().getFriendDetailSuccess(friendDetailResp);

                        // preCacheHxUserInfo takes a list, so the single IM user name of the
                        // loaded profile is wrapped in a one-element list.
                        ArrayList<String> idList = new ArrayList<>();
                        idList.add(friendDetailResp.getHxImUserName());
                        preCacheHxUserInfo(idList);

                        // This is an upsert keyed by the IM user name. An existing row only has
                        // isCheck set to 2 and is updated; otherwise a new row is built with the
                        // same name and value and inserted. Either way, the row for this name ends
                        // with isCheck 2. These DAO calls run on the main thread because of the
                        // observeOn above.
                        UserLockStatusDao userLockStatusDao = DB.getInstance().getAppDB().userLockStatusDao();
                        UserLockStatus userLockStatus = userLockStatusDao.getLockStatus(friendDetailResp.getHxImUserName());
                        if (userLockStatus != null) {
                            userLockStatus.isCheck = 2;
                            userLockStatusDao.update(userLockStatus);
                        } else {
                            userLockStatus = new UserLockStatus();
                            userLockStatus.hxUserId = friendDetailResp.getHxImUserName();
                            userLockStatus.isCheck = 2;
                            userLockStatusDao.insert(userLockStatus);
                        }

                        // The visitor command is sent only when getIsVisitors() is 0. Any other
                        // value returns here, after the view update, cache and lock-status work
                        // have already happened.
                        if (friendDetailResp.getIsVisitors() != 0) {
                            return;
                        }
                        //设置为之前去过别人的空间
                        CmdMsgUtil.getInstance().sendVisitorsCmdMsg(friendDetailResp.getHxImUserName());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // The requested userId is passed back with the exception, so the view can
                        // tell which profile load failed.
                        getView().loadFriendDetailFailed(userId, e);
                        e.getErrorCode();
                    }
                });
    }

    @Override
    public void superLike(InteractiveBean req, boolean autoPreLoad) {
        UserDetail userDetail = UserUtil.getInstance().latestUserDetail();
        // For a non-VIP user the upgrade dialog gets the same request, and the method returns
        // without calling super.superLike, so none of the inherited super-like logic runs.
        if (!userDetail.isVip()) {// 仅Vip显示 当非Vip显示（升级弹窗）
            getView().showUpgradeVipDialog(req);
            return;
        }
        super.superLike(req, autoPreLoad);
    }
}
