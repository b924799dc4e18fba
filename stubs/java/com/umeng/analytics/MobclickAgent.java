/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which is not served: events are written
 * to the log instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // Only logs the event; Umeng's SDK records events for upload.
        Log.i(TAG, "event " + eventId + " " + map);
    }
}
