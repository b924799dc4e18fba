/*
 * Checks the home screen's news tabs: their titles, the row layouts a page shows, the reader a row
 * click opens, and how pulls refresh a page against the local DbNews table and the test server.
 * page() finds a tab's NewsPageFragment through the content fragment's child manager, by the tag a
 * ViewPager fragment adapter gives: "android:switcher:", the pager id and the position. adapter()
 * reads that page's NewsAdapter. A page the pager has not created yet is not found, so the tests
 * wait on adapter counts before reading rows.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.android.newsp.ui.fragments.NewsPageFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import paperserver.PaperServer;

/** Job 3: the local news tabs of the home screen. */
public class NewsTabsTest extends HomeTestCase {

    static NewsPageFragment page(HomeActivity a, int position) {
        return (NewsPageFragment) a.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static NewsAdapter adapter(HomeActivity a, int position) {
        return (NewsAdapter) page(a, position).getAdapter();
    }

    /** Six tabs; a page lists paper 137's news of its type with a row layout per news type; a click opens the reader. */
    @Test
    public void tabsListTheirTypeOfLocalNews() throws Exception {
        HomeActivity a = startHome();
        // The tab strip's first child is the container holding one TextView per tab, so its
        // children give the titles in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = new String[tabs.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertEquals(Arrays.asList("要闻", "时政", "城事", "社会", "民生", "文体"), Arrays.asList(titles));

        // Pages load asynchronously; five rows means the first page has finished loading.
        waitFor(() -> adapter(a, 0).getCount() == 5);
        NewsAdapter news = adapter(a, 0);
        ListView list = page(a, 0).getPullToRefreshListView().getRefreshableView();
        // T2A: one picture, no title mark; TG: a time line; T1B: no picture; T1C: three pictures
        View row = news.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_single_pic).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_title_pic).getVisibility());
        assertEquals("【6月15日】今日要闻：市政府常务会议研究部署防汛工作；济南至郑州高铁客流创新高。",
                ((TextView) news.getView(1, null, list).findViewById(R.id.time_line)).getText().toString());
        row = news.getView(2, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.item_single_pic).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_title_pic).getVisibility());
        assertEquals(View.VISIBLE, news.getView(3, null, list).findViewById(R.id.item_more_pics).getVisibility());

        // the list's header takes position 0
        list.performItemClick(null, 1, 0);
        // The header takes list position 0, so position 1 is adapter row 0, and its intent carries
        // paper 137, type 6 and that row's id 60060.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("137", next.getStringExtra("paper_id"));
        assertEquals("6", next.getStringExtra("type_id"));
        assertEquals(60060L, next.getLongExtra("id", 0));
        // Position 2 is adapter row 1, the time-line row, and clicking it starts nothing.
        list.performItemClick(null, 2, 0);
        assertNull(started(a));

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> adapter(a, 2).getCount() == 5);
        // The third tab's fifth row has type 10, while the rows the first tab opened carry type 6.
        assertEquals("10", adapter(a, 2).getItem(4).getTypeID());
    }

    /** Cached rows show first; the pull down that follows replaces the paper's rows with the newer page; pull up adds older ones; a newer item comes on top. */
    @Test
    public void pullDownReplacesThePapersRowsAndPullUpAddsOlder() throws Exception {
        // Two older cached rows of paper 137 are inserted before the home screen starts, one of
        // type 6 and one of type 5.
        new DbNews(context).bulkInsert(Arrays.asList(
                new News(59000, "旧闻", "T1B", "", "A01版", "2024-06-01 07:00", "", "0", "", "137", "济南新闻", "6"),
                new News(59001, "旧闻", "T1B", "", "A02版", "2024-06-01 07:00", "", "0", "", "137", "济南新闻", "5")));
        HomeActivity a = startHome();
        waitFor(() -> adapter(a, 0).getCount() == 5);
        // After the load the newest row 60060 is on top, and row 59001 is gone from the database
        // even though its type 5 is not this page's type 6. So the load replaced all of the
        // paper's rows instead of merging them.
        assertEquals(60060L, adapter(a, 0).getItem(0).getId());
        assertNull(new DbNews(context).query(59001));

        // Called on the fragment directly, as the list widget would on a pull up; two older rows
        // are appended, the last one being 60000.
        page(a, 0).onPullUpToRefresh(page(a, 0).getPullToRefreshListView());
        waitFor(() -> adapter(a, 0).getCount() == 7);
        assertEquals(60000L, adapter(a, 0).getItem(6).getId());

        // One newer item on the server: a pull-down shows it on top of the newest page.
        JsonObject newer = new Gson().toJsonTree(new News(60099, "新闻", "T1B", "", "A01版", "2024-06-16 07:00", "", "0", "", "137", "济南新闻", "6")).getAsJsonObject();
        // setNews with true is paired with the call with false in the finally block, so the extra
        // item does not outlive this test.
        PaperServer.setNews(newer, true);
        try {
            page(a, 0).onPullDownToRefresh(page(a, 0).getPullToRefreshListView());
            waitFor(() -> adapter(a, 0).getItem(0).getId() == 60099L);
            // The count stays five: 60099 enters on top, and the old first row 60060 is now
            // second.
            assertEquals(5, adapter(a, 0).getCount());
            assertEquals(60060L, adapter(a, 0).getItem(1).getId());
        } finally {
            PaperServer.setNews(newer, false);
        }
    }
}
