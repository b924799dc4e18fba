/*
 * Second step of the password change: it takes the number and new password from the extras sent by
 * ModifyPwd1Activity, requests a verification code at once, and counts down before a resend is
 * allowed. The Handler runnable, the resend click handler and the request callbacks share the
 * requesting flag and timeTaskNum. The confirm button sends the five-character code with the
 * number and password. A successful check stores the account id, notifies AccountNotifier
 * observers and opens ModifyPwd3Activity. Back and the up button both ask for confirmation before
 * leaving, and onDestroy stops the timer.
 */
package com.android.newsp.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 修改密码第二步
 * <p>
 * Step two of changing the password. It requests a verification code for the number from step
 * one and runs a 60-second resend countdown. It then submits the code together with the new
 * password.
 */
public class ModifyPwd2Activity extends NewSpActivity{

    private static final String TAG = ModifyPwd2Activity.class.getSimpleName();

    private NewSpActionBar mActionBar;
    private EditText mValidateEdit;
    private Button mOkBut;
    private TextView mTimeShowTev;
    private ImageView mModifyImg;
    private TextView mPhoneNumTev;

    private String mobileNum;
    private String  pwd;
    private String validateNum;

    /**
     * Set in onStart and cleared in onSuccess or onFailure of requestValidateNum; while it is
     * true, both the first request and the resend click skip sending another code request.
     */
    private boolean requesting = false;

    /**
     * Seconds left before a resend is allowed; the resend click does nothing while it is above 0.
     * It starts at 60 and is reset to 60 on each resend.
     */
    private int timeTaskNum = 60;

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking, so the first tick, one second after posting, shows 59.
            // The label reaches 1 before the tick that finds 0 and stops rescheduling. A value
            // already set to 0 by a failed request drops to -1 and is clamped back to 0 with the
            // resend label.
            timeTaskNum--;
            if (timeTaskNum > 0) {
                mTimeShowTev.setText(getString(R.string.register2_text_1)+ timeTaskNum + ")");
                handler.postDelayed(this, 1000);
            }else{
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
        // Removes pending ticks so the runnable does not update views of a destroyed activity or
        // keep it referenced through the Handler queue.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void findViews(){
        mActionBar = (NewSpActionBar)findViewById(R.id.title_bar);
        mValidateEdit = (EditText)findViewById(R.id.validate_number);
        mOkBut = (Button)findViewById(R.id.register_ok);
        mTimeShowTev = (TextView)findViewById(R.id.get_validate_number_but);
        mModifyImg = (ImageView)findViewById(R.id.modify_img);
        mPhoneNumTev = (TextView)findViewById(R.id.phone_number);
    }


