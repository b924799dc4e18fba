/*
 * Fills the about layout: the title and Up button on the action bar, then the version text taken
 * from the package manager.
 */
package com.android.newsp.ui.activitys;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.views.NewSpActionBar;

/**
 * Static page: the app's name and version under the title bar; the Up button finishes.
 */
public class AboutActivity extends NewSpActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		actionBar.showTitle(getString(R.string.about_title));
		actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

			@Override
			public void onUpButtonClick() {
				finish();
			}
		});
		// The version is this app's own versionName, put into the about_version string; if the
		// package lookup fails, the view keeps whatever the layout gives it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
