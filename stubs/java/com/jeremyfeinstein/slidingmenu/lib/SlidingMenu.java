/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served:
 * a menu behind the activity's content. Opening it slides the content aside so that only the
 * behind offset of it stays in sight, with the shadow at its left edge, and fades the menu in from
 * the fade degree; a touch on that strip of content closes it again. In the margin touch mode a
 * swipe to the right from the left edge opens it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    private static final int DURATION = 250;

    private final FrameLayout mMenu;
    private final View mShadow;
    private final FrameLayout mContent;
    private final int mMargin;
    private final int mTouchSlop;
    private int mTouchModeAbove = -1;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mShowing;
    /** True while the gesture under way is the menu's. */
    private boolean mDragging;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mMenu.setVisibility(INVISIBLE);
        mShadow = new View(context);
        mContent = new FrameLayout(context);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        int width = getResources().getDimensionPixelSize(resId);
        mShadow.getLayoutParams().width = width;
        mShadow.setTranslationX(-width);
        mShadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
        mMenu.requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    /**
     * Moves the activity's content into this view, which takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        mContent.addView(content);
        // The slideStyle argument is ignored and the content view is always moved; the SlidingMenu
        // library instead attaches to the window's decor view when given SLIDING_WINDOW.
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void showMenu() {
        slide(true);
    }

    public void toggle() {
        slide(!mShowing);
    }

    private void slide(boolean show) {
        mShowing = show;
        float x = show ? getWidth() - mBehindOffset : 0;
        mContent.animate().translationX(x).setDuration(DURATION);
        mShadow.animate().translationX(x - mShadow.getLayoutParams().width).setDuration(DURATION);
        if (show) {
            mMenu.setVisibility(VISIBLE);
            mMenu.setAlpha(1 - mFadeDegree);
            mMenu.animate().alpha(1).setDuration(DURATION);
        } else {
            mMenu.animate().alpha(1 - mFadeDegree).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mMenu.setVisibility(INVISIBLE);
                }
            });
        }
    }

    /**
     * Follows a gesture: it is the menu's when it touches the content beside the open menu, or
     * swipes to the right from the left margin of the closed one.
     */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = mShowing && mDownX >= mContent.getTranslationX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mShowing) {
            mDragging = mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMargin
                    && ev.getX() - mDownX > mTouchSlop;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch in the margin that no view took is kept, for the swipe that may follow.
        boolean inMargin = !mShowing && mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMargin;
        // Toggles only when the finger lifts, and the content does not follow the drag; the
        // library's menu slides with the finger.
        if (track(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mDragging = false;
            toggle();
        }
        return mDragging || inMargin;
    }
}
