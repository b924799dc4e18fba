/*
 * Shows the news of one Journal from the local DbNews table through a CursorLoader, and fills that
 * table from the network. When the loaded cursor is empty it fetches a first page behind the
 * progress view; otherwise it records the ids of the first and last rows for paging and, once per
 * instance, starts a pull-down refresh. Pull-down and pull-up reuse the base class's
 * loadDataFromNet with previousId or nextId. The journal state selects quality mode, which changes
 * both the request helper and the is_quality filter on rows.
 */
package com.android.newsp.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.News;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class NewsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "NewsFragment";

	private NewsAdapter mAdapter;
	private Journal mJournal;
	private boolean isAutoLoad = true;
	private boolean isQuality = false;
	private String requestId;

	public static NewsFragment newInstance(Journal journal) {
		NewsFragment newsFrag = new NewsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("journal", journal);
		newsFrag.setArguments(bundle);
		return newsFrag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mJournal = (Journal) getArguments().getSerializable("journal");
		// State 9 selects quality mode, which decides which RequestParamsHelper method is used and
		// whether rows are stored and queried with is_quality 1 or 0.
		if (mJournal.getState() == 9) {
			isQuality = true;
		} else {
			isQuality = false;
		}
		mAdapter = new NewsAdapter(getActivity());
		getPullToRefreshListView().setAdapter(mAdapter);
		// The loader is started only after the adapter is set, because onLoadFinished swaps its
		// cursor into mAdapter.
		getLoaderManager().initLoader(0, null, this);
	}

	private void fillDataFromNet() {
		// A null or empty requestId is sent as an empty string; otherwise it holds the last row's
		// id, set in onLoadFinished.
		if (TextUtils.isEmpty(requestId)) {
			requestId = "";
		}
		Log.d(TAG, "paperId=" + mJournal.getId() + ",requestId=" + requestId + ",type=1");
		RequestParams requestParams = null;
		if (isQuality) {
			requestParams = RequestParamsHelper.getSmartNewsParams(String.valueOf(mJournal.getId()), requestId, 1);
		} else {
			requestParams = RequestParamsHelper.getNewsParams(String.valueOf(mJournal.getId()), requestId, 1);
		}
		
		HttpUtils.post("GetPaper.ashx", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// onStart shows the progress view and onSuccess shows the list again; onFailure
				// switches to the retry button instead.
				setListShown(false);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess" + content);
				setListShown(true);
				ArrayList<News> newses = null;
				try {
					newses = Newses.fromJson(content);
				} catch (Exception e) {
					Log.d(TAG, "fromJson was NullException");
				}
				if (newses != null && newses.size() != 0) {
					// Each item is tagged with the current quality flag before the insert, so it
					// matches the is_quality filter of onCreateLoader.
					for (News news : newses) {
						if (isQuality){
							news.isQuality = 1;
						} else {
							news.isQuality = 0;
						}						
						Log.d(TAG, news.getContents());
					}
					// Results are only written to DbNews here; the list itself shows just what the
					// loader's cursor holds.
					DbNews dataHelper = new DbNews(NewSpApplication.getSafeContext());
					dataHelper.bulkInsert(newses);
				} else {
					Toast toast = Toast.makeText(NewSpApplication.getSafeContext(), "暂未获取到数据，请稍后再试...", 200);
					toast.show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "content-->" + content);
				showErrorView();
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
		String paper_id = String.valueOf(mJournal.getId());
		String q = "0";
		if (isQuality) q = "1";
		// Rows are limited to this journal's paper_id and quality flag; no sort order is given.
		return new CursorLoader(getActivity(), DataProvider.NEWSES_CONTENT_URI, DbNews.NewsesDBInfo.PROJECTION, "paper_id=? AND is_quality=?", new String[] { paper_id, q }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// An empty cursor starts the first network fetch.
		if (cursor != null && cursor.getCount() == 0) {
			fillDataFromNet();
		} else {
			// Column 1 of the first row becomes previousId, and column 1 of the last row becomes
			// both requestId and nextId; with rows whose column 1 holds "30", "20" and "10",
			// previousId is "30" and nextId is "10".
			cursor.moveToFirst();
			setPreviousId(cursor.getString(1));
			Log.d(TAG, "setPreviousId-->" + getPreviousId());
			Log.d(TAG, "setPreviousId--title-->" + cursor.getString(2));
			cursor.moveToPosition(cursor.getCount() - 1);
			requestId = cursor.getString(1);
			setNextId(cursor.getString(1));
			Log.d(TAG, "setNextId-->" + getNextId());
			Log.d(TAG, "setNextId--title-->" + cursor.getString(2));

			mAdapter.notifyDataSetChanged();
			// Auto-refresh runs at most once per instance: on the first non-empty load with a
			// connection, setRefreshing shows the indicator and the pull-down is started here, as
			// setRefreshing does not call the refresh listener. Clearing isAutoLoad stops later
			// reloads from starting it again.
			if (isAutoLoad && Utils.hasInternet(getActivity()) && getPullToRefreshListView().getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				getPullToRefreshListView().setRefreshing();
				onPullDownToRefresh(getPullToRefreshListView());
				isAutoLoad = false;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "paperId=" + mJournal.getId() + "," + "previousId=" + getPreviousId());
		RequestParams requestParams = null;
		if (isQuality) {
			requestParams = RequestParamsHelper.getSmartNewsParams(String.valueOf(mJournal.getId()), getPreviousId(), 1);
		} else {
			requestParams = RequestParamsHelper.getNewsParams(String.valueOf(mJournal.getId()), getPreviousId(), 1);
		}
		loadDataFromNet("GetPaper.ashx", requestParams, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "paperId=" + mJournal.getId() + "," + "nextId=" + getNextId());
		RequestParams requestParams = null;
		if (isQuality) {
			requestParams = RequestParamsHelper.getSmartNewsParams(String.valueOf(mJournal.getId()), getNextId(), 2);
		} else {
			requestParams = RequestParamsHelper.getNewsParams(String.valueOf(mJournal.getId()), getNextId(), 2);
		}
		loadDataFromNet("GetPaper.ashx", requestParams, false);
	}

	@Override
	public void onRetryClick() {
		// Retry repeats the first fetch with the stored requestId.
		fillDataFromNet();
	}

	public boolean isFeatured() {
		// Checks state 3, unlike the state 9 that sets quality mode, and returns false until
		// onActivityCreated has read the journal.
		return mJournal != null && mJournal.getState() == 3;
	}
	
	public Journal getJournal() {
		return mJournal;
	}

}
