/*
 * Checks that getNewVersionUrl returns the reply's Url only when the reply's VersionCode is above
 * the app's version passed in. With VersionCode 2 in the reply, version 1 gets the Url, and an
 * equal version 2 gets null.
 */
package com.android.newsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    private static final String REPLY = "{\"Result\":1,\"VersionCode\":2,\"VersionName\":\"1.1\","
            + "\"Url\":\"http://paper-server.example:8002/android/newsp.apk\"}";

    @Test
    public void offersOnlyAVersionAboveTheAppsOwn() {
        assertEquals("http://paper-server.example:8002/android/newsp.apk",
                ActivityUtils.getNewVersionUrl(REPLY, 1));
        assertNull(ActivityUtils.getNewVersionUrl(REPLY, 2));
    }
}
