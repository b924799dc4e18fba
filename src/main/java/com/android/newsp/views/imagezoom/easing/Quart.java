/*
 * Quartic easing on time scaled to 0..1.
 */
package com.android.newsp.views.imagezoom.easing;

public class Quart implements Easing {

	/**
	 * t - 1 runs from −1 to 0, and the fourth power minus 1 is negated. At half time this is
	 * −(0.0625 − 1) = 0.9375 of end.
	 */
	public double easeOut(double time, double start, double end, double duration) {
		return -end * ((time = time / duration - 1) * time * time * time - 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time * time + start;
	}

	/**
	 * The second half shifts time into −1..0. At the end, 0⁴ − 2 = −2, so the result is start +
	 * end.
	 */
	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2) < 1) {
			return end / 2 * time * time * time * time + start;
		}
		return -end / 2 * ((time -= 2) * time * time * time - 2) + start;
	}

}
