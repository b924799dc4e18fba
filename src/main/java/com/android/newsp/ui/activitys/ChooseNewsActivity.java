/*
 * Lists journals and lets the user order or cancel each one in the local DbJournal table, one at a
 * time or all at once. If the intent carries a "journals" extra, that list is shown directly.
 * Otherwise the journals for the "area_id" extra are fetched from GetPaper.ashx, and a complete
 * button returning to HomeActivity is added. mAdapter is shared by the list, the all-choose button
 * and the item click handler, and it stays null until one of the two fill paths creates it. Each
 * row's button state comes from a DbJournal lookup, and every write ends with notifyDataSetChanged
 * so the rows query the table again.
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.newsp.R;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.datalist.Journals;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.net.RequestParams;
import com.android.newsp.ui.adapter.BaseListAdapter;
import com.android.newsp.utils.HttpUtils;
import com.android.newsp.utils.RequestParamsHelper;
import com.android.newsp.views.NewSpActionBar;
import com.android.newsp.views.SimpleListLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseNewsActivity extends NewSpActivity {

    private static final String TAG = "ChooseNewsActivity";
    private NewSpActionBar mActionBar;
    private SimpleListLayout mListLayout;
    /**
     * Null until fillDataFromSearch runs or a network load succeeds; each load replaces it with a
     * new adapter.
     */
    private ChooseNewsAdapter mAdapter;
    private Button mAllChooseBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_news);

        // findViews has to run first because initViews uses every field it assigns.
        findViews();
        initViews();
    }

    private void findViews() {
        mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        mListLayout = (SimpleListLayout) findViewById(R.id.list_layout);
        mAllChooseBut = (Button) findViewById(R.id.choose_news_all_but);
    }

    private void initViews() {
        Intent intent = getIntent();
        // A non-null list means the caller already has the journals, so no area request is made.
        @SuppressWarnings("unchecked")
        ArrayList<Journal> journals = (ArrayList<Journal>) intent.getSerializableExtra("journals");

        mAllChooseBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before data arrives mAdapter is null, and an empty list has nothing to order, so
                // in both cases the click does nothing.
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    mAdapter.chooseAllNews();
                }
            }
        });

        // title bar
        mActionBar.showTitle(getString(R.string.actionbar_choose));
        mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {

            @Override
            public void onUpButtonClick() {
                finish();
            }
        });

        mListLayout.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position-->" + position);
                // The tapped journal is sent as a Serializable "journal" extra, and
                // DirectNewsActivity reads it back under that key.
                Journal journal = (Journal) mAdapter.getItem(position);
                Intent intent = new Intent(ChooseNewsActivity.this, DirectNewsActivity.class);
                intent.putExtra("journal", journal);
                startActivity(intent);
            }
        });

        if (journals != null) {
            fillDataFromSearch(journals);
        } else {
            // Only the network path shows this button. FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // HomeActivity in the task to the front and finishes the activities above it.
            mActionBar.setCustomActionBut1Drawable(R.drawable.btn_complete);
            mActionBar.showActionButton1();
            mActionBar.setOnActionButton1ClickListener(new NewSpActionBar.OnActionButton1ClickListener() {

                @Override
                public void onActionButton1Click() {
                    Intent intent = new Intent(ChooseNewsActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // Kept final so the retry listener can send exactly the same request again.
            final String areaId = intent.getStringExtra("area_id");
            fillDataFromNet(areaId);
            mListLayout.setOnRetryClickListener(new SimpleListLayout.OnRetryClickListener() {

                @Override
                public void onRetryClick() {
                    fillDataFromNet(areaId);
                }
            });
        }
    }

    /**
     * onStart shows the loading view. onSuccess parses the body and binds a new adapter. onFailure
     * shows the error view, whose retry button calls this method again with the same areaId.
     */
    private void fillDataFromNet(String areaId) {
        Log.d(TAG, "areaId-->" + areaId);
        RequestParams params = RequestParamsHelper.requestNewsJournals(areaId);
        HttpUtils.post("GetPaper.ashx", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                mListLayout.showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                mListLayout.showContent();
                ArrayList<Journal> journals = Journals.fromJson(content);
                // A fresh adapter on each success means a retry replaces the old list rather than
                // appending to it.
                mAdapter = new ChooseNewsAdapter(ChooseNewsActivity.this, journals);
                mListLayout.getListView().setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mListLayout.showErrorView();
            }
        });
    }

    private void fillDataFromSearch(ArrayList<Journal> journals) {
        // The search path has no loading or error state; the given list is bound at once.
        mAdapter = new ChooseNewsAdapter(this, journals);
        mListLayout.getListView().setAdapter(mAdapter);
    }

    /**
     * Each row shows the journal name and a button. The button label and colour depend on whether
     * DbJournal holds a row for that journal's id, and a tap inserts or deletes that row.
     */
    private static final class ChooseNewsAdapter extends BaseListAdapter {

        /**
         * Built on this adapter's context.
         */
        private DbJournal mDbJournal;

        public ChooseNewsAdapter(Context c, List list) {
            super(c, list);
            mDbJournal = new DbJournal(c);
        }

        /**
         * Off the UI thread, it deletes each listed journal's row by id and then bulk-inserts the
         * whole list. Journals that were already ordered are therefore removed and written again
         * along with the rest. The progress dialog covers the whole write.
         */
        public void chooseAllNews() {
            new AsyncTask<Object, Object, Object>() {
                private ProgressDialog mProgress;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgress = new ProgressDialog(mContext);
                    mProgress.show();
                }

                @Override
                protected Object doInBackground(Object... arg0) {
                    ArrayList<Journal> journals = (ArrayList<Journal>) mList;
                    for (Journal journal : journals) {
                        String journalId = String.valueOf(journal.getId());
                        mDbJournal.deleteById(journalId);
                    }
                    mDbJournal.bulkInsert(journals);
                    return null;
                }

                protected void onPostExecute(Object result) {
                    mProgress.cancel();
                    Toast.makeText(mContext, mContext.getString(R.string.toast_add_success),
                            200).show();
                    // Rebinding runs getView for the visible rows, which query DbJournal again so
                    // every button switches to the ordered label.
                    notifyDataSetChanged();
                };
            }.execute();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. The Holder stored as the view tag saves the findViewById lookups
            // when a view is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_choose_news, null);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.news_name);
                holder.button = (Button) convertView.findViewById(R.id.news_but);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Journal journal = (Journal) getItem(position);

            // The table is queried on the UI thread on every bind. The result is a snapshot that
            // decides what the next tap does: delete if non-null, insert if null.
            final Journal localJournal = mDbJournal.query(journal.getId());
            if (localJournal != null) {
                holder.button.setText(mContext.getString(R.string.choosenews_ordered));
                holder.button.setTextColor(mContext.getResources().getColor(R.color.order_color));
            } else {
                holder.button.setText(mContext.getString(R.string.choosenews_order));
                holder.button.setTextColor(Color.BLACK);
            }
            holder.textView.setText(journal.getName());
            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AsyncTask() {
                        private ProgressDialog mProgress;

                        @Override
                        protected void onPreExecute() {
                            mProgress = new ProgressDialog(mContext);
                            mProgress.show();
                        }

                        @Override
                        protected Object doInBackground(Object... params) {
                            // Result codes for onPostExecute: 0 means the delete matched no row, 1
                            // means a row was deleted, 2 means the journal was inserted.
                            if (localJournal != null) {
                                String journalId = String.valueOf(localJournal.getId());
                                int rowCount = mDbJournal.deleteById(journalId);
                                // For example, deleteById returning 1 gives code 1, the
                                // cancel-success case; returning 0 gives code 0, cancel failed.
                                return rowCount > 0 ? 1 : 0;
                            } else {
                                List<Journal> journals = new ArrayList<Journal>();
                                journals.add(journal);
                                mDbJournal.bulkInsert(journals);
                                return 2;
                            }
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            mProgress.cancel();
                            // Codes 1 and 2 also send a Umeng analytics event carrying the journal
                            // name, one for a cancel and one for an order.
                            switch ((Integer) result) {
                                case 0:
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.toast_cancel_failed),
                                            200).show();
                                    break;
                                case 1:
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.toast_cancel_success),
                                            200).show();
                                    HashMap<String, String> cancelOrderMap = new HashMap<String, String>();
                                    cancelOrderMap.put("event_journal_cancel", journal.getName());
                                    MobclickAgent.onEvent(mContext, "event_journal_cancel", cancelOrderMap);
                                    break;
                                case 2:
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.toast_add_success),
                                            200).show();
                                    HashMap<String, String> orderMap = new HashMap<String, String>();
                                    orderMap.put("event_journal_order", journal.getName());
                                    MobclickAgent.onEvent(mContext, "event_journal_order", orderMap);
                                default:
                                    break;
                            }
                            // Called for every result so the row is rebound from the table. This
                            // also refreshes the localJournal snapshot that the next tap uses.
                            notifyDataSetChanged();
                        }
                    }.execute();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's two child views so a recycled row skips findViewById.
         */
        private class Holder {
            TextView textView;
            Button button;
        }
    }
}
