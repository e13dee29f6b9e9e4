/*
 * Feedback contract: the view supplies the feedback type and is told when sending succeeds.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.presenter.view.BaseView;

public class FeedbackContact {

    public interface View extends BaseView {

        void onFeedbackSuccess();

        int feedbackType();

    }

    public interface Presenter {

    }

}
