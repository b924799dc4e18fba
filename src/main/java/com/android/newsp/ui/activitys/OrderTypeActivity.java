/*
 * Lists journals fetched from the GetPaper.ashx service and lets the user subscribe to or
 * unsubscribe from each one in the local DbJournal database. fillDataFromNet loads the list into
 * mDataList, which the adapter shares, while SimpleListLayout switches between loading,
 * error-with-retry and content views. Items with id -2 or -1 are category entries: tapping one
 * sends a second request through the two-argument searchDataFromNet and opens SubAreasActivity or
 * ChooseNewsActivity with the parsed reply. Other items open DirectNewsActivity. Typed searches go
 * through the one-argument searchDataFromNet, and subscription toggles run in an AsyncTask and
 * then redraw the rows.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Area;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.datalist.Areas;
import com.android.newsp.data.model.datalist.Journals;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.adapter.BaseListAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.NewSpActionBar;
import com.android.newsp.views.SimpleListLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择日报Activity
 *
 */
public class OrderTypeActivity extends NewSpActivity {
	
	public static final String TAG = OrderTypeActivity.class.getSimpleName();
	
	private NewSpActionBar mActionBar;
	/**
	 * The same list instance is handed to the adapter, so appending to it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<Journal> mDataList;
	private OrderTypeAdapter mAdapter;

	private SimpleListLayout mListLayout;
	private EditText mSearchEdit;
	private ImageButton mSearchBut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_type);
		
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mActionBar.showTitle(getString(R.string.actionbar_order_journal));
		mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			@Override
			public void onUpButtonClick() {
				finish();
			}
		});
		
		mListLayout = (SimpleListLayout) findViewById(R.id.list_layout);
		mSearchEdit = (EditText) findViewById(R.id.areas_search_edit);
		mSearchBut = (ImageButton) findViewById(R.id.areas_search_but);
		
		mDataList = new ArrayList<Journal>();
		mAdapter = new OrderTypeAdapter(this, mDataList);
		// The adapter is bound while the list is still empty; the network load fills it
		// afterwards.
		mListLayout.getListView().setAdapter(mAdapter);
		
		//从网络获取新的报纸分类名称
		fillDataFromNet();
		
		mListLayout.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Journal journal = (Journal) mAdapter.getItem(position);
				long journalId = journal.getId();
				//id为-2时以空字符串请求子地区列表
				if(journalId == -2) {
					RequestParams requestParams = RequestParamsHelper.requestGetNewSubAreas("");
					searchDataFromNet(requestParams, 0);
				}else if(journalId == -1) {
					// For this entry the parameter is "-1", and type 1 makes the reply parse as
					// journals.
					RequestParams requestParams = RequestParamsHelper.requestGetParentPapers(String.valueOf(journalId));
					searchDataFromNet(requestParams, 1);
				}else {
					//普通日报条目，进入DirectNewsActivity
					Log.d(TAG, "position-->" + String.valueOf(position));
					Intent intent = new Intent(OrderTypeActivity.this, DirectNewsActivity.class);
					// putExtra accepts the Journal object, so Journal is Serializable or
					// Parcelable.
					intent.putExtra("journal", journal);
					startActivity(intent);
				}
			}
		});
		
		mListLayout.setOnRetryClickListener(new SimpleListLayout.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				// Retry repeats the same request, and its results are appended to mDataList.
				fillDataFromNet();
			}
		});
		
		mSearchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mSearchEdit.getText().toString();
				// Empty input only shows a toast and sends no request.
				if(TextUtils.isEmpty(content)) {
					Toast.makeText(OrderTypeActivity.this, getString(R.string.toast_content_can_not_empty), 200).show();
				}else {
					searchDataFromNet(content);
				}
			}
		});
	}
	
	/**
	 * 从网络上获取数据并填充至ListView中
	 */
	private void fillDataFromNet() {
		RequestParams requestParams  = RequestParamsHelper.requestGetNewTake();
		HttpUtils.post("GetPaper.ashx", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure-->" + content);
				mListLayout.showErrorView();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess-->" + content);
				// The content view is shown on any success, even when the parsed list is empty.
				mListLayout.showContent();
				mDataList.addAll(Journals.fromJson(content));
				// The adapter is notified only when the list has at least one entry.
				if(mDataList != null && mDataList.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
				mListLayout.showLoadingView();
			}
		});
	}
	
	/**
	 * 根据搜索内容从网络请求数据并显示。该方法为常规搜索所用
	 * 
	 * @param content 搜索的内容
	 */
	private void searchDataFromNet(String content) {
		RequestParams requestParams = RequestParamsHelper.requestSearch(content);
		HttpUtils.post("GetPaper.ashx", requestParams, new AsyncHttpResponseHandler() {
			// Each request gets its own dialog, created in onStart; onSuccess and onFailure rely
			// on onStart having run first.
			private ProgressDialog mProgress;
			
			@Override
			public void onStart() {
				mProgress = new ProgressDialog(OrderTypeActivity.this);
				mProgress.setMessage(getString(R.string.progress_searching));
				mProgress.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "searchDataFromNet-->" + content);
				mProgress.cancel();
				// A null body closes the dialog but shows neither a result nor a toast.
				if(content != null) {
					// Only a reply that Utils.isHaveDataFromResult accepts is parsed; any other
					// reply shows the no-data toast.
					if(Utils.isHaveDataFromResult(content)) {
						//跳转到Activity进行显示当前scope所有的报纸信息
						ArrayList<Journal> journalList = Journals.fromJson(content);
						Intent intent = new Intent();
						intent.setClass(OrderTypeActivity.this, ChooseNewsActivity.class);
						intent.putExtra("journals", journalList);
						startActivity(intent);
					}else {
						Toast.makeText(OrderTypeActivity.this, getString(R.string.toast_no_this_data), 200).show();
					}
				
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mProgress.cancel();
				Toast.makeText(OrderTypeActivity.this, getString(R.string.toast_check_net), 200).show();
			}
		});
	}
	
	/**
	 * 根据请求参数从网络请求数据并显示。该方法为点击条目后所需
	 * 
	 * @param requestParams 请求参数
	 * @param type 0为子地区，其他为日报
	 */
	private void searchDataFromNet(RequestParams requestParams, final int type) {
		HttpUtils.post("GetPaper.ashx", requestParams, new AsyncHttpResponseHandler() {
			private ProgressDialog mProgress;
			
			@Override
			public void onStart() {
				mProgress = new ProgressDialog(OrderTypeActivity.this);
				mProgress.setMessage(getString(R.string.progress_send_request));
				mProgress.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "searchDataFromNet-->" + content);
				mProgress.cancel();
				if(content != null) {
					if(Utils.isHaveDataFromResult(content)) {
						Intent intent = new Intent();
						// Only type 0 parses areas for SubAreasActivity; any other value parses
						// journals for ChooseNewsActivity.
						if(type == 0) {
							//该方法为子Area的场合
							ArrayList<Area> areaList = Areas.fromJson(content);
							intent.setClass(OrderTypeActivity.this, SubAreasActivity.class);
							intent.putExtra("areas", areaList);
						}else {
							//该方法为Journal的子类的场合
							ArrayList<Journal> journalList = Journals.fromJson(content);
							intent.setClass(OrderTypeActivity.this, ChooseNewsActivity.class);
							intent.putExtra("journals", journalList);
						}
						startActivity(intent);
					} else {
						Toast.makeText(OrderTypeActivity.this, getString(R.string.toast_no_this_data), 200).show();
					}
				
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mProgress.cancel();
				Toast.makeText(OrderTypeActivity.this, getString(R.string.toast_check_net), 200).show();
			}
		});
	}
	
	/**
	 * 该适配器为订阅的listView适配器，可订阅或取消订阅日报
	 * 
	 */
	private class OrderTypeAdapter extends BaseListAdapter {
		
		/**
		 * Holds subscribed journals; a row counts as subscribed when its id is found here.
		 */
		private DbJournal mDbJournal;
		
		/**
		 * Caches each row's child views as the convertView tag, so recycled rows skip
		 * findViewById.
		 */
		class Holder {
	    	TextView name;
	    	ImageView icon;
			ImageView indicator;
	    	Button order;
	    	RelativeLayout itemLayout;
	    }
	    
		public OrderTypeAdapter(Context context, List list) {
			super(context, list);
			mDbJournal = new DbJournal(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_choose_type, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.city_item_tev);
				holder.indicator = (ImageView) convertView.findViewById(R.id.item_menu_indicator);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				holder.order = (Button) convertView.findViewById(R.id.order_but);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			// Final so the click listener and the AsyncTask below can capture the journal bound to
			// this row.
			final Journal journal = (Journal) getItem(position);
			holder.name.setText(journal.getName());
			final long id = journal.getId();
			//id为-1或-2的条目为分类入口，不显示订阅按钮
			if(id == -1 || id == -2) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.order.setVisibility(View.GONE);
				holder.indicator.setVisibility(View.GONE);
			}else {
				holder.icon.setVisibility(View.GONE);
				holder.order.setVisibility(View.VISIBLE);
				// This text is always replaced below by the branch that checks the subscription.
				holder.order.setText(getString(R.string.ordertype_order));
				holder.indicator.setVisibility(View.VISIBLE);
			}
			
			// Queried on every getView, so after notifyDataSetChanged each row reflects the
			// current database state.
			final Journal localJournal = mDbJournal.query(journal.getId());
			//判断该日报是否已经被订阅，若存在于本地数据库则已订阅
			if(localJournal == null) {
				holder.itemLayout.setBackgroundResource(R.drawable.btn_type_item_bg);;
				holder.indicator.setBackgroundResource(R.drawable.navigation_list_front_selector);
				holder.order.setText(getString(R.string.ordertype_order));
				holder.order.setTextColor(Color.BLACK);
			}else {
				holder.itemLayout.setBackgroundResource(R.drawable.highlight_bg);
				holder.indicator.setBackgroundResource(R.drawable.sz_redline);
				holder.order.setText(getString(R.string.choosenews_ordered));
				holder.order.setTextColor(getResources().getColor(R.color.order_color));
			}
			
			//订阅按钮的事件响应
			holder.order.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick");
					AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
						private ProgressDialog mProgress;
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							mProgress = new ProgressDialog(mContext);
							mProgress.show();
						}
						
						@Override
						protected Object doInBackground(Object... params) {
							// Result codes: 1 when the delete removed rows, 0 when it removed
							// none, and 2 after an insert.
							int deleteResult = 0;
							// localJournal was captured when the row was bound, so it decides
							// whether this tap unsubscribes or subscribes.
							if(localJournal != null) {
								//如果localJournal不为空则表示该日报已经被订阅，现取消订阅状态
								String id = String.valueOf(localJournal.getId());
								deleteResult = mDbJournal.deleteById(id);
								if(deleteResult > 0) {
									return 1;
								}else {
									return 0;
								}
							}else {
								List<Journal> bulkJournal = new ArrayList<Journal>();
								bulkJournal.add(journal);
								// A single subscription is stored through bulkInsert as a
								// one-element list.
								mDbJournal.bulkInsert(bulkJournal);
								return 2;
							}
						}
						
						@Override
						protected void onPostExecute(Object result) {
							mProgress.cancel();
							// The int results are autoboxed into Integer objects, so the cast
							// matches every return path of doInBackground.
							switch ((Integer)result) {
							case 1:
								Toast.makeText(mContext, getString(R.string.toast_cancel_success), 200).show();
								HashMap<String, String> cancelOrderMap = new HashMap<String, String>();
								cancelOrderMap.put("event_journal_cancel", journal.getName());
								// Logs an analytics event that carries the journal's name under
								// the same key as the event id.
								MobclickAgent.onEvent(OrderTypeActivity.this, "event_journal_cancel", cancelOrderMap);
								break;
							case 0:
								Toast.makeText(mContext, getString(R.string.toast_cancel_failed), 200).show();
								break;
							case 2:
								Toast.makeText(mContext, getString(R.string.toast_add_success), 200).show();
								HashMap<String, String> orderMap = new HashMap<String, String>();
								orderMap.put("event_journal_order", journal.getName());
								MobclickAgent.onEvent(OrderTypeActivity.this, "event_journal_order", orderMap);
								break;
							default:
								break;
							}
							// Runs for every outcome, so the row rebinds and queries the database
							// again, which flips its look and the next tap's action.
							notifyDataSetChanged();
						}
					};
					
					// Started with no arguments; doInBackground ignores its params.
					task.execute();
				}
			});
			return convertView;
		}
		
	}

}
