/*
 * Lists the areas passed in the "areas" extra using AreasActivity's adapter and the activity_areas
 * layout with its search bar hidden. Tapping a row opens ChooseNewsActivity for that area, and the
 * up button finishes with RESULT_OK.
 */
package com.android.newsp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.newsp.R;
import com.android.newsp.data.model.Area;
import com.android.newsp.views.NewSpActionBar;

import java.util.ArrayList;

/**
 * 二级分类页面
 */
public class SubAreasActivity extends NewSpActivity implements NewSpActionBar.OnUpButtonClickListener {
	private NewSpActionBar mActionBar;
	private ListView mListView;
	private View mSearchView;
	private AreasActivity.AreasAdapter mAdapter;
	private ArrayList<Area> mDataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areas);
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mActionBar.showTitle(getString(R.string.actionbar_choose_area));
		mActionBar.setOnUpButtonClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mSearchView = findViewById(R.id.areas_search_layout);
		// The search layout in activity_areas is hidden; this screen only shows the list it was
		// given.
		mSearchView.setVisibility(View.GONE);
		Intent intent = getIntent();
		// The "areas" extra must be an ArrayList of Area. Only the list cast is checked here; a
		// wrong element fails where it is used as Area.
		mDataList = (ArrayList<Area>) intent.getSerializableExtra("areas");
		mAdapter = new AreasActivity.AreasAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Area area = (Area) mAdapter.getItem(position);
				Intent intent = new Intent(SubAreasActivity.this, ChooseNewsActivity.class);
				// The numeric ID goes out as a String under "area_id", so the receiving activity
				// has to read a string extra.
				intent.putExtra("area_id", String.valueOf(area.ID));
				startActivity(intent);
			}
		});
	}
	@Override
	public void onUpButtonClick() {
		// RESULT_OK is set only on the up button; leaving by the back key keeps the default
		// RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

}
