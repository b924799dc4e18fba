package com.android.newsp;

import android.content.Context;

import com.android.newsp.data.AccountsData;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.database.DatabaseHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import paperserver.PaperServer;
import weibo.WeiboOauthServer;

/**
 * Base of the tests: the stand-ins of the Weibo token endpoint and the paper server run in this
 * JVM, the Weibo one first, as it sets the trust store before any client is made. The app keeps its database helper and preferences in static fields, which
 * outlive one test's application in Robolectric's sandbox; they are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewspTestCase {

    protected Context context;

    @Before
    public void resetStatics() throws Exception {
        WeiboOauthServer.start();
        PaperServer.start();
        context = RuntimeEnvironment.getApplication();
        ((android.util.SparseArray<?>) field(DatabaseHelper.class, "sHelpers").get(null)).clear();
        for (Class<?> c : new Class<?>[] { AccountsData.class, PreferencesData.class }) {
            field(c, "sSharedPreferences").set(null, null);
            field(c, "sEditor").set(null, null);
        }
    }

    /**
     * Idles the main looper until the state shows, for at most about ten seconds: replies arrive
     * on the HTTP client's threads and loaders load on their own.
     */
    protected static void waitFor(BooleanSupplier state) throws InterruptedException {
        for (int i = 0; i < 500 && !state.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(state.getAsBoolean());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
