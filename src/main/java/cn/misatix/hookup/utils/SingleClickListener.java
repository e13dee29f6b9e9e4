package cn.misatix.hookup.utils;

import android.view.View;

/**
 * Passes a click on only if the previous one through this listener was at least 500 ms earlier.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private long mSingleClickLastTime;

    protected abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - mSingleClickLastTime >= 500) {
            mSingleClickLastTime = now;
            onSingleClick(v);
        }
    }
}
