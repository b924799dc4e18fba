/*
 * Quintic easing on time scaled to 0..1.
 */
package com.android.newsp.views.imagezoom.easing;

public class Quint implements Easing {

	/**
	 * With t shifted to −1..0, the odd fifth power keeps its sign. At half time, (−0.5)⁵ + 1 =
	 * 0.96875 of end.
	 */
	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time * time * time + 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time * time * time + start;
	}

	/**
	 * Time is scaled to 0..2. Each half covers end/2, and the second half's shift by −2 makes it
	 * finish at exactly start + end.
	 */
	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2) < 1) {
			return end / 2 * time * time * time * time * time + start;
		}
		return end / 2 * ((time -= 2) * time * time * time * time + 2) + start;
	}

}
