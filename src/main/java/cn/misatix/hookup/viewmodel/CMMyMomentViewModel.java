/*
 * Holds screen state for a list of the user's own posts: loading and empty-result flags as
 * LiveData, an observable post list for data binding, and one request object kept across calls.
 */
package cn.misatix.hookup.viewmodel;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.bean.Post;
import cn.misatix.hookup.net.request.MyPostReq;

public class CMMyMomentViewModel extends CMCoreViewModel {

    private final MyPostReq req = new MyPostReq();
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
    public ObservableArrayList<Post.PostEntity> mMyPostList = new ObservableArrayList<>();

    public void getMyPost(boolean isLoadMore) {
    }
}
