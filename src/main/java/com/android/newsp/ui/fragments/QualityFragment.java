/*
 * Shows a pull-to-refresh list of paper types and their papers under a header that holds an
 * auto-scrolling image pager and a two-column grid, all filled from a content-provider cache that
 * a network reply refreshes. A CursorLoader reads the cached rows, and onLoadFinished routes each
 * row either into the header (one fixed type ID) or into a flat list of type title rows and paper
 * rows that PaperListAdapter draws. When the cache is empty, fillDataFromNet runs with isFirstLoad
 * set, and the progress view, content view and retry button track that request; otherwise one
 * background refresh runs over the cached data. A successful reply replaces the whole cached table
 * on a background thread. Tapping a pager image, grid cell or paper row opens SmartNewsActivity
 * with that paper's ID, name and logo.
 */
package com.android.newsp.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.newsp.NewSpApplication;
import com.android.newsp.R;
import com.android.newsp.data.DbQuality;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Quality;
import com.android.newsp.data.model.QualityPaper;
import com.android.newsp.data.model.datalist.Qualityes;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.SmartNewsActivity;
import com.android.newsp.ui.adapter.BaseListAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.autoscrollviewpager.AutoScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QualityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "QualityFragment";
	private PullToRefreshListView mListView;
	/**
	 * mAutoSVDataList receives papers with state 2 for the pager and mGridLDataList those with
	 * state 3 for the grid; both are cleared and refilled each time the header row is read.
	 */
	private List<QualityPaper> mAutoSVDataList = new ArrayList<QualityPaper>(), mGridLDataList = new ArrayList<QualityPaper>();
	/**
	 * Title rows and paper rows in display order; click handling and getSmoothPosition index
	 * straight into it.
	 */
	private List<TypeAndPaper> mTypeAndPaperList = new ArrayList<TypeAndPaper>();
	/**
	 * Types from the last cache read or successful reply; it stays null until one of them happens,
	 * and getQualities returns it as is.
	 */
	private ArrayList<Quality> mQualities;
	private AutoScrollViewPager mAutoScrollViewPager;
	private GridLayout mGridLayout;
	private Button mRetryBut;
	private View mListContainer, mProgressContainer;
	/**
	 * Built in onActivityCreated; list rows and pager pages pass these options, while grid cells
	 * load their images without them.
	 */
	private DisplayImageOptions options;
	/**
	 * Cleared after the first automatic refresh, so later loader results do not start another
	 * request.
	 */
	private boolean isAutoLoad = true;
	/**
	 * True while the cache is empty and no network fetch has succeeded yet.
	 */
	private boolean isFirstLoad = false;
	
	public static Fragment newInstance() {
		return new QualityFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not applied here; the
		// container attaches the returned view.
		return inflater.inflate(R.layout.fragment_base_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull and retry both go through fillDataFromNet, which closes the refresh
				// indicator on success and on failures after the first load.
				fillDataFromNet();
			}
		});
		mListContainer = view.findViewById(R.id.listContainer);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mRetryBut = (Button) view.findViewById(R.id.retry_but);
		mRetryBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fillDataFromNet();
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading, an empty URI and a failure all show the same stub image; loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_stub)
		.showImageOnFail(R.drawable.ic_stub)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// The header is inflated without a parent and added here, before onLoadFinished sets any
		// adapter, since older ListView versions accept header views only before setAdapter.
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.auto_scroll_view_pager_single_demo, null);
		mAutoScrollViewPager = (AutoScrollViewPager) headerView.findViewById(R.id.view_pager);
		// Keeps up to three pages on each side alive, so auto-scrolling rebuilds fewer image
		// views.
		mAutoScrollViewPager.setOffscreenPageLimit(3);
		mGridLayout = (GridLayout) headerView.findViewById(R.id.grid_layout);
		ListView listView = mListView.getRefreshableView();
		listView.addHeaderView(headerView);
		
		// Loader ID 0 starts the cache query; its result arrives in onLoadFinished, which also
		// decides whether the network is needed.
		getLoaderManager().initLoader(0, null, this);
	}
	
	private void fillDataFromNet() {
		final RequestParams requestParams = RequestParamsHelper.getQualityes();
		HttpUtils.post("GetPaper.ashx", requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess--" + content);
						// isFirstLoad is cleared on any successful response, before the body is
						// parsed, so later failures only close the refresh indicator instead of
						// showing the retry button.
						if (isFirstLoad) {
							isFirstLoad = false; 
							showContent();
						}
						
						ArrayList<Quality> qualities = null;
						try {
							qualities = Qualityes.fromJson(content);
						} catch (Exception e) {
							Log.d(TAG, "fromJson was NullException");
						}
						
						// A parse failure or an empty result leaves the stored data untouched and
						// only closes the refresh indicator.
						if (qualities == null || qualities.size() == 0) {
							mListView.onRefreshComplete();
							return;
						}
						for(Quality quality : qualities) {
					      Log.d(TAG, quality.Name);
					    }
						// The in-memory list is replaced at once, while the database is rewritten
						// afterwards on a background thread.
						mQualities = qualities;
						final ArrayList<Quality> finalQualities = qualities;
						Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
							
							@Override
							protected Object doInBackground(Object... params) {
								// Delete followed by bulk insert replaces the whole table, so
								// types absent from the reply disappear from the cache.
								DbQuality dataHelper = new DbQuality(NewSpApplication.getSafeContext());
								dataHelper.deleteAll();
								dataHelper.bulkInsert(finalQualities);
								return null;
							}
							
							@Override
							protected void onPostExecute(Object result) {
								// The indicator closes one second after the write, and only if it
								// is showing; a request started from an empty cache never set it.
								new Handler().postDelayed(new Runnable() {
									
									
									@Override
									public void run() {
										if (mListView.isRefreshing()) {
											mListView.onRefreshComplete();
										}
									}
								}, 1000);
							}
						});
					}
					
					@Override
					public void onStart() {
					    // Only the empty-cache case swaps in the progress view; refreshes over
					    // shown data rely on the pull-to-refresh indicator.
					    if (isFirstLoad) {
							showLoading();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						Log.d(TAG, "onFailure--" + content);
						if (isFirstLoad) {
							// With nothing cached only the retry button stays visible, and its
							// click repeats this request with isFirstLoad still set.
							showErrorView();
						} else {
							new Handler().postDelayed(new Runnable() {
								
								
								@Override
								public void run() {
									if (mListView.isRefreshing()) {
										mListView.onRefreshComplete();
									}
								}
							}, 1000);
						}
					}
		});
	}
	
	public ListView getListView() {
		// Positions in this list count the rows ahead of the adapter's items, which the click
		// handler subtracts.
		return mListView.getRefreshableView();
	}
	
	/**
	 * Returns the index in mTypeAndPaperList of the first entry named typeName, or 0 if none match.
	 * The index does not include the header offset used for clicks. A null typeName throws.
	 */
	public int getSmoothPosition(String typeName) {
		for (int i = 0; i < mTypeAndPaperList.size(); i++) {
			TypeAndPaper typeAndPaper = mTypeAndPaperList.get(i);
			String value = typeAndPaper.Name;
			Log.d(TAG, "typeName" + typeName + ",value=" + value);
			if (typeName.equals(value)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Reads every row of the quality table with the DbQuality projection, no selection and
		// default order; the column indexes read in onLoadFinished follow this projection.
		return new CursorLoader(
		        getActivity(),
		        DataProvider.QUALITYES_CONTENT_URI,
		        DbQuality.QualityesDBInfo.PROJECTION,
		        null,
		        null,
		        null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		int cursorCount = cursor.getCount();
		if (cursor != null && cursorCount == 0) {
		    // Setting the flag before the request lets onStart show the progress view and lets a
		    // failure show the retry button.
		    isFirstLoad = true;
			fillDataFromNet();
		} else {
			// The list is rebuilt from scratch on every load; the handlers below only append to
			// it. The types are kept for the category popup, as a reply would keep them.
			mTypeAndPaperList.clear();
			// A new list object on each load, so a caller still holding the list from an earlier
			// getQualities keeps its old contents.
			mQualities = new ArrayList<Quality>();
			while (cursor.moveToNext()) {
				Quality quality = new Quality();
				quality.ID = cursor.getInt(1);
				quality.Name = cursor.getString(2);
				mQualities.add(quality);
				// Column 1 holds the type ID, column 2 its name and column 5 the serialized paper
				// list, as read here and in handleTypePapers.
				Log.d(TAG, "paperStr=" + cursor.getString(5));
				// type 23 holds the papers for the header pager and grid
				if (cursor.getInt(1) == 23) {
					handleHeaderPapers(cursor.getString(5));
				} else {
					// Each non-header row appends its title and papers, so title rows appear in
					// cursor order.
					handleTypePapers(cursor);
				}
			}
			// Once cached data is on screen, a single background refresh is started per fragment
			// instance, and only when a connection is available. setRefreshing only shows the
			// indicator, so the request is sent here.
			if (isAutoLoad && Utils.hasInternet(getActivity())) {
				mListView.setRefreshing();
				fillDataFromNet();
				isAutoLoad = false;
			}
		}
	}

	/**
	 * No cursor is kept after onLoadFinished, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		
	}

	public ArrayList<Quality> getQualities() { 
		return mQualities;
	}
	/**
	 * Appends one type title row followed by that type's papers, so each title directly precedes
	 * its entries in mTypeAndPaperList.
	 */
	private void handleTypePapers(Cursor cursor) {
		TypeAndPaper typeAndPaper = new TypeAndPaper();
		typeAndPaper.ID = cursor.getInt(1);
		typeAndPaper.Name = cursor.getString(2);
		// -1 marks the title row, which the adapter draws with the title layout and the click
		// listener ignores.
		typeAndPaper.state = -1;
		mTypeAndPaperList.add(typeAndPaper);
		String paperListStr = cursor.getString(5);
		List<QualityPaper> qualityPapers = Quality.getToPaperList(paperListStr);
		for (QualityPaper qualityPaper : qualityPapers) {
			TypeAndPaper subTypeAndPaper = new TypeAndPaper();
			subTypeAndPaper.ID = qualityPaper.ID;
			subTypeAndPaper.Name = qualityPaper.Name;
			subTypeAndPaper.Logo = qualityPaper.Logo;
			subTypeAndPaper.nominate = qualityPaper.nominate;
			subTypeAndPaper.state = qualityPaper.state;
			mTypeAndPaperList.add(subTypeAndPaper);
		}
		// Runs after each type row, so adapter and listener are replaced once per cached type and
		// the last call shows the full list.
		setupTypeAndPaperList();
	}
	
	private void setupTypeAndPaperList() {
		mListView.setAdapter(new PaperListAdapter(getActivity(), mTypeAndPaperList));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The offset of 2 skips the rows ahead of the adapter's items, one of them the
            	// header added in onActivityCreated, so position 2 maps to list index 0. The header
            	// and the type title rows (state -1) open nothing.
            	if (position < 2 || mTypeAndPaperList.get(position - 2).state == -1) {
            		return;
            	}
            	TypeAndPaper typeAndPaper = mTypeAndPaperList.get(position - 2);
            	Intent intent = new Intent(getActivity(), SmartNewsActivity.class);
            	// The ID goes out as a string extra; grid and pager clicks send the same three
            	// extras.
            	intent.putExtra("paperId", String.valueOf(typeAndPaper.ID));
            	intent.putExtra("title", typeAndPaper.Name);
            	intent.putExtra("logo", typeAndPaper.Logo);
            	startActivity(intent);
            }
        });
	}
	
	private void handleHeaderPapers(String paperListStr) {
		// Pager and grid lists and the grid's child views are cleared first, so a repeated load
		// does not duplicate header items.
		mAutoSVDataList.clear();
		mGridLDataList.clear();
		mGridLayout.removeAllViews();
		List<QualityPaper> qualityPapers = Quality.getToPaperList(paperListStr);
		for (QualityPaper qualityPaper : qualityPapers) {
			// State 2 goes to the pager and state 3 to the grid; papers with any other state are
			// left out of the header.
			if (qualityPaper.state == 2) {
				mAutoSVDataList.add(qualityPaper);
			} else if (qualityPaper.state == 3){
				mGridLDataList.add(qualityPaper);
			}
		}
		setupAutoSV();
		setupGridLayout();
	}
	
	private void setupAutoSV() {
		mAutoScrollViewPager.setAdapter(new ImagePagerAdapter(getActivity(), mAutoSVDataList));
		// Pages advance every 3500 ms, and scrolling restarts with a new adapter on each reload.
		mAutoScrollViewPager.setInterval(3500);
		mAutoScrollViewPager.startAutoScroll();
	}
	
	private void setupGridLayout() {
		int length = mGridLDataList.size();
		for (int i = 0; i < length; i++) {
			// Inflated against the grid for its layout params but not attached; the view with
			// item_recommend_layout is what gets added below.
			View recomContainer = getActivity().getLayoutInflater().inflate(R.layout.item_quality_recommend, mGridLayout, false);
			LinearLayout gridItem = (LinearLayout) recomContainer.findViewById(R.id.item_recommend_layout);
			ImageView image = (ImageView) recomContainer.findViewById(R.id.recommend_pic);
			TextView name = (TextView) recomContainer.findViewById(R.id.recommend_name);
			TextView recommendNum = (TextView) recomContainer.findViewById(R.id.recommend_num);
			ImageLoader.getInstance().displayImage(mGridLDataList.get(i).Logo, image);
			String nameValue = mGridLDataList.get(i).Name;
			// Names of up to six characters get six ems and longer names five: a seven-character
			// name is held to five ems wide.
			if (nameValue.length() <= 6) {
				name.setMaxEms(6);
			} else {
				name.setMaxEms(5);
			}
			name.setText(nameValue);
			recommendNum.setText("推荐指数："+mGridLDataList.get(i).nominate);
			
			// Two columns filled row by row from row 1: i = 0 goes to row 1 column 0, i = 3 to row
			// 2 column 1, i = 4 to row 3 column 0.
			GridLayout.Spec rowSpec = GridLayout.spec(i / 2 + 1);
			GridLayout.Spec columnSpec = GridLayout.spec(i % 2);
			
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
			// Captured per cell so each click listener opens its own paper.
			final QualityPaper qualityPaper = mGridLDataList.get(i);
			gridItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SmartNewsActivity.class);
					intent.putExtra("paperId", String.valueOf(qualityPaper.ID));
					intent.putExtra("title", qualityPaper.Name);
					intent.putExtra("logo", qualityPaper.Logo);
					startActivity(intent);
				}
			});
			mGridLayout.addView(gridItem, lp);
		}
	}
	
	/**
	 * showContent, showLoading and showErrorView each leave exactly one of list, progress view and
	 * retry button visible.
	 */
	private void showContent() {
		if (mRetryBut.getVisibility() == View.VISIBLE) {
			mRetryBut.setVisibility(View.GONE);
		}
		mProgressContainer.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
	}
	
	private void showLoading() {
		if (mRetryBut.getVisibility() == View.VISIBLE) {
			mRetryBut.setVisibility(View.GONE);
		}
		mListContainer.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.VISIBLE);
	}
	
	public void showErrorView() {
		if (mListContainer.getVisibility() == View.VISIBLE) {
			mListContainer.setVisibility(View.GONE);
		}
		mProgressContainer.setVisibility(View.GONE);
		mRetryBut.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * View references kept in each row's tag; title rows fill only name.
	 */
	private final class Holder {
		public TextView name;
		public TextView recommendNum;
		public ImageView pic;
	}
	
	private class PaperListAdapter extends BaseListAdapter {
		
		public PaperListAdapter(Context context, List objectList) {
			super(context, objectList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // The type follows the item's state, and with getViewTypeCount returning 2 a recycled
		    // view always has the layout of this type.
		    int type = getItemViewType(position);
			Holder holder;
			TypeAndPaper typeAndPaper = (TypeAndPaper)getItem(position);
			if (convertView == null) {
				holder = new Holder();
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.item_quality_paper_type, null);
					holder.name = (TextView) convertView.findViewById(R.id.item_quality_type_name);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.item_quality_recommend, null);
					// Padding is in pixels and is set once on each newly inflated paper row.
					convertView.setPadding(8, 8, 8, 8);
					holder.name = (TextView) convertView.findViewById(R.id.recommend_name);
					holder.recommendNum = (TextView) convertView.findViewById(R.id.recommend_num);
					holder.pic = (ImageView) convertView.findViewById(R.id.recommend_pic);
					break;
				default:
				    break;
				}
				// The holder is stored on the new view, so a recycled view skips the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (type == 0) {
				holder.name.setText(typeAndPaper.Name);
			} else if (type == 1) {
				holder.name.setText(typeAndPaper.Name);
				 ImageLoader.getInstance().displayImage(typeAndPaper.Logo, holder.pic, options);
				 holder.recommendNum.setText("推荐指数："+typeAndPaper.nominate);
			}
			return convertView;
		}

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            TypeAndPaper typeAndPaper = (TypeAndPaper)getItem(position);
            // state -1 marks a type title row
            return typeAndPaper.state == -1 ? 0 : 1;
        }
	}
	
	public final class TypeAndPaper {
		public String Logo;
		public String Name;
		public int ID;
		public int state;
		public int nominate;
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		private List<QualityPaper> mQualityPapers;
		private Context context;
		
		public ImagePagerAdapter(Context context, List<QualityPaper> qualityPapers) {
			this.context = context;
			mQualityPapers = qualityPapers;
		}

		@Override
		public int getCount() {
			return mQualityPapers == null ? 0 : mQualityPapers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new image view, added at index 0 of the pager and removed again by
			// destroyItem.
			final ImageView imageView = new ImageView(context);
			ImageLoader.getInstance().displayImage(mQualityPapers.get(position).Logo, imageView, options);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is fixed when the page is created, so the click reads whatever
					// paper sits at that index when tapped.
					QualityPaper qualityPaper = mQualityPapers.get(position);
					Intent intent = new Intent(getActivity(), SmartNewsActivity.class);
					intent.putExtra("paperId", String.valueOf(qualityPaper.ID));
					intent.putExtra("title", qualityPaper.Name);
			    	intent.putExtra("logo", qualityPaper.Logo);
			    	startActivity(intent);
				}
			});
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}
		
		@Override
		public void destroyItem (ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}
}
