/*
 * Second registration step: receives the phone number and password from Register1Activity, asks
 * GetUsers.ashx to send a verification code and lets the user submit a five-character code. A
 * Handler-driven countdown in runnable lowers timeTaskNum once per second from 60, and resending
 * is allowed once it reaches zero. requestValidateNum and the resend label share timeTaskNum and
 * the requesting flag. A correct code stores the number as the account uid, notifies
 * AccountNotifier observers and moves on to Register3Activity. Back and the up button both open a
 * confirmation dialog.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends NewSpActivity {

	private final static String TAG = Register2Activity.class.getSimpleName();

	private String imei;
	private NewSpActionBar mActionBar;
	private EditText mValidateEdit;
	private Button mOkBut;
	private TextView mTimeShowTev;
	private TextView mPhoneNumTev;
	/**
	 * Set in onStart and cleared in both callbacks of requestValidateNum, so the resend label
	 * sends no second code request while one is in flight.
	 */
	private boolean requesting = false;
	/**
	 * Remaining countdown seconds; the resend label only acts once this is 0 or below.
	 */
	private int timeTaskNum = 60;// seconds
	Handler handler = new Handler();

	/**
	 * Each tick decrements first, then reschedules itself while the count is positive. Example:
	 * posted with 60, the first tick a second later shows 59. The tick that reaches 0 shows
	 * register2_text_2 and stops rescheduling. A 0 set elsewhere drops to -1 on the next tick, is
	 * clamped back to 0 and ends the loop.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			timeTaskNum--;
			if (timeTaskNum > 0) {
				mTimeShowTev.setText(getString(R.string.register2_text_1)
						+ timeTaskNum + ")");
				handler.postDelayed(this, 1000);
			} else {
				timeTaskNum = 0;
				mTimeShowTev.setText(getString(R.string.register2_text_2));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_2);

		findViews();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown stops updating this activity's views once it
		// is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void findViews() {
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mValidateEdit = (EditText) findViewById(R.id.validate_number);
		mOkBut = (Button) findViewById(R.id.register_ok);
		mTimeShowTev = (TextView) findViewById(R.id.get_validate_number_but);
		mPhoneNumTev = (TextView) findViewById(R.id.phone_number);
	}

	private void initViews() {
		mActionBar.showTitle(getString(R.string.actionbar_register_user));
		mActionBar
				.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
					@Override
					public void onUpButtonClick() {
						cancelRegister();
					}
				});

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The device id is sent with the GetOneUser request built in requestValidateNum.
		imei = telephonyManager.getDeviceId();
		Intent intent = getIntent();
		mobileNum = intent.getStringExtra("mobileNum");
		pwd = intent.getStringExtra("pwd");

		if (Utils.hasInternet(this)) {
			if (!requesting) {
				// The first code request goes out as soon as the screen opens; with no connection
				// only a toast is shown, yet the countdown below still starts.
				requestValidateNum("GetOneUser");
			}
		} else {
			Toast.makeText(this, getString(R.string.toast_check_net),
					200).show();
		}
		handler.postDelayed(runnable, 1000);

		mOkBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateNum = mValidateEdit.getText().toString();
				if (TextUtils.isEmpty(validateNum)) {
					Toast.makeText(Register2Activity.this,
							getString(R.string.register2_text_3),
							200).show();
				} else if (validateNum.length() != 5) {
					Toast.makeText(Register2Activity.this,
							getString(R.string.register2_text_4),
							200).show();
				} else {
					requestCheckValidate();
				}
			}
		});

		mTimeShowTev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, timeTaskNum + "");
				// Taps are ignored while the countdown runs; offline they only show a toast, and
				// during a pending request they do nothing.
				if (timeTaskNum <= 0) {
					if (Utils.hasInternet(Register2Activity.this)) {
						if (!requesting) {
							String str = mTimeShowTev.getText().toString();

							// The action depends on the label's current text: a match with
							// register2_text_5 asks for GetCode, and any other text asks for
							// GetOneUser.
							if (str.equals(getString(R.string.register2_text_5))) {
								requestValidateNum("GetCode");
							} else {
								requestValidateNum("GetOneUser");
							}
							// Restarting resets the count and removes any pending tick before
							// posting a new one, so only one tick chain runs at a time.
							timeTaskNum = 60;
							handler.removeCallbacks(runnable);
							handler.postDelayed(runnable, 1000);
						}
					} else {
						Toast.makeText(Register2Activity.this,
								getString(R.string.toast_check_net),
								200).show();
					}
				}

			}
		});

		mPhoneNumTev.setText("您的手机号码为：" + mobileNum);

	}

	private String mobileNum;
	private String pwd;
	private String validateNum;

	private void requestValidateNum(String action) {
		RequestParams params = RequestParamsHelper.mobAndPwdRequest(mobileNum,
				pwd, imei, action);
		// For GetCode the parameters built above are replaced by those from modifyPwdRequest,
		// which is not given the device id.
		if (action.equals("GetCode")) {
			Log.d(TAG, "get backup code");
			params = RequestParamsHelper
					.modifyPwdRequest(mobileNum, pwd, action);
		}
		HttpUtils.post("GetUsers.ashx", params, new AsyncHttpResponseHandler() {
			public void onStart() {
				requesting = true;
			};

			public void onSuccess(int statusCode, String content) {
				requesting = false;
				Log.d(TAG, "onSuccess---content=" + content);
				try {
					JSONObject obj = new JSONObject(content);
					int result = obj.optInt("Result");
					// Result -1 and -2 open a dialog whose buttons both leave this screen; 0 and
					// any other value only show a toast. A body that is not JSON is only logged.
					if (result == -1) {
						showDialogTips(getString(R.string.register2_text_6));
					} else if (result == -2) {
						showDialogTips(getString(R.string.register2_text_7));
					} else if (result == 0) {
						Toast.makeText(Register2Activity.this,
								getString(R.string.register2_text_8),
								200).show();
					} else {
						Toast.makeText(Register2Activity.this,
								getString(R.string.register2_text_9),
								200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				requesting = false;
				Log.d(TAG, "onFailure----content=" + content);
				// Zeroing the count lets the next tick end the countdown, so the user can ask
				// again within about a second.
				timeTaskNum = 0;
				Toast.makeText(Register2Activity.this,
						getString(R.string.toast_check_net), 200)
						.show();
			};
		});
	}

	/**
	 * Either dialog button ends this registration screen, so these messages end this step.
	 */
	private void showDialogTips(String tips) {
		HandyDialog dialog = new HandyDialog(Register2Activity.this);
		dialog.setTitle(getString(R.string.register2_text_10));
		dialog.setContent(tips);
		dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
			@Override
			public void onOkButtonClick() {
				finishNoAni();
			}

			@Override
			public void onCancelButtonClick() {
				finishNoAni();
			}
		});
	}

	/**
	 * 验证验证码的正确性
	 */
	private void requestCheckValidate() {
		RequestParams params = RequestParamsHelper.requestCheckValidate(
				mobileNum, pwd, validateNum, "");

		HttpUtils.post("GetUsers.ashx", params, new AsyncHttpResponseHandler() {
			public void onStart() {

			};

			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess---content=" + content);
				try {
					JSONObject obj = new JSONObject(content);
					int result = obj.optInt("Result");
					// Result -2 is checked first. Otherwise Utils.isHaveDataFromResult decides
					// between success and the generic failure toast, which an unparsable body also
					// gets.
					if (result == -2) {
						Toast.makeText(Register2Activity.this,
								getString(R.string.register2_text_11),
								200).show();
					} else if (Utils.isHaveDataFromResult(content)) {
						Toast.makeText(Register2Activity.this,
								getString(R.string.register2_text_12),
								200).show();

						// On success the phone number becomes the stored account uid, which
						// Register3Activity then displays, and AccountNotifier observers receive
						// true.
						AccountsData.setAccountUid(Register2Activity.this,
								mobileNum);
						AccountNotifier.getInstance().setChanged();
						AccountNotifier.getInstance().notifyObservers(
								Boolean.valueOf(true));
						Intent intent = new Intent(Register2Activity.this,
								Register3Activity.class);
						startActivity(intent);
						finishNoAni();
					} else {
						Toast.makeText(Register2Activity.this,
								getString(R.string.register2_text_13),
								200).show();
					}
				} catch (JSONException e) {
					Toast.makeText(Register2Activity.this,
							getString(R.string.register2_text_13), 200).show();
				}
			}

			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure---content=" + content);
				Toast.makeText(Register2Activity.this,
						getString(R.string.toast_check_net), 200)
						.show();
			};
		});

	}

	/**
	 * 放弃注册
	 */
	private void cancelRegister() {
		HandyDialog dialog = new HandyDialog(Register2Activity.this);
		dialog.setTitle(getString(R.string.register2_text_14));
		dialog.setContent(getString(R.string.register2_text_15));
		// Confirming leaves the screen. Cancelling does nothing, so the user stays on this step
		// with the countdown still running.
		dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
			@Override
			public void onOkButtonClick() {
				finishNoAni();
			}

			@Override
			public void onCancelButtonClick() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		cancelRegister();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Same keyboard hiding as Register1Activity: taps that no view consumed hide the soft
		// input.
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
