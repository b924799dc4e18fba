/*
 * Cubic easing: the position follows the cube of the normalized time, which is 0 at the start and
 * 1 at the end.
 */
package com.android.newsp.views.imagezoom.easing;

public class Cubic implements Easing {

	/**
	 * For time = duration/2, t becomes -0.5: (-0.125 + 1) = 0.875, so the result is start +
	 * 0.875·end.
	 */
	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	/**
	 * Time is scaled to 0..2. The first half is a cube rising to end/2, and the second half, after
	 * shifting by 2, mirrors it up to end.
	 */
	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2) < 1) {
			return end / 2 * time * time * time + start;
		}
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}

}
