/*
 * Discover screen contract covering five friend lists (random, new, handpicked, verified and
 * popular), each with a success callback and a failure callback.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.List;

public class DiscoverContact {

    public interface View extends BaseView {

        /**
         * Every callback is an empty default, so a view overrides only the lists it shows. Success
         * passes the loaded list and failure passes the error code, and both also carry addFlag.
         */
        default void onRandomFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean addFlag) {

        }

        default void onRandomFriendLoadFailed(int errorCode, boolean addFlag) {

        }

        default void onNewFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean addFlag) {

        }

        default void onNewFriendLoadFailed(int errorCode, boolean addFlag) {

        }

        default void onHandpickFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean addFlag) {

        }

        default void onHandpickFriendLoadFailed(int errorCode, boolean addFlag) {

        }

        default void onVerifiedFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean addFlag) {

        }

        default void onVerifiedFriendLoadFailed(int errorCode, boolean addFlag) {

        }

        default void onPopularFriendLoadSuccess(List<FriendBaseInfo> friendBaseInfo, boolean addFlag) {

        }

        default void onPopularFriendLoadFailed(int errorCode, boolean addFlag) {

        }

    }

    public interface Presenter {

    }

}
