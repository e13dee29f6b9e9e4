/*
 * Binds friends into photo grid cells with rounded corners, name and age, badges and a location
 * line. While binding, it also fires a one-time permission request through the OnRequestPermission
 * listener when the item at data position 23 is shown. isShowPermission records that the request
 * has fired.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.FriendBaseInfo;
import cn.misatix.hookup.view.widget.CornerImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FriendListAdapter extends BaseQuickAdapter<FriendBaseInfo, BaseViewHolder> {

    private boolean isShowPermission = false;
    private FriendListAdapter.OnRequestPermission listener;


    /**
     * The corner radius is converted from 8dp to pixels once per adapter and reused on every bind.
     */
    private final int corner = SizeUtils.dp2px(8);

    public FriendListAdapter(List<FriendBaseInfo> data) {
        super(R.layout.item_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FriendBaseInfo item) {
        holder.setText(R.id.mNicknameTv, item.getNickname() + ",  " + item.getAge());
        holder.setVisible(R.id.mVipIv, item.isVip());
        holder.setVisible(R.id.mVerifiedIv, item.isVerified());

        ImageView iv = holder.getView(R.id.mPhotoIv);

        // The mPhotoIv view in item_friend must be a CornerImageView for this cast to succeed.
        CornerImageView civ = (CornerImageView) iv;
        civ.setRoundCorner(corner);
        Glide.with(getContext())
                .load(item.getAvatar() + "?x-oss-process=image/resize,m_fill,h_253,w_167")
                .placeholder(R.drawable.ic_profile_def)
                .error(R.drawable.ic_profile_def)
                .into(iv);

        // City takes priority over state, and either is followed by the country ISO code. For
        // example, this gives "Lyon, FR", or just "FR" when neither city nor state is set.
        String location = "";
        if (item.getCityObj() != null) {
            location += item.getCityObj().getName() + ", ";
        } else if (item.getStateObj() != null) {
            location += item.getStateObj().getName() + ", ";
        }
        location += item.getCountryObj().getIso();

        holder.setText(R.id.mLocationTv, location);


        //第23个位置时请求一次权限
        if (getItemPosition(item) == 23) {
            // The flag is set only when a listener is present. If none is registered when row 23
            // binds, the request can still fire on a later bind of that row.
            if (!isShowPermission && listener != null) {
                isShowPermission = true;
                listener.requestPermission();
            }
        }
    }

    public interface OnRequestPermission {
        void requestPermission();
    }

    public void setListener(OnRequestPermission listener) {
        this.listener = listener;
    }
}
