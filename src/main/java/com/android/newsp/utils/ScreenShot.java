/*
 * Draws a view's background and then its content into a new ARGB_8888 bitmap, which the caller
 * owns.
 */
package com.android.newsp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pictures of a view's content for sharing.
 */
public class ScreenShot {

	/**
	 * The whole content of a scrolling view (its child, also the part scrolled out of sight) on
	 * the view's own background.
	 */
	public static Bitmap takeScreenShot(View view) {
		// For a ViewGroup only the first child is drawn, and that child must exist; any other view
		// draws itself.
		View content = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view;
		// Both sizes must be above zero, so the view has to be laid out first; createBitmap
		// rejects zero.
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = view.getBackground();
		if (background != null) {
			// Stretched over the child's full size.
			background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			background.draw(canvas);
		}
		content.draw(canvas);
		return bitmap;
	}
}
