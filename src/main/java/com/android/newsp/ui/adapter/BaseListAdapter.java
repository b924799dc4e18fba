/*
 * Supplies count, item and id from a List; getView is left to subclasses, which use mInflater and
 * mContext.
 */
package com.android.newsp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: one row per item of the list it is given; subclasses build the rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List mList;

	public BaseListAdapter(Context context, List list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Kept as given, so changes made to that list show up after notifyDataSetChanged.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items move.
		return position;
	}
}
