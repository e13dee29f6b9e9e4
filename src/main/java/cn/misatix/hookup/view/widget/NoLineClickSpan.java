/*
 * Wraps a View.OnClickListener as a ClickableSpan that forwards clicks to it.
 */
package cn.misatix.hookup.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Clickable text without the underline; the colour stays that of the text.
 */
public class NoLineClickSpan extends ClickableSpan {

    private final View.OnClickListener mListener;

    public NoLineClickSpan(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super.updateDrawState is not called, so the link colour and underline that ClickableSpan
        // would apply are never set.
        ds.setUnderlineText(false);
    }
}
