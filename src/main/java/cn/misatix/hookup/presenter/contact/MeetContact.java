/*
 * Meet screen contract whose view extends CoreContact.View with permission checks, profile
 * completion dialogs, a VIP guide on super like, a swipe guide given the swipe count, and praise
 * content.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.bean.InteractiveBean;

public class MeetContact {

    public interface View extends CoreContact.View {

        void checkPermission();

        void onUserDetailUploadSuccess();

        void showFirstDetailProfileCompleteDialog();

        void showSecondDetailProfileCompleteDialog();

        void showVipGuideDialogBySuperLike(InteractiveBean req);

        void showUpSwipeGuide(int swipeCount);

        void onPraiseLoadSuccess(String content);

    }

    public interface Presenter {

    }

}
