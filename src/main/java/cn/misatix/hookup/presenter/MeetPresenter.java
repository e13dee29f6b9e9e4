/*
 * Runs the swipe screen. Super likes are gated behind VIP status, and a random praise text is
 * fetched for the view. Swipes are counted across launches in Hawk, and guide, profile, praise or
 * permission prompts are triggered at configured counts. Location sync and user-detail updates are
 * passed on to other code.
 */
package cn.misatix.hookup.presenter;

import cn.misatix.hookup.base.HookupApp;
import cn.misatix.hookup.bean.CommonConfig;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.BaseParams;
import cn.misatix.hookup.net.RequestListener;
import cn.misatix.hookup.net.response.PraiseContent;
import cn.misatix.hookup.presenter.contact.MeetContact;
import cn.misatix.hookup.presenter.contact.UserContact;
import cn.misatix.hookup.utils.GPSUtil;
import cn.misatix.hookup.utils.UserUtil;

import com.orhanobut.hawk.Hawk;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class MeetPresenter extends CorePresenter<MeetContact.View> implements MeetContact.Presenter,
        UserContact.UserCallback {

    /**
     * Registers itself as the user callback, so onUserDetailUpdateSuccess below receives the
     * updates.
     */
    public MeetPresenter() {
        setUserCallback(this);
    }

    @Override
    public void superLike(InteractiveBean req, boolean autoPreLoad) {
        // A non-VIP user sees the VIP guide dialog, and the super like is not sent.
        if (!UserUtil.getInstance().isVip()) {

            //show guide dialog for vip
            getView().showVipGuideDialogBySuperLike(req);
            return;
        }

        super.superLike(req, autoPreLoad);
    }

    public void getPraiseContent() {
        BaseParams baseParams = new BaseParams();
        RxHttp.postForm("api/common/getCommentRandom")
                .add("code", baseParams.encrypt())
                .asResponse(PraiseContent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(getView().getLifecycleProvider()))
                .subscribe(new RequestListener<PraiseContent>(getView()) {
                    @Override
                    public void success(PraiseContent praiseContent) {
                        // The loading dialog is dismissed before the praise text is handed to the
                        // view.
                        MeetPresenter.this.getView().dismissLoadingDialog();
                        MeetPresenter.this.getView().onPraiseLoadSuccess(praiseContent.getPraiseContent());
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        // On failure only the error message is shown.
                        MeetPresenter.this.getView().showErrorMsg(e.getMsg());
                    }
                });
    }

    @Override
    public void addSwipeCount() {
        // The count is kept in Hawk, so it keeps growing across launches and is never reset here.
        int swipeCount = Hawk.get("KEY_PER_USE_SWIPE_COUNT", 0);
        swipeCount++;
        Hawk.put("KEY_PER_USE_SWIPE_COUNT", swipeCount);

        // Only exact matches fire, and the branches are checked in order, so only the first
        // matching branch runs. For example, with guide1=10 and a praise count of 10, the 10th
        // swipe shows only the swipe guide.
        if (swipeCount == CommonConfig.getInstance().getActionGuide1()) {
            getView().showUpSwipeGuide(CommonConfig.getInstance().getActionGuide1());
        } else if (swipeCount == CommonConfig.getInstance().getActionGuide2()) {
            getView().showUpSwipeGuide(CommonConfig.getInstance().getActionGuide2());
        } else if (swipeCount == CommonConfig.getInstance().getActionGuide3()) {
            getView().showUpSwipeGuide(CommonConfig.getInstance().getActionGuide3());
        } else if (swipeCount == CommonConfig.getInstance().getCompleteProfile1Count()) {
            getView().showFirstDetailProfileCompleteDialog();
        } else if (swipeCount == CommonConfig.getInstance().getCompleteProfile2Count()) {
            getView().showSecondDetailProfileCompleteDialog();
        } else if (swipeCount == CommonConfig.getInstance().getPraiseGuideCount()) {
            // The praise dialog is skipped when praise is already given, check mode is on or
            // praise is closed by config.
            if (!CommonConfig.getInstance().isPraise() && !CommonConfig.getInstance().isCheckMode() && !CommonConfig.getInstance().isClosePraise()) {
                getView().showPraiseDialog();
            }
        } else if (swipeCount == CommonConfig.getInstance().getGpsPermissionCount()) {
            getView().checkPermission();
        }
    }

    public void updateLocation() {
        // Location syncing is left to GPSUtil, which gets the application instance as its context.
        GPSUtil.getInstance().syncLocationToServer(HookupApp.getInstance());
    }

    @Override
    public void onUserDetailUpdateSuccess() {
        // The view can be detached when the update arrives, so it is checked for null first.
        MeetContact.View view = getView();
        if (view != null) {
            view.onUserDetailUploadSuccess();
        }
    }
}
