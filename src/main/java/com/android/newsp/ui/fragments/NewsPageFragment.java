/*
 * Shows one news category as a pull-to-refresh list backed by a CursorLoader over
 * DataProvider.NEWSES_CONTENT_URI, filtered by the fixed paper id and this page's type id.
 * onActivityCreated turns the int argument into typeId and starts the loader. When no rows exist,
 * onLoadFinished starts a network fetch; otherwise it records the first and last row ids, which
 * the pull-down and pull-up requests send. Fetched items are written to the database through
 * DbNews, not handed to the adapter directly.
 */
package com.android.newsp.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.dataprovider.DataProvider;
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

public class NewsPageFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The type id stored here under "position" is read back in onActivityCreated for the query
     * and requests.
     */
    public static Fragment newInstance(int typeId) {
        NewsPageFragment fragment = new NewsPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String TAG = NewsPageFragment.class.getSimpleName();

    private NewsAdapter mAdapter;
    /**
     * Id sent by the initial fetch; null or empty means no stored rows were seen yet, and
     * onLoadFinished sets it to the last row's id.
     */
    private String requestId;
    private String typeId;
    /**
     * Paper id used both in the loader's selection and in every GetPaper.ashx request, so the
     * query and the requests always agree on it.
     */
    private static final String DEFAULT_ID = "137";
    /**
     * Lets the automatic pull-down refresh in onLoadFinished run at most once per fragment
     * instance.
     */
    private boolean isAutoLoad=true;

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("position",typeId);

	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments, not from savedInstanceState. typeId must be set before
        // initLoader, because onCreateLoader puts it in the selection arguments.
        int position=getArguments().getInt("position");
        Log.d(TAG, "typeId-->"+position);
        typeId=String.valueOf(position);
        mAdapter = new NewsAdapter(getActivity());
        getPullToRefreshListView().setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * fetch all the content information from internet
     */
    private void fillDataFromNet() {

    	// A null requestId becomes an empty string before it goes into the request parameters.
    	if (TextUtils.isEmpty(requestId)) {
    		requestId = "";
    	}
        Log.d(TAG, "request-->" + DEFAULT_ID + "," +typeId+","+ requestId + "," +1);
        RequestParams requestParams = RequestParamsHelper.getTypeNewsParams(DEFAULT_ID,
        		typeId, requestId,1);
        HttpUtils.post("GetPaper.ashx", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The list stays hidden until a response arrives; onFailure never shows it again
                // and only shows the error view.
                setListShown(false);
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                Log.d(TAG, "onSuccess"+content);
                setListShown(true);
                ArrayList<News> newses = null;
                // A parse failure leaves newses null, so nothing is inserted, and shows the error
                // view as a failed request does.
                try {
                    newses = Newses.fromJson(content);
                } catch (Exception e) {
                    Log.d(TAG, "fromJson was NullException");
                    showErrorView();
                }

                // Rows go only to the database, so the list gets them through the loader's query
                // rather than from this callback; an empty or null list writes nothing.
                if (newses != null && newses.size() != 0) {
                    DbNews dataHelper = new DbNews(NewSpApplication.getSafeContext());
                    dataHelper.bulkInsert(newses);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
            	Log.d(TAG, "onFailure"+content);
                showErrorView();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Log.d(TAG, "onCreateLoader");
        return new CursorLoader(getActivity(), DataProvider.NEWSES_CONTENT_URI,
                DbNews.NewsesDBInfo.PROJECTION, "paper_id=? AND type_id=?",
                new String[]{DEFAULT_ID,typeId},null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> newsCursorLoader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished");
        // The cursor is swapped in before the empty check, so an empty result still replaces the
        // old rows.
        mAdapter.swapCursor(cursor);
        // With no stored rows, the first page is fetched. Otherwise column 1 of the first row
        // becomes previousId, and column 1 of the last row becomes both nextId and requestId; for
        // example, three rows with ids a, b, c give previousId a and nextId c.
        if (cursor == null || cursor.getCount() == 0) {
            fillDataFromNet();
        } else {
            cursor.moveToFirst();
            setPreviousId( cursor.getString(1));
            Log.d(TAG, "setPreviousId-->" + getPreviousId());
            Log.d(TAG, "setPreviousId--title-->" + cursor.getString(2));
            cursor.moveToPosition(cursor.getCount() - 1);
            requestId = cursor.getString(1);
            // set the start NewsID
            setNextId( cursor.getString(1));
            Log.d(TAG, "setNextId-->" + getNextId());
            Log.d(TAG, "setNextId--title-->" + cursor.getString(2));

            // Runs only while isAutoLoad is true, the device is online and the list is in
            // PULL_FROM_START mode. Clearing the flag stops later loads from refreshing again.
            if (isAutoLoad && Utils.hasInternet(getActivity()) && getPullToRefreshListView().getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                getPullToRefreshListView().setRefreshing();
                // setRefreshing only shows the header; the pull-down request is started here
                onPullDownToRefresh(getPullToRefreshListView());
                isAutoLoad = false;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Log.d(TAG, "onLoaderReset");
        // Drops the adapter's cursor so it holds none once the loader resets.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
    	
        Log.d(TAG, "paperId=" + DEFAULT_ID + ",previousId=" + getPreviousId());
        // Pull-down sends previousId, the first row's id, with a final argument of 1, the same
        // value the initial fetch uses, and passes true to loadDataFromNet.
        RequestParams requestParams = RequestParamsHelper.getTypeNewsParams(DEFAULT_ID, typeId, getPreviousId(),1);
        loadDataFromNet("GetPaper.ashx", requestParams, true);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
    	
        // Pull-up sends nextId, the last row's id, with a final argument of 2, and passes false to
        // loadDataFromNet.
        RequestParams requestParams = RequestParamsHelper.getTypeNewsParams(DEFAULT_ID, typeId, getNextId(),2);
        loadDataFromNet("GetPaper.ashx", requestParams, false);
    }

    @Override
    public void onRetryClick() {
        // Retrying repeats the initial fetch with the current requestId.
        fillDataFromNet();
    }
    
    
}
