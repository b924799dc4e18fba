/*
 * A list screen container that shows one of three states at a time: the list, a loading indicator
 * or an error/retry view. Each show method makes one of these three visible and sets the other two
 * to GONE. A click on the error view asks the optional retry listener to reload. The views are
 * bound in onFinishInflate, so the class must be inflated from XML before any show method is
 * called.
 */
package com.android.newsp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.newsp.R;

public class SimpleListLayout extends FrameLayout implements View.OnClickListener {

    private ListView mListView;
    private View mErrorView;
    private View mLoadingView;
    private View mEmptyView;

    public interface OnRetryClickListener {

        public void onRetryClick();
    }

    private OnRetryClickListener mRetryListener;

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public SimpleListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The retry button id is bound as the error view itself, so the whole error view is both what
     * gets shown and what takes the retry tap.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) findViewById(R.id.list);
        mErrorView = findViewById(R.id.retry_but);
        mLoadingView = findViewById(R.id.progressContainer);
        mEmptyView = findViewById(R.id.empty);
        mErrorView.setOnClickListener(this);
    }

    public ListView getListView() {
        return mListView;
    }

    public void showErrorView() {
        mListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        mListView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * With no retry listener set, a tap on the error view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mErrorView) {
            if (mRetryListener != null) mRetryListener.onRetryClick();
        }
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        mRetryListener = onRetryClickListener;
    }

}
