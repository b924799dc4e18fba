/*
 * Screen for one paper's news: it reads the title, paperId and logo extras, builds a Journal from
 * them and titles the action bar. If DbJournal has no row for that id, an action button appears;
 * after the user confirms, a background task deletes by that id, stores the journal with state 9
 * and then hides the button. Either way a SmartNewsFragment for paperId is placed into
 * R.id.content under the tag "smart_news".
 */
package com.android.newsp.ui.activitys;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.newsp.R;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.model.Journal;
import com.android.newsp.ui.fragments.SmartNewsFragment;
import com.android.newsp.utils.Utils;
import com.android.newsp.views.HandyDialog;
import com.android.newsp.views.NewSpActionBar;

import java.util.ArrayList;
import java.util.List;

public class SmartNewsActivity extends BaseActivity {
	private static final String TAG = "SmartNewsActivity";
	private NewSpActionBar mActionBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_news);
		String title = getIntent().getStringExtra("title");
		// paperId must hold a decimal long: Long.parseLong throws NumberFormatException on null or
		// any other text.
		final String paperId = getIntent().getStringExtra("paperId");
		String logo = getIntent().getStringExtra("logo");
		final Journal journal = new Journal(Long.parseLong(paperId), title, logo);
		mActionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		mActionBar.showTitle(title);
		mActionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
			
			@Override
			public void onUpButtonClick() {
				finish();
			}
		});	
		DbJournal dbJournal = new DbJournal(SmartNewsActivity.this);
		// A null query result means this journal is not stored yet; only then is the action button
		// offered.
		if(dbJournal.query(Long.parseLong(paperId))==null){
			mActionBar.showActionButton1();
			mActionBar.setCustomActionBut1Drawable(R.drawable.btn_home_order);
			mActionBar.setOnActionButton1ClickListener(new NewSpActionBar.OnActionButton1ClickListener() {
				
				@Override
				public void onActionButton1Click() {
					
					HandyDialog.createDefaultDialog(SmartNewsActivity.this, getString(R.string.dialog_tishi), getString(R.string.slidingmenu_text_6), new HandyDialog.OnDialogButtonClickListener() {
						
						@Override
						public void onOkButtonClick() {
							Utils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
								private ProgressDialog mDialog;
								@Override
								protected Object doInBackground(Object... params) {
									DbJournal dbJournal = new DbJournal(SmartNewsActivity.this);
									// setState below changes the Journal object captured from
									// onCreate, the same instance then passed to bulkInsert in a
									// one-element list.
									dbJournal.deleteById(String.valueOf(journal.getId()));
									List<Journal> journalList = new ArrayList<Journal>();
									//将状态改为9
									journal.setState(9);
									journalList.add(journal);
									dbJournal.bulkInsert(journalList);
									return null;
								}
								
								@Override
								protected void onPreExecute() {
									// The progress dialog is created on the main thread before the
									// work starts and cancelled in onPostExecute, where the action
									// button is also hidden so this screen doesn't offer it again.
									mDialog = new ProgressDialog(SmartNewsActivity.this);
									mDialog.show();
								}
								
								@Override
								protected void onPostExecute(Object result) {
									mDialog.cancel();
									mActionBar.hideActionButton1();
								}
							});
						}
						
						@Override
						public void onCancelButtonClick() {
						}
					});
				}
			});
		}else{
			mActionBar.hideActionButton1();
		}
		Log.d(TAG, "paperId=" + paperId + ",title=" + title);
		SmartNewsFragment fragment = SmartNewsFragment
				.newInstance(paperId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment, "smart_news").commit();
	}

}
