/*
 * Tests NewsFragment listing one journal's news, hosted either by DirectNewsActivity through open
 * or by HomeActivity through its side menu. The fragment pulls pages of five news items from the
 * paper server, caches them in the news table, and finishes each refresh in a delayed step. Every
 * wait here therefore goes through waitWithClock, which advances the main looper's clock while
 * real time passes for the server threads. rows counts cached rows, and state reads a stored
 * journal through the content provider.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.News;
import com.android.newsp.net.AsyncHttpClient;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.DirectNewsActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.android.newsp.ui.fragments.NewsFragment;
import com.android.newsp.utils.HttpUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import paperserver.PaperServer;

/** Job 5: a journal's news in NewsFragment, from DirectNewsActivity and from the side menu. */
public class JournalNewsTest extends HomeTestCase {

    /**
     * Runs the main looper with its clock going on, until the state shows or about 30 s passed:
     * the list's refresh ends in a delayed step that a plain idle never reaches.
     */
    static void waitWithClock(BooleanSupplier state) throws InterruptedException {
        // 1500 passes of 20 ms give about 30 s; each pass moves the looper clock 20 ms and sleeps
        // 20 ms so that background replies can land.
        for (int i = 0; i < 1500 && !state.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checks once more so that a timeout fails the test instead of returning quietly.
        assertTrue(state.getAsBoolean());
    }

    private NewsFragment open(Journal journal) {
        Intent intent = new Intent(context, DirectNewsActivity.class).putExtra("journal", journal);
        DirectNewsActivity activity = Robolectric.buildActivity(DirectNewsActivity.class, intent).setup().get();
        assertEquals(journal.getName(), ((TextView) activity.findViewById(R.id.tev_title)).getText().toString());
        // The fragment is found by the tag news, under which the activity adds it.
        return (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("news");
    }

    private int rows(String selection) {
        // The try-with-resources block closes the cursor, so cursors do not pile up across tests.
        try (Cursor c = new DbNews(context).query(null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsTheJournalsNewsAndPagesBothWays() throws Exception {
        // A cached older row: the automatic pull-down asks for newer news and replaces the paper's rows.
        new DbNews(context).bulkInsert(Collections.singletonList(
                new News(60001, "旧闻", "T1B", "", "A01版", "2024-06-01", "旧", "0", "", "137", "济南新闻", "6")));
        NewsFragment fragment = open(new Journal(137, "济南新闻", ""));
        NewsAdapter adapter = (NewsAdapter) fragment.getAdapter();
        ListView list = fragment.getPullToRefreshListView().getRefreshableView();
        // Five rows and no refresh running means the first page has replaced the cached row, as
        // the row count of 5 below confirms.
        waitWithClock(() -> adapter.getCount() == 5 && !fragment.getPullToRefreshListView().isRefreshing());
        // List positions run one ahead of adapter items, so position 1 is adapter item 0, the
        // newest news.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("全民健身运动会游泳比赛收官", ((TextView) row.findViewById(R.id.item_content_tev)).getText().toString());
        assertEquals(5, rows("paper_id='137' AND is_quality=0"));

        // Pulling up twice adds the older pages after the last row.
        fragment.onPullUpToRefresh(fragment.getPullToRefreshListView());
        waitWithClock(() -> adapter.getCount() == 10);
        fragment.onPullUpToRefresh(fragment.getPullToRefreshListView());
        waitWithClock(() -> adapter.getCount() == 15);
        // Each pull-up adds a page of five: 5, then 10, then 15; item 5 is the first row of the
        // second page.
        assertEquals(60060, adapter.getItem(5).getId());

        // A click opens the article reader on that item; a time line item opens nothing.
        list.performItemClick(null, 1, 0);
        Intent article = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("137", article.getStringExtra("paper_id"));
        assertEquals(60065L, article.getLongExtra("id", 0));
        assertEquals("TG", adapter.getItem(11).getType());
        // List position 12 is adapter item 11, a time-line row of type TG, so the click starts
        // nothing.
        list.performItemClick(null, 12, 0);
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    @Test
    public void qualityJournalsUseTheirOwnRequestAndRowsAndAFailureOffersRetry() throws Exception {
        // Built with a fourth argument, this journal's four rows are cached with is_quality 1 and
        // none with 0.
        NewsFragment quality = open(new Journal(199, "精品特刊", "", 9));
        waitWithClock(() -> quality.getAdapter().getCount() == 4);
        assertEquals(4, rows("paper_id='199' AND is_quality=1"));
        assertEquals(0, rows("paper_id='199' AND is_quality=0"));

        // While the server is down, the list is hidden and retry is shown; the finally block
        // brings the server back before retry is clicked.
        PaperServer.setDown(true);
        NewsFragment failed;
        try {
            failed = open(new Journal(101, "人民日报", ""));
            waitWithClock(() -> failed.getView().findViewById(R.id.retry_but).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, failed.getView().findViewById(R.id.listContainer).getVisibility());
        } finally {
            PaperServer.setDown(false);
        }
        // Retry reloads from the running server and hides the button again.
        failed.getView().findViewById(R.id.retry_but).performClick();
        waitWithClock(() -> failed.getAdapter().getCount() == 4);
        assertEquals(View.GONE, failed.getView().findViewById(R.id.retry_but).getVisibility());
    }

    @Test
    public void aFeaturedJournalFromTheMenuIsSubscribedAfterAsking() throws Exception {
        HomeActivity home = startHome();
        ListView menu = home.findViewById(R.id.menu_list);
        // The side menu lists five journals, and position 2 is the featured one.
        waitWithClock(() -> menu.getCount() == 5);
        assertEquals("财经周刊", ((Journal) menu.getAdapter().getItem(2)).getName());
        menu.performItemClick(null, 2, 0);
        assertEquals("财经周刊", ((TextView) home.findViewById(R.id.tev_title)).getText().toString());
        NewsFragment fragment = (NewsFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(fragment.isFeatured());
        // The server has no news of this journal yet.
        waitWithClock(() -> "暂未获取到数据，请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));

        // For an unsubscribed featured journal, but_1 asks to subscribe; OK stores journal 601
        // with state 0 and starts nothing.
        home.findViewById(R.id.but_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitWithClock(() -> state(601) == 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Once subscribed, the button opens the points exchange as for any journal.
        home.findViewById(R.id.but_1).performClick();
        assertEquals(JifenExchangeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A journal's reply that arrives after the menu switched to another: the app goes on, the next screen lists its news. */
    @Test
    public void aReplyAfterItsJournalWasLeftStopsNothing() throws Exception {
        HomeActivity home = startHome();
        ListView menu = home.findViewById(R.id.menu_list);
        waitWithClock(() -> menu.getCount() == 5);
        // The paper server answers one request at a time under its class lock: holding it keeps
        // the replies back while 财经周刊, a journal without news, is left for 济南新闻.
        synchronized (PaperServer.class) {
            menu.performItemClick(null, 2, 0);
            View left = home.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.progressContainer);
            waitFor(() -> left.getVisibility() == View.VISIBLE);
            menu.performItemClick(null, 0, 0);
        }
        // The left journal's late empty reply still shows its toast, and the home screen goes on
        // to list the five news items of the journal picked second.
        waitWithClock(() -> "暂未获取到数据，请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
        waitWithClock(() -> NewsTabsTest.page(home, 0) != null && NewsTabsTest.adapter(home, 0) != null
                && NewsTabsTest.adapter(home, 0).getCount() == 5);
    }

    /** The stored journal's state, or -1 when it is not stored. */
    static int state(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DataProvider.JOURNALS_CONTENT_URI,
                new String[] { "state" }, "id=?", new String[] { String.valueOf(id) }, null)) {
            // A missing row gives -1, so callers can tell it apart from any stored state.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
