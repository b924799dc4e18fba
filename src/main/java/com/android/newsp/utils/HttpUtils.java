/*
 * Every request goes through one static client as a POST to the server page named by the action.
 */
package com.android.newsp.utils;

import com.android.newsp.net.AsyncHttpClient;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;

/**
 * Posts requests to the paper server.
 */
public class HttpUtils {

	private static final String BASE_URL = "http://paper-server.example:8002/android/";

	/**
	 * Built without a Context, so no PersistentCookieStore is set on it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * @param action the server page, such as "GetPaper.ashx"
	 */
	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(BASE_URL + action, params, handler);
	}
}
