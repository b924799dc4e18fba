/*
 * Receives push broadcasts and acts only on the notification-opened action, reading the push's
 * extra JSON string. The "type" field picks the screen: "award" opens PrizesDetailActivity with
 * the "id" value as "prize_id", and "article" opens DirectArticleActivity with it as "article_id".
 * Any other type, including a missing one, opens HomeActivity, and so do absent or empty extras.
 * JSON that fails to parse is caught and no screen is started.
 */
package com.android.newsp.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.newsp.ui.activitys.DirectArticleActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.PrizesDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewspReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NewspReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		
		// The extra is read for every action, but it is used only inside the notification-opened
		// branch below.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);//extra json
		
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
	        Log.d(TAG, "");
	        if(!TextUtils.isEmpty(extras)){
	        	try {
					Log.d(TAG, "extras - "+extras);
					JSONObject json = new JSONObject(extras);
					// optString returns an empty string for a missing key, so type is never null
					// and the equals checks below cannot throw; for example {"id":"7"} falls
					// through to the home screen.
					String type = json.optString("type");//award or article
	        		String id = json.optString("id");
	        		Log.d(TAG, "award--"+type);
	        		
	        		if(type.equals("award")){
	        			Intent in = new Intent(context,PrizesDetailActivity.class);
	        			// A receiver's context is not an Activity, so every intent started from
	        			// here carries FLAG_ACTIVITY_NEW_TASK.
	        			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			in.putExtra("prize_id", id);
	        			context.startActivity(in);
	        		}else if(type.equals("article")){
	        			Intent in = new Intent(context,DirectArticleActivity.class);
	        			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			in.putExtra("article_id", id);
	        			context.startActivity(in);
	        		}else{
	        			//其他情况暂时跳至主页
	        			Log.d(TAG,"jump to homeIntent");
	        			Intent homeIntent = new Intent(context,HomeActivity.class);
	    				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				context.startActivity(homeIntent);
	        		}
				} catch (JSONException e) {
					// After a parse error only the stack trace is printed and no activity is
					// launched, not even the home screen.
					e.printStackTrace();
				}
	        	
	        }else{
	        	Log.d(TAG, "jump to homeIntent---else");
	        	Intent homeIntent = new Intent(context,HomeActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(homeIntent);
	        }
		}
	}
	
}
