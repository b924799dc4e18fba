/*
 * Account screen: onCreate binds views, shows the stored user id and score from AccountsData,
 * then, if a network is available, posts the user's uid to UserAction.ashx. Gson maps the JSON
 * reply onto UserInfo, and when Result is 1 updateUserInfo replaces the score on screen and fills
 * task counts, invite totals, the registration time and one row per invite record. The
 * switch-account dialog clears the stored account, notifies AccountNotifier observers, opens
 * LoginActivity and finishes this screen.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;

import java.util.List;

/**
 * 用户信息界面
 * 
 * 
 */
public class UserActivity extends NewSpActivity implements View.OnClickListener {
	private NewSpActionBar mActionBar;// TITLE
	private TextView mAccountId;// 用户id
	private TextView mAccountTime;// 用户注册时间
	private TextView mJifenNum;// 用户积分
	private TextView mLeaveJifenNum;// 连续完成任务奖励积分
	private TextView mTaskStartApp, mTaskStar, mTaskSina, mTaskFriend,
			mTaskTencentWeibo, mTaskWeixin, mTaskQzone, mTaskRenRen;
	private TextView mInviteTotal, mRegisterSuccess, mInviteJifen;
	private Button mChangeAccountBut, mExChangeWhatBut, mInviteBut;
	private LinearLayout mInviteRecordLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// initView must run first, since initData and fillDataFromNet write to the views it looks
		// up.
		initView();
		initData();
		// Offline, only the values initData took from AccountsData stay on screen.
		if (Utils.hasInternet(this)) {
			fillDataFromNet();
		} else {
			Toast.makeText(UserActivity.this, getString(R.string.toast_check_net), 200).show();
		}
	}

	private void initView() {
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mAccountId = (TextView) findViewById(R.id.user_account_id_tev);
		mAccountTime = (TextView) findViewById(R.id.user_register_time);
		mJifenNum = (TextView) findViewById(R.id.user_jifen_score_num);
		mLeaveJifenNum = (TextView) findViewById(R.id.user_get_jifen);
		// 任务完成数
		mTaskStartApp = (TextView) findViewById(R.id.user_jifen_complete);
		mTaskStar = (TextView) findViewById(R.id.user_star_num);
		mTaskSina = (TextView) findViewById(R.id.user_sina_num);
		mTaskFriend = (TextView) findViewById(R.id.user_friend_num);
		// 邀请
		mInviteTotal = (TextView) findViewById(R.id.user_invite_num);
		mRegisterSuccess = (TextView) findViewById(R.id.user_register_num);
		mInviteJifen = (TextView) findViewById(R.id.user_invite_jifen);

		mChangeAccountBut = (Button) findViewById(R.id.user_switch_account_but);
		mExChangeWhatBut = (Button) findViewById(R.id.user_what_exchange);
		mInviteBut = (Button) findViewById(R.id.uesr_invite_friend);

		mInviteRecordLayout = (LinearLayout) findViewById(R.id.user_invite_record_layout);

		mTaskWeixin = (TextView) findViewById(R.id.user_weixin_num);
		mTaskQzone = (TextView) findViewById(R.id.user_qqzone_num);
		mTaskRenRen = (TextView) findViewById(R.id.user_renren_num);
		mTaskTencentWeibo = (TextView) findViewById(R.id.user_weibo_tencent_num);

		mChangeAccountBut.setOnClickListener(this);
		mExChangeWhatBut.setOnClickListener(this);
		mInviteBut.setOnClickListener(this);
	}

	private void initData() {
		mActionBar.showTitle(getString(R.string.user_text_1));
		mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

			@Override
			public void onUpButtonClick() {
				// The up button reports RESULT_OK to a caller that started this screen for a
				// result; other ways out leave the default result.
				setResult(RESULT_OK);
				finish();
			}
		});
		mAccountId.setText(getString(R.string.user_text_2)
				+ AccountsData.getUserIdFormat(this));
		// Appending "" hands setText a String, so a numeric score is shown as text instead of
		// being read as a resource id.
		mJifenNum.setText(AccountsData.getAccountScore(this) + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_switch_account_but:
			// 更换账号
			showSwitchDialog();
			break;
		case R.id.user_what_exchange:
			Intent exchangeIntent = new Intent(this,
					JifenExchangeActivity.class);
			startActivity(exchangeIntent);
			break;
		case R.id.uesr_invite_friend:
			Intent inviteIntent = new Intent(UserActivity.this,
					InviteFriendActivity.class);
			startActivity(inviteIntent);
			break;

		default:
			break;
		}

	}

	private void fillDataFromNet() {
		// The request carries only the stored uid; RequestParamsHelper builds the parameters for
		// it.
		String accountId = AccountsData.getAccountUid(this);
		RequestParams requestParams = RequestParamsHelper
				.requestUserInfo(accountId);
		HttpUtils.post("UserAction.ashx", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						Gson gson = new Gson();
						// Gson matches JSON keys to the UserInfo field names as spelled, so
						// renaming a field drops that value; a missing key leaves the field null,
						// or 0 for Result.
						UserInfo userInfo = gson.fromJson(responseString,
								UserInfo.class);
						// Any Result other than 1, including 0 from a missing key, shows the
						// user_text_3 toast and leaves the screen as initData filled it.
						if (userInfo.Result == 1) {
							updateUserInfo(userInfo);
						} else {
							Toast.makeText(UserActivity.this, getString(R.string.user_text_3), 200).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String errorMessage) {
						Toast.makeText(UserActivity.this, getString(R.string.toast_check_net), 200).show();
					}
				});
	}

	/**
	 * 刷新数据
	 */
	private void updateUserInfo(UserInfo userInfo) {
		mJifenNum.setText(userInfo.NewScore);
		mLeaveJifenNum.setText(userInfo.smScore);
		// Each count is shown against a fixed goal, 10 for AwardByStar and 5 for the rest:
		// AwardByStar "3" gives "3/10". A null count from the reply prints as "null/10".
		mTaskStar.setText(userInfo.AwardByStar + "/10");
		mTaskSina.setText(userInfo.AwardByWeibo1 + "/5");
		mTaskFriend.setText(userInfo.AwardByFriend + "/5");
		mTaskTencentWeibo.setText(userInfo.AwardByTencent + "/5");
		mTaskWeixin.setText(userInfo.AwardByWeixin + "/5");
		mTaskQzone.setText(userInfo.AwardByQzone + "/5");
		mTaskRenRen.setText(userInfo.AwardByRenren + "/5");
		mInviteTotal.setText(userInfo.UserCount);
		mRegisterSuccess.setText(userInfo.UserCountFlag);
		mInviteJifen.setText(userInfo.UserCountScour);
		// The registration time row is shown only when AccountTime is non-empty; null or "" hides
		// it.
		if (!TextUtils.isEmpty(userInfo.AccountTime)) {
			mAccountTime.setVisibility(View.VISIBLE);
			mAccountTime.setText(userInfo.AccountTime);
		} else {
			mAccountTime.setVisibility(View.GONE);
		}
		List<InviteRecord> recordList = userInfo.mobList;
		// Rows are appended to mInviteRecordLayout without removing earlier children; nothing is
		// added for a null or empty mobList.
		if (recordList != null && recordList.size() > 0) {
			int size = recordList.size();

			for (int i = 0; i < size; i++) {
				// Inflated with a null parent, so layout_ attributes on the item's root are not
				// applied; addView later gives it the layout's default params.
				View recordView = getLayoutInflater().inflate(
						R.layout.item_invite_record, null);
				TextView phoneNumberTev = (TextView) recordView
						.findViewById(R.id.phone_number);
				TextView inviteTimeTev = (TextView) recordView
						.findViewById(R.id.time);
				phoneNumberTev.setText(recordList.get(i).Mobile);
				inviteTimeTev.setText(recordList.get(i).AddTime);
				mInviteRecordLayout.addView(recordView);
			}
		}
	}

	private void showSwitchDialog() {
		HandyDialog dialog = new HandyDialog(this);
		dialog.setTitle(getString(R.string.user_text_4));
		dialog.setContent(getString(R.string.user_text_5));
		dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {

			@Override
			public void onOkButtonClick() {
				// The stored uid, score and spent points are cleared before observers are notified,
				// so anything they read from AccountsData is already reset. They receive false.
				AccountsData.setAccountUid(UserActivity.this, null);
				AccountsData.setAccountScore(UserActivity.this, 0);
				AccountsData.setAccountHistoryScore(UserActivity.this, 0);
				AccountNotifier.getInstance().setChanged();
				AccountNotifier.getInstance().notifyObservers(false);
				// LoginActivity is started before finish so the user lands on the login screen
				// while this one leaves the back stack.
				Intent loginIntent = new Intent(UserActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
				finish();
			}

			@Override
			public void onCancelButtonClick() {
			}
		});
	}

	/**
	 * Field names and capitalization mirror the keys of the UserAction.ashx JSON reply; every
	 * value but Result and mobList is a String, which updateUserInfo passes straight to setText.
	 */
	private class UserInfo {
		public int Result;
		public String UserCount;// 邀请用户总数
		public String UserCountFlag;// 邀请用户注册总数
		public String UserCountScour;// 邀请用户积分
		public String AccountTime;
		public String NewScore;// 用户剩余积分
		public String smScore;// 连续完成任务奖励积分
		public String AwardByStar;
		public String AwardByWeibo1;
		public String AwardByFriend;
		public String AwardByTencent;
		public String AwardByWeixin;
		public String AwardByQzone;
		public String AwardByRenren;
		public List<InviteRecord> mobList;
	}

	/**
	 * One entry of mobList; Mobile and AddTime fill the phone_number and time views of an inflated
	 * item_invite_record row.
	 */
	private class InviteRecord {
		public String Mobile;
		public String AddTime;
	}

}
