/*
 * A custom action bar: an "up" area, an optional action button and a title, all found among its
 * inflated children. onFinishInflate binds the views and routes clicks from the up area and the
 * action button to this class's own onClick. That method then calls whichever listener interface
 * has been set. All the show, hide and customize methods act on views bound at inflation, so they
 * must not be called before onFinishInflate.
 */
package com.android.newsp.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.newsp.R;

public class NewSpActionBar extends RelativeLayout implements View.OnClickListener {

    /**
     * The clickable up area is mUpView. mUpBut is only the image inside it, which the custom
     * drawable and padding methods change.
     */
    private View mUpView;
    private ImageView mUpBut;
    private ImageButton mActionBut1;
    private TextView mTitleTev;

    public NewSpActionBar(Context context) {
        super(context);
    }

    public NewSpActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSpActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets only the text. Visibility is left as it is, so a title hidden by hideTitle stays
     * hidden.
     */
    public void showTitle(String title) {
        mTitleTev.setText(title);
    }

    public void hideTitle() {
        mTitleTev.setVisibility(GONE);
    }

    public void hideActionButton1() {
        mActionBut1.setVisibility(GONE);
    }

    public void showActionButton1() {
        mActionBut1.setVisibility(VISIBLE);
    }

    public void setCustomUpDrawable(int drawableResId) {
        mUpBut.setImageResource(drawableResId);
    }

    public void setCustomUpPadding(int left, int top, int right, int bottom) {
        mUpBut.setPadding(left, top, right, bottom);
    }

    public void setCustomActionBut1Drawable(int drawableResId) {
        mActionBut1.setBackgroundResource(drawableResId);
    }

    public void setCustomActionBut1Drawable(int drawableResId, String content) {
        mActionBut1.setBackgroundResource(drawableResId);
        if (!TextUtils.isEmpty(content)) {
        }
    }

    /**
     * Returns the live view, so changes the caller makes to it show up directly in the bar.
     */
    public ImageButton getActionBut1() {
        return mActionBut1;
    }

    /**
     * Chooses the callback by view id. A listener that is null is skipped, so the click is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_up:
                if (mUpButtonListener != null) mUpButtonListener.onUpButtonClick();
                break;
            case R.id.but_1:
                if (mActionButton1Listener != null) mActionButton1Listener.onActionButton1Click();
                break;
        }
    }

    public interface OnUpButtonClickListener {
        public void onUpButtonClick();
    }

    public interface OnActionButton1ClickListener {
        public void onActionButton1Click();
    }

    private OnUpButtonClickListener mUpButtonListener;

    public void setOnUpButtonClickListener(OnUpButtonClickListener upButtonClickListener) {
        mUpButtonListener = upButtonClickListener;
    }

    private OnActionButton1ClickListener mActionButton1Listener;

    public void setOnActionButton1ClickListener(OnActionButton1ClickListener actionButton1ClickListener) {
        mActionButton1Listener = actionButton1ClickListener;
    }

    /**
     * Clicks are taken on the whole up area (view_up), not just its image, so the tap target can
     * be larger than the icon.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUpView = findViewById(R.id.view_up);
        mUpBut = (ImageView) findViewById(R.id.but_up);
        mActionBut1 = (ImageButton) findViewById(R.id.but_1);
        mTitleTev = (TextView) findViewById(R.id.tev_title);
        mUpView.setOnClickListener(this);
        mActionBut1.setOnClickListener(this);
    }

}
