/*
 * Subclasses the library strip only to give it this package's name; each constructor passes its
 * arguments straight to the superclass.
 */
package com.android.newsp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of pagerslidingtabstrip 1.0.1 under the name the layouts and fragments use.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from XML.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
