/*
 * Screen for inviting a friend by phone number. The phone and an optional name are checked on the
 * main thread, then shareFriend posts them with the current account's uid to UserAction.ashx. The
 * "Result" code in the reply selects a toast, or for "1" a HandyDialog whose buttons close the
 * screen. A progress dialog shown in onStart is cancelled in both success and failure. A touch on
 * empty screen area hides the soft keyboard.
 */
package com.android.newsp.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends Activity {
    private static final String TAG = "InviteFriendActivity";
    private EditText mNameEdit,mPhoneEdit;
    private Button mInviteBut;
    /**
     * Created in the first request's onStart and reused by later requests.
     */
    private ProgressDialog mDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        actionBar.showTitle(getString(R.string.actionbar_invite_friend));
        actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                // Leaving through the up button reports RESULT_OK, the same as the dialog and
                // failure exits.
                setResult(RESULT_OK);
                finish();
            }
        });
        mNameEdit = (EditText) findViewById(R.id.invite_name);
        mInviteBut = (Button) findViewById(R.id.invite_but);
        mPhoneEdit = (EditText) findViewById(R.id.invite_phone);
        mInviteBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString();
                String name = mNameEdit.getText().toString();
                // Checks run in order, and the first failure wins: an empty phone, a trimmed phone
                // not 11 characters long, then a name longer than 5 characters. For example, "
                // 1234567890 " trims to 10 characters and gets the length toast. The phone sent on
                // is the untrimmed text.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_empty_phone_num),200).show();
                }else if(phone.trim().length()!=11){
                    Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_vilidte_phone_num),200).show();
                }else if(name.length()>5){
                    Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_validate_name),200).show();
                }else{
                    shareFriend(phone, name);
                }
            }
        });
    }

    private void shareFriend(String sharePhone, String name) {
        // Without a connection nothing is sent and only a toast appears.
        if(Utils.hasInternet(this)){
            RequestParams requestParams = RequestParamsHelper.requestShareFriend(sharePhone,
                    AccountsData.getAccountUid(this),name);
            Log.d(TAG,"sharePhone-->"+sharePhone+",userPhone-->"+ AccountsData.getAccountUid(this));
            HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // Safe to cancel here because onStart has already created mDialog before any
                    // reply arrives.
                    mDialog.cancel();
                    Log.d(TAG,"onSuccess-->"+content);
                    try {
                        // A reply that is not JSON, or a code not listed below, leaves the screen
                        // open with no message.
                        JSONObject result = new JSONObject(content);
                        String resultCode = result.optString("Result");
                        if(resultCode.equals("1")){
                            // Both buttons of this dialog set RESULT_OK and close the screen.
                            HandyDialog dialog = new HandyDialog(InviteFriendActivity.this);
                            dialog.setContent(getString(R.string.dialog_invite_messege));
                            dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onOkButtonClick() {
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onCancelButtonClick() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }else if(resultCode.equals("0")){
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_success_share),200).show();
                        }else if(resultCode.equals("-3")){
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_was_shared),200).show();
                        }else if(resultCode.equals("-1")){
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_was_register),200).show();
                        }else if(resultCode.equals("-2")){
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_no_area_user),200).show();
                        }else if(resultCode.equals("-4")){
                            Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_no_more),200).show();
                        }
                    } catch (JSONException e) {
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    mDialog.cancel();
                    Log.d(TAG,"onFailure-->"+content);
                    // A failed request closes the screen first; the toast still appears because it
                    // only needs the activity as its context.
                    setResult(RESULT_OK);
                    finish();
                    Toast.makeText(InviteFriendActivity.this,getString(R.string.toast_request_failed),200).show();
                }

                @Override
                public void onStart() {
                    // Created once and reused, so repeated invites do not build a new dialog each
                    // time.
                    if(mDialog==null){
                        mDialog = new ProgressDialog(InviteFriendActivity.this);
                    }
                    mDialog.setMessage(getString(R.string.dialog_sending));
                    mDialog.show();
                }
            });
        }else{
            Toast.makeText(this,getString(R.string.toast_check_net),200).show();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent runs only for touches that no view consumes, so a tap on empty
        // space hides the keyboard while taps on the fields do not.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
