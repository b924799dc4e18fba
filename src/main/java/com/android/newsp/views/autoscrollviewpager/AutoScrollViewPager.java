/*
 * A Handler on the constructing thread reruns mScrollTask every mInterval milliseconds once
 * startAutoScroll is called; each run advances the page and posts itself again.
 */
package com.android.newsp.views.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page at each interval, and from the last page back to the
 * first.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * 0 until setInterval is called; it is read at each post, so a new value applies from the next
     * page on.
     */
    private long mInterval;
    private final Handler mHandler = new Handler();
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int next = getCurrentItem() + 1;
            // With 3 pages: from page 1 the next is 2; from page 2, 3 is not below the count, so
            // it wraps to 0. An adapter must be set by then.
            setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Starting again restarts the count, so pages never move twice per interval.
     */
    public void startAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }
}
