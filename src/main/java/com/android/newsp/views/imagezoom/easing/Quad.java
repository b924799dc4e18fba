/*
 * Quadratic easing on time scaled to 0..1.
 */
package com.android.newsp.views.imagezoom.easing;

public class Quad implements Easing {

	/**
	 * -t(t-2) rises from 0 to 1. At t = 0.5 it is 0.75, so the result is start + 0.75·end.
	 */
	public double easeOut(double time, double start, double end, double duration) {
		return -end * (time /= duration) * (time - 2) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time + start;
	}

	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2) < 1) {
			return end / 2 * time * time + start;
		}
		// --time moves the second half to 0..1. At time 2 this gives 1·(−1) − 1 = −2, and the
		// result is start + end.
		return -end / 2 * ((--time) * (time - 2) - 1) + start;
	}

}
