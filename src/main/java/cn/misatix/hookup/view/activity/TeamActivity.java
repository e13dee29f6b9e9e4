/*
 * Shows the dating team's fixed messages in a list under a title bar padded below the status bar.
 * The two messages are built locally from string resources filled with the app name and handed to
 * the adapter before it is attached. A feedback button opens feedback with OSS type 2, and the
 * back icon closes the screen through SingleClickListener.
 */
package cn.misatix.hookup.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.misatix.hookup.R;
import cn.misatix.hookup.base.ui.BaseActivity;
import cn.misatix.hookup.bean.TeamMsg;
import cn.misatix.hookup.utils.SingleClickListener;
import cn.misatix.hookup.view.adapter.TeamMsgAdapter;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;

import java.util.ArrayList;

public class TeamActivity extends BaseActivity {

    /**
     * Built with null data; its list is filled by setList in initView before the adapter is
     * attached to the RecyclerView.
     */
    private final TeamMsgAdapter mTeamMsgAdapter = new TeamMsgAdapter(null);

    @Override
    protected int contentView() {
        return R.layout.activity_team;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ConstraintLayout mTitleBarCl = findViewById(R.id.mTitleBarCl);
        ImageView mBackIv = findViewById(R.id.mBackIv);
        TextView mTitleTv = findViewById(R.id.mTitleTv);
        RecyclerView mTeamMsgRlv = findViewById(R.id.mTeamMsgRlv);
        TextView mFeedbackTv = findViewById(R.id.mFeedbackTv);

        mTitleBarCl.setBackgroundColor(getColor(R.color.C_F5F5F5));
        // Adds the status bar height to the existing top padding, so the grey title bar also fills
        // the area behind the status bar.
        mTitleBarCl.setPadding(0, BarUtils.getStatusBarHeight() + mTitleBarCl.getPaddingTop(), 0, mTitleBarCl.getPaddingBottom());

        mTitleTv.setText(getString(R.string.dating_team));

        ArrayList<TeamMsg> baseData = initBaseData();
        mTeamMsgAdapter.setList(baseData);
        mTeamMsgRlv.setAdapter(mTeamMsgAdapter);
        // Shows the list from its first message.
        mTeamMsgRlv.scrollToPosition(0);

        // Opens feedback without finishing, so back returns to this screen.
        mFeedbackTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("KEY_OSS_TYPE", 2);
            startActivity(intent);
        });

        mBackIv.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int statusBarColor() {
        return getColor(R.color.C_F5F5F5);
    }

    private ArrayList<TeamMsg> initBaseData() {
        // The two string resources take five and four format arguments, and each one is filled
        // with the app name.
        TeamMsg teamMsg1 = new TeamMsg(getString(R.string.team_msg_1, AppUtils.getAppName(),AppUtils.getAppName(),AppUtils.getAppName(),AppUtils.getAppName(),AppUtils.getAppName()));
        TeamMsg teamMsg2 = new TeamMsg(getString(R.string.team_msg_2, AppUtils.getAppName(),AppUtils.getAppName(),AppUtils.getAppName(),AppUtils.getAppName()));
        ArrayList<TeamMsg> teamMsgList = new ArrayList<>();
        teamMsgList.add(teamMsg1);
        teamMsgList.add(teamMsg2);
        return teamMsgList;
    }
}
