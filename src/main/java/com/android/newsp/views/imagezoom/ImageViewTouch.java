/*
 * Subclasses the library's zooming view only to give it this package's name; all three
 * constructors pass their arguments through unchanged.
 */
package com.android.newsp.views.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zooming image view of imagezoom 1.0.4 under the name the image viewer uses.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context) {
        super(context);
    }

    /**
     * The constructor used for inflation from XML.
     */
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
