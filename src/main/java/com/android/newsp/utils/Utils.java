/*
 * Static helpers with no shared state: network state, starting tasks, reply checks, text cleanup,
 * the version name and file sizes.
 */
package com.android.newsp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;

public class Utils {

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, so this returns false.
		return info != null && info.isConnected();
	}

	/**
	 * From Honeycomb on, execute() runs tasks one after another; the pool lets them run side by
	 * side as they did before.
	 */
	public static void executeAsyncTask(AsyncTask<Object, Object, Object> task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * True when the reply's "Result" is 1; false for any other value or a reply that is not a
	 * JSON object.
	 */
	public static boolean isHaveDataFromResult(String content) {
		try {
			// A missing Result key counts as 0 and gives false.
			return new JSONObject(content).optInt("Result") == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Removes spaces, tabs, line breaks and full-width spaces; null gives "".
	 */
	public static String replaceBlank(String str) {
		// In Java's regex, \s covers space, tab, line breaks, vertical tab and form feed, and the
		// class adds the full-width space U+3000; so "a b" with a tab after it gives "ab".
		return str == null ? "" : str.replaceAll("[\\s\u3000]", "");
	}

	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 512 gives "512B", 1536 gives "1.50KB", then MB and GB alike.
	 */
	public static String formattFileSize(long size) {
		// DecimalFormat uses the default locale's decimal separator; for example, 3145728 fails
		// the KB test and gives "3.00MB".
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * The size of all files under the folder; a missing folder gives 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// listFiles gives null for a missing folder, a plain file or one that can't be read, so
		// all of these give 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders; the folders themselves add nothing.
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}
}
