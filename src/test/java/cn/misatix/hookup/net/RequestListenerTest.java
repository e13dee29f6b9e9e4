/*
 * Sends requests to the stub server and checks where RequestListener routes each outcome. A
 * decoded body reaches the presenter's UserCallback, an error status goes to onRequestError and
 * then to the view's showErrorMsg, and a dropped session goes to onGlobalException instead. The
 * nested View records the last global exception and error message it receives. presenter() binds a
 * LoginPresenter to that view, and the presenter's callback stores the decoded UserDetail in
 * detail. JUnit builds a new instance for each test, so view and detail start empty every time.
 */
package cn.misatix.hookup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import cn.misatix.hookup.TestEnv;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.request.LoginReq;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.net.response.UserDetail;
import cn.misatix.hookup.presenter.LoginPresenter;
import cn.misatix.hookup.presenter.contact.LoginContact;
import cn.misatix.hookup.presenter.contact.UserContact;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rxhttp.wrapper.param.RxHttp;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RequestListenerTest {

    @BeforeClass
    public static void server() {
        TestEnv.SERVER.getPort();
    }

    /** A screen that records what reaches it. */
    static class View implements LoginContact.View {
        /**
         * Set only by onGlobalException; stays null when an error is handled as a plain request
         * error.
         */
        RequestException global;
        String error;

        public void onGlobalException(RequestException e) {
            global = e;
        }

        public void showLoadingDialog(Context context, String loadingMsg) {
        }

        public void dismissLoadingDialog() {
        }

        public LifecycleOwner getLifecycleProvider() {
            return null;
        }

        public void showErrorMsg(String msg) {
            error = msg;
        }

        public void showMsg(String msg) {
        }
    }

    private final View view = new View();
    private UserDetail detail;

    private LoginPresenter presenter() {
        // The callback only stores the detail; tests wait for that field to become non-null
        // because the request completes asynchronously.
        LoginPresenter p = new LoginPresenter(new UserContact.UserCallback() {
            @Override
            public void onUserDetail(UserDetail userDetail) {
                detail = userDetail;
            }
        });
        p.bindView(view);
        return p;
    }

    @Test
    public void sessionRequestComesBackDecoded() {
        Store.User u = TestEnv.newUser("Nina", 2);
        TestEnv.logIn(u);
        presenter().getUserDetailByServer();
        TestEnv.waitFor(() -> detail != null);
        assertEquals(u.id, detail.getId());
        assertEquals("Nina", detail.getNickname());
        assertEquals(u.avatar, detail.getAvatar());
    }

    @Test
    public void errorStatusReachesOnRequestErrorWithItsCode() {
        Store.User u = TestEnv.newUser("Rita", 2);
        RequestException[] got = new RequestException[1];
        // The request is built by hand with a wrong password, so the subscriber sees the
        // RequestException before the base class handles it.
        RxHttp.postForm("api/login/login")
                .add("code", new LoginReq(u.email, "wrong1", "0", "0").encrypt())
                .asResponse(LoginInfo.class)
                .subscribe(new RequestListener<LoginInfo>(view) {
                    @Override
                    public void success(LoginInfo info) {
                    }

                    @Override
                    public void onRequestError(RequestException e) {
                        got[0] = e;
                        // Without the call to super the message would not reach view.error, which
                        // the test asserts next.
                        super.onRequestError(e);
                    }
                });
        TestEnv.waitFor(() -> got[0] != null);
        assertEquals(0, got[0].getErrorCode());
        assertEquals("Incorrect email or password", view.error);
        assertNull(view.global);
    }

    @Test
    public void droppedSessionReachesOnGlobalException() {
        Store.User u = TestEnv.newUser("Vera", 2);
        TestEnv.logIn(u);
        // The server forgets the session while the client still holds it, so the next session
        // request is refused.
        TestEnv.SERVER.store.dropSession(u);
        presenter().getUserDetailByServer();
        TestEnv.waitFor(() -> view.global != null);
        assertEquals(-10021, view.global.getErrorCode());
        assertNull(view.error);
        assertNull(detail);
    }
}
