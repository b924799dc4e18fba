/*
 * Shows the detail of one saved News item, received as the Serializable "news" extra, inside a
 * FavoriteDetailFragment. It reuses the activity_home layout, giving its R.id.content frame extra
 * top padding, and the up button finishes the activity.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.newsp.R;
import com.android.newsp.data.model.News;
import com.android.newsp.ui.fragments.FavoriteDetailFragment;
import com.android.newsp.views.NewSpActionBar;

public class FavoriteDetailActivity extends NewSpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NewSpActionBar actionBar = (NewSpActionBar) findViewById(R.id.title_bar);
        actionBar.showTitle(getString(R.string.favorite_content));
        actionBar.setOnUpButtonClickListener(new NewSpActionBar.OnUpButtonClickListener() {
            public void onUpButtonClick() {
                finish();
            }
        });
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content);
        // setPadding takes raw pixels, so this gap is 15 px on every screen density.
        frameLayout.setPadding(0, 15, 0, 0);

        News news = (News) getIntent().getSerializableExtra("news");

        // The news item goes straight into the fragment's constructor rather than through fragment
        // arguments.
        FavoriteDetailFragment favoriteFragment = new FavoriteDetailFragment(news);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, favoriteFragment)
                .commit();
    }
}
