/*
 * Shows the screen that ends a password change, reusing the registration-completion layout with
 * the modify title, image and text, and with one section hidden. It fills the user line with the
 * account uid read from AccountsData. The up button, the OK button and the back key all close the
 * screen through finishNoAni. The second button first starts UserActivity and then closes. A touch
 * that reaches the activity itself hides the soft keyboard when a view has focus.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.views.NewSpActionBar;

/**
 * 完成修改密码页面
 *
 */
public class ModifyPwd3Activity extends NewSpActivity {

	private NewSpActionBar mActionBar;
	private TextView mUserInfo;
	private ImageView mModifyImg;
	private TextView mCongratulationTev;
	private Button mOkBut;
	private Button mViewScoreBut;
	private View mNeedHideLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is shared with registration, so the lines below swap in the modify-specific
		// title, image and text.
		setContentView(R.layout.activity_register_3);
		
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mUserInfo = (TextView) findViewById(R.id.phone_number_info);
		mOkBut = (Button) findViewById(R.id.register_ok);
		mViewScoreBut = (Button) findViewById(R.id.view_score);
		mModifyImg = (ImageView) findViewById(R.id.modify_img);
		mCongratulationTev = (TextView) findViewById(R.id.congratulation_tev);
		mNeedHideLayout = findViewById(R.id.need_hide_layout);
		
		mActionBar.showTitle(getString(R.string.actionbar_modify_pwd));
		mModifyImg.setImageResource(R.drawable.xiugai_03);
		mCongratulationTev.setText(getString(R.string.modify_text_3));
		// GONE rather than INVISIBLE, so the hidden registration-only block takes no space in the
		// layout.
		mNeedHideLayout.setVisibility(View.GONE);
		
		String id = AccountsData.getAccountUid(this);
		// The label and the uid are joined by a tab, e.g. the label string, then a tab, then the
		// uid returned by getAccountUid.
		mUserInfo.setText(getString(R.string.register3_text_1) + "\t" +  id);
		
		mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			@Override
			public void onUpButtonClick() {
				finishNoAni();
			}
		});
		
		mOkBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishNoAni();
			}
		});
		
		mViewScoreBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPwd3Activity.this, UserActivity.class);
				startActivity(intent);
				
				// UserActivity is started before this screen closes, so it takes this screen's
				// place instead of returning here.
				finishNoAni();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishNoAni();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		  
		// Only ACTION_DOWN triggers hiding, so a drag or lift does not repeat the call.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
			// Both checks are needed because nothing may hold focus, and hideSoftInputFromWindow
			// needs a window token to act on.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) 
			{ 
				 manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			} 
		} 
		// Defers to the default handling, so hiding the keyboard never consumes the touch.
		return super.onTouchEvent(event); 
	}
}
