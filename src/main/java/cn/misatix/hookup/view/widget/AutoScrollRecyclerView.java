/*
 * Scrolls a RecyclerView on its own toward later items, 2 pixels every 20 ms (about 100 px per
 * second), by reposting one Runnable from within its own run. start and stop set the running flag
 * and post or remove that Runnable.
 */
package cn.misatix.hookup.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoScrollRecyclerView extends RecyclerView {

    private boolean running;

    private boolean canRun;

    public AutoScrollRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        autoPollTask = new AutoPollTask(this);
    }

    AutoPollTask autoPollTask;

    private static final long TIME_AUTO_POLL = 20;

    //停止滚动
    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }

    //开始滚动
    public void start() {
        if (running) {
            stop();
        }
        canRun = true;
        running = true;
        // start removes any pending post before posting, so repeated calls don't stack two scroll
        // loops.
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoScrollRecyclerView> mReference;

        //使用弱引用持有外部类引用->防止内存泄漏
        public AutoPollTask(AutoScrollRecyclerView reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            AutoScrollRecyclerView recyclerView = mReference.get();
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                recyclerView.scrollBy(0, 2);
                // Reposts only while both flags hold. stop clears running and removes the pending
                // post, which ends the loop.
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);
            }
        }
    }

}
