/*
 * Shows the activity_tougao layout under an action bar titled actionbar_tougao; the up button
 * finishes the activity, and nothing else is wired here.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;

import com.android.newsp.R;
import com.android.newsp.views.NewSpActionBar;

public class TougaoActivity extends NewSpActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tougao);
		NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		actionBar.showTitle(getString(R.string.actionbar_tougao));
		actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			
			@Override
			public void onUpButtonClick() {
				finish();
			}
		});
	}
}
