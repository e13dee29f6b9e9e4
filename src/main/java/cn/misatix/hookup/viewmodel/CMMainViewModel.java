/*
 * Makes sure the chat client is signed in as the account saved in Hawk, then tells the rest of the
 * app through an HxLoginSuccessEvent. Once stored login info exists, each call ends in exactly one
 * event: true after conversations are loaded into memory, or false if the logout or the token
 * login fails. A connected client already signed in as the right user is reused. Otherwise the
 * client is logged out first and then logged in with the stored chat user name and token.
 */
package cn.misatix.hookup.viewmodel;

import cn.misatix.hookup.event.HxLoginSuccessEvent;
import cn.misatix.hookup.net.response.LoginInfo;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

public class CMMainViewModel extends CMCoreViewModel {

    public void loginHx() {
        LoginInfo loginInfo = Hawk.get("KEY_LOGIN_INFO", null);
        // With no stored login info the method returns without posting any event, so listeners
        // waiting for one receive nothing.
        if (loginInfo == null) {
            return;
        }
        String userName = loginInfo.getHxUserName();
        String pwd = loginInfo.getHxLoginToken();

        if (EMClient.getInstance().isConnected()) {
            // For the same user while connected, the login round trip is skipped and only the
            // conversations are loaded.
            if (EMClient.getInstance().getCurrentUser().equals(userName)) {
                EMClient.getInstance().chatManager().loadAllConversations();
                EventBus.getDefault().post(new HxLoginSuccessEvent(true));
            } else {
                // A different user is connected, so the old session is ended before logging in as
                // the stored user; a failed logout stops here with a false event.
                EMClient.getInstance().logout(false, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        EMClient.getInstance().loginWithToken(userName, pwd, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // Conversations are loaded before the success event is posted, so
                                // listeners can read them right away.
                                EMClient.getInstance().chatManager().loadAllConversations();
                                EventBus.getDefault().post(new HxLoginSuccessEvent(true));
                            }

                            @Override
                            public void onError(int i, String s) {
                                EventBus.getDefault().post(new HxLoginSuccessEvent(false));
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        EventBus.getDefault().post(new HxLoginSuccessEvent(false));
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        } else {
            // When not connected, the client is still logged out first, even for the same user, so
            // any old session is dropped before the token login.
            EMClient.getInstance().logout(false, new EMCallBack() {

                @Override
                public void onSuccess() {
                    EMClient.getInstance().loginWithToken(userName, pwd, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            EMClient.getInstance().chatManager().loadAllConversations();
                            EventBus.getDefault().post(new HxLoginSuccessEvent(true));
                        }

                        @Override
                        public void onError(int i, String s) {
                            EventBus.getDefault().post(new HxLoginSuccessEvent(false));
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    EventBus.getDefault().post(new HxLoginSuccessEvent(false));
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }
}
