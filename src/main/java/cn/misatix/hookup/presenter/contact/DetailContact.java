/*
 * Profile detail contract. The view extends CoreContact.View and adds the detail result, a failure
 * that carries both the error code and the RequestException, and a VIP upgrade prompt tied to an
 * interaction.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.bean.InteractiveBean;
import cn.misatix.hookup.exception.RequestException;
import cn.misatix.hookup.net.response.FriendDetailResp;

public class DetailContact {

    public interface View extends CoreContact.View {

        void getFriendDetailSuccess(FriendDetailResp resp);

        void loadFriendDetailFailed(int errorCode, RequestException e);

        void showUpgradeVipDialog(InteractiveBean req);

    }

    public interface Presenter {

    }

}
