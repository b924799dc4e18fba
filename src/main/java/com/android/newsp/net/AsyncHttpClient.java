/*
 * Adds two constructors to the library client; only the one taking a Context changes its cookie
 * handling.
 */
package com.android.newsp.net;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * android-async-http's client under the project's name. The Context constructor keeps the
 * client's cookies in the app's preferences.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * Leaves the library's default cookie handling.
	 */
	public AsyncHttpClient() {
	}

	public AsyncHttpClient(Context context) {
		setCookieStore(new PersistentCookieStore(context));
	}
}
