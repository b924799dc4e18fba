/*
 * Shows the news of one journal, received as the Serializable "journal" extra sent by
 * ChooseNewsActivity. The title bar shows the journal's name, and a NewsFragment built from the
 * journal fills R.id.content.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;

import com.android.newsp.R;
import com.android.newsp.data.model.Journal;
import com.android.newsp.ui.fragments.NewsFragment;
import com.android.newsp.views.NewSpActionBar;

public class DirectNewsActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_news);
		
		// The extra must be present, because getName is called on it right away.
		Journal journal = (Journal)getIntent().getSerializableExtra("journal");
		NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
		actionBar.showTitle(journal.getName());
        actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            @Override
            public void onUpButtonClick() {
                finish();
            }
        });

        NewsFragment news = NewsFragment.newInstance(journal);
		getSupportFragmentManager().beginTransaction().
		replace(R.id.content, news,"news").commit();
	}
}
