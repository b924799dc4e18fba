/*
 * Static helpers called from screens. The WeChat share builds an explicit intent. The score
 * refresh and the update check post to the paper server through HttpUtils and act in handlers that
 * run on the calling thread's looper when it has one, so they may touch views. getNewVersionUrl
 * keeps the parsing of the update reply apart from the network.
 */
package com.android.newsp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.views.HandyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jobs several screens share: sharing to WeChat, refreshing the user's score, the update check.
 */
public class ActivityUtils {

	/**
	 * Hands title, text and link to WeChat: to a chat when toWeixin is true, to the moments when
	 * false.
	 */
	public static void shareToWXOrFriend(Context context, String title, String content,
			String url, boolean toWeixin) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// An explicit component in the WeChat package; the class name picks chat or moments.
		intent.setComponent(new ComponentName("com.tencent.mm", toWeixin
				? "com.tencent.mm.ui.tools.ShareImgUI"
				: "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Title, content and link on three lines; a null argument appears as the text null.
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.share_no_weixin),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server for the logged-in user's score, stores it and shows it. With notifyScore set, the
	 * score observers are told too; callers that are such observers pass false.
	 */
	public static void refreshUserScore(final Context context, final TextView textView,
			final boolean notifyScore) {
		// The uid comes from the stored account; a null uid is left out of the request.
		RequestParams params = RequestParamsHelper.requestUpdateScore(AccountsData
				.getAccountUid(context));
		HttpUtils.post("UserAction.ashx", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A null reply, or one that isn't JSON, changes nothing: neither the stored score
				// nor the text.
				if (content != null) {
					try {
						// A reply without Score gives 0, which is then stored and shown.
						int score = new JSONObject(content).optInt("Score");
						AccountsData.setAccountScore(context, score);
						textView.setText(String.valueOf(score));
						if (notifyScore) {
							ScoreNotifer.getInstance().setChanged();
							ScoreNotifer.getInstance().notifyObservers();
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * Asks the server for the newest version and offers its download when it is newer than this
	 * app; a manual check also says when the app is current or the server can't be reached.
	 */
	public static void setupUpdate(final Activity activity, final boolean manual) {
		HttpUtils.post("GetVersion.ashx", new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Stays 0 if the package lookup fails, so any VersionCode above 0 counts as newer.
				int versionCode = 0;
				try {
					versionCode = activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// For example, with versionCode 12, a reply with Result 1 and VersionCode 13 gives
				// its Url and the dialog; VersionCode 12 gives null.
				final String url = getNewVersionUrl(content, versionCode);
				if (url != null) {
					HandyDialog.createDefaultDialog(activity,
							activity.getString(R.string.update_title),
							activity.getString(R.string.update_content),
							new HandyDialog.OnDialogButtonClickListener() {
								@Override
								public void onOkButtonClick() {
									// Opens the download address in whatever app handles
									// ACTION_VIEW for it.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse(url)));
								}

								@Override
								public void onCancelButtonClick() {
								}
							});
				} else if (manual) {
					Toast.makeText(activity, activity.getString(R.string.update_newest),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// An automatic check stays silent when the request fails.
				if (manual) {
					Toast.makeText(activity, activity.getString(R.string.update_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The download address from the server's version reply when it tells success and its
	 * VersionCode is above the app's; null otherwise, also for a reply that is no JSON.
	 */
	static String getNewVersionUrl(String content, int versionCode) {
		try {
			JSONObject reply = new JSONObject(content);
			// Both tests use optInt, so a missing key counts as 0 and fails them.
			return reply.optInt("Result") == 1 && reply.optInt("VersionCode") > versionCode
					? reply.optString("Url") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
