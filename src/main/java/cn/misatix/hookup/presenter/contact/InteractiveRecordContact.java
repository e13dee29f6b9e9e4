package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.InteractiveDetail;
import cn.misatix.hookup.presenter.view.BaseView;

public class InteractiveRecordContact {

    public interface View extends BaseView {

        /**
         * Each pair is an empty default, so a view implements only the lists it displays. Success
         * carries the InteractiveDetail and addFlag, while failure carries only the error code.
         */
        default void onILikeListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onILikeListLoadFailed(int errorCode) {

        }

        default void onLikeMeListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onLikeMeListLoadFailed(int errorCode) {

        }

        default void onMatchedListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onMatchedListLoadFailed(int errorCode) {

        }

        default void onSuperLikeListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onSuperLikeListLoadFailed(int errorCode) {

        }

        default void onMySuperLikeListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onMySuperLikeListLoadFailed(int errorCode) {

        }

        default void onKissListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onKissListLoadFailed(int errorCode) {

        }

        default void onVisitorsListLoadSuccess(InteractiveDetail detail, boolean addFlag) {

        }

        default void onVisitorsListLoadFailed(int errorCode) {

        }

    }

    /**
     * The presenter side of this contract has no methods.
     */
    public interface Presenter {
    }

}
