/*
 * Renders a list of Journal objects as sliding-menu rows, using the same row layout and highlight
 * rules as the cursor-backed menu adapter. getView reuses a recycled row when one exists, or
 * inflates a new one. It fills the row through a Holder cached in the view's tag. It highlights
 * only the row whose position equals selectItem. setItemChecked moves that highlight and asks the
 * list to redraw.
 */
package com.android.newsp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.newsp.R;
import com.android.newsp.data.model.Journal;

import java.util.List;

public class SlidingMenusWithFeaturedAdapter extends BaseListAdapter {

	/**
	 * Starts at 0, so the first journal is highlighted until setItemChecked moves it.
	 */
	private int selectItem = 0;

	public SlidingMenusWithFeaturedAdapter(Context context, List data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no recycled view to hand in.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_sliding_menu_journals, null);
		}
		Holder holder = getHolder(convertView);
		// The list passed to the constructor must hold Journal objects for this cast to work.
		Journal journal = (Journal) getItem(position);
		holder.newsName.setText(journal.getName());
		// Both branches set the backgrounds, so a recycled row that was highlighted goes back to
		// the normal look.
		if (position == selectItem) {
			holder.layout.setBackgroundResource(R.color.slidingmenu_item_press);
			holder.indicator.setBackgroundResource(R.drawable.sz_redline);
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.slidingmenu_item_bg_selector_3);
			holder.indicator
					.setBackgroundResource(R.drawable.navigation_list_front_selector);
		}
		// Only state 3 shows the featured icon, set on every row so a recycled one does not keep it.
		holder.featured.setVisibility(journal.getState() == 3 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setItemChecked(int position) {
		selectItem = position;
		// Redrawing rebinds every visible row, so the old row drops its highlight and the new one
		// gains it.
		notifyDataSetChanged();
	}

	private Holder getHolder(View v) {
		// A view from this adapter keeps its Holder in its tag, so the view lookups run once per
		// inflated row.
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
