/*
 * Lists the journals stored through the content provider and posts one journal request, logging
 * the raw reply. Each parsed journal's id is then looked up in the local DbJournal store, and only
 * journals found there are logged, by their stored name. The view is built before the adapter, and
 * the adapter before the request is sent. The list shows only what the provider held at creation,
 * and nothing in the reply handler changes it.
 */
package com.android.newsp.data.test;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.newsp.data.DbJournal;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;
import com.android.newsp.data.model.datalist.Journals;
import com.android.newsp.net.AsyncHttpClient;
import com.android.newsp.net.AsyncHttpResponseHandler;
import com.android.newsp.utils.RequestParamsHelper;

import java.util.ArrayList;

public class TestGsonPrase extends Activity {
	private ListView mListView;
	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView =new ListView(this);
		setContentView(mListView);
		
		// initAdapter calls setAdapter on mListView, so this call must come after the list view is
		// created.
		initAdapter();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://paper-server.example:8002/android/GetPaper.ashx", 
				RequestParamsHelper.getJournalsParams("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d("TestGsonPrase", "onSuccess-->"+content);
						// Each parsed journal is only compared against local storage here; nothing
						// is written and the displayed cursor is not requeried.
						ArrayList<Journal> list = Journals.fromJson(content);		

						DbJournal data = new DbJournal(TestGsonPrase.this);						
						int size = list.size();
						for(int i=0;i<size;i++){
							Journal journal = list.get(i);
							// A null result means the journal id is not stored locally, so only
							// ids already present produce a log line.
							Journal result = data.query(journal.getId());
							if(result!=null){
								Log.d("","local-->"+result.getName());
							}
						}						
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("TestGsonPrase", "error-->"+content);
					}
			
		});
	}

	/**
	 * The adapter maps the "name" column of the stored journals to text1 of simple_list_item_1.
	 */
	private void initAdapter(){
		// Null projection, selection and sort order give every column and row behind
		// JOURNALS_CONTENT_URI, in the provider's own order.
		Cursor cursor = getContentResolver().query(DataProvider.JOURNALS_CONTENT_URI, 
				null, null, null, null);
		mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, 
				cursor, new String[]{"name"}, new int[]{android.R.id.text1});
		
		mListView.setAdapter(mAdapter);
	}
}
