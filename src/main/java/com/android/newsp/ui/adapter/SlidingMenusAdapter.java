/*
 * Turns journal rows from a cursor into sliding-menu list items. Columns are read by index: 1 is
 * the id as text, 2 the display name, 3 another text field, and 4 the state as text. getItem turns
 * the row at a position into a Journal. bindView fills recycled row views through a Holder cached
 * in each view's tag. selectItem, set by setItemChecked, decides which single row gets the pressed
 * background and the red indicator.
 */
package com.android.newsp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.model.Journal;

public class SlidingMenusAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	/**
	 * Starts at 0, so the first row is highlighted until setItemChecked moves it.
	 */
	private int selectItem = 0;

	public SlidingMenusAdapter(Context context) {
		// The adapter starts with no cursor and no auto-requery, so rows appear only after a
		// cursor is supplied through changeCursor or swapCursor.
		super(context, null, false);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		// The id is stored as text in column 1 and parsed here, so that column must hold a decimal
		// number.
		long id = Long.parseLong(mCursor.getString(1));
		int state = 0;
		// An empty or null state falls back to 0; for example "3" gives 3 and "" gives 0.
		String stateStr=mCursor.getString(4);
		if(!TextUtils.isEmpty(stateStr))
		state = Integer.parseInt(stateStr);
		return new Journal(id, mCursor.getString(2),
				mCursor.getString(3), state);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return mInflater.inflate(R.layout.item_sliding_menu_journals, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Holder holder = getHolder(view);
		holder.newsName.setText(cursor.getString(2));

		// Cursor positions match list positions, so this is compared directly with selectItem.
		int index = cursor.getPosition();
		if (index == selectItem) {
			holder.layout.setBackgroundResource(R.color.slidingmenu_item_press);
			holder.indicator.setBackgroundResource(R.drawable.sz_redline);
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.slidingmenu_item_bg_selector_3);
			holder.indicator
					.setBackgroundResource(R.drawable.navigation_list_front_selector);
		}
		int state = 0;
		String stateStr=cursor.getString(4);
		if(!TextUtils.isEmpty(stateStr))
		state = Integer.parseInt(stateStr);
		// Both branches set visibility, so a recycled row that showed the featured icon for state
		// 3 loses it for any other state.
		if (state == 3) {
			holder.featured.setVisibility(View.VISIBLE);
		} else {
			holder.featured.setVisibility(View.GONE);
		}
	}

	public void setItemChecked(int position) {
		selectItem = position;
		notifyDataSetChanged();
	}

	private Holder getHolder(View v) {
		// The Holder is created once per inflated view, which keeps findViewById lookups off every
		// later bind.
		Holder holder = (Holder) v.getTag();
		if (holder == null) {
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}

	private class Holder {

		public ImageView indicator;
		public RelativeLayout layout;
		public TextView newsName;
		public ImageView featured;

		public Holder(View view) {
			indicator = (ImageView) view.findViewById(R.id.item_menu_indicator);
			layout = (RelativeLayout) view
					.findViewById(R.id.item_menu_news_layout);
			newsName = (TextView) view.findViewById(R.id.item_menu_news_name);
			featured = (ImageView) view.findViewById(R.id.item_menu_logo);
		}
	}

}
