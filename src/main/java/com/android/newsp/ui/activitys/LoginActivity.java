/*
 * Shows a sign-in form, checks the account and password locally, and posts them to the
 * GetUsers.ashx endpoint through HttpUtils. onCreate sets up the action bar and three click
 * handlers. The forgotten-password link and the register button each start another screen and call
 * finishNoAni, while the login button validates input and calls login. login owns the request: its
 * handler shows a progress dialog, and on success it stores the account id and score in
 * AccountsData, notifies AccountNotifier observers and closes the screen. Touches on empty space
 * hide the soft keyboard.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.newsp.views.NewSpActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NewSpActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    private NewSpActionBar mActionBar;
    private EditText mAccountEdit;
    private EditText mPwdEdit;
    private Button mLoginBut;
    private Button mRegisterBut;
    private TextView  mForgetPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        mActionBar.showTitle(getString(R.string.actionbar_user_login));
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                finish();
            }
        });
        mAccountEdit = (EditText) findViewById(R.id.account);
        mPwdEdit = (EditText) findViewById(R.id.password);
        mLoginBut = (Button) findViewById(R.id.login);
        mRegisterBut = (Button) findViewById(R.id.register_ok);
        mForgetPwd = (TextView)findViewById(R.id.forget_pwd);


        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ModifyPwd1Activity.class);
                LoginActivity.this.startActivity(intent);
                finishNoAni();
            }
        });
        mLoginBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed here, so the length checks below ignore surrounding
                // spaces; an account with a leading space and eleven characters after it passes.
                String userId = mAccountEdit.getText().toString().trim();
                String pwd = mPwdEdit.getText().toString().trim();
                // Checks run in a fixed order and only the first failure is reported: empty
                // fields, then an account shorter than 11 characters, then a password outside 6 to
                // 16 characters inclusive. For example, a 5-character password with a valid
                // account shows the password toast and sends nothing.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.toast_can_not_empty), 200).show();
                } else {
                    if (userId.trim().length() < 11) {
                        Toast.makeText(LoginActivity.this, getString(R.string.toast_at_least_eleven), 200).show();
                    } else if (pwd.trim().length() < 6 || pwd.trim().length() > 16) {
                        Toast.makeText(LoginActivity.this, getString(R.string.toast_validate_password), 200).show();
                    } else {
                        login(userId, pwd);
                    }
                }
            }
        });

        mRegisterBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, Register1Activity.class);
                LoginActivity.this.startActivity(intent);
                finishNoAni();
            }
        });

    }

    /**
     * mob is final because the anonymous response handler reads it later, on success, to store it
     * as the account id.
     */
    private void login(final String mob, String pwd) {
        RequestParams requestParams = RequestParamsHelper.requestLogin(mob, pwd);

        HttpUtils.post("GetUsers.ashx", requestParams, new AsyncHttpResponseHandler() {

            // Created lazily in onStart and reused if onStart runs again for this handler;
            // onSuccess and onFailure cancel it.
            private ProgressDialog mDialog;

            @Override
            public void onStart() {
                if (mDialog == null) {
                    mDialog = new ProgressDialog(LoginActivity.this);
                }
                mDialog.setMessage(getString(R.string.dialog_logining));
                mDialog.show();
            }

            //当请求成功时调用
            @Override
            public void onSuccess(int statusCode, String content) {
                mDialog.cancel();
                if (content != null) {
                    Log.d(TAG, "content--->" + content);
                    // Utils.isHaveDataFromResult decides whether the reply counts as a successful
                    // login; only then is the account id saved and observers told.
                    if (Utils.isHaveDataFromResult(content)) {
                        AccountsData.setAccountUid(LoginActivity.this, mob);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(content);
                            // optInt returns 0 when Score is missing or not a number, so such a
                            // reply stores a score of 0; a body that fails to parse skips the
                            // score but still completes the login below.
                            int score = jsonObject.optInt("Score");
                            AccountsData.setAccountScore(LoginActivity.this, score);
                        } catch (JSONException e) {
                        }
                        // Observers receive true, and the screen closes only after they have been
                        // notified.
                        AccountNotifier.getInstance().setChanged();
                        AccountNotifier.getInstance().notifyObservers(true);
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.toast_error_user), 200).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.toast_error_user), 200).show();
                }
            }

            //当请求失败时调用
            @Override
            public void onFailure(Throwable error, String content) {
                mDialog.cancel();
                Toast.makeText(LoginActivity.this, getString(R.string.toast_check_net), 200).show();
            }
        });
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so this runs on taps
     * outside the fields; the focus and window-token checks skip the hide call when nothing holds
     * focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {   //点击空白处隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
