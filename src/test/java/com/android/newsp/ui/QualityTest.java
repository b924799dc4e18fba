/*
 * Drives the quality-papers section of the home screen and the smart-news screen of one paper
 * under Robolectric, against data served by PaperServer and stored through DataProvider.
 * openQuality starts a home screen, picks menu row 1 and returns the fragment in the content
 * container. opened clicks a view and reads the paper id from the activity that click started.
 * Loading is asynchronous, so every check first waits with waitWithClock or waitFor. Tests that
 * change the server (setDown, an emptied qualities array, the held PaperServer class lock) put it
 * back in a finally block or by leaving the synchronized block, because later tests share it.
 */
package com.android.newsp.ui;

import static com.android.newsp.ui.JournalNewsTest.state;
import static com.android.newsp.ui.JournalNewsTest.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.SmartNewsActivity;
import com.android.newsp.ui.fragments.QualityFragment;
import com.android.newsp.ui.fragments.SmartNewsFragment;
import com.android.newsp.views.autoscrollviewpager.AutoScrollViewPager;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import paperserver.PaperServer;

/** Jobs 6 and 7: the quality papers (QualityFragment) and one paper's smart news (SmartNewsActivity). */
public class QualityTest extends HomeTestCase {

    /**
     * Set by every openQuality call. opened reads the activities this screen started, so
     * openQuality must run before opened.
     */
    private HomeActivity homeActivity;

