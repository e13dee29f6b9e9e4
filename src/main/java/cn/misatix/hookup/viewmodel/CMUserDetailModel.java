package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.net.request.MyPostReq;
import cn.misatix.hookup.net.response.CMFriendInfo;

/**
 * Holds a given user's profile and posts; the post list is an ObservableArrayList so bound views
 * update as it changes.
 */
public class CMUserDetailModel extends CMCoreViewModel {

    private final MyPostReq cmFriendPostReq = new MyPostReq();
    public ObservableArrayList<Post.PostEntity> mPost = new ObservableArrayList<>();
    public MutableLiveData<CMFriendInfo> friendInfoResult = new MutableLiveData<>();

    public void getPost(int userId, boolean isLoadMore) {

    }

    public void getUserInfo(int userId) {

    }
}