    private void initViews(){
        mActionBar.showTitle(getString(R.string.actionbar_modify_pwd));
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                cancelModify();
            }
        });
        mModifyImg.setImageResource(R.drawable.xiugai_02);

        // getStringExtra returns null for a missing key; both values are then used as-is in the
        // requests and in the number label.
        Intent intent = getIntent();
        mobileNum = intent.getStringExtra("mobileNum");
        pwd = intent.getStringExtra("pwd");
        //传递过来的时候判断网络状态
        if (Utils.hasInternet(this)) {
            if (!requesting){  //防止重复请求
                requestValidateNum("UpdateOneUser"); //获取验证码
            }
        }else{
            Toast.makeText(this,getString(R.string.toast_check_net),200).show();
        }
        // The countdown starts whether or not the request was sent, so without a connection the
        // resend label stays blocked until it reaches 0.
        handler.postDelayed(runnable, 1000);

        mOkBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateNum = mValidateEdit.getText().toString();
                if (TextUtils.isEmpty(validateNum)) {
                    Toast.makeText(ModifyPwd2Activity.this, getString(R.string.register2_text_3), 200).show();
                    return;
                }

                // The code must be exactly five characters; its content is not checked for digits
                // before it is sent.
                if (validateNum.length() != 5) {
                    Toast.makeText(ModifyPwd2Activity.this, getString(R.string.register2_text_4), 200).show();
                    return;
                }

                requestCheckValidate();

            }
        });

        mTimeShowTev.setOnClickListener(new View.OnClickListener()   //发送验证码
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "" + timeTaskNum);
                // Ignored while the countdown runs, so a resend is possible only after the label
                // switches to the resend text or a failed request sets timeTaskNum to 0.
                if (timeTaskNum > 0){
                    return;
                }

                if (Utils.hasInternet(ModifyPwd2Activity.this)){
                    if (!requesting){  //防止用户点击之后最后一秒再次发送验证码
                        String text = mTimeShowTev.getText().toString();
                        // The action depends on the label's current text: if it equals the
                        // register2_text_5 string, GetCode is sent; otherwise UpdateOneUser is
                        // sent, the same action as the first request.
                        if (text.equals(getString(R.string.register2_text_5))) {
                            requestValidateNum("GetCode");
                        }else{
                            requestValidateNum("UpdateOneUser");
                        }
                        // Removing the old callback before posting keeps a single ticking
                        // runnable, so the label never counts down twice per second.
                        timeTaskNum = 60;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 1000);
                    }
                }else{
                    Toast.makeText(ModifyPwd2Activity.this,getString(R.string.toast_check_net),200).show();
                }
            }
        });


        Log.d(TAG,"手机号码:"+mobileNum);
        mPhoneNumTev.setText("您的手机号码为："+mobileNum);
    }


    private void requestValidateNum(String  action){
        // action selects the server operation; the number and password from step one go with every
        // code request.
        RequestParams requestParams = RequestParamsHelper.modifyPwdRequest(mobileNum, pwd, action);

        HttpUtils.post("GetUsers.ashx", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                requesting = true;
            }

            //当请求成功时调用
            @Override
            public void onSuccess(int statusCode, String content) {
                requesting = false;
                Log.d(TAG, "onSuccess---content=" + content);
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    int result = jsonObject.optInt("Result");
                    // -2 builds a HandyDialog whose two buttons both call finishNoAni, 0 shows one
                    // toast and any other value another; a body that is not JSON only prints the
                    // stack trace.
                    if (result == -2){  //用户不存在
                        showDialogTips(getString(R.string.modifypwd_empty_user));
                    }else if (result == 0){
                        Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_8),200).show();
                    }else{
                        Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_9),200).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            //当请求失败时调用
            @Override
            public void onFailure(Throwable error, String content) {
                requesting = false;
                Log.d(TAG, "onFailure----content=" + content);
                // Zeroing the counter lets the user resend right away; the next tick takes it to
                // -1, clamps it to 0 and shows the resend label.
                timeTaskNum = 0;
                Toast.makeText(ModifyPwd2Activity.this, getString(R.string.toast_check_net), 200).show();
            }
        });
    }

    /**
     * Sets the title and message, and binds both buttons to finishNoAni, so confirming or
     * dismissing ends this step.
     */
    private void showDialogTips(String  message){
        HandyDialog handyDialog = new HandyDialog(this);
        handyDialog.setTitle(getString(R.string.register2_text_10));
        handyDialog.setContent(message);
        handyDialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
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


    private void requestCheckValidate(){
        // The last argument is an empty string; the server's Result value alone decides the
        // outcome below.
        RequestParams requestParams = RequestParamsHelper.requestCheckValidate(mobileNum, pwd, validateNum, "");

        HttpUtils.post("GetUsers.ashx", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            //当请求成功时调用
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d(TAG, "onSuccess---content=" + content);
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    int result = jsonObject.optInt("Result");
                    // -2 is tested first and gets its own toast; any other failure, including a
                    // body that is not JSON, shows register2_text_13.
                    if (result == -2){
                        Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_11),200).show();
                    }else if (Utils.isHaveDataFromResult(content)){
                        Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_12),200).show();
                        // On success the number becomes the stored account id, and observers get
                        // true before step three opens.
                        AccountsData.setAccountUid(ModifyPwd2Activity.this, mobileNum);
                        AccountNotifier.getInstance().setChanged();
                        AccountNotifier.getInstance().notifyObservers(true);
                        Intent intent = new Intent(ModifyPwd2Activity.this, ModifyPwd3Activity.class);
                        startActivity(intent);
                        finishNoAni();
                    }else{
                        Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_13),200).show();
                    }
                }catch (JSONException e){
                    Toast.makeText(ModifyPwd2Activity.this,getString(R.string.register2_text_13),200).show();
                }
            }

            //当请求失败时调用
            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG,"onFailure---content="+content);
                Toast.makeText(ModifyPwd2Activity.this,getString(R.string.toast_check_net),200).show();
            }
        });

    }


    /**
     * Only the OK button leaves the step; the empty cancel handler keeps the user on this screen
     * with the countdown still running.
     */
    private void cancelModify(){
        HandyDialog handyDialog = new HandyDialog(this);
        handyDialog.setTitle(getString(R.string.register2_text_14));
        handyDialog.setContent(getString(R.string.register2_text_15));
        handyDialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
            @Override
            public void onOkButtonClick() {
                finishNoAni();
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
    }

    /**
     * super.onBackPressed is never called, so Back only ever shows the confirmation from
     * cancelModify.
     */
    @Override
    public void onBackPressed() {
       cancelModify();
    }

    /**
     * Touches that no view consumed land here; on a press it hides the soft keyboard for the
     * focused view, if there is one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {   //点击空白处隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

}
