/*
 * Collects a phone number and a new password entered twice, gives live feedback while typing, and
 * validates everything before handing off to ModifyPwd2Activity. onCreate binds the views in
 * findViews and then configures them in initViews, which must run second because it uses the
 * fields findViews fills. Three TextWatchers show a trailing icon on each field once its length is
 * acceptable; they do not block submission. The confirm button repeats the checks strictly, keeps
 * the values in fields and passes the number and password to step two as Intent extras. Touches on
 * empty space hide the soft keyboard.
 */
package com.android.newsp.ui.activitys;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.NewSpActionBar;

/**
 * 修改密码第一步
 * <p>
 * Step one of changing the password. It collects the phone number and the new password twice,
 * checks them locally, and passes them to step two.
 */
public class ModifyPwd1Activity extends NewSpActivity {

    private NewSpActionBar mActionBar;

    private EditText mPhoneNumEdit;
    private EditText mPwdEdit;
    private EditText mRepeatEdit;
    private Button mOkBut;
    private ImageView mModifyImg;

    /**
     * Filled only when the confirm button is pressed, with the raw untrimmed text of each field.
     */
    private String mobileNum;
    private String pwd;
    private String repeatPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the first registration layout; initViews swaps in this flow's title, step image
        // and password hint.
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
        mModifyImg = (ImageView)findViewById(R.id.modify_img);
    }

    private void initViews() {
        mActionBar.showTitle(getString(R.string.actionbar_modify_pwd));
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                finish();
            }
        });

        mModifyImg.setImageResource(R.drawable.xiugai_01);

        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon appears only at exactly 11 characters, so both 10 and 12 clear it;
                // passing null for all four drawables removes it.
                if (s.length() != 11) {
                    mPhoneNumEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mPhoneNumEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.qll_icon06), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mPwdEdit.setHint(getString(R.string.modify_set_newpwd));
        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Range is 6 to 16 inclusive on the raw text, counting spaces; the repeat field
                // below applies the same rule.
                if (s.length() < 6 || s.length() > 16) {
                    mPwdEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mPwdEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.qll_icon06), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRepeatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 6 || s.length() > 16) {
                    mRepeatEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mRepeatEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.qll_icon06), null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mOkBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNum = mPhoneNumEdit.getText().toString();
                pwd = mPwdEdit.getText().toString();
                repeatPwd = mRepeatEdit.getText().toString();

                // Checks run in order and stop at the first failure: any empty field, a number
                // that is not exactly 11 characters, mismatched passwords, then password length.
                if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repeatPwd)) {
                    Toast.makeText(ModifyPwd1Activity.this, getString(R.string.register1_validate_1), 200).show();
                    return;
                }

                if (mobileNum.length() != 11) {
                    Toast.makeText(ModifyPwd1Activity.this, getString(R.string.register1_validate_2), 200).show();
                    return;
                }

                // Equality is tested before length, so two equal 3-character entries pass here and
                // are rejected by the next check.
                if (!pwd.equals(repeatPwd)) {
                    Toast.makeText(ModifyPwd1Activity.this, getString(R.string.register1_validate_3), 200).show();
                    return;
                }

                // Length is measured after trimming, unlike the TextWatcher icons: a password of
                // two spaces, "abc" and two spaces shows the icon at 7 characters but fails here
                // at 3.
                if (pwd.trim().length() < 6 || pwd.trim().length() > 16) {
                    Toast.makeText(ModifyPwd1Activity.this, getString(R.string.register1_validate_4), 200).show();
                    return;
                }
                //去下一步前还要判断网络是否可用
                if (Utils.hasInternet(ModifyPwd1Activity.this)) {
                    // Reached only when Utils.hasInternet reports a connection; otherwise the
                    // click ends with the screen unchanged. The extra keys mobileNum and pwd match
                    // the ones ModifyPwd2Activity reads.
                    Intent intent = new Intent(ModifyPwd1Activity.this, ModifyPwd2Activity.class);
                    intent.putExtra("mobileNum", mobileNum);
                    intent.putExtra("pwd", pwd);
                    startActivity(intent);
                    finishNoAni();
                }

            }
        });
    }


    /**
     * Hides the soft keyboard on a press that no view consumed, that is on empty space, when a
     * focused view with a window token exists.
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
