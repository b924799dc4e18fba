/*
 * Lists the saved favourite News items from a DbFavorite cursor in the shared list layout, with
 * pulling turned off and the list shown at once. Tapping an item opens FavoriteDetailActivity with
 * that News as the "news" extra. The cursor is handed to a NewsAdapter in onActivityCreated and
 * removed from it again in onDestroy.
 */
package com.android.newsp.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.newsp.R;
import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.activitys.FavoriteDetailActivity;
import com.android.newsp.ui.adapter.NewsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FavoriteFragment extends BaseFragment {

	private PullToRefreshListView mListView;

	private Button mRetryBut;
	private View mListContainer;
	private View mProgressContainer;
	private NewsAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListContainer = view.findViewById(R.id.listContainer);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mRetryBut = (Button) view.findViewById(R.id.retry_but);

		if (mRetryBut.getVisibility() == View.VISIBLE) {
			mRetryBut.setVisibility(View.GONE);
		}
		mProgressContainer.setVisibility(View.GONE);
		mListContainer.setVisibility(View.VISIBLE);

		// DISABLED turns off both pull directions, so no refresh is ever triggered from the list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted down by one before the lookup, as in BaseListFragment,
				// so position 1 maps to item 0.
				News news = mAdapter.getItem(position - 1);

				Intent intent = new Intent(getActivity(), FavoriteDetailActivity.class);
				intent.putExtra("news", news);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Cursor cursor = DbFavorite.queryCursor(getActivity());
		mAdapter = new NewsAdapter(getActivity(), cursor);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		// Setting a null cursor detaches the adapter from the cursor queried in onActivityCreated
		// before the fragment goes away.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	public NewsAdapter getNewsAdapter() {
		return mAdapter;
	}

}
