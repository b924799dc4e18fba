/*
 * Covers the home screen's side menu. The info list opens its screens, and the account entry
 * changes with the login state. The journal list merges stored journals with those the server
 * offers and marks the featured ones. A long press deletes any journal but the default one, and
 * picking a journal switches the content. stored reads the journals table straight from the
 * provider, showing which rows a home screen adds and removes over its life. Two notifiers,
 * AccountNotifier and ScoreNotifer, are fired by hand. setChanged must come before
 * notifyObservers, or the notifiers send nothing.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.ui.activitys.FavoriteActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.OrderTypeActivity;
import com.android.newsp.ui.activitys.SettingActivity;
import com.android.newsp.ui.activitys.UserActivity;
import com.android.newsp.ui.adapter.SlidingMenusWithFeaturedAdapter;
import com.android.newsp.ui.fragments.NewsFragment;
import com.android.newsp.ui.fragments.NewsPagesFragment;
import com.android.newsp.ui.fragments.QualityFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import paperserver.PaperServer;

/** Job 4: the side menu of the home screen. */
public class SideMenuTest extends HomeTestCase {

    private static ListView journals(HomeActivity a) {
        return a.findViewById(R.id.menu_list);
    }

    /** The name of each journal row in the menu, read from its row view. */
    private static List<String> journalNames(HomeActivity a) {
        ListView list = journals(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so the names come from the adapter's
            // data and not from rows on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_menu_news_name)).getText().toString());
        }
        return names;
    }

