/*
 * Shows a pull-to-refresh list of news for one paper id, read by a CursorLoader from the news
 * provider. An empty cursor triggers a first fetch from GetPaper.ashx; the items are marked
 * isQuality = 1 and bulk-inserted for the loader to show. A non-empty cursor supplies the ids of
 * its first and last rows for pull-down (type 1) and pull-up (type 2) requests through the base
 * class. A one-time automatic pull-down follows the first non-empty load. Tapping a row opens
 * ArticlesActivity.
 */
package com.android.newsp.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.News;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class SmartNewsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SmartNewsFragment";
    
    /**
     * The paper id goes into the arguments bundle and is read back in onActivityCreated.
     */
    public static SmartNewsFragment newInstance(String paperId) {
        SmartNewsFragment fragment = new SmartNewsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("paperId", paperId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mPaperId;
    /**
     * Empty on the first fetch. Set to the last row's column 1 each time rows load.
     */
    private String requestId;

    private NewsAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before initLoader, because onCreateLoader puts mPaperId in its selection.
        mPaperId = getArguments().getString("paperId");

        mAdapter = new NewsAdapter(getActivity());
        getPullToRefreshListView().setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);

    }

    /**
     * Cleared after the first automatic pull-down, so it runs at most once per instance.
     */
    private boolean isAutoLoad=true;
    private void fillDataFromNet() {

        // A null id becomes "", so the request always carries a string.
        if(TextUtils.isEmpty(requestId)){
            requestId = "";
        }

        Log.d(TAG, "paperId=" + mPaperId + ",requestId=" + requestId + ",type=1");
        RequestParams params = RequestParamsHelper.getSmartNewsParams(mPaperId, requestId, 1);

        HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The list is hidden while the request runs. Success shows it again, and failure
                // shows the error view.
                setListShown(false);
            }

            @Override
            public void onSuccess(int statusCode, final String content) {
                Log.d(TAG, "onSuccess" + content);
                setListShown(true);

                ArrayList<News> data = null;
                try {
                    // Any parse exception leaves data null, which falls through to the toast
                    // branch.
                    data = Newses.fromJson(content);
                } catch (Exception e) {
                    Log.d(TAG, "fromJson was NullException");
                }
                if(data != null && data.size() != 0){
                    for (News news : data) {
                        Log.d(TAG, news.getContents());
                        // Every fetched item is flagged isQuality = 1 before it is stored.
                        news.isQuality = 1;
                    }
                    DbNews dataHelper = new DbNews(NewSpApplication.getSafeContext());
                    dataHelper.bulkInsert(data);
                }else{
                    // An empty or unparseable reply stores nothing and shows a toast.
                    Toast.makeText(NewSpApplication.getSafeContext(), "暂无该新闻数据", 200).show();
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
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Log.d(TAG, "paperId=" + mPaperId + ",previousId=" + getPreviousId());
        // Pull-down sends the first row's id with type 1 and passes true to loadDataFromNet.
        // Pull-up sends the last row's id with type 2 and passes false.
        RequestParams params = RequestParamsHelper.getSmartNewsParams(mPaperId, getPreviousId(),
                1);
        loadDataFromNet("GetPaper.ashx", params, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Log.d(TAG, "paperId=" + mPaperId + ",previousId=" + getNextId());
        RequestParams params = RequestParamsHelper.getSmartNewsParams(mPaperId, getNextId(),
                2);
        loadDataFromNet("GetPaper.ashx", params, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows whose paper_id equals mPaperId, with no sort order given.
        return new CursorLoader(getActivity(), DataProvider.NEWSES_CONTENT_URI,
                DbNews.NewsesDBInfo.PROJECTION, "paper_id=?",
                new String[]
                {
                    mPaperId
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // An empty cursor starts the network fetch instead of reading ids.
        if(cursor != null && cursor.getCount() == 0){
            fillDataFromNet();
        }else{
            // Example: with column-1 values a, b, c, the previous id becomes a, and both the next
            // id and requestId become c.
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
            // Auto-refresh runs only once, only when online, and only if the list is in
            // pull-from-start mode. setRefreshing only shows the indicator, so the pull-down is
            // started here.
            if(isAutoLoad && Utils.hasInternet(getActivity()) && getPullToRefreshListView().getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                getPullToRefreshListView().setRefreshing();
                onPullDownToRefresh(getPullToRefreshListView());
                isAutoLoad=false;
            }
        }
    }
    
    @Override
    public void setOnItemClickListener() {

        getPullToRefreshListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsAdapter adapter = (NewsAdapter) getAdapter();
                if(adapter == null){
                    // Fails loudly if getAdapter returns null.
                    throw new NullPointerException("adapter was null,please check the method getAdapter()!");
                }
                
                // Subtracts one so that list position 1 maps to adapter item 0, since the list
                // counts one header row ahead of the data.
                News news = adapter.getItem(position - 1);

                Intent intent = new Intent(getActivity(), ArticlesActivity.class);
                // ArticlesActivity receives the paper, type and item ids as extras.
                intent.putExtra("paper_id", news.getPaperID());
                intent.putExtra("type_id",news.getTypeID());
                intent.putExtra("id", news.getId());
                startActivity(intent);

            }
        });

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRetryClick() {
        // Retry repeats the first-page fetch with the current requestId.
        fillDataFromNet();
    }

}
