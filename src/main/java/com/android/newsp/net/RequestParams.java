package com.android.newsp.net;

/**
 * android-async-http's request parameters under the project's name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
