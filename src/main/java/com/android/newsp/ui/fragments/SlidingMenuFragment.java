/*
 * Builds the home screen's side menu from two lists: a fixed list of account, setting, favorite
 * and order entries, and a list of journals that a CursorLoader reads from the journals content
 * provider. The first time the loader delivers rows, the featured journals are fetched from
 * GetPaper.ashx and those not already stored are bulk-inserted. Taps on either list start an
 * activity or ask the attached HomeActivity to switch fragments, and a context menu on the journal
 * list deletes a row. One listener is registered with the account and score notifiers in onCreate
 * and removed in onDestroy. onDestroy also deletes the featured rows and arms the featured fetch
 * again.
 */
package com.android.newsp.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.AccountsData;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.PreferencesData;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.datalist.Journals;
import com.android.newsp.manager.AccountChangeListener;
import com.android.newsp.manager.AccountNotifier;
import com.android.newsp.manager.ScoreNotifer;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.activitys.FavoriteActivity;
import com.android.newsp.ui.activitys.HomeActivity;
import com.android.newsp.ui.activitys.LoginActivity;
import com.android.newsp.ui.activitys.OrderTypeActivity;
import com.android.newsp.ui.activitys.SettingActivity;
import com.android.newsp.ui.activitys.UserActivity;
import com.android.newsp.ui.adapter.SlidingMenuInfoAdapter;
import com.android.newsp.ui.adapter.SlidingMenusAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧边栏视图
 * 
 */