    private QualityFragment openQuality() throws Exception {
        homeActivity = startHome();
        ListView menu = homeActivity.findViewById(R.id.menu_list);
        // Menu row 1 exists only after the journals have loaded. A click made earlier would have
        // no row to pick.
        waitWithClock(() -> menu.getCount() > 1);
        // Position 1 is the quality journal in the served menu order. The title assertion that
        // follows confirms the content switched.
        menu.performItemClick(null, 1, 0);
        assertEquals("精品特刊", ((TextView) homeActivity.findViewById(R.id.tev_title)).getText().toString());
        // The fragment is the one now held in the content container, which the menu click
        // replaced.
        return (QualityFragment) homeActivity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The paper id SmartNewsActivity was started with by the click. */
    private String opened(View clicked) {
        clicked.performClick();
        // getNextStartedActivity consumes the intent it returns, so each opened call sees only the
        // activity its own click started.
        Intent intent = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(SmartNewsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("paperId");
    }

    @Test
    public void showsTheCategoriesInHeaderPagerGridAndListAndOpensTheirPapers() throws Exception {
        // Each call starts a fresh home screen and replaces homeActivity.
        QualityFragment fragment = openQuality();
        ListView list = fragment.getListView();
        PullToRefreshListView pull = fragment.getView().findViewById(R.id.list);
        // Two headers, then each other category's title followed by its papers.
        waitWithClock(() -> list.getCount() == 12 && !pull.isRefreshing());
        // After the load the provider holds four quality rows. try-with-resources closes the
        // cursor even when the assertion fails.
        try (Cursor c = context.getContentResolver().query(DataProvider.QUALITYES_CONTENT_URI, null, null, null, null)) {
            assertEquals(4, c.getCount());
        }
        // Position 2 is the first row after the two headers, so it is a category-title row.
        TextView firstTitle = list.getAdapter().getView(2, null, list).findViewById(R.id.item_quality_type_name);
        assertEquals("财经商业", firstTitle.getText().toString());

        // Category 23: state 2 papers in the pager, state 3 papers in the grid, once after the refresh.
        View header = list.getAdapter().getView(1, null, list);
        AutoScrollViewPager pager = header.findViewById(R.id.view_pager);
        GridLayout grid = header.findViewById(R.id.grid_layout);
        // Both the pager and the grid hold two papers here.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, grid.getChildCount());
        assertEquals("生活周刊", ((TextView) grid.getChildAt(0).findViewById(R.id.recommend_name)).getText().toString());

        // The pager's child order need not follow paper order, so the ids go into a set and are
        // compared without order.
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(opened(pager.getChildAt(i)));
        }
        assertEquals(Set.of("701", "702"), pages);
        assertEquals("703", opened(grid.getChildAt(0)));
        // Position 3 is the first paper row, just below the title at position 2. Its intent
        // carries both the paper id and the title.
        list.performItemClick(null, 3, 0);
        Intent paper = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals("711", paper.getStringExtra("paperId"));
        assertEquals("财经观察", paper.getStringExtra("title"));
        // the header and a type's title open nothing
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        assertNull(shadowOf(homeActivity).getNextStartedActivity());
    }

    /** A refresh of the stored papers that brings none keeps them and ends the refresh; their types are offered. */
    @Test
    public void aRefreshWithoutPapersKeepsTheStoredOnesAndEnds() throws Exception {
        QualityFragment first = openQuality();
        waitWithClock(() -> first.getListView().getCount() == 12 && !((PullToRefreshListView) first.getView().findViewById(R.id.list)).isRefreshing());
        // Closing the screen first makes the next openQuality build a new home screen, which shows
        // the stored papers and then refreshes from the emptied server.
        closeHome();
        JsonArray qualities = served("qualities");
        // A deep copy keeps the served papers so that the finally block can restore them for the
        // other tests.
        JsonArray stored = qualities.deepCopy();
        // The server replies under this class lock, so clearing inside it keeps a reply from
        // reading the array mid-change.
        synchronized (PaperServer.class) {
            qualities.asList().clear();
        }
        try {
            QualityFragment fragment = openQuality();
            PullToRefreshListView pull = fragment.getView().findViewById(R.id.list);
            // the stored papers show, and the refresh they start ends
            waitWithClock(() -> fragment.getListView().getCount() == 12);
            waitFor(() -> !pull.isRefreshing());
            // Still twelve after the refresh: a reply without papers does not replace the stored
            // ones.
            assertEquals(12, fragment.getListView().getCount());
            homeActivity.findViewById(R.id.but_1).performClick();
            ViewGroup names = shadowOf(homeActivity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quality_pop_layout);
            // The popup builds its four type names from the stored data, even though the server
            // offered none.
            assertEquals(4, names.getChildCount());
        } finally {
            qualities.addAll(stored);
        }
    }

    @Test
    public void aFailedFirstLoadOffersRetryAndThePopupJumpsToACategory() throws Exception {
        // The first load fails while the server is down. The finally block restores it even if the
        // retry button never appears.
        PaperServer.setDown(true);
        QualityFragment fragment;
        try {
            fragment = openQuality();
            waitWithClock(() -> fragment.getView().findViewById(R.id.retry_but).getVisibility() == View.VISIBLE);
        } finally {
            PaperServer.setDown(false);
        }
        // The retry runs only after the server is back, so this load succeeds.
        fragment.getView().findViewById(R.id.retry_but).performClick();
        ListView list = fragment.getListView();
        waitWithClock(() -> list.getCount() == 12);
        // A successful retry shows the list container again.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.listContainer).getVisibility());

        homeActivity.findViewById(R.id.but_1).performClick();
        PopupWindow pop = shadowOf(homeActivity.getApplication()).getLatestPopupWindow();
        ViewGroup names = pop.getContentView().findViewById(R.id.quality_pop_layout);
        assertEquals(4, names.getChildCount());
        TextView third = (TextView) names.getChildAt(2);
        assertEquals("生活时尚", third.getText().toString());
        third.performClick();
        // The jump is asynchronous, so the test waits until position 5 is at the top. Only then
        // does it check that the pick also dismissed the popup.
        waitWithClock(() -> list.getFirstVisiblePosition() == 5);
        assertTrue(!pop.isShowing());
    }

    /**
     * The intent carries paperId, title and an empty logo. setup() runs the screen through create,
     * start and resume.
     */
    private ActivityController<SmartNewsActivity> openSmartNews(String paperId, String title) {
        Intent intent = new Intent(context, SmartNewsActivity.class).putExtra("paperId", paperId)
                .putExtra("title", title).putExtra("logo", "");
        return Robolectric.buildActivity(SmartNewsActivity.class, intent).setup();
    }

    @Test
    public void smartNewsListsThePapersQualityNewsAndSubscribesIt() throws Exception {
        SmartNewsActivity activity = openSmartNews("701", "国家地理精选").get();
        SmartNewsFragment fragment = (SmartNewsFragment) activity.getSupportFragmentManager().findFragmentByTag("smart_news");
        // Two news items loaded and no refresh running, so the rows clicked next are stable.
        waitWithClock(() -> fragment.getAdapter().getCount() == 2 && !fragment.getPullToRefreshListView().isRefreshing());
        // Position 2 is counted in the refreshable list, which also holds the pull-to-refresh
        // header. The item there opens the article with id 80100.
        fragment.getPullToRefreshListView().getRefreshableView().performItemClick(null, 2, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(80100L, article.getLongExtra("id", 0));

        View subscribe = activity.findViewById(R.id.but_1);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        // OK in the confirm dialog subscribes the paper. The wait below checks both the stored
        // state of journal 701 and that the button is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitWithClock(() -> state(701) == 9 && subscribe.getVisibility() == View.GONE);
    }

    @Test
    public void aSubscribedPaperOffersNoSubscriptionAndAPaperWithoutNewsSaysSoAfterItWasLeft() throws Exception {
        // 精品特刊 (199) is stored with the database.
        assertEquals(View.GONE, openSmartNews("199", "精品特刊").get().findViewById(R.id.but_1).getVisibility());
        // The paper server answers under its class lock: holding it keeps the reply back until
        // the screen is closed.
        synchronized (PaperServer.class) {
            // While this lock is held, the server's reply is kept back, so the screen is destroyed
            // with its request still open.
            ActivityController<SmartNewsActivity> left = openSmartNews("702", "文摘精华");
            assertEquals(View.VISIBLE, left.get().findViewById(R.id.but_1).getVisibility());
            waitFor(() -> left.get().findViewById(R.id.progressContainer).getVisibility() == View.VISIBLE);
            left.pause().stop().destroy();
        }
        // The toast only comes once the lock is released, after the screen has gone.
        waitWithClock(() -> "暂无该新闻数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
