/*
 * Walks the subscription screens: the new-take list in OrderTypeActivity with its search and
 * retry, the area and sub-area lists, and ChooseNewsActivity, where journals are subscribed one at
 * a time or all at once into DbJournal. Each screen is built directly from the intent the previous
 * one started, so a test follows the chain screen by screen. Every helper reads the screen's
 * R.id.list: loaded waits until its adapter has rows, row makes a fresh view for a position,
 * clickRow clicks that position, and next waits for the next started intent and takes it.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.NewspTestCase;
import com.android.newsp.R;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Area;
import com.android.newsp.data.model.Journal;
import com.android.newsp.ui.activitys.AreasActivity;
import com.android.newsp.ui.activitys.ChooseNewsActivity;
import com.android.newsp.ui.activitys.DirectNewsActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.OrderTypeActivity;
import com.android.newsp.ui.activitys.SubAreasActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import paperserver.PaperServer;

public class OrderAndAreasTest extends NewspTestCase {

    /**
     * With a null intent Robolectric builds a default launch intent; setup() runs the screen
     * through resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** Waits for the screen's list to hold rows, then gives its adapter. */
    private static ListAdapter loaded(Activity activity) throws InterruptedException {
        // While the screen loads, its adapter may be missing or still empty, and either case keeps
        // the wait going.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > 0);
        return list(activity).getAdapter();
    }

    private static View row(Activity activity, int position) throws InterruptedException {
        // getView gets no convertView, so every call makes a new row showing the adapter's state
        // at that moment; tests fetch the row again after each change.
        return loaded(activity).getView(position, null, list(activity));
    }

    private static void clickRow(Activity activity, int position) throws InterruptedException {
        // The row view and the position, also used as the id, go to the list's click listener as a
        // tap would send them.
        list(activity).performItemClick(row(activity, position), position, position);
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // A screen may start only after an asynchronous load, so the wait uses peek, which leaves
        // the intent queued, and the intent is then taken with getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(ListAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        // Lists hold either Area or Journal items, and the name is read from whichever type the
        // item is; any other type fails the Journal cast.
        return item instanceof Area ? ((Area) item).AreaName : ((Journal) item).getName();
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.areas_search_edit)).setText(text);
        // Sets the text, then presses the search button.
        activity.findViewById(R.id.areas_search_but).performClick();
    }

    /** Job 18: the new-take list; a journal's button subscribes and unsubscribes it, a journal opens its news. */
    @Test
    public void orderTypeListsNewTakeAndTogglesSubscription() throws Exception {
        OrderTypeActivity order = open(OrderTypeActivity.class, null);
        ListAdapter adapter = loaded(order);
        // Rows 0 and 1 are the entries tested below, and row 1 shows no order button; row 2 is the
        // first journal.
        assertEquals("党报党刊", name(adapter, 0));
        assertEquals(View.GONE, row(order, 1).findViewById(R.id.order_but).getVisibility());
        Journal journal = (Journal) adapter.getItem(2);

        DbJournal db = new DbJournal(context);
        // The subscription reaches DbJournal asynchronously, so the test waits on the query and
        // only then fetches the row again to read the button.
        row(order, 2).findViewById(R.id.order_but).performClick();
        waitFor(() -> db.query(journal.getId()) != null);
        Button button = row(order, 2).findViewById(R.id.order_but);
        assertEquals(order.getString(R.string.choosenews_ordered), button.getText().toString());
        // The same button now unsubscribes; the cancel toast marks completion, after which the
        // journal is gone from the table.
        button.performClick();
        waitFor(() -> order.getString(R.string.toast_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(db.query(journal.getId()));

        clickRow(order, 2);
        Journal opened = (Journal) next(order).getSerializableExtra("journal");
        assertEquals(journal.getId(), opened.getId());
    }

    /** The entries -1 and -2 open the parent papers and every sub-area. */
    @Test
    public void entriesOpenParentPapersAndSubAreas() throws Exception {
        OrderTypeActivity order = open(OrderTypeActivity.class, null);
        clickRow(order, 0);
        Intent parents = next(order);
        assertEquals(ChooseNewsActivity.class.getName(), parents.getComponent().getClassName());
        // The entry rows pass their lists in the intent: twelve parent papers and eight sub-areas.
        assertEquals(12, ((List<?>) parents.getSerializableExtra("journals")).size());
        clickRow(order, 1);
        Intent subAreas = next(order);
        assertEquals(SubAreasActivity.class.getName(), subAreas.getComponent().getClassName());
        assertEquals(8, ((List<?>) subAreas.getSerializableExtra("areas")).size());
    }

    /** An empty search is refused, an unknown name reported, matches listed to choose from. */
    @Test
    public void searchRefusesEmptyReportsNoMatchAndListsMatches() throws Exception {
        OrderTypeActivity order = open(OrderTypeActivity.class, null);
        // An empty text is refused with a toast, "zzz" ends in the no-data toast, and a matching
        // name starts ChooseNewsActivity listing the three matches.
        search(order, "");
        assertEquals(order.getString(R.string.toast_content_can_not_empty), ShadowToast.getTextOfLatestToast());
        search(order, "zzz");
        waitFor(() -> order.getString(R.string.toast_no_this_data).equals(ShadowToast.getTextOfLatestToast()));
        search(order, "济南");
        Intent found = next(order);
        ChooseNewsActivity choose = open(ChooseNewsActivity.class, found);
        assertEquals(3, loaded(choose).getCount());
        // When ChooseNewsActivity is opened from a search result, its but_1 is hidden.
        assertEquals(View.GONE, choose.findViewById(R.id.but_1).getVisibility());
    }

    /** A failed load shows the retry button; once the server answers, retry fills the list. */
    @Test
    public void retryAfterAFailedLoad() throws Exception {
        // Declared before the try and assigned only once inside it, so it stays effectively final
        // for the lambda and can be used after the finally.
        OrderTypeActivity order;
        try {
            // The server is down only while the screen is built and the retry button appears. The
            // finally brings it back even if the wait fails, so the retry and later tests reach
            // it.
            PaperServer.setDown(true);
            order = open(OrderTypeActivity.class, null);
            waitFor(() -> order.findViewById(R.id.retry_but).getVisibility() == View.VISIBLE);
        } finally {
            PaperServer.setDown(false);
        }
        order.findViewById(R.id.retry_but).performClick();
        // Once the server answers, retry fills the list with eight rows.
        assertEquals(8, loaded(order).getCount());
    }

    /** Job 19: areas, their sub-areas, a sub-area's journals from the server; subscribe one and all, complete. */
    @Test
    public void areaToSubAreaToJournalsSubscribeAllAndComplete() throws Exception {
        AreasActivity areas = open(AreasActivity.class, null);
        // Five areas; row 2's intent opens a SubAreasActivity whose search bar is hidden.
        assertEquals(5, loaded(areas).getCount());
        clickRow(areas, 2);
        Intent shandong = next(areas);
        SubAreasActivity subAreas = open(SubAreasActivity.class, shandong);
        assertEquals(View.GONE, subAreas.findViewById(R.id.areas_search_layout).getVisibility());
        // Read without loaded(), so the first sub-area must already be there when setup() returns.
        assertEquals("济南", name(list(subAreas).getAdapter(), 0));
        clickRow(subAreas, 0);
        ChooseNewsActivity choose = open(ChooseNewsActivity.class, next(subAreas));
        ListAdapter journals = loaded(choose);
        // The sub-area's four journals come from the server.
        assertEquals(4, journals.getCount());

        DbJournal db = new DbJournal(context);
        // Row 0 is journal 137, which is already in the table, so its button reads ordered and a
        // click removes it.
        Button seeded = row(choose, 0).findViewById(R.id.news_but);
        assertEquals(choose.getString(R.string.choosenews_ordered), seeded.getText().toString());
        seeded.performClick();
        waitFor(() -> db.query(137) == null);
        // Subscribe-all adds all four again, 137 included; the add toast marks completion.
        choose.findViewById(R.id.choose_news_all_but).performClick();
        waitFor(() -> choose.getString(R.string.toast_add_success).equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 4; i++) {
            assertNotNull(db.query(((Journal) journals.getItem(i)).getId()));
        }
        // Five rows in total means one journal outside these four is also in the table.
        assertEquals(5, db.query(null, null, null, null).getCount());

        // but_1 returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        choose.findViewById(R.id.but_1).performClick();
        Intent home = next(choose);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** 全国 opens its own journals at once, without sub-areas. */
    @Test
    public void nationwideOpensItsJournalsDirectly() throws Exception {
        AreasActivity areas = open(AreasActivity.class, null);
        // Row 0 is 全国; its click goes straight to ChooseNewsActivity with no sub-area screen, and
        // a journal there opens DirectNewsActivity.
        assertEquals("全国", name(loaded(areas), 0));
        clickRow(areas, 0);
        ChooseNewsActivity choose = open(ChooseNewsActivity.class, next(areas));
        assertEquals(4, loaded(choose).getCount());
        clickRow(choose, 0);
        assertEquals(DirectNewsActivity.class.getName(), next(choose).getComponent().getClassName());
    }
}
