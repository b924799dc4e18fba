/*
 * Observer base that splits updates by their source. An update from AccountNotifier passes its
 * Boolean login flag to onAccountChangeListener, and one from ScoreNotifer calls
 * onScoreChangeListener. Updates from any other Observable are ignored.
 */
package com.android.newsp.manager;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public abstract class AccountChangeListener implements Observer {
	
	private static final String TAG = "AccountChangeListener";

	public abstract void onAccountChangeListener(boolean isLogin);
	public abstract void onScoreChangeListener();
	
	@Override
	public void update(Observable observable, Object data) {
		Log.d(TAG, "update"+observable.getClass().getSimpleName());
		if(observable instanceof AccountNotifier){
			Log.d(TAG, "onAccountChangeListener");
			// The unboxing cast requires the notifier to pass a non-null Boolean as its argument.
			boolean login = (Boolean)data;
			onAccountChangeListener(login);
		}else if(observable instanceof ScoreNotifer){
			Log.d(TAG, "onScoreChangeListener");
			onScoreChangeListener();
		}
	}

}
