/*
 * Gives an AutoScrollViewPager a three-page adapter, starts auto scroll at a 3500 ms interval, and
 * then advances the main looper one interval at a time to check that each step moves one page.
 */
package com.android.newsp.views.autoscrollviewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

    @Test
    public void movesOnePageEachIntervalAndWrapsToTheFirst() {
        AutoScrollViewPager pager = new AutoScrollViewPager(RuntimeEnvironment.getApplication());
        // The pages are bare Views; instantiateItem returns the view itself, so isViewFromObject
        // can compare by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setInterval(3500);
        pager.startAutoScroll();

        // Starting from page 0, the pager reaches 1 and then 2, and wraps back to 0 after the last
        // page.
        int[] expected = {1, 2, 0};
        for (int page : expected) {
            // Idling by one interval runs the scroll that is due in that span, so each step should
            // move exactly one page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertEquals(page, pager.getCurrentItem());
        }
    }
}
