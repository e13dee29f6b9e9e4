/*
 * Declares the photo-upload view callbacks: success reports an int position, and an avatar check
 * failure returns the update requests together with a local path.
 */
package cn.misatix.hookup.presenter.contact;

import cn.misatix.hookup.net.request.PublicPicUpdateReq;
import cn.misatix.hookup.presenter.view.BaseView;

import java.util.List;

public class PublicPhotoContact {

    public interface View extends BaseView {
        void onUploadPhotoSuccess(int pos);

        void onAvatarCheckFailed(List<PublicPicUpdateReq> picUpdateReqList, String localLocalPath);
    }

    public interface Presenter {

    }
}
