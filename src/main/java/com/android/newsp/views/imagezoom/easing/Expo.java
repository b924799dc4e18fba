/*
 * Exponential easing built on powers of 2 with exponent ±10. The endpoints are special-cased
 * because the formulas only come near them: without the check, easeOut at time = duration would
 * give end·(1 − 1/1024), and easeIn at time 0 would give end/1024.
 */
package com.android.newsp.views.imagezoom.easing;

public class Expo implements Easing {

	public double easeOut(double time, double start, double end, double duration) {
		return (time == duration) ? start + end : end * (-Math.pow(2, -10 * time / duration) + 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return (time == 0) ? start : end * Math.pow(2, 10 * (time / duration - 1)) + start;
	}

	/**
	 * After both endpoint checks, time is scaled to 0..2. Each half covers end/2, and they meet at
	 * start + end/2 when time is 1.
	 */
	public double easeInOut(double time, double start, double end, double duration) {
		if (time == 0) return start;
		if (time == duration) return start + end;
		if ((time /= duration / 2) < 1) return end / 2 * Math.pow(2, 10 * (time - 1)) + start;
		return end / 2 * (-Math.pow(2, -10 * (time - 1)) + 2) + start;
	}

}
