/*
 * Top-level areas are requested once on creation and on each retry, and they are appended to
 * mDataList, the same list the adapter displays. SimpleListLayout switches between loading, error
 * and content views as that request starts, fails or succeeds. Tapping an area either opens
 * ChooseNewsActivity with the area id, or requests that area's sub-areas and passes a non-empty
 * result to SubAreasActivity. The search button posts the typed text and passes matching journals
 * to ChooseNewsActivity. Every request goes to GetPaper.ashx through HttpUtils, with parameters
 * built by RequestParamsHelper.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 地区新闻
 * <p>
 * Lists top-level areas. Picking one either opens ChooseNewsActivity or loads its sub-areas,
 * and the search box looks up journals by the typed text.
 */
public class AreasActivity extends NewSpActivity implements
		NewSpActionBar.OnUpButtonClickListener {
	private static final String TAG = "AreasActivity";
	private NewSpActionBar mActionBar;
	private SimpleListLayout mListLayout;
	private AreasAdapter mAdapter;
	/**
	 * The adapter keeps this same list instance, so appending to it and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	private List<Area> mDataList;
	private ArrayList<Journal> mJournalList;
	private EditText mSearchEdit;
	private ImageButton mSearchBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areas);
		
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mActionBar.showTitle(getString(R.string.actionbar_order_journal));
		mActionBar.setOnUpButtonClickListener(this);
		mListLayout = (SimpleListLayout) findViewById(R.id.list_layout);
		mSearchEdit = (EditText) findViewById(R.id.areas_search_edit);
		mSearchBut = (ImageButton) findViewById(R.id.areas_search_but);
		
		mDataList = new ArrayList<Area>();
		mAdapter = new AreasAdapter(this,mDataList);
		mListLayout.getListView().setAdapter(mAdapter);
		
		// The first load starts here, before the click listeners are set.
		fillDataFromNet();
		
		/**
		 * 控件的监听器
		 */
		mListLayout.setOnRetryClickListener(new SimpleListLayout.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				// Retry reruns the full top-level request, and its onStart shows the loading view
				// again.
				fillDataFromNet();
			}
		});
		
		mListLayout.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Area area = (Area) mAdapter.getItem(position);
				String AreaName = area.AreaName;
				// These four names go straight to the choice of their own journals, by area id as
				// SubAreasActivity passes it; every other area is first expanded into its sub-areas.
				if(AreaName.equals(getString(R.string.areas_nationwide))||
						AreaName.equals(getString(R.string.areas_beijing))||
						AreaName.equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")||AreaName.equals("\ufffd\u03fa\ufffd\ufffd\ufffd")){
					Intent intent = new Intent(AreasActivity.this,ChooseNewsActivity.class);
					// The numeric area id is sent as a String extra.
					intent.putExtra("area_id", String.valueOf(area.ID));
					startActivity(intent);
				}else{
					// The area's name, not its id, selects which sub-areas are requested.
					getSubAreas(AreaName);
				}
			}
		});
		
		mSearchBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String search = mSearchEdit.getText().toString();
				// With empty text only a toast is shown and no request is sent.
				if(TextUtils.isEmpty(search)){
					Toast.makeText(AreasActivity.this, "\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd...", 200).show();
				}else{
					searchDataFromNet(search);
				}
			}
		});
	}

	private void searchDataFromNet(String search) {
		RequestParams params = RequestParamsHelper.requestSearch(search);
		HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler(){
			// The dialog is created in onStart, so success and failure can cancel it only if
			// onStart has already run.
			private ProgressDialog mProgress;

			@Override
			public void onStart() {
				mProgress = new ProgressDialog(AreasActivity.this);
				mProgress.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
				mProgress.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "searchDataFromNet-->"+content);
				mProgress.cancel();
				// A null body still cancels the dialog, but it shows nothing else and starts no
				// activity.
				if (content != null){
					// Utils.isHaveDataFromResult decides whether the reply holds journals to show
					// or only a toast.
					boolean haveData = Utils.isHaveDataFromResult(content);
					if(haveData){
						mJournalList = Journals.fromJson(content);
						//跳转至杂志展示列表
						Intent intent = new Intent();
						intent.setClass(AreasActivity.this, ChooseNewsActivity.class);
						intent.putExtra("journals", mJournalList);
						startActivity(intent);
					}else{
						Toast.makeText(AreasActivity.this, "\u00fb\ufffd\u0438\ufffd\ufffd\ufffd\u03e2...", 200).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mProgress.cancel();
				Toast.makeText(AreasActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...", 200).show();
				
			}
		});
	}

	/**
	 * 获取顶级父区域列表
	 */
	private void fillDataFromNet(){
		// An empty area name asks for the top-level list; getSubAreas uses the same helper with a
		// real name.
		final RequestParams params = RequestParamsHelper.requestAreasOrSubAreas("");
		HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				/**
				 * 1:暂时无网络 
				 */
				Log.d(TAG, "onFailure-->"+content);			
				mListLayout.showErrorView();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				/**
				 * 1:正确返回区域
				 * 2:防止返回的是空
				 */
				Log.d(TAG, "onSuccess-xiaoxie->"+content);
				// The content view is shown before parsing, so it appears even if the reply holds
				// no areas.
				mListLayout.showContent();
				List<Area> dataList = Areas.fromJson(content);
				// Results are appended to the existing rows, not used to replace them.
				mDataList.addAll(dataList);
				if(mDataList!=null&&mDataList.size()>0){
					// The adapter is notified only when the list holds at least one area.
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onStart() {
				mListLayout.showLoadingView();
			}
			
		});
	}
	
	@Override
	public void onUpButtonClick() {
		// RESULT_OK is set before finish so the calling screen receives it.
		setResult(RESULT_OK);
		finish();
	}
	

	/**
	 * 获取子区域父区域
	 * @param areasName
	 */
	private void getSubAreas(String areasName){
		RequestParams params = RequestParamsHelper.requestAreasOrSubAreas(areasName);
		HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler(){
			private ProgressDialog mProgressDialog;

			@Override
			public void onStart() {
				mProgressDialog = new ProgressDialog(AreasActivity.this);
				mProgressDialog.setMessage("\ufffd\ufffd\ufffd\u06bb\ufffd\u0221...");
				mProgressDialog.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess-Areas->"+content);
				mProgressDialog.cancel();
				ArrayList<Area> areaList = Areas.fromJson(content);
				// A null or empty sub-area list gives a toast instead of opening SubAreasActivity.
				if(areaList!=null&&areaList.size()>0){
					//存入数据跳转至二级目录
					Intent intent = new Intent(AreasActivity.this,SubAreasActivity.class);
					// The whole parsed list travels as one extra under the key "areas".
					intent.putExtra("areas", areaList);					
					startActivity(intent);
				}else{
					Toast.makeText(AreasActivity.this, "\u03b4\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u03e2...", 200).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				mProgressDialog.cancel();
				Toast.makeText(AreasActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...", 200).show();
			}
		});
	}

	/**
	 * Being static, the adapter holds no reference to the activity; it uses mInflater and getItem
	 * from BaseListAdapter.
	 */
	public static class AreasAdapter extends BaseListAdapter{

		public AreasAdapter(Context context, List list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its holder cached in the tag only when there is no recycled
			// view; otherwise the cached holder is reused, avoiding a new findViewById.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.item_city, null);
				holder = new ViewHolder();
				holder.areaTev = (TextView) convertView.findViewById(R.id.city_item_tev);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The row text is reset on every call, because recycled views still show their
			// previous area's name.
			Area area = (Area) getItem(position);
			holder.areaTev.setText(area.AreaName);
			return convertView;
		}
		
		static class ViewHolder{
			TextView areaTev;	
		}
		
	}
}
