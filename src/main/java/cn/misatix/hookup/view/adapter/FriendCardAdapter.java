/*
 * Fills the floating friend cards with name and age, gender and relationship, location, a tall
 * photo, and verify and VIP badges taken from a FriendBaseInfo.
 */
package cn.misatix.hookup.view.adapter;

import android.widget.ImageView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.net.response.FriendBaseInfo;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 一个专门用于Friend中浮动卡片的Adapter
 */
public class FriendCardAdapter extends BaseQuickAdapter<FriendBaseInfo, BaseViewHolder> {

    public FriendCardAdapter(List<FriendBaseInfo> data) {
        super(R.layout.item_friend_card, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendBaseInfo item) {
        helper.setText(R.id.mUserNameAndAgeTv, item.getNickname() + " " + item.getAge());
        // Gender 1 shows Male; any other value shows Female.
        helper.setText(R.id.mGenderAndStatusTv, (item.getGender() == 1 ? "Male" : "Female") + " • " + item.getRelationshipStr());
        // Location is the city name plus the country's ISO code, or the country's full name when
        // there is no city. For example, city Paris with ISO FR gives "Paris, FR", while no city
        // gives "France". A city without a country keeps the trailing comma.
        String location = "";
        if (item.getCityObj() != null) {
            location += item.getCityObj().getName() + ", ";
        }
        Country country = item.getCountryObj();
        if (country != null) {
            location += (StringUtils.isEmpty(location) ? country.getName() : country.getIso());
        }
        // An empty location hides the line instead of showing blank text.
        if (!location.isEmpty()) {
            helper.setText(R.id.mLocationTv, location);
            helper.setVisible(R.id.mLocationTv, true);
        } else {
            helper.setVisible(R.id.mLocationTv, false);
        }
        ImageView iv = helper.getView(R.id.mPhotoIv);
        Glide.with(getContext())
                .load(item.getAvatar() + "?x-oss-process=image/resize,m_fill,h_678,w_375")
                .placeholder(R.drawable.ic_profile_def)
                .error(R.drawable.ic_profile_def)
                .into(iv);
        // An isVerify value of 2 shows the verified badge; any other value hides it.
        helper.setVisible(R.id.mVerifyIv, item.getIsVerify() == 2);
        helper.setVisible(R.id.mVipIv, item.isVip());
    }
}