    /** Journal ids and states as stored. */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Every journal row is returned as id:state in the provider's order.
        Cursor c = context.getContentResolver().query(DataProvider.JOURNALS_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getLong(c.getColumnIndex("id")) + ":" + c.getInt(c.getColumnIndex("state")));
        }
        c.close();
        return rows;
    }

    private static String accountEntry(HomeActivity a) {
        ListView info = a.findViewById(R.id.menu_info_list);
        // Row 0 of the info list is the account entry. Its name depends on whether a uid is
        // stored.
        return ((TextView) info.getAdapter().getView(0, null, info).findViewById(R.id.name)).getText().toString();
    }

    /** The entries open their screens, the account one by login state; the journals come from the database and the server. */
    @Test
    public void entriesOpenTheirScreensAndJournalsAreListed() throws Exception {
        HomeActivity a = startHome();
        // Five journals: the stored ones plus the featured ones the server adds.
        waitFor(() -> journals(a).getAdapter().getCount() == 5);
        assertEquals(List.of("济南新闻", "精品特刊", "财经周刊", "健康养生", "汽车导报"), journalNames(a));

        ListView info = a.findViewById(R.id.menu_info_list);
        assertEquals(context.getString(R.string.slidingmenuinfo_text_2), accountEntry(a));
        Class<?>[] screens = { LoginActivity.class, SettingActivity.class, FavoriteActivity.class, OrderTypeActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // Entries 0 to 3 open login, settings, favourites and order type while logged out.
            // started consumes each intent.
            info.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), started(a));
        }

        // With a uid stored and the notifier fired, the menu switches the account entry to its
        // logged-in text, which then opens the user screen.
        AccountsData.setAccountUid(context, "13800000000");
        AccountNotifier.getInstance().setChanged();
        AccountNotifier.getInstance().notifyObservers(true);
        assertEquals(context.getString(R.string.slidingmenuinfo_text_1), accountEntry(a));
        info.performItemClick(null, 0, 0);
        assertEquals(UserActivity.class.getName(), started(a));
    }

    /** A featured journal already stored is not added again; those added go when the menu is destroyed and come back with the next home screen. */
    @Test
    public void featuredJournalsAddedOnceAndRemovedOnDestroy() throws Exception {
        // Journal 601 is stored with state 0 beforehand. After the load it is still 601:0, so the
        // server's copy did not replace it.
        new DbJournal(context).bulkInsert(Collections.singletonList(new Journal(601, "财经周刊", "", 0)));
        HomeActivity a = startHome();
        waitFor(() -> journals(a).getAdapter().getCount() == 5);
        // The featured journals added by the server, 602 and 603, are stored with state 3.
        assertEquals(List.of("137:0", "199:9", "601:0", "602:3", "603:3"), stored());
        closeHome();
        // Closing the home screen removes the rows it added and keeps the three that were there
        // before.
        assertEquals(List.of("137:0", "199:9", "601:0"), stored());

        HomeActivity b = startHome();
        waitFor(() -> journals(b).getAdapter().getCount() == 5);
        closeHome();

        // Those that come after the home screen closed are not stored.
        List<Runnable> tasks = new ArrayList<>();
        // Async tasks are captured instead of run. Together with the held server lock, the
        // featured replies arrive only after the screen has closed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            synchronized (PaperServer.class) {
                HomeActivity c = startHome();
                // With the server held back, only the three stored journals show.
                waitFor(() -> journals(c).getAdapter().getCount() == 3);
                closeHome();
            }
            waitForReplies();
        } finally {
            // The reset comes before the captured tasks run, so they execute directly on the test
            // thread.
            ShadowPausedAsyncTask.reset();
        }
        tasks.forEach(Runnable::run);
        // Replies handled after the close add no rows.
        assertEquals(List.of("137:0", "199:9", "601:0"), stored());
    }

    /** The journal list with featured marks marks the featured journals only, also in a recycled row. */
    @Test
    public void featuredJournalsAreMarked() {
        ListView parent = new ListView(context);
        SlidingMenusWithFeaturedAdapter adapter = new SlidingMenusWithFeaturedAdapter(context,
                List.of(new Journal(602, "健康养生", "", 3), new Journal(601, "财经周刊", "", 0)));
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_menu_logo).getVisibility());
        // Passing the first row back as the recycled view checks that the adapter hides a mark set
        // earlier.
        assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.item_menu_logo).getVisibility());
    }

    /** A long press offers delete, which removes a journal but refuses the default one. */
    @Test
    public void longPressDeletesAJournalButNotTheDefault() throws Exception {
        HomeActivity a = startHome();
        waitFor(() -> journals(a).getAdapter().getCount() == 5);
        ListView list = journals(a);
        // Row 0 is the default journal: delete is refused with a toast. Row 3 is removed, and the
        // list shrinks to four.
        list.getChildAt(0).showContextMenu();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(context.getString(R.string.slidingmenu_text_4), ShadowToast.getTextOfLatestToast());
        list.getChildAt(3).showContextMenu();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> journals(a).getAdapter().getCount() == 4);
        assertEquals(List.of("济南新闻", "精品特刊", "财经周刊", "汽车导报"), journalNames(a));
    }

    private static int actionButton(HomeActivity a) {
        // The resource id the button's background drawable was created from tells which action
        // icon is showing.
        return shadowOf(a.findViewById(R.id.but_1).getBackground()).getCreatedFromResId();
    }

    /** Picking a journal switches the content, the title and the action button, and closes the menu. */
    @Test
    public void pickingAJournalSwitchesTheContent() throws Exception {
        HomeActivity a = startHome();
        waitFor(() -> journals(a).getAdapter().getCount() == 5);
        a.getSlidingMenu().showMenu();
        // Each pick gives the position, the fragment class, the title and the button drawable. The
        // last pick returns to journal 0.
        Object[][] picks = {
                { 1, QualityFragment.class, "精品特刊", R.drawable.btn_home_fenlei },
                { 2, NewsFragment.class, "财经周刊", R.drawable.btn_home_order },
                { 0, NewsPagesFragment.class, "济南新闻", R.drawable.btn_home_right } };
        for (Object[] pick : picks) {
            journals(a).performItemClick(null, (Integer) pick[0], 0);
            assertEquals(pick[1], a.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
            assertEquals(pick[2], text(a, R.id.tev_title));
            assertEquals(pick[3], actionButton(a));
            assertFalse(a.getSlidingMenu().isMenuShowing());
            // The menu is reopened after each pick, so every pick is checked for closing it.
            a.getSlidingMenu().showMenu();
        }
        // the journal shown already only closes the menu
        journals(a).performItemClick(null, 0, 0);
        assertFalse(a.getSlidingMenu().isMenuShowing());
    }

    /** A score change refreshes the stored score from the server; a closed home screen's menu no longer listens. */
    @Test
    public void scoreChangeRefreshesTheStoredScoreUntilHomeCloses() throws Exception {
        startHome();
        AccountsData.setAccountUid(context, "13912345678");
        // -1 cannot be a server score, so the wait ends only when the refreshed value has been
        // stored.
        AccountsData.setAccountScore(context, -1);
        ScoreNotifer.getInstance().setChanged();
        ScoreNotifer.getInstance().notifyObservers();
        waitFor(() -> AccountsData.getAccountScore(context) != -1);
        assertTrue(AccountsData.getAccountScore(context) >= 0);
        closeHome();
        // A closed home screen has removed its observers from both notifiers.
        assertEquals(0, AccountNotifier.getInstance().countObservers());
        assertEquals(0, ScoreNotifer.getInstance().countObservers());
    }
}
