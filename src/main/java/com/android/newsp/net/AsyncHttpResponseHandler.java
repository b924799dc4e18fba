package com.android.newsp.net;

/**
 * android-async-http's response handler under the project's name.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
