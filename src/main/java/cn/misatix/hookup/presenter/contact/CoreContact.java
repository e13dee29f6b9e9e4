/*
 * Shared interaction contract for card and profile screens, whose View is extended by ChatContact,
 * DetailContact and MeetContact. The presenter handles like, nope, super like, swipe counting,
 * card loading, location sync, private mode and opening a chat by friend id, and it reports back
 * through the View.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.bean.ChatObjInfo;
import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.net.request.FriendCardInfoReq;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.List;

public class CoreContact {

    /**
     * Every View method is a default, so each extending view overrides only the outcomes it shows;
     * the rest do nothing.
     */
    public interface View extends BaseView {

        default void reportSuccess() {

        }

        default void blockSuccess(int userId) {

        }

        default void likeFailed(InteractiveBean req, int errorCode) {

        }

        default void matchedSuccess(InteractiveBean req) {

        }

        default void toChat(ChatObjInfo chatObjInfo) {

        }

        /**
         * Returns null unless a view supplies its current filter.
         */
        default FriendCardInfoReq currentFilter() {
            return null;
        }

        default void nopeFailed(InteractiveBean req, int errorCode) {

        }

        default void superLikeSuccess(InteractiveBean req) {

        }

        default void superLikeFailed(InteractiveBean req, int errorCode) {

        }

        /**
         * Returns 0 unless a view reports how many cards it holds.
         */
        default int currentCardCount() {
            return 0;
        }

        default void kissFailed(InteractiveBean req) {

        }

        default void kissSuccess(InteractiveBean req) {

        }

        default void getFriendCardInfoSuccess(List<FriendBaseInfo> newFriendData, boolean notEmpty) {

        }

        default void privateModeHint() {

        }

        default void toChatFailedByLocked() {

        }

        default void showPraiseDialog() {

        }

        default void showExceptionViewByCode(int errorCode) {

        }

    }

    public interface Presenter {

        void like(InteractiveBean req);

        void getFriendCardInfo(FriendCardInfoReq req, boolean addFlag);

        void nope(InteractiveBean req);

        void addSwipeCount();

        /**
         * isLimited travels with the request, and its effect is decided by the implementing
         * presenter.
         */
        void superLike(InteractiveBean req, boolean isLimited);

        void syncLocation();

        void closePrivateMode();

        void getFriendDetailToChat(int friendId);

    }
}
