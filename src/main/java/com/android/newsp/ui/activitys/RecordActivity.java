/*
 * Lists the exchange records of the logged-in account and lets the user delete one record or all
 * of them. onCreate shows the stored history score, attaches RecordAdapter and calls
 * requestRecord, which replaces mDataList with the server's prize list and refreshes the adapter.
 * mDataList is shared by the adapter, the row click handler and both delete paths. Each delete
 * changes the local list only after the server reply is judged a success by
 * Utils.isHaveDataFromResult. Tapping a row opens RecordDetailActivity with that record's id as a
 * string extra.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.model.Prize;
import com.android.newsp.data.model.datalist.Prizes;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends NewSpActivity {
	private static final String TAG = "RecordActivity";
	private ListView mListView;
	/**
	 * Reads mDataList directly instead of keeping its own copy, so a notifyDataSetChanged after
	 * the field changes is enough to redraw.
	 */
	private RecordAdapter mAdapter;	
	/**
	 * Null until the first successful response, then replaced as a whole by each response.
	 */
	private List<Prize> mDataList;
	private TextView mLoadingTev;
	private TextView mHistoryScoreTev;
	private Button mClearBut;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		mListView = (ListView)findViewById(R.id.record_listview);
		mLoadingTev = (TextView)findViewById(R.id.loading_tev);
		mHistoryScoreTev = (TextView)findViewById(R.id.record_history_score_tev);
		mClearBut = (Button)findViewById(R.id.record_clear_but);
		// Read once when the screen opens; PrizesDetailActivity adds to this stored value after
		// each successful exchange.
		mHistoryScoreTev.setText(AccountsData.getAccountHistoryScore(this)
				+ getString(R.string.record_text_0));   
		mAdapter = new RecordAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");
				// The position indexes mDataList directly, which matches getItemId returning the
				// position.
				Prize prize = mDataList.get(position);
				Intent intent = new Intent(RecordActivity.this,RecordDetailActivity.class);
				// The numeric id is sent as a String extra.
				intent.putExtra("id", String.valueOf(prize.getId()));
				startActivity(intent);
			}
		});
		NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		actionBar.showTitle(getString(R.string.actionbar_jifen_record));
		actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			@Override
			public void onUpButtonClick() {
				finish();
			}
		});
		mClearBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					HandyDialog dialog = new HandyDialog(RecordActivity.this);
					dialog.setContent(getString(R.string.record_is_clean));
					dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
						@Override
						public void onOkButtonClick() {
							// Clearing everything happens only after the user confirms in the
							// dialog.
							deleteAllRecord();
						}
						@Override
						public void onCancelButtonClick() {}
					});
			}
		});
		requestRecord();
	}
	private void requestRecord(){
		// The loading text is hidden on any success callback and on failure is replaced by the
		// check-network message.
		mLoadingTev.setVisibility(View.VISIBLE);
		RequestParams requestParams = RequestParamsHelper.requestRecord(AccountsData.getAccountUid(this));
		HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess-->"+content);
				mLoadingTev.setVisibility(View.GONE);
		        try {
		        	if(content != null){
			        	JSONObject jsonObject = new JSONObject(content);
			        	Prizes prizes = new Prizes(jsonObject);
			        	// The field is replaced instead of filled in place; an empty or null list
			        	// shows the no-data toast and skips the adapter refresh.
			        	mDataList = prizes.getPrizeList();
			        	if(mDataList == null || mDataList.size() == 0){
			        		Toast.makeText(RecordActivity.this, getString(R.string.toast_no_data_zashi), 200).show();
			        	}else{
			        		mAdapter.notifyDataSetChanged();
			        	}
		        	}
				} catch (JSONException e) {
					Toast.makeText(RecordActivity.this, getString(R.string.toast_data_exception), 200).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				mLoadingTev.setText(getString(R.string.toast_check_net));
				Toast.makeText(RecordActivity.this, getString(R.string.toast_check_net), 200).show();
			}
		});
	}
	
	private void deleteRecord(final Prize prize){
		RequestParams requestParams = RequestParamsHelper.requestDeleteRecord(prize.getId());
		HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess--->"+content);
				if(content != null){
					if(Utils.isHaveDataFromResult(content)){
						Toast.makeText(RecordActivity.this, getString(R.string.toast_delete_success), 200).show();
						// Removes the prize captured when the row was bound instead of an index,
						// so earlier removals do not change which record goes.
						mDataList.remove(prize);
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(RecordActivity.this, getString(R.string.toast_delete_failed), 200).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(RecordActivity.this, getString(R.string.toast_delete_failed), 200).show();
			}
		});
	}
	
	private void deleteAllRecord(){
		RequestParams requestParams = RequestParamsHelper.requestDeleteAllRecord(AccountsData.getAccountUid(this));
		HttpUtils.post("UserAction.ashx", requestParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess--->"+content);
				if(content != null){
					if(Utils.isHaveDataFromResult(content)){
						Toast.makeText(RecordActivity.this, getString(R.string.toast_clean_success), 200).show();
						// The list may still be null if clearing succeeds before any records were
						// loaded.
						if(mDataList != null){
							mDataList.clear();
						}
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(RecordActivity.this, getString(R.string.toast_clean_failed), 200).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(RecordActivity.this, getString(R.string.toast_clean_failed), 200).show();
			}
		});
	}
	class RecordAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Zero before the first response, so the list starts empty without touching mDataList.
			return mDataList == null ? 0 : mDataList.size();
		}
		@Override
		public Object getItem(int i) {
			return mDataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id; no stable record id is exposed here.
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is supplied, and its child views are
			// cached in a ViewHolder set as the tag.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.item_record, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTev = (TextView)view.findViewById(R.id.item_record_title_tev);
				viewHolder.idTev = (TextView)view.findViewById(R.id.item_record_id_tev);
				viewHolder.typeTev = (TextView)view.findViewById(R.id.item_record_type_tev);
				viewHolder.timeTev = (TextView)view.findViewById(R.id.item_record_time_tev);
				viewHolder.jifenTev = (TextView)view.findViewById(R.id.item_record_jifen_tev);
				viewHolder.deleteLayout = (LinearLayout)view.findViewById(R.id.item_record_delete_but);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			final Prize prize = mDataList.get(i);
			// A null entry leaves the row's texts as they were but still gets the delete listener
			// below.
			if(prize != null){
				viewHolder.titleTev.setText(prize.getTitle());
				Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd-->"+prize.getAwardNum());
				viewHolder.idTev.setText(getString(R.string.record_award_id)+prize.getAwardNum());
				// Only UaType -1, 0 and 1 have a status text; other values clear it, so a recycled
				// row does not keep the text of its previous item.
				switch (prize.getUaType()) 
				{
				case -1 :
					viewHolder.typeTev.setText(getString(R.string.record_over));
					break;
				case 0 :
					viewHolder.typeTev.setText(getString(R.string.record_ing));
					break;
				case 1 :
					viewHolder.typeTev.setText(getString(R.string.record_sending));
					break;
				default:
					viewHolder.typeTev.setText("");
					break;
				}
				viewHolder.timeTev.setText(prize.getAddTime());
				// With score 300 this reads the spend text, then 300, then the score unit.
				viewHolder.jifenTev.setText(getString(R.string.record_xiaofei)+prize.getScore()+getString(R.string.dialog_jifen));
			}
			// The listener is set again on every bind, so a recycled row always deletes the prize
			// it currently shows.
			viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick");
					HandyDialog dialog = new HandyDialog(RecordActivity.this);
					dialog.setContent(getString(R.string.dialog_record_delelte));
					dialog.setOnDialogButtonClickListener(new HandyDialog.OnDialogButtonClickListener() {
						@Override
						public void onOkButtonClick() {
							// Deletion starts only after the user confirms; the list changes
							// later, in deleteRecord's success callback.
							deleteRecord(prize);
						}
						@Override
						public void onCancelButtonClick() {
						}
					});
				}
			});
			return view;
		}
		
		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			TextView titleTev,idTev,typeTev,timeTev,jifenTev,contentTev;
			LinearLayout deleteLayout;
		}
	}
}
