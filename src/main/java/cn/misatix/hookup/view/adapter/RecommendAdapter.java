/*
 * Binds daily recommendation rows with a truncated nickname and age, avatar, gender plus
 * relationship status, HTML-formatted description, and a checked or unchecked selection icon.
 * Relationship labels come from a string array loaded once in the constructor and indexed by the
 * item's 1-based relationship value.
 */
package cn.misatix.hookup.view.adapter;

import android.text.Html;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.DayRecommend;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<DayRecommend, BaseViewHolder> {
    private String [] status;

    public RecommendAdapter(List<DayRecommend> data) {
        super(R.layout.item_recommend, data);
        // Loaded through the application context once, so the labels follow the locale in effect
        // when the adapter was built.
        status = Utils.getApp().getResources().getStringArray(R.array.relationship);
    }

    @Override
    protected void convert(BaseViewHolder helper, DayRecommend item) {
        String nickName = item.getNickName();
        // Names over 10 characters are cut to 10 and get "..."; for example, a 12-letter name
        // becomes its first 10 letters plus "...", and a 10-letter name stays whole.
        String nick = nickName.length() > 10 ? nickName.substring(0, 10) + "..." : nickName;
        helper.setText(R.id.mNickNameAndAge, nick  + " " + item.getAge());
        CircleImageView headCiv = helper.getView(R.id.mHeadCiv);
        Glide.with(getContext()).load(item.getHead()).placeholder(R.drawable.ic_def_avatar).into(headCiv);
        // Relationship is 1-based: value 1 reads status[0]. A value of 0, or one above the array
        // length, falls outside the array and throws.
        helper.setText(R.id.mGenderAndStatusTv, (item.getGender() == 1 ? "Male \u2022 " : "Female \u2022 ") + status[item.getRelationship() - 1]);
        helper.setText(R.id.mDescTv, Html.fromHtml(item.buildContent()));
        // The icon reflects the item's own checked flag, so toggling a selection means updating
        // the item and rebinding the row.
        helper.setImageResource(R.id.mIv, item.isChecked() ? R.drawable.ic_recommend_checked : R.drawable.ic_recommend_normal);
    }
}
