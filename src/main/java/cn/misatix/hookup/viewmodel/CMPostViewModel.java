/*
 * Exposes a LiveData flag for the outcome of creating a post, plus two send entry points: one
 * taking picked photos, one taking photo URLs.
 */
package cn.misatix.hookup.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cn.misatix.hookup.bean.PostPhoto;

import java.util.List;

public class CMPostViewModel extends CoreViewModel {
    public MutableLiveData<Boolean> createPostResult = new MutableLiveData<>();

    public void sendPost(String content, List<PostPhoto> realData) {
    }

    public void realSendPost(String content, List<String> photoUrl) {
    }
}
