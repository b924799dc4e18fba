/*
 * Abstract base for the app's activities; its onCreate only passes through to BaseActivity.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;

/**
 * 应用中Activity的基类
 * 
 */
public abstract class NewSpActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
