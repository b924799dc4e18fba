/*
 * Subclasses inherit the keep-screen-on handling in onResume and a way to finish without
 * animation.
 */
package com.android.newsp.ui.activitys;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.android.newsp.data.PreferencesData;

/**
 * Base of every screen: keeps the screen on while the "always light" setting is set, read again on
 * each resume so a change in the settings reaches the screens below.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches are needed, so that a flag added earlier is cleared once the setting is
		// turned off.
		if (PreferencesData.getIsAlwaysLight(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Finishes without a transition animation.
	 */
	public void finishNoAni() {
		finish();
		// Must follow finish(); the zeros mean no enter and no exit animation.
		overridePendingTransition(0, 0);
	}
}
