/*
 * Opens an article by the "article_id" intent extra by placing a DirectArticleFragment into
 * R.id.content. It also hands every key press to that fragment.
 */
package com.android.newsp.ui.activitys;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.newsp.R;
import com.android.newsp.ui.fragments.DirectArticleFragment;

/** 通过article id直接链接过来的页面 **/
public class DirectArticleActivity extends NewSpActivity {
    private DirectArticleFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        String articleId = getIntent().getStringExtra("article_id");
        mFragment = DirectArticleFragment.newInstance(articleId);
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.content, mFragment, "direct_article")
        .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity's own default key handling is not called, so the fragment's return value
        // alone decides whether the key is consumed.
        return mFragment.onKeyDownFromFragment(keyCode,event);
    }
}
