/*
 * Holds five text views and a user detail captured at construction. On each click it passes them,
 * followed by the clicked view, to the binder's onOptionClick.
 */
package cn.misatix.hookup.view.fragment;

import android.view.View;
import android.widget.TextView;

import cn.misatix.hookup.net.response.UserDetail;

// Forwards the click to the dialog binder together with the captured views and user detail.
public final class MeetFragmentClickListener implements View.OnClickListener {
    /**
     * This binder receives every click, and it is not null-checked here.
     */
    public final MeetFragmentDialogBinder binder;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView textView5;
    public final UserDetail userDetail;

    public MeetFragmentClickListener(MeetFragmentDialogBinder binder, TextView textView1, TextView textView2,
            TextView textView3, TextView textView4, TextView textView5, UserDetail userDetail) {
        this.binder = binder;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.userDetail = userDetail;
    }

    @Override
    public final void onClick(View view) {
        binder.onOptionClick(textView1, textView2, textView3, textView4, textView5, userDetail, view);
    }
}
