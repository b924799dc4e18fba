/*
 * Shows one prize and lets a logged-in user spend score to exchange for it. The prize comes either
 * as a serialized "prize" extra or, when that is absent, is fetched by its "prize_id" extra over
 * the network. mIsFromNet records which source was used, and both the up button and the back key
 * use it to choose between returning RESULT_OK and starting HomeActivity. init binds the prize to
 * the views and wires both exchange buttons to exchangePrize, which confirms in a dialog, posts
 * the exchange and hands the reply to validate. On success validate notifies ScoreNotifer
 * observers, offers a share dialog and adds the prize score to the stored history score.
 */
package com.android.newsp.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.model.Prize;
import com.android.newsp.data.model.datalist.Prizes;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.Constant;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizesDetailActivity extends NewSpActivity {
	private static final String TAG = "PrizesDetailActivity";
	private TextView mScoreAndNameTev,mContentTev,mExplainTev;
	private TextView mQATev,mProducerDetailTev,mDetailTev;
	private Button mExchangeBut1,mExchangeBut2,mProducerDetailBut;
	private NewSpActionBar mActionBar;
	/**
	 * Set once in onCreate: true when only a "prize_id" extra was given and the prize had to be
	 * loaded over the network.
	 */
	private boolean mIsFromNet;
	/**
	 * Toggled only by fillDataFromNet; for a prize passed in the intent they keep whatever
	 * visibility the layout gives them.
	 */
	private View mProgressView,mContentView;
	/**
	 * init makes exactly one of these two layouts visible, chosen by the prize's imgStatus.
	 */
	private View morePicLayout,singlePicLayout;
	private ImageView singlePic,morePic0,morePic1,morePic2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_detail);
		mActionBar = (NewSpActionBar)findViewById(R.id.title_bar);
		mScoreAndNameTev = (TextView)findViewById(R.id.score_prize_name);
		mContentTev = (TextView)findViewById(R.id.content_tev);
		mExplainTev = (TextView)findViewById(R.id.explain_tev);
		mExchangeBut1 = (Button)findViewById(R.id.exchange_but);
		mExchangeBut2 = (Button)findViewById(R.id.exchange_but_2);
		morePicLayout = findViewById(R.id.more_pic_layout);
		singlePicLayout = findViewById(R.id.single_pic_layout);
		mDetailTev = (TextView) findViewById(R.id.content_tev_2);
		mQATev = (TextView) findViewById(R.id.prize_q_a);
		mProducerDetailTev = (TextView) findViewById(R.id.producer_detail);
		singlePic = (ImageView) findViewById(R.id.item_prize_single_pic);
		morePic0 = (ImageView) findViewById(R.id.item_more_pic_0);
		morePic1 = (ImageView) findViewById(R.id.item_more_pic_1);
		morePic2 = (ImageView) findViewById(R.id.item_more_pic_2);
		mProducerDetailBut = (Button) findViewById(R.id.producer_detail_but);
		mProgressView = findViewById(R.id.progressContainer);
		mContentView = findViewById(R.id.content);
		mActionBar.showTitle(getString(R.string.actionbar_exchange_detail));
		mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			
			@Override
			public void onUpButtonClick() {
				// Same branch as onBackPressed, so the two exits stay consistent.
				if(mIsFromNet){
					Intent intent = new Intent(PrizesDetailActivity.this,HomeActivity.class);
					startActivity(intent);
					finish();
				}else{
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
		Intent intent = getIntent();
		// A caller that passes the whole Prize skips the network request entirely.
		final Prize prize = (Prize)intent.getSerializableExtra("prize");
		if(prize != null){
			mIsFromNet = false;
			init(prize);
		}else{
			mIsFromNet = true;
			// Read only when no prize object was passed.
			String prizeId = intent.getStringExtra("prize_id");
			fillDataFromNet(prizeId);
		}
	}
	/**
	 * Requests a single prize by id and renders the first entry of the returned list. On an empty
	 * list, a null body or a JSONException, the progress view stays visible and the content stays
	 * hidden; an empty list or a JSONException shows the data exception toast.
	 */
	private void fillDataFromNet(String prizeId){
		
		RequestParams requestParams = RequestParamsHelper.requestSinglePrize(prizeId);
		HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				// Content is hidden before the request starts, so the user never sees unbound
				// fields while waiting.
				mProgressView.setVisibility(View.VISIBLE);
				mContentView.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess-->"+content);
		        try {
		        	if(content != null){
			        	JSONObject jsonObject = new JSONObject(content);
						Prizes prizes = new Prizes(jsonObject);
						List<Prize> dataList = prizes.getPrizeList();
						if(dataList == null || dataList.size() == 0){
							Toast.makeText(PrizesDetailActivity.this, getString(R.string.toast_data_exception), 200).show();
						}else{
							// The views are swapped only when at least one prize arrived, just
							// before init binds it.
							mProgressView.setVisibility(View.GONE);
							mContentView.setVisibility(View.VISIBLE);
							// Only the first prize of the reply is shown; any further entries are
							// ignored.
							Prize prize = dataList.get(0);
							init(prize);
						}
		        	}
				} catch (JSONException e) {
					Toast.makeText(PrizesDetailActivity.this, getString(R.string.toast_data_exception), 200).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure-->"+content);
				Toast.makeText(PrizesDetailActivity.this, getString(R.string.toast_data_exception), 200).show();
			}
		});
	}
	
	private void init(final Prize prize) {
		// With score 500 and title T, the first line is "[500" plus the exchange text plus "]" and
		// the second line is T.
		mScoreAndNameTev.setText("["+prize.getScore()+getString(R.string.prizedetail_jifen_exchange)+"]"+"\n"+prize.getTitle());
		mContentTev.setText(prize.getContent());
		mExplainTev.setText(prize.getExplain());
		// The image URL field is shown here as text, not loaded as an image; an empty value hides
		// the view.
		if(!TextUtils.isEmpty(prize.getImageUrl())){
			mDetailTev.setVisibility(View.VISIBLE);
			mDetailTev.setText(prize.getImageUrl());
		}else{
			mDetailTev.setVisibility(View.GONE);
		}
		mQATev.setText(prize.getOutExpain());
		// The producer button appears only when an out URL exists, and its click handler checks
		// again before opening it.
		if(!TextUtils.isEmpty(prize.getOutUrl())){
			mProducerDetailTev.setText(prize.getOutUrl());
			mProducerDetailBut.setVisibility(View.VISIBLE);
		}else{
			mProducerDetailBut.setVisibility(View.GONE);
		}
		int imgStatus = prize.getImgStatus();
		// imgStatus 0 loads outImage into one view; any other value treats outImage as a list of
		// several pictures.
		if(imgStatus == 0){
			singlePicLayout.setVisibility(View.VISIBLE);
			morePicLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(prize.getOutImage(), singlePic);
		}else{
			singlePicLayout.setVisibility(View.GONE);
			morePicLayout.setVisibility(View.VISIBLE);
			// The split must give at least three parts, because indices 0, 1 and 2 are read.
			String[] pics = prize.getOutImage().split("\ufffd\ufffd");
			ImageLoader.getInstance().displayImage(pics[0], morePic0);
			ImageLoader.getInstance().displayImage(pics[1], morePic1);
			ImageLoader.getInstance().displayImage(pics[2], morePic2);
		}
		// Both exchange buttons get the same label, for example "use" text plus 500 plus the
		// exchange text.
		String butContent = getString(R.string.but_use)+prize.getScore() 
								+ getString(R.string.prizesdetail_jifen_exchange_space);
		mExchangeBut1.setText(butContent);
		mExchangeBut2.setText(butContent);
		// Type 4 gets blue buttons; every other type gets orange ones.
		if(prize.getType() == 4){
			mExchangeBut1.setBackgroundResource(R.drawable.btn_blue_base);
			mExchangeBut2.setBackgroundResource(R.drawable.btn_blue_base);
		}else{
			mExchangeBut1.setBackgroundResource(R.drawable.btn_orange_base);
			mExchangeBut2.setBackgroundResource(R.drawable.btn_orange_base);
		}		
		// Both listeners capture the prize passed to this init call.
		mExchangeBut1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exchangePrize(prize);
			}
		});
		mExchangeBut2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exchangePrize(prize);
			}
		});
		mProducerDetailBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(prize.getOutUrl())){
					// ACTION_VIEW lets whichever installed app handles the URI open it.
					Uri uri = Uri.parse(prize.getOutUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
	}
	
	private void exchangePrize(final Prize prize){
		// An empty uid means no account is logged in, so only the login tip shows and no request
		// is sent.
		if(TextUtils.isEmpty(AccountsData.getAccountUid(this))){
			Toast.makeText(PrizesDetailActivity.this, getString(R.string.toast_login_tip), 200).show();
		}else{
			HandyDialog dialog = new HandyDialog(this);
			dialog.setContent(getString(R.string.dialog_is_exchange)+prize.getTitle()+"?"+getString(R.string.dialog_consume_jifen)+prize.getScore()+getString(R.string.dialog_jifen));
			dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
				
				@Override
				public void onOkButtonClick() {
					// The uid is read again at click time rather than reused from the earlier
					// check.
					RequestParams requestParams = RequestParamsHelper.requestExchange(AccountsData.getAccountUid(PrizesDetailActivity.this), prize.getId());
					HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(Throwable error, String content) {
							Log.d(TAG, "onFailure---requestExchange-->"+content);
							Toast.makeText(PrizesDetailActivity.this, getString(R.string.toast_exchange_failed), 200).show();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d(TAG, "onSuccess---requestExchange-->"+content);
							// validate receives the raw body together with the same prize.
							validate(content,prize);
						}
					});
				}
				
				@Override
				public void onCancelButtonClick() {}
			});
		}
	}
	
	/**
	 * Interprets the exchange response. Result 1 means success and -1 means not enough score.
	 * Anything else, including a missing or non-numeric Result that optInt turns into 0, shows the
	 * failure toast. Unparsable JSON shows the data exception toast; a null body does nothing.
	 */
	public void validate(String content,Prize prize){
		try {
			if(content != null){
				JSONObject jsonObject = new JSONObject(content);
				int result = jsonObject.optInt("Result");
				if(result == 1){
					Log.d(TAG, "content-->"+content);
					String successId = jsonObject.optString("MaxId");
					ScoreNotifer.getInstance().setChanged();
					// Observers of ScoreNotifer learn about the score change before the success
					// dialog is built.
					ScoreNotifer.getInstance().notifyObservers();
					showSuccessDialog(successId,prize);
					// History score grows by the prize score; a stored 1200 plus a 300 prize
					// stores 1500, which RecordActivity shows in its header.
					int historyScore = AccountsData.getAccountHistoryScore(this);
					int newHistoryScore = historyScore + prize.getScore();
					AccountsData.setAccountHistoryScore(this, newHistoryScore);
				}else if(result == -1){
					// not enough score for the exchange
					HandyDialog dialog = new HandyDialog(this);
					dialog.setContent(getString(R.string.dialog_exchange_failed_no_jifen));
					dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
						
						@Override
						public void onOkButtonClick() {
						}
						
						@Override
						public void onCancelButtonClick() {
						}
					});
				}else{
					// Reached for any Result other than 1 or -1.
					Toast.makeText(this, getString(R.string.toast_exchange_failed), 200).show();
				}
			}
			
		} catch (JSONException e) {
			Toast.makeText(this, getString(R.string.toast_data_exception), 200).show();
		}
	}
	
	private void showSuccessDialog(String successId,final Prize prize) {
		HandyDialog dialog = new HandyDialog(this);
		dialog.setTitle(getString(R.string.dialog_exchange_success));
		dialog.setContent(getString(R.string.dialog_exchange_sucess_tips));
		// The OK button shares the prize, while the cancel button is only relabelled and does
		// nothing more.
		dialog.setOkButText(getString(R.string.dialog_share_gift));
		dialog.setCancelBut(getString(R.string.dialog_ok));
		dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
			
			@Override
			public void onOkButtonClick() {
				String shareUrl = "http://share.example:8002/android/share.htm?";
				// The prize id is appended to the fixed base; for id 42 this adds "Type=2&&id=42".
				shareUrl = shareUrl + "Type=2&&id="+ prize.getId();
				ActivityUtils.shareToWXOrFriend(PrizesDetailActivity.this, prize.getTitle(),prize.getContent(), shareUrl,false);
				Constant.shareWeixinType = 7;
			}
			
			@Override
			public void onCancelButtonClick() {
			}
		});
	}
	@Override
	public void onBackPressed() {
		if(mIsFromNet){
			Intent intent = new Intent(PrizesDetailActivity.this,HomeActivity.class);
			startActivity(intent);
			finish();
		}else{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
