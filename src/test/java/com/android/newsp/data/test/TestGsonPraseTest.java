/*
 * Stores journal 101 locally, starts TestGsonPrase, and pumps the main looper for up to about ten
 * seconds (500 steps of 20 ms) until the activity logs its local lookup of that journal's name.
 * ShadowLog captures the app's log output, so the exact message text is what the test checks.
 */
package com.android.newsp.data.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.newsp.NewspTestCase;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Journal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class TestGsonPraseTest extends NewspTestCase {

    private static boolean logged(String msg) {
        // The match is on the whole message, not a part of it.
        return ShadowLog.getLogs().stream().anyMatch(log -> msg.equals(log.msg));
    }

    /** Job 27: the journals of the reply are looked up in the local database by id. */
    @Test
    public void looksUpTheReturnedJournalsInTheDatabase() throws Exception {
        new DbJournal(context).bulkInsert(Collections.singletonList(new Journal(101, "人民日报", "")));

        Robolectric.buildActivity(TestGsonPrase.class).setup();
        for (int i = 0; i < 500 && !logged("local-->人民日报"); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(logged("local-->人民日报"));
    }
}
