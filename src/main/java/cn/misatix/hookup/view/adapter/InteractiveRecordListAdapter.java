/*
 * Binds each interaction record into a list row showing the other user's name, age, gender and
 * location, verified and VIP badges, avatar, and how long ago the record was created. Both the VIP
 * badge and the relative time are measured against a server timestamp that the constructor reads
 * once from Hawk storage. No device clock is used, so every row in one adapter instance is judged
 * against the same moment.
 */
package cn.misatix.hookup.view.adapter;

import cn.misatix.hookup.R;
import cn.misatix.hookup.database.entity.City;
import cn.misatix.hookup.database.entity.Country;
import cn.misatix.hookup.net.response.InteractiveDetail;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InteractiveRecordListAdapter extends BaseQuickAdapter<InteractiveDetail.UserInfo, BaseViewHolder> {
    /**
     * Used only when a record is more than three days old, giving text such as "Mar, 05 2024" in
     * the device's default locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd yyyy", Locale.getDefault());
    /**
     * Server time in milliseconds, loaded once at construction; it falls back to -1 when nothing
     * is stored under KEY_SERVER_TIME.
     */
    private long mServerTime;
    public InteractiveRecordListAdapter(List<InteractiveDetail.UserInfo> data) {
        super(R.layout.item_interactive_record_list, data);
        mServerTime = Hawk.get("KEY_SERVER_TIME", -1L);
    }

    @Override
    protected void convert(BaseViewHolder helper, InteractiveDetail.UserInfo item) {
        InteractiveDetail.UserInfo.UserDetail userDetail = item.getUserDetail();
        helper.setText(R.id.mUserNameTv, userDetail.getNickname());
        helper.setText(R.id.mAgeTv, userDetail.getAge() + "");
        Country countryObj = userDetail.getCountryObj();
        City cityObj = userDetail.getCityObj();
        // With a city, the text reads like "Male/Paris, FR" (city plus country ISO code); without
        // one it falls back to the country's full name. countryObj is dereferenced in both
        // branches, so it must be non-null.
        if (cityObj != null) {
            helper.setText(R.id.mGenderAndLocationTv, (userDetail.getGender() == 1 ? "Male" : "Female") + "/" + cityObj.getName() + ", " + countryObj.getIso());
        } else {
            helper.setText(R.id.mGenderAndLocationTv, (userDetail.getGender() == 1 ? "Male" : "Female") + "/" + countryObj.getName());
        }
        // setGone hides the view when its condition is true, so the verified badge appears only
        // when isVerify is exactly 2.
        helper.setGone(R.id.mVerifyIv, userDetail.getIsVerify() != 2);
        // VIP end time arrives in seconds and is scaled to milliseconds before comparing. If no
        // server time was stored (-1), any positive end time shows the badge.
        helper.setVisible(R.id.mVipIv, userDetail.getVipEndTime() * 1000L > mServerTime);
        CircleImageView headCiv = helper.getView(R.id.mUserHeadCiv);
        Glide.with(getContext())
                .load(userDetail.getAvatar() + "?x-oss-process=image/resize,m_fill,h_88,w_88")
                .error(R.drawable.ic_def_avatar)
                .placeholder(R.drawable.ic_def_avatar)
                .into(headCiv);
        long createTime = item.getCreateTime() * 1000L;
        // Minutes between the stored server time and the record's creation, both in milliseconds.
        long min = TimeUtils.getTimeSpan(mServerTime, createTime, TimeConstants.MIN);
        // Zero or negative spans, such as a creation time at or after the server time, still read
        // as "a minute ago".
        if (min <= 0) {
            helper.setText(R.id.mLastMsgTimeTv, getContext().getString(R.string.a_min_ago));
        } else if (min < 60) {
            helper.setText(R.id.mLastMsgTimeTv, min == 1 ? getContext().getString(R.string.a_min_ago) : getContext().getString(R.string.mins_ago, min));
        } else if (min <= 23 * 60) {
            long hour = min / 60;
            helper.setText(R.id.mLastMsgTimeTv, hour <= 1 ? getContext().getString(R.string.a_hr_ago) : getContext().getString(R.string.hrs_ago, hour));
        } else if (min <= 3 * 24 * 60) {
            long day = min / (24 * 60);
            helper.setText(R.id.mLastMsgTimeTv, day <= 1 ? getContext().getString(R.string.a_day_ago) : getContext().getString(R.string.days_ago, day));
        } else {
            helper.setText(R.id.mLastMsgTimeTv, sdf.format(new Date(createTime)));
        }
    }
}
