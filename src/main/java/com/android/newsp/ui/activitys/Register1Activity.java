/*
 * Collects a phone number and a password, typed twice, as the first registration step. Text
 * watchers put the qll_icon06 drawable at the right of each field while its length is acceptable.
 * The OK button checks all three fields in a fixed order. When they pass, it starts
 * Register2Activity with the number and password as the extras "mobileNum" and "pwd" and leaves
 * this screen. Touches that reach the activity hide the soft keyboard.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.views.NewSpActionBar;

public class Register1Activity extends NewSpActivity {

	private NewSpActionBar mActionBar;
	private EditText mPhoneNumEdit;
	private EditText mPwdEdit;
	private EditText mRepeatEdit;
	private Button mOkBut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_1);

		findViews();
		initViews();
	}

	private void findViews() {
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mPhoneNumEdit = (EditText) findViewById(R.id.phone_number);
		mPwdEdit = (EditText) findViewById(R.id.phone_pwd);
		mRepeatEdit = (EditText) findViewById(R.id.phone_pwd2);
		mOkBut = (Button) findViewById(R.id.register_ok);
	}

	private void initViews() {
		mActionBar.showTitle(getString(R.string.actionbar_register_user));
		mActionBar
				.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
					@Override
					public void onUpButtonClick() {
						finish();
					}
				});
		// Only the length is checked: exactly 11 characters shows the icon, and any other length
		// clears it.
		mPhoneNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 11) {
					mPhoneNumEdit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
				} else {
					mPhoneNumEdit
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.qll_icon06), null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The icon marks a raw length of 6 to 16 that counts spaces, while the OK check
				// trims first, so the icon and the final check can disagree.
				if (s.length() >= 6 && s.length() <= 16) {
					mPwdEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.qll_icon06), null);
				} else {
					mPwdEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// This uses the same length rule as the password field and says nothing about whether the
		// two entries match; only the OK button compares them.
		mRepeatEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() >= 6 && s.length() <= 16) {
					mRepeatEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.qll_icon06), null);
				} else {
					mRepeatEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mOkBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read at click time, not taken from the watchers, so the icons have no
				// effect on whether validation passes.
				mobileNum = mPhoneNumEdit.getText().toString();
				pwd = mPwdEdit.getText().toString();
				repeatPwd = mRepeatEdit.getText().toString();

				// Checks run in this order and stop at the first failure: any empty field, a phone
				// length other than 11, mismatched entries, then a trimmed password length outside
				// 6 to 16. Example: "  abc   " typed twice passes the first three checks, trims to
				// 3 characters and gets register1_validate_4.
				if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(pwd)
						|| TextUtils.isEmpty(repeatPwd)) {
					Toast.makeText(Register1Activity.this,
							getString(R.string.register1_validate_1),
							200).show();
				} else if (mobileNum.length() != 11) {
					Toast.makeText(Register1Activity.this,
							getString(R.string.register1_validate_2),
							200).show();
				} else if (!pwd.equals(repeatPwd)) {
					Toast.makeText(Register1Activity.this,
							getString(R.string.register1_validate_3),
							200).show();
				} else if (pwd.trim().length() >= 6 && pwd.trim().length() <= 16) {
					Intent intent = new Intent(Register1Activity.this,
							Register2Activity.class);
					// These extra keys must match the ones Register2Activity reads in its
					// initViews.
					intent.putExtra("mobileNum", mobileNum);
					intent.putExtra("pwd", pwd);
					startActivity(intent);
					finishNoAni();
				} else {
					Toast.makeText(Register1Activity.this,
							getString(R.string.register1_validate_4),
							200).show();
				}
			}
		});
	}

	private String mobileNum;
	private String pwd;
	private String repeatPwd;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
		// space hides the keyboard of the focused view; the event still goes on to the superclass.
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
