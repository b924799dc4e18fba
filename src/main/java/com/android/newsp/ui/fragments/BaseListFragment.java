/*
 * Base for pull-to-refresh news lists. It inflates a layout holding the list, a progress area and
 * a retry button, and switches between those three states. Subclasses supply the adapter through
 * getAdapter, handle both pull directions and react to retry through onRetryClick. Pull handlers
 * pass their request to loadDataFromNet, which parses the reply into News items, writes them to
 * DbNews and records the first and last item ids in previousId and nextId for the next request. A
 * tap on an item opens the article screen and logs an analytics event.
 */
package com.android.newsp.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

import com.android.newsp.NewSpApplication;
import com.android.newsp.R;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.model.News;
import com.android.newsp.data.model.datalist.Newses;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.ArticlesActivity;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 说明：自定义列表视图
 * </p>
 */
public abstract class BaseListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	public static final String TAG = BaseListFragment.class.getSimpleName();

	/**
	 * Paging ids kept as strings: previousId holds the id of the first item of the last pull-down,
	 * and nextId the id of the last item of the last load in either direction.
	 */
	private String nextId, previousId;

	private PullToRefreshListView mListView;

	private Button mRetryBut;
	private View mListContainer;
	private View mProgressContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		// Inflated without a parent; the fragment framework attaches the returned view.
		return inflater.inflate(R.layout.fragment_base_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListContainer = view.findViewById(R.id.listContainer);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mRetryBut = (Button) view.findViewById(R.id.retry_but);

		mRetryBut.setOnClickListener(this);

		// Mode BOTH enables pull-down and pull-up, each routed to this fragment's
		// OnRefreshListener2 callbacks once the listener is set below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		setOnItemClickListener();
		mListView.setOnRefreshListener(this);
	}

	public void setOnItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Depends on the subclass overriding getAdapter; the default returns null, which
				// makes every tap throw here.
				NewsAdapter adapter = (NewsAdapter) getAdapter();
				if (adapter == null) {
					throw new NullPointerException("adapter was null,please check the method getAdapter()!");
				}

				// The tap position is shifted down by one before the lookup, so position 1 maps to
				// adapter item 0.
				News news = adapter.getItem(position - 1);
				// Items whose type is "TG" do nothing on tap; every other item opens
				// ArticlesActivity with its paper, type and item ids, then records an analytics
				// event with its id and title.
				if (!news.getType().equals("TG")) {
					Intent intent = new Intent(getActivity(), ArticlesActivity.class);
					intent.putExtra("paper_id", news.getPaperID());
					intent.putExtra("type_id", news.getTypeID());
					intent.putExtra("id", news.getId());
					startActivity(intent);

					HashMap<String, String> newsRecordMap = new HashMap<String, String>();
					newsRecordMap.put("event_article", "ID:" + news.getId() + " Title:" + news.getTtitle());
					MobclickAgent.onEvent(getActivity(), "event_article", newsRecordMap);
				}
			}

		});
	}

	/**
	 * Posts the request and writes a non-empty result to DbNews on a background task. When
	 * isPullDown is true, previousId comes from the first item, and that item's paper
	 * is cleared from the cache before the insert. In both directions nextId becomes the last
	 * item's id.
	 */
	public void loadDataFromNet(String action, RequestParams requestParams, final boolean isPullDown) {
		HttpUtils.post(action, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess--content-->" + content);
				// Stays null when parsing throws, so unparseable content is handled the same as an
				// empty list.
				ArrayList<News> newses = null;
				try {
					newses = Newses.fromJson(content);
				} catch (Exception e) {
					Log.d(TAG, "fromJson was NullException");
				}
				if (newses == null || newses.size() == 0) {
					// Even with nothing to store, the refresh indicator is ended after a
					// one-second delay, as on every other path of this callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onRefreshComplete();
						}
					}, 1000);
					return;
				}
				// Copied into a final local so the anonymous task can read it.
				final ArrayList<News> finalNewses = newses;
				Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						// Runs off the UI thread, so the delete and insert do not block the list.
						DbNews dataHelper = new DbNews(NewSpApplication.getSafeContext());
						if (isPullDown) {
							News firstNews = finalNewses.get(0);
							String previous_id = String.valueOf(firstNews.getId());
							String paper_id = finalNewses.get(0).getPaperID();
							setPreviousId(previous_id);
							// The delete must come before the insert; in the other order the new
							// rows of the same paper would be removed with the old ones.
							dataHelper.deleteAll(paper_id);
						}
						News lastNews = finalNewses.get(finalNewses.size() - 1);
						String next_id = String.valueOf(lastNews.getId());
						setNextId(next_id);
						dataHelper.bulkInsert(finalNewses);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// onPostExecute runs on the UI thread, so this Handler posts the delayed
						// completion there.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onRefreshComplete();
							}
						}, 1000);
					}

				});
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure--content-->" + content);
				// A failed request only ends the refresh; it does not switch to the error view.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	public void onRefreshComplete() {
		// Guarded so that delayed completions arriving after the list has stopped refreshing do
		// nothing.
		if (mListView.isRefreshing())
			mListView.onRefreshComplete();
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return mListView;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Null by default; subclasses that rely on the item click handler must return their
	 * NewsAdapter here.
	 */
	public ListAdapter getAdapter() {
		return null;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getPreviousId() {
		return previousId;
	}

	public void setPreviousId(String previousId) {
		this.previousId = previousId;
	}

	/**
	 * showContent, showLoading and showErrorView each leave exactly one of the list container,
	 * progress container and retry button visible.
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
	 * Control whether the list is being displayed. You can make it not displayed if you are waiting for the initial data to show in it. During this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param isShown
	 *            If true, the list is shown; otherwise the progress indicator is shown.
	 */
	public void setListShown(boolean isShown) {
		if (isShown) {
			showContent();
		} else {
			showLoading();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Retry clicks are forwarded to onRetryClick, which does nothing unless a subclass
		// overrides it.
		if (v == mRetryBut)
			onRetryClick();
	}

	public void onRetryClick() {
	}

}
