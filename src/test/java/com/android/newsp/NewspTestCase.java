/*
 * Before every test, each subclass gets running servers, drained HTTP replies, a fresh context,
 * and emptied static caches and observers. It also offers helpers to wait on a state, reach the
 * served data and read text views. The app's static fields are private, so they are reached by
 * reflection.
 */
package com.android.newsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.android.newsp.data.AccountsData;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.ui.fragments.SlidingMenuFragment;
import com.android.newsp.utils.HttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import paperserver.PaperServer;
import weibo.WeiboOauthServer;

/**
 * Base of the tests: the stand-ins of the Weibo token endpoint and the paper server run in this
 * JVM, the Weibo one first, as it sets the trust store before any client is made. The app keeps
 * its database helper and preferences in static fields, which outlive one test's application in
 * Robolectric's sandbox; they are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewspTestCase {

    /**
     * The application of the current test, set anew in resetStatics.
     */
    protected Context context;

    @Before
    public void resetStatics() throws Exception {
        // Runs before every test, so the servers' start methods are called each time.
        WeiboOauthServer.start();
        PaperServer.start();
        // Replies to an earlier test's requests are handled first, so that they cannot fill the
        // static caches below with that test's application.
        waitForReplies();
        // Taken after the earlier replies are handled, so nothing below holds on to the old
        // application.
        context = RuntimeEnvironment.getApplication();
        ((android.util.SparseArray<?>) field(DatabaseHelper.class, "sHelpers").get(null)).clear();
        // Both classes have the same two static fields, and they are cleared the same way.
        for (Class<?> c : new Class<?>[] { AccountsData.class, PreferencesData.class }) {
            // Field.set ignores its instance argument for a static field, so null serves for it.
            field(c, "sSharedPreferences").set(null, null);
            field(c, "sEditor").set(null, null);
        }
        // Screens of an earlier test stay registered with the notifiers, and the side menu is
        // one static fragment: each test starts with none.
        AccountNotifier.getInstance().deleteObservers();
        ScoreNotifer.getInstance().deleteObservers();
        ReflectionHelpers.setStaticField(SlidingMenuFragment.class, "sFragment", null);
    }

    /**
     * Idles the main looper until the state shows, for at most about ten seconds: replies arrive
     * on the HTTP client's threads and loaders load on their own.
     */
    protected static void waitFor(BooleanSupplier state) throws InterruptedException {
        // Stops as soon as the state holds; after 500 rounds of 20 ms it gives up, and the
        // assertion below fails.
        for (int i = 0; i < 500 && !state.getAsBoolean(); i++) {
            // Runs what is queued on the main looper, such as reply handlers and loader results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(state.getAsBoolean());
    }

    /** A list of the paper server's data (e.g. "prizes"), for a test that changes what it serves. */
    protected static JsonArray served(String list) {
        // The array returned is the one inside the server's data, so changing it changes later
        // replies.
        return ReflectionHelpers.<JsonObject>getStaticField(PaperServer.class, "data").getAsJsonArray(list);
    }

    /** Waits until the HTTP client has no request running, then handles the replies. */
    protected static void waitForReplies() throws InterruptedException {
        // The library client's private thread pool, reached by field name through reflection.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(HttpUtils.class, "client"), "threadPool");
        waitFor(() -> pool.getActiveCount() == 0);
        // waitFor idles only while the pool is busy, so this runs replies posted before the pool
        // went idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared in c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