public class SlidingMenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = SlidingMenuFragment.class.getSimpleName();

    /**
     * Set in onAttach by casting the host, so a host that is not a HomeActivity throws
     * ClassCastException there.
     */
    private HomeActivity mActivity;

    private SlidingMenuInfoAdapter mMenuInfoAdapter;
    private SlidingMenusAdapter mMenuJournalsAdapter;

    private ListView mMenuInfoListView;
    private ListView mMenuJournalsListView;

    private static SlidingMenuFragment sFragment;

    /**
     * Returns one cached instance. The first call creates it, and every later call returns that
     * same object for as long as the static field holds it.
     */
    public static SlidingMenuFragment newInstance() {
        if(sFragment == null) {
            sFragment = new SlidingMenuFragment();
        }
        return sFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same listener is registered with both notifiers, until onDestroy. It handles
        // login-state changes and score changes.
        AccountNotifier.getInstance().addObserver(mAccountChangeListener);
        ScoreNotifer.getInstance().addObserver(mAccountChangeListener);
    }

    /**
     * Shared by both notifiers. A login change redraws the info list, and a score change pulls the
     * current score from the server.
     */
    AccountChangeListener mAccountChangeListener = new AccountChangeListener() {

        @Override
        public void onAccountChangeListener(boolean status) {
            Log.d(TAG, "loginStatus-->" + status);
            // The adapter recomputes its login-dependent state before the redraw, so the redraw
            // shows the new status.
            mMenuInfoAdapter.changeStatus();
            mMenuInfoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScoreChangeListener() {

            // Runs only when online. The request carries the current account uid, and a failed
            // request is ignored, so the stored score stays as it was.
            if(Utils.hasInternet(mActivity)){
                RequestParams params = RequestParamsHelper.requestUpdateScore(AccountsData.getAccountUid(mActivity));
                HttpUtils.post("UserAction.ashx", params, new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if(content != null){
                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                // optInt yields 0 when "Score" is missing or not numeric, so 0 is
                                // stored in that case. Malformed JSON throws, is swallowed, and
                                // stores nothing.
                                int score = jsonObj.optInt("Score");
                                AccountsData.setAccountScore(mActivity, score);
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }

                });
            }
            
        }

    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here and the fragment
        // manager adds it to the container.
        return inflater.inflate(R.layout.view_home_slidingmenu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMenuInfoListView = (ListView) view.findViewById(R.id.menu_info_list);
        mMenuJournalsListView = (ListView) view.findViewById(R.id.menu_list);
        /*
         * 给订阅列表注册一个上下文菜单
         */
        mMenuJournalsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Two items with ids 0 and 1. onContextItemSelected acts only on id 0.
                menu.add(0, 0, 0, mActivity.getString(R.string.slidingmenu_text_1));
                menu.add(0, 1, 0, mActivity.getString(R.string.slidingmenu_text_2));
                Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd");
            }
        });
    }

    /**
     * 长按删除对应的数据库中对应条目
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean flag = true;
        Log.d(TAG, "onContextItemSelected");
        // The menu is built for a ListView, which supplies an AdapterContextMenuInfo, so this cast
        // gives the long-pressed row position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int position = menuInfo.position;
        switch (item.getItemId()) {
            case 0:
                /*
                 * 首先确定数据位置
                 */
                Journal journal = (Journal) mMenuJournalsAdapter.getItem(position);
                String journal_id = String.valueOf(journal.getId());
                // A journal whose name equals slidingmenu_text_3 is never deleted, and a toast is
                // shown instead.
                if (journal.getName().equals(mActivity.getString(R.string.slidingmenu_text_3))) {
                    Toast.makeText(getActivity(), mActivity.getString(R.string.slidingmenu_text_4),
                            200).show();
                } else {
                    DbJournal dataHelper = new DbJournal(getActivity());
                    // The row is deleted by its id converted to a string.
                    dataHelper.deleteById(journal_id);
                }
                break;

            default:
                flag = false;
                break;
        }
        // Returns true for id 0 and false for any other id, including item 1, so the framework can
        // offer that selection elsewhere.
        return flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMenuInfoAdapter = new SlidingMenuInfoAdapter(getActivity(),
                SlidingMenuInfoAdapter.getMenuList());
        mMenuInfoListView.setAdapter(mMenuInfoAdapter);
        mMenuInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions 0 to 3 each open a fixed screen, and any other position does nothing.
                switch (position) {
                    case 0:

                        Intent loginIntent = null;
                        String user_uid = AccountsData.getAccountUid(mActivity);
                        // An empty or null uid counts as logged out, so position 0 opens login;
                        // otherwise it opens the user screen.
                        if (TextUtils.isEmpty(user_uid)) {// 登陆未成功跳转到登陆界面
                            loginIntent = new Intent(mActivity, LoginActivity.class);

                        } else {// 登陆成功跳转到个人信息界面
                            loginIntent = new Intent(mActivity, UserActivity.class);
                        }
                        startActivity(loginIntent);
                        break;
                    case 1:

                        Intent viewIntent = new Intent(mActivity, SettingActivity.class);
                        startActivity(viewIntent);
                        break;
                    case 2:

                        Intent favoriteIntent = new Intent(mActivity, FavoriteActivity.class);
                        startActivity(favoriteIntent);
                        break;
                    case 3:
                    	Intent orderSelect = new Intent(mActivity,OrderTypeActivity.class);
                    	startActivity(orderSelect);
                    	break;

                    default:
                        break;
                }
            }
        });

        // The journal adapter must exist before initLoader, because onLoadFinished swaps cursors
        // into it.
        mMenuJournalsAdapter = new SlidingMenusAdapter(mActivity);
        mMenuJournalsListView.setAdapter(mMenuJournalsAdapter);
        // Armed before initLoader so that the first delivered cursor starts the featured fetch.
        mAllowLoadFeatured = true;
        getLoaderManager().initLoader(0, null, this);
        mIsShowOrderDialog = true;
        mMenuJournalsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Marks the row as checked, then picks the fragment by the journal name. A name
                // equal to slidingmenu_text_5 opens NewsPagesFragment, "精品特刊" opens
                // QualityFragment, and any other name opens NewsFragment for that journal.
                mMenuJournalsAdapter.setItemChecked(position);
                Journal journal = (Journal) mMenuJournalsAdapter.getItem(position);
                String titleName = journal.getName();
                Log.d(TAG, "state-->" + journal.getState());
                if (titleName.equals(mActivity.getString(R.string.slidingmenu_text_5))) {
                    mActivity.switchFragment(NewsPagesFragment.newInstance(), position);
                    mActivity.setActionbarHomeButDrawableRes(R.drawable.btn_home_right);
                } else if (titleName.equals("精品特刊")) {//精品特刊
                    mActivity.switchFragment(QualityFragment.newInstance(), position);
                    mActivity.setActionbarHomeButDrawableRes(R.drawable.btn_home_fenlei);
                } else {
                    // Both branches open the same fragment and differ only in the action bar icon:
                    // state 3 shows the order button.
                    if (journal.getState() == 3) {//付费标识
                        mActivity.switchFragment(NewsFragment.newInstance(journal), position);
                        mActivity.setActionbarHomeButDrawableRes(R.drawable.btn_home_order);
                    } else {
                        mActivity.switchFragment(NewsFragment.newInstance(journal), position);
                        mActivity.setActionbarHomeButDrawableRes(R.drawable.btn_home_right);
                    }
                }
                // Runs in every branch, so the title always becomes the tapped journal's name.
                mActivity.switchTitle(titleName);

            }
        });

    }

    /**
     * Armed in onActivityCreated and onDestroy and cleared on the next onLoadFinished, so each
     * arming starts at most one fetch.
     */
    private boolean mAllowLoadFeatured;// 判断是否已加载过featured收费杂志
    private boolean mIsShowOrderDialog;// 是否已经显示订阅提示

    /**
     * 初始化收费杂志信息
     */
    private void initFeaturedJournal() {
        // When offline nothing is fetched, and the flag has already been cleared, so no retry
        // happens until it is armed again.
        if(Utils.hasInternet(getActivity())){
            RequestParams params = RequestParamsHelper.requestFeatured();
            HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, final String content) {
                    Log.d(TAG, "onSuccess--" + content);
                    // JSON parsing and database work run off the main thread through
                    // Utils.executeAsyncTask.
                    Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            // A reply that comes after home closed is dropped, as onDestroy has
                            // removed the featured rows for good.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return null;
                            }
                            DbJournal dataHelper = new DbJournal(activity);
                            ArrayList<Journal> journals = Journals.fromJson(content);

                            if(journals != null){
                                // Example: a reply with ids 5, 7 and 9 where 7 is stored. At i=2,
                                // 9 is kept; at i=1, 7 is removed; at i=0, 5 is kept. bulkInsert
                                // then receives [5, 9].
                                int len = journals.size();
                                if(len != 0){
                                    // 倒序遍历，删除元素时不影响未遍历的下标
                                    for (int i = len - 1; i >= 0; i--) {
                                        Journal journal = journals.get(i);
                                        Journal storedJournal = dataHelper.query(journal.getId());
                                        if(storedJournal != null){
                                            journals.remove(i);
                                        }
                                    }
                                    // If every journal in the reply is already stored, an empty
                                    // list is passed.
                                    dataHelper.bulkInsert(journals);
                                }
                            }
                            return null;
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d(TAG, "onFailure--" + content);
                }
            });
        }
    }

    /**
     * 关闭程序记得删除免费订阅的精品特刊信息
     */
    @Override
    public void onDestroy() {
        // The featured rows are removed here, so the next onActivityCreated fetches them again.
        DbJournal dataHelper = new DbJournal(getActivity());
        dataHelper.deleteFeatured();
        mAllowLoadFeatured = true;
        AccountNotifier.getInstance().deleteObserver(mAccountChangeListener);
        ScoreNotifer.getInstance().deleteObserver(mAccountChangeListener);
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HomeActivity) activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection and no sort order: every journal row, in the provider's default order.
        return new CursorLoader(mActivity, DataProvider.JOURNALS_CONTENT_URI,
                DbJournal.JournalsDBInfo.PROJECTION, null,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished");
        // Example: the first cursor after initLoader starts the fetch. Later cursors, such as
        // after a delete, only swap the data.
        if(mAllowLoadFeatured){
            mAllowLoadFeatured = false;
            initFeaturedJournal();
        }

        mMenuJournalsAdapter.swapCursor(cursor);
    }

    /**
     * 初始化默认新闻
     */
    private void initDefaultNews() {
        // Inserts a single journal with id 137, the name slidingmenu_text_8, an empty third
        // argument and 0 as the last argument.
        DbJournal dataHelper = new DbJournal(mActivity);
        List<Journal> journals = new ArrayList<Journal>();
        Journal journal = new Journal(137L, mActivity.getString(R.string.slidingmenu_text_8), "", 0);
        journals.add(journal);
        dataHelper.bulkInsert(journals);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mMenuJournalsAdapter.swapCursor(null);
    }

    /**
     * For each row after the cursor's current position, sends a "journals" analytics event with
     * the user id and the name in column 2. The cursor is left past its last row.
     */
    private void recordJournal(Cursor cursor) {
        if(cursor == null)
            return;

        while(cursor.moveToNext()){
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            String userId = AccountsData.getAccountUid(getActivity());
            if(TextUtils.isEmpty(userId)){
                // When no account uid is stored, the IMEI kept in preferences is used as the user
                // id.
                userId = PreferencesData.getImei(getActivity());
            }
            paramsMap.put("userId", userId);
            paramsMap.put("name", cursor.getString(2));
            MobclickAgent.onEvent(getActivity(), "journals", paramsMap);
            Log.d(TAG, "userId=" + userId);
        }
    }

}
