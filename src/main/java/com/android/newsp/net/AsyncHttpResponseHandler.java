/*
 * Overrides sendMessage so that replies are posted, as runnables calling handleMessage, to the
 * looper of the thread that built the handler.
 */
package com.android.newsp.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * android-async-http's response handler under the project's name. The library's own handler
 * holds this one only weakly, so a reply whose handler was garbage collected in the meantime was
 * dropped; here the posted reply holds it until it is handled.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * Captured at construction; null when the constructing thread has no looper.
	 */
	private final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());

	@Override
	protected void sendMessage(final Message msg) {
		if (handler == null) {
			super.sendMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleMessage(msg);
				}
			});
		}
	}
}
