/*
 * Renders each recommended chat line as styled text by passing the stored user name to the item's
 * HTML builder and parsing the result.
 */
package cn.misatix.hookup.view.adapter;

import android.text.Html;

import cn.misatix.hookup.R;
import cn.misatix.hookup.net.response.RecommendChatResp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RecommendChatSuperLikeAdapter extends BaseQuickAdapter<RecommendChatResp, BaseViewHolder> {

    /**
     * Fixed at construction and passed into getHtmlContent for every row.
     */
    private String userName;
    public RecommendChatSuperLikeAdapter(List<RecommendChatResp> data, String userName) {
        super(R.layout.item_recommend_chat_superlike, data);
        this.userName = userName;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendChatResp item) {
        helper.setText(R.id.mContentTv, Html.fromHtml(item.getHtmlContent(userName)));

    }
}
