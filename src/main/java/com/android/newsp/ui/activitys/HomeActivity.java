/*
 * Hosts the app's main screen: a content area holding one BaseFragment at a time, a sliding menu,
 * a custom action bar and a weather strip filled from a network request. onCreate looks up the
 * views and puts NewsPagesFragment in the content area. It then wires the action bar and builds
 * the menu, so mMenu exists before any listener can toggle it. mFragment and mCurrentPosition are
 * the shared state: switchFragment replaces both, the right action button branches on the type of
 * mFragment, and the quality popup casts it back when a row is tapped. Back first opens the menu
 * and exits only on a quick second press while the menu is showing.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.Quality;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.fragments.BaseFragment;
import com.android.newsp.ui.fragments.NewsFragment;
import com.android.newsp.ui.fragments.NewsPagesFragment;
import com.android.newsp.ui.fragments.QualityFragment;
import com.android.newsp.ui.fragments.SlidingMenuFragment;
import com.android.newsp.utils.ActivityUtils;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends NewSpActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private SlidingMenu mMenu;
    private PopupWindow mOrderPop;
    private NewSpActionBar mActionBar;
    private View mWeatherLayout;
    private TextView mWeatherDateTev, mWeatherInfoTev;
    /**
     * Menu position of the fragment now in the content area. It starts at 0 alongside the
     * NewsPagesFragment placed in onCreate, so a switchFragment call with position 0 only toggles
     * the menu.
     */
    private int mCurrentPosition = 0;
    /**
     * The fragment now in the content area. The action button and the quality popup read it to
     * decide what to do, so it has to be updated with every replace.
     */
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupUpdate(this, false);
        setContentView(R.layout.activity_home);
        mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        mFragment = NewsPagesFragment.newInstance();
        // Only this first fragment carries the "news_pages" tag; switchFragment replaces content
        // without a tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, mFragment, "news_pages").commit();
        mWeatherLayout = findViewById(R.id.home_wether_layout);
        mWeatherDateTev = (TextView) findViewById(R.id.home_wether_1_tev);
        mWeatherInfoTev = (TextView) findViewById(R.id.home_wether_2_tev);
        initActionBar();
        initSlidingMenu();
        // Runs after the weather views are looked up, because its callbacks write to them.
        requestWeatherInfo();
        findViewById(R.id.home_slide_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.toggle();
            }
        });

    }

    private void initActionBar() {
        mActionBar.showTitle(getString(R.string.actionbar_jinan_name));
        mActionBar.setCustomUpDrawable(R.drawable.btn_main_left);
        mActionBar.showActionButton1();
        mActionBar.setCustomUpPadding(8, 3, 10, 0);
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

            @Override
            public void onUpButtonClick() {
                mMenu.toggle();
            }
        });
        mActionBar.setOnActionButton1ClickListener(new NewSpActionBar.OnActionButton1ClickListener() {

            @Override
            public void onActionButton1Click() {
                // Three cases. A featured NewsFragment asks for confirmation and returns. A
                // QualityFragment opens the order popup and returns. Any other fragment, including
                // a NewsFragment that is not featured, falls through to open
                // JifenExchangeActivity.
                if (mFragment instanceof NewsFragment) {
                    if (((NewsFragment) mFragment).isFeatured()) {
                        // Captured as final, so the dialog and the background task work on the
                        // journal shown at press time even if mFragment changes before OK is
                        // pressed.
                        final Journal journal = ((NewsFragment) mFragment).getJournal();
                        HandyDialog.createDefaultDialog(
                                HomeActivity.this,
                                getString(R.string.dialog_tishi),
                                getString(R.string.slidingmenu_text_6),
                                new HandyDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onOkButtonClick() {
                                        Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                                            private ProgressDialog mDialog;

                                            @Override
                                            protected Object doInBackground(Object... params) {
                                                // Rewrites the stored journal off the main thread:
                                                // the row with its id is deleted, then the same
                                                // object is inserted again with state set to 0.
                                                DbJournal dbJournal = new DbJournal(HomeActivity.this);

                                                dbJournal.deleteById(String.valueOf(journal.getId()));

                                                List<Journal> journalList = new ArrayList<Journal>();
                                                journal.setState(0);
                                                journalList.add(journal);
                                                dbJournal.bulkInsert(journalList);
                                                return null;
                                            }

                                            @Override
                                            protected void onPreExecute() {
                                                mDialog = new ProgressDialog(HomeActivity.this);
                                                mDialog.show();
                                            }

                                            @Override
                                            protected void onPostExecute(Object o) {
                                                // Back on the main thread, the progress dialog is
                                                // closed and action button 1 gets its btn_home_right
                                                // icon again.
                                                mDialog.cancel();
                                                mActionBar.setCustomActionBut1Drawable(R.drawable.btn_home_right);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelButtonClick() {

                                    }
                                }
                        );
                        return;
                    }
                } else if (mFragment instanceof QualityFragment) {
                    QualityFragment qualityFragment = (QualityFragment) mFragment;
                    showOrderPop(mActionBar.getActionBut1(), qualityFragment.getQualities());
                    return;
                }
                Intent intent = new Intent(HomeActivity.this,
                        JifenExchangeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Lets other code change the icon of action button 1, the same button whose icon the journal
     * task resets.
     */
    public void setActionbarHomeButDrawableRes(int resId) {
        mActionBar.setCustomActionBut1Drawable(resId);
    }

    private void initSlidingMenu() {
        mMenu = new SlidingMenu(this);
        // TOUCHMODE_MARGIN opens the menu only by a drag from the screen edge, so swipes inside
        // the content stay with the fragments.
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mMenu.setShadowWidthRes(R.dimen.shadow_width);
        mMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        mMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        mMenu.setFadeDegree(0.35f);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.menu_frame);
        // Must follow setMenu, which inflates the layout holding R.id.menu_frame that this
        // transaction fills with SlidingMenuFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, SlidingMenuFragment.newInstance()).commit();
    }

    public SlidingMenu getSlidingMenu() {
        return this.mMenu;
    }

    public void switchTitle(String name) {
        mActionBar.showTitle(name);
    }

    public void switchFragment(Fragment fragment, int fragmentposition) {
        // Choosing the entry already shown only toggles the menu; no fragment is replaced.
        if (mCurrentPosition == fragmentposition) {
            mMenu.toggle();
        } else {
            mCurrentPosition = fragmentposition;
            // The caller must pass a BaseFragment, or this cast throws ClassCastException.
            mFragment = (BaseFragment) fragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // commitAllowingStateLoss lets the switch go through even after the activity state was
            // saved, at the cost of that change being lost on restore. executePendingTransactions
            // then runs it at once, so the new fragment is in place before the menu closes.
            fragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            mMenu.toggle();
        }
    }

    /**
     * Press counter and time of the last counted press, used for the double-Back exit in
     * onBackPressed.
     */
    private int backCount = 0;
    private long preTime = 0;

    @Override
    public void onBackPressed() {
        if (!mMenu.isMenuShowing()) {
            mMenu.showMenu();
        } else {
            // Example with the menu open: a press at t=0 sets backCount to 1 and preTime to 0. A
            // press at t=1500 ms makes backCount 2 within 2000 ms and exits. If the second press
            // comes at t=3000 instead, backCount drops back to 1, preTime becomes 3000, and a
            // press at t=4000 exits.
            backCount++;
            if (backCount == 2) { // 查看 再一次点击退出是不是在2秒时间内
                long now = System.currentTimeMillis();
                if ((now - preTime) < 2000L) {
                    backCount = 0;
                    preTime = 0;
                    finishNoAni();
                } else { // 不在2秒内 重新计时
                    backCount = 1;
                    preTime = now;
                    Toast.makeText(this, getString(R.string.toast_exit_app),
                            200).show();
                }
            } else {
                preTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.toast_exit_app), 200)
                        .show();
            }
        }
    }

    /**
     * Measured width of the quality popup, cached when it is first built and used to centre it
     * under its anchor.
     */
    private int rootWidth = 0;

    private void requestWeatherInfo() {
        // Without a connection no request is sent and the weather strip is hidden.
        if (Utils.hasInternet(this)) {
            RequestParams requestParams = RequestParamsHelper
                    .requestWeatherInfo();
            HttpUtils.post("GetNewPaper.ashx", requestParams,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The content must be non-empty and pass Utils.isHaveDataFromResult
                            // before it is parsed; otherwise the strip keeps its current
                            // visibility.
                            if (!TextUtils.isEmpty(content)
                                    && Utils.isHaveDataFromResult(content)) {
                                try {
                                    JSONObject response = new JSONObject(
                                            content);
                                    JSONArray weatherInfos = response
                                            .optJSONArray("weatherinfo");
                                    // Each entry overwrites both text views, so when there are
                                    // several entries the last one is shown. The strip becomes
                                    // visible only if at least one entry exists, for example
                                    // "Nowdata  week" and "city  weather  temp1-temp2".
                                    for (int i = 0; i < weatherInfos.length(); i++) {
                                        JSONObject jsonObject = weatherInfos
                                                .optJSONObject(i);
                                        String city = jsonObject
                                                .optString("city");
                                        String temp1 = jsonObject
                                                .optString("temp1");
                                        String temp2 = jsonObject
                                                .optString("temp2");
                                        String weather = jsonObject
                                                .optString("weather");
                                        String week = jsonObject
                                                .optString("week");
                                        String nowdata = jsonObject
                                                .optString("Nowdata");
                                        Log.d(TAG, "city-->" + city);
                                        mWeatherDateTev.setText(nowdata + "  "
                                                + week);
                                        mWeatherInfoTev.setText(city + "  "
                                                + weather + "  " + temp1 + "-"
                                                + temp2);
                                        mWeatherLayout.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A failed request hides the strip, the same as having no connection.
                            mWeatherLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            mWeatherLayout.setVisibility(View.GONE);
        }
    }

    private void showOrderPop(View v, ArrayList<Quality> qualities) {
        // The popup is built only on the first call and reused after that. Later calls ignore
        // their qualities argument, and the rows keep the entries from the first list.
        if (mOrderPop == null) {
            View popView = getLayoutInflater().inflate(
                    R.layout.view_type_quality, null);
            LinearLayout popTevLayout = (LinearLayout) popView
                    .findViewById(R.id.quality_pop_layout);
            for (int i = 0; i < qualities.size(); i++) {
                final Quality quality = qualities.get(i);
                final int position = i;
                View layout = getLayoutInflater().inflate(
                        R.layout.view_quality_pop_tev, popTevLayout, false);
                TextView textView = (TextView) layout
                        .findViewById(R.id.quality_pop_tev);
                textView.setText(quality.Name);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cast at tap time, so tapping a row assumes a QualityFragment is still in
                        // the content area.
                        QualityFragment qualityFragment = (QualityFragment) mFragment;
                        // The first row jumps to the top. Other rows select the fragment's
                        // position for that name plus 2; for example, getSmoothPosition returning
                        // 5 selects row 7.
                        if(position==0){
                            qualityFragment.getListView().setSelection(0);
                        }else{
                            
                            int smoothPosition = qualityFragment
                                    .getSmoothPosition(quality.Name);
                            
                            smoothPosition = smoothPosition + 2;
                            Log.d(TAG, "smoothPosition=" + smoothPosition);
                            qualityFragment.getListView().setSelection(
                                    smoothPosition);
                        }
                        mOrderPop.dismiss();
                    }
                });
                popTevLayout.addView(textView);
            }
            mOrderPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup is given a non-null background because, on older platform versions, it
            // needs one to close on outside touches and Back.
            mOrderPop.setBackgroundDrawable(new BitmapDrawable());
            mOrderPop.setOutsideTouchable(true);
            mOrderPop.setFocusable(true);
            popView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measured once here, because popView is not laid out until it is shown.
            rootWidth = popView.getMeasuredWidth();
        }
        // Integer example: a popup 200 px wide and an anchor 60 px wide give xPos = 100 - 30 = 70,
        // an offset from the anchor's left edge.
        int xPos = rootWidth / 2 - v.getWidth() / 2;
        mOrderPop.showAsDropDown(v, xPos, 0);
    }
}
