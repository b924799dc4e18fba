/*
 * Final registration screen: shows the account uid stored by Register2Activity after a label and
 * offers two ways out. The OK button, the up button and the back key all leave this screen through
 * finishNoAni, while the score button first opens UserActivity.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.views.NewSpActionBar;

public class Register3Activity extends NewSpActivity {
    private NewSpActionBar mActionBar;
	private TextView mUserInfo;
    private Button mOkBut;
    private Button mViewScoreBut;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_3);
        
        mActionBar = (NewSpActionBar) findViewById(R.id.title_bar); 
        mUserInfo = (TextView) findViewById(R.id.phone_number_info);
        mOkBut = (Button) findViewById(R.id.register_ok);
        mViewScoreBut = (Button) findViewById(R.id.view_score);
        
        mActionBar.showTitle(getString(R.string.actionbar_register_user));
        // Reads the uid saved after a successful code check, which is the registered phone number.
        String id = AccountsData.getAccountUid(this);
        mUserInfo.setText(getString(R.string.register3_text_1) + "\t" + id);
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                finishNoAni();
            }
        });
        mOkBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finishNoAni();
			}
        });
        mViewScoreBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// UserActivity is started before this screen finishes, so backing out of it does
				// not return here.
				Intent intent = new Intent(Register3Activity.this, UserActivity.class);
				startActivity(intent);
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
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Hides the soft keyboard on taps that no view consumed, as on the other registration
		// screens.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
