/*
 * Advances a ViewPager on a timer by posting one repeating task to a main-thread Handler.
 * startAutoScroll and setInterval arm it through schedule, which first removes any pending copy so
 * only one is ever queued, and the task reposts itself after each step. Touch events and window
 * attach/detach pause and resume that same task.
 */
package com.privelio.tenthapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval. At the last page it goes back to the
 * first when cycle is on, else it stops. With stopScrollWhenTouch, a touch pauses it until released.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * Set by startAutoScroll and cleared when a non-cycling pager reaches its last page.
     */
    private boolean autoScroll = false;
    /**
     * Marks a pause caused by a finger, so a release resumes only scrolling that the touch
     * stopped.
     */
    private boolean stoppedByTouch = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) return;
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            // With zero or one page nothing moves, but the task still reposts itself. With three
            // pages and cycle on, it goes 0, 1, 2, 0.
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else if (cycle) {
                    setCurrentItem(0, true);
                } else {
                    // Ends auto-scroll without reposting; only startAutoScroll starts it again.
                    autoScroll = false;
                    return;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void setInterval(long interval) {
        this.interval = interval;
        // Rearmed at once so the new interval counts from now instead of after the pending step.
        if (autoScroll) schedule();
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void schedule() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                handler.removeCallbacks(scrollTask);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                schedule();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after reattachment, since onDetachedFromWindow removed the pending task.
        if (autoScroll) schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // No scrolling while off screen (and no task keeping a dropped view alive).
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
