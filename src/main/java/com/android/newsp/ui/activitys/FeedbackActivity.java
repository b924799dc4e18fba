/*
 * Shows the user's past feedback in a list, loaded once when the activity is created, and a form
 * for sending new feedback. Both requests post to GetUsers.ashx, with parameters from
 * RequestParamsHelper. A submit needs a logged-in account uid, content of 1 to 150 characters and
 * a network connection; each failed check shows its own toast. The up button returns RESULT_OK to
 * the caller, and touches that no view consumes hide the soft keyboard.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.model.Feedback;
import com.android.newsp.data.model.datalist.Feedbacks;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.adapter.BaseListAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.NewSpActionBar;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends NewSpActivity {

    private static final String TAG = "FeedbackActivity";
    private EditText mContentEdit;
    private Button mSubmitBut;
    private ListView mListView;
    private FeedbacksAdapter mAdapter;
    /**
     * Sent by fillDataFromNet. Nothing in this class reassigns it, so each load sends the same
     * value.
     */
    private String mRequestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mListView = (ListView) findViewById(R.id.list);
        View headView = getLayoutInflater().inflate(R.layout.view_feed_head, null);
        // The header is added before any adapter is set, which older ListView versions require. It
        // takes list position 0, ahead of the feedback rows.
        mListView.addHeaderView(headView);

        // 布局中的部件
        mSubmitBut = (Button) findViewById(R.id.feedback_but);
        mContentEdit = (EditText) findViewById(R.id.feedback_edit);

        // title bar
        NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        actionBar.showTitle(getString(R.string.actionbar_feedback));
        actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

            @Override
            public void onUpButtonClick() {
                // Only this listener sets RESULT_OK; leaving with the system back key returns
                // without it.
                FeedbackActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

        mSubmitBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked before the content, so a guest sees the login tip even when the
                // text is invalid.
                if (!TextUtils.isEmpty(AccountsData.getAccountUid(FeedbackActivity.this))) {
                    String content = mContentEdit.getText().toString();

                    // For example, an empty field or 151 characters shows the validation tip,
                    // while 1 to 150 characters goes on to the network check.
                    if (TextUtils.isEmpty(content) || content.length() > 150) {
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.toast_validate_tip), 200).show();
                    } else if (Utils.hasInternet(FeedbackActivity.this)) {
                        requestFeedback(content);
                    } else {
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.toast_check_net),
                                200).show();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.toast_login_tip),
                            200).show();
                }
            }
        });

        
        fillDataFromNet();
    }
    
    /**
     * The dialog is shown in onStart and cancelled in both onSuccess and onFailure, so it never
     * stays up after the response.
     */
    private void requestFeedback(String content) {
        final ProgressDialog progressDialog = new ProgressDialog(this);

        Log.d(TAG, "uid=" + AccountsData.getAccountUid(FeedbackActivity.this) + ",content=" + content);
        RequestParams params = RequestParamsHelper.requestFeedback(AccountsData.getAccountUid(FeedbackActivity.this),
                content);
        HttpUtils.post("GetUsers.ashx", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog.setMessage(getString(R.string.progress_send_request));
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                progressDialog.cancel();
                // A null body still closes the dialog but shows no toast.
                if (content != null) {
                    Log.d(TAG, "content-->" + content);
                    Toast.makeText(FeedbackActivity.this, getString(R.string.toast_submited), 200)
                            .show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                progressDialog.cancel();
                Log.d(TAG, "content-->" + content);
                Toast.makeText(FeedbackActivity.this, getString(R.string.toast_submit_failed),
                        200).show();
            }
        });
    }

    private void fillDataFromNet() {
        RequestParams params = RequestParamsHelper.getFeedbacks(mRequestId);
        HttpUtils.post("GetUsers.ashx", params, new AsyncHttpResponseHandler() {

            // A failed load is only logged; the list stays without an adapter and no retry is
            // offered.
            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, "onFailure--content-->" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d(TAG, "onSuccess--content-->" + content);
                // An empty body or the literal "0" means there is nothing to show, so no adapter
                // is set.
                if (!TextUtils.isEmpty(content) && !content.equals("0")) {
                    ArrayList<Feedback> list = Feedbacks.fromJson(content);
                    mAdapter = new FeedbacksAdapter(FeedbackActivity.this, list);
                    mListView.setAdapter(mAdapter);
                }
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity's onTouchEvent runs only for touches that no view consumed, so the keyboard
        // hides when the user taps outside the input controls.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * No holder is used: the four child views are looked up again on each bind.
     */
    private class FeedbacksAdapter extends BaseListAdapter {

        public FeedbacksAdapter(Context c, List list) {
            super(c, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_feedback, null);
            }

            TextView uidTev = (TextView) convertView.findViewById(R.id.uid);
            TextView contentTev = (TextView) convertView.findViewById(R.id.content);
            TextView remarkTev = (TextView) convertView.findViewById(R.id.remark);
            TextView scoreTev = (TextView) convertView.findViewById(R.id.score);
            Feedback feedback = (Feedback) mList.get(position);
            uidTev.setText(feedback.MobileNum);
            contentTev.setText(feedback.Content);
            remarkTev.setText(feedback.Remark);
            // Only IsAccept == 1 shows the fixed award message. Any other value clears the text so
            // a recycled row does not keep an earlier row's message.
            if (feedback.IsAccept == 1) {
                scoreTev.setText("已赠500积分，请查看积分详情");
            } else {
                scoreTev.setText("");
            }
            return convertView;
        }
    }


}
