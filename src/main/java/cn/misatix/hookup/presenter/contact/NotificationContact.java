/*
 * Declares the callbacks a system-notification screen receives: a loaded list with a flag for
 * appended pages, a failure code, and an emptied-messages signal; the presenter side declares
 * nothing.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.SysNotificationResp;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.List;

public class NotificationContact {

    public interface View extends BaseView {
        void onSysNotificationLoadSuccess(List<SysNotificationResp> respList, boolean isLoadMore);
        void onSysNotificationLoadFailed(int code);
        void emptyMsgSuccess();
    }

    public interface Presenter {

    }
}
