/*
 * Builds in-app banner views in code: a rounded white row of circular avatars followed by a text
 * that takes the remaining width. The two public builders only choose the message and which
 * avatars appear. The shared build method does all of the layout and image loading.
 */
package cn.misatix.hookup.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.misatix.hookup.R;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Builds the in-app banner views (avatar(s) and a line of text) that HookupApp slides in.
 */
public class NotificationViewBuilder {

    private static final NotificationViewBuilder INSTANCE = new NotificationViewBuilder();

    public static NotificationViewBuilder getInstance() {
        return INSTANCE;
    }

    public View buildKissNotification(Activity activity, String imgUrl, String nickName, int fromId, String myAvatarUrl) {
        // Two avatars, left to right: the sender's first, then the user's own.
        return build(activity, nickName + " sent you a kiss", imgUrl, myAvatarUrl);
    }

    public View buildVisitorsNotification(Activity activity, String imgUrl, String nickName, int fromId) {
        return build(activity, nickName + " visited your profile", imgUrl);
    }

    private View build(Activity activity, String text, String... avatarUrls) {
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // The same 12 dp value serves as inner padding, corner radius and the gap between the
        // avatars and the text.
        int padding = SizeUtils.dp2px(12);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(SizeUtils.dp2px(12));
        root.setBackground(background);
        // Every avatar is a fixed 40 dp square, so a row with two of them takes 80 dp before the
        // text.
        int size = SizeUtils.dp2px(40);
        for (String url : avatarUrls) {
            CircleImageView avatar = new CircleImageView(activity);
            // The default avatar is shown while loading and when the load fails.
            Glide.with(activity).load(url).error(R.drawable.ic_def_avatar).placeholder(R.drawable.ic_def_avatar).into(avatar);
            root.addView(avatar, new LinearLayout.LayoutParams(size, size));
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 lets the text take whatever the avatars leave and wrap, instead of
        // pushing them out of the row.
        root.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return root;
    }
}
