/*
 * Declares the verification-photo view callbacks: upload success, an avatar check failure with
 * remote URL and local path, and verify-detail success or failure, plus a presenter fetching that
 * detail.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.response.VerifyDetailStatusResp;
import cn.misatix.hookup.presenter.view.BaseView;

public class VerifySampleContact {

    public interface View extends BaseView {
        void onVerifyPhotoUploadSuccess();

        void onAvatarCheckFailed(String photoUrl, String localPath);

        void getVerifyDetailSuccess(VerifyDetailStatusResp resp);

        void getVerifyDetailFailed();
    }

    public interface Presenter {
        void getVerifyDetail();
    }
}
