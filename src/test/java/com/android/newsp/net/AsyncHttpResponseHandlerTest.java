/*
 * Posts a real request through HttpUtils to the running paper server with an anonymous handler
 * that the test keeps no reference to, then forces a collection. The main looper is pumped for up
 * to five seconds (250 steps of 20 ms) until the reply arrives, and a Result of 1 in the content
 * shows the handler still got it.
 */
package com.android.newsp.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.newsp.NewspTestCase;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;

import org.junit.Test;

public class AsyncHttpResponseHandlerTest extends NewspTestCase {

    /** The library holds a handler only weakly; its reply must still arrive after a collection. */
    @Test
    public void replyArrivesAfterTheHandlerIsNoLongerReferenced() throws Exception {
        final StringBuilder reply = new StringBuilder();
        HttpUtils.post("GetNewPaper.ashx", RequestParamsHelper.requestPublishing(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                reply.append(content);
            }
        });
        // The second's wait lets the request get under way before the collection.
        Thread.sleep(1000);
        System.gc();
        for (int i = 0; i < 250 && reply.length() == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reply.toString().contains("\"Result\":1"));
    }
}
