/*
 * Hosts a ViewPager of news categories under a PagerSlidingTabStrip, with one NewsPageFragment per
 * category. onCreateView finds both views and onActivityCreated wires the adapter, so the strip is
 * bound only after the pager has its pages. The page fragments live in this fragment's child
 * fragment manager.
 */
package com.android.newsp.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.newsp.NewSpApplication;
import com.android.newsp.R;
import com.android.newsp.views.PagerSlidingTabStrip;

public class NewsPagesFragment extends BaseFragment {

    public final static String TAG = NewsPagesFragment.class.getSimpleName();

    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabs;

    public static NewsPagesFragment newInstance() {
        return new NewsPagesFragment();
    }

    public NewsPagesFragment() {
        // Keeps this fragment instance across configuration changes, so its fields survive
        // recreation of the activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_pages, null);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPagerAdapter = new NewsPagesAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // With six pages, a limit of 5 keeps every page created: from page 0, pages 1 through 5
        // are all within range, so switching tabs does not rebuild a list.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(0);
        // Called after setAdapter so the strip binds to a pager that already has its count and
        // titles.
        tabs.setViewPager(mViewPager);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("restore", "restore");
	}

    /**
     * Maps each tab position to a title in TYPES and a type id in TYPE_IDS at the same index; for
     * example, position 2 shows the newspages_text_4 title and loads type id 10.
     */
    public static class NewsPagesAdapter extends FragmentPagerAdapter {

        // if modify TYPES list ,please modify the TYPE_IDS,too.
        private static final String[] TYPES = {NewSpApplication.getSafeContext().getString(R.string.newspages_text_1),
        		NewSpApplication.getSafeContext().getString(R.string.newspages_text_2),
        		NewSpApplication.getSafeContext().getString(R.string.newspages_text_4),
        		NewSpApplication.getSafeContext().getString(R.string.newspages_text_3),
        		NewSpApplication.getSafeContext().getString(R.string.newspages_text_5),
        		NewSpApplication.getSafeContext().getString(R.string.newspages_text_6)
        };
        
        /**
         * Parallel to TYPES by index. getCount uses TYPES.length, so this array needs at least as
         * many entries.
         */
        private static final int[] TYPE_IDS={6, 5, 10, 4, 3, 2};

        public NewsPagesAdapter(FragmentManager fm) {
            super(fm);
            Log.d(TAG, "NewsPagesAdapter");
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "getItem");
            // Each page gets a new NewsPageFragment that carries its type id as an argument.
            return NewsPageFragment.newInstance(TYPE_IDS[position]);
        }

        @Override
        public int getCount() {
        	return TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TYPES[position];
        }
    }
}
