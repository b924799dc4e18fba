/*
 * Drives the welcome screen and the home screen with Robolectric and checks what each shows, where
 * it leads and when. The welcome tests build a WelcomeActivity either with nothing stored or after
 * seeding DbWelcomeInfo with one entry. They then advance the main looper by one second, which
 * either triggers or rules out the timed move to HomeActivity. The background task that stores the
 * server's entries is awaited through its log line and through the idle AsyncTask pool. The home
 * tests start HomeActivity and check the title, the weather bar filled from the server, the
 * sliding menu and the two-press exit.
 */
package com.android.newsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.newsp.R;
import com.android.newsp.data.DbWelcomeInfo;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.model.WelcomeInfo;
import com.android.newsp.ui.activitys.DirectArticleActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.JifenExchangeActivity;
import com.android.newsp.ui.activitys.PrizesDetailActivity;
import com.android.newsp.ui.activitys.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 1 (start) and 2 (home). */
public class StartAndHomeTest extends HomeTestCase {

    /** Job 1: with nothing stored the built-in text shows; the server's entries are stored; home follows a second later. */
    @Test
    public void startShowsBuiltInWelcomeStoresServerEntriesAndGoesHome() throws Exception {
        assertEquals("-999", PreferencesData.getImei(context));
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(context.getString(R.string.welcome_text_1), text(a, R.id.welcome_content));
        // With no stored entry there is no target, so the jump button is GONE rather than only
        // invisible.
        assertEquals(View.GONE, a.findViewById(R.id.but_jump).getVisibility());

        // only the entries the server marks as shown, for the next start; read once the task that
        // stores them has started (it logs) and is done, as reading closes the database under it
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three conditions are needed: the log line can appear before the task ends, and an
        // idle, empty pool is also true before the task has been queued.
        waitFor(() -> ShadowLog.getLogsForTag("WelcomeActivity.class").stream().anyMatch(l -> l.msg.startsWith("result="))
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        assertEquals(2, DbWelcomeInfo.getWelcomeInfoList(context).size());
        // Nothing has started before the second passes; idling the looper by exactly one second
        // runs the delayed move home.
        assertNull(started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), started(a));
        // The welcome screen finishes itself once home starts.
        assertTrue(a.isFinishing());
    }

    /** Job 1: a stored entry shows, its jump button opens its prize (type 0) or article (type 1); the enter button goes home once, and back does not. */
    @Test
    public void storedEntryJumpsToItsTargetAndEnterGoesHomeOnce() throws Exception {
        // Both arrays are indexed by the entry type: 0 is a prize and 1 is an article, paired with
        // the extra key each target screen reads.
        Class<?>[] targets = { PrizesDetailActivity.class, DirectArticleActivity.class };
        String[] extras = { "prize_id", "article_id" };
        // offline, so no reply replaces the stored entries while the test runs
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int type = 0; type < 2; type++) {
            // Clears the previous round's entry so that only the one added next is shown.
            DbWelcomeInfo.deleteAll();
            // The single entry carries the type under test as its last argument; the 42 given here
            // comes back as the string extra "42".
            DbWelcomeInfo.addWelcomeInfos(context, new ArrayList<>(Collections.singletonList(
                    new WelcomeInfo(1, "", "图" + type, "作者", 1, 42, type))));
            WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertEquals("图" + type, text(a, R.id.welcome_content));
            assertEquals("作者", text(a, R.id.welcome_author));
            Button jump = a.findViewById(R.id.but_jump);
            assertEquals(View.VISIBLE, jump.getVisibility());
            // The button label depends on the type: the award text for 0, the article text for 1.
            assertEquals(context.getString(type == 0 ? R.string.welcome_award_text : R.string.welcome_article_text),
                    jump.getText().toString());
            jump.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[type].getName(), next.getComponent().getClassName());
            assertEquals("42", next.getStringExtra(extras[type]));
            // After a jump, the one-second timer must not also send the user home.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(started(a));
        }

        // The type 1 entry from the last round is still stored; enter starts home at once, and the
        // timer then starts nothing more, so home opens only once.
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        a.findViewById(R.id.welcome_into).performClick();
        assertEquals(HomeActivity.class.getName(), started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started(a));

        // left with back, it does not go home
        WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Leaving with back cancels the move home, so idling past the second starts nothing.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started(left));
    }

    /** Job 2: the title bar, the weather bar from the server, the menu from the up and slide buttons. */
    @Test
    public void homeShowsTitleWeatherAndMenu() throws Exception {
        HomeActivity a = startHome();
        assertEquals(context.getString(R.string.actionbar_jinan_name), text(a, R.id.tev_title));
        // The weather bar becomes visible only once the server's reply has arrived, so the test
        // waits for it.
        waitFor(() -> a.findViewById(R.id.home_wether_layout).getVisibility() == View.VISIBLE);
        // Uses startsWith because the bar's text may run on after the city, weather and
        // temperature range.
        assertTrue(text(a, R.id.home_wether_2_tev).startsWith("济南  晴转多云  22℃-31℃"));

        a.findViewById(R.id.view_up).performClick();
        // In the SlidingMenu stub, isMenuShowing flips when the slide starts, so neither check
        // waits out the 250 ms animation.
        assertTrue(a.getSlidingMenu().isMenuShowing());
        a.findViewById(R.id.home_slide_but).performClick();
        assertFalse(a.getSlidingMenu().isMenuShowing());
        // with the local news shown, the action button opens the points exchange
        a.findViewById(R.id.but_1).performClick();
        assertEquals(JifenExchangeActivity.class.getName(), started(a));
    }

    /** Job 2: back opens the menu; then two presses within two seconds exit, a later second press starts over. */
    @Test
    public void backOpensMenuThenExitsOnTwoQuickPresses() throws Exception {
        HomeActivity a = startHome();
        // The first back only opens the menu; it neither shows the exit toast nor finishes.
        a.onBackPressed();
        assertTrue(a.getSlidingMenu().isMenuShowing());
        a.onBackPressed();
        // The second back shows the exit toast and opens the two-second window.
        assertEquals(context.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        // Sleeps 2.1 s of real time, just past the window, so the next press counts as a first
        // press again.
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // Two presses within the window finish the activity.
        assertTrue(a.isFinishing());
    }
}
