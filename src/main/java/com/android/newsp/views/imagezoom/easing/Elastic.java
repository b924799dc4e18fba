/*
 * Elastic easing: an exponentially decaying or growing sine that overshoots around the target
 * before it settles. The four-argument methods pass amplitude = end + start and period = duration
 * to the six-argument forms. Exact start and end times return start and start + end directly.
 */
package com.android.newsp.views.imagezoom.easing;

public class Elastic implements Easing {

	public double easeOut(double time, double start, double end, double duration) {
		return easeOut(time, start, end, duration, end + start, duration);
	}

	/**
	 * A period that is not positive defaults to 0.3·duration. An amplitude that is not positive,
	 * or is smaller than |end|, becomes end, with a phase of a quarter period. Example: start 0,
	 * end 10, duration 1 gives s = asin(1)/(2π) = 0.25. At time 0.5 this is 10·2⁻⁵·sin(π/2) + 10 =
	 * 10.3125.
	 */
	public double easeOut(double time, double start, double end, double duration, double amplitude, double period) {
		if (time == 0) return start;
		if ((time /= duration) == 1) return start + end;
		double p, s;
		if (period <= 0) p = duration * .3;
		else p = period;
		if ((amplitude <= 0) || (amplitude < Math.abs(end))) {
			amplitude = end;
			s = p / 4;
		} else {
			s = p / (2 * Math.PI) * Math.asin(end / amplitude);
		}
		// time·duration turns the normalized time back into elapsed time, so the sine period is
		// measured in the same units as duration.
		return start + amplitude * Math.pow(2, -10 * time) * Math.sin((time * duration - s) * (2 * Math.PI) / p) + end;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return easeIn(time, start, end, duration, end + start, duration);
	}

	public double easeIn(double time, double start, double end, double duration, double amplitude, double period) {
		if (time == 0) return start;
		if ((time /= duration) == 1) return start + end;
		double p, s;
		if (period <= 0) p = duration * .3;
		else p = period;
		if ((amplitude <= 0) || (amplitude < Math.abs(end))) {
			amplitude = end;
			s = p / 4;
		} else {
			s = p / (2 * Math.PI) * Math.asin(end / amplitude);
		}
		// Shifting time by -1 makes 2^(10(t-1)) grow from 1/1024 to 1, so the oscillation swells
		// toward the end. The result is negated so that it moves away from start.
		return -(amplitude * Math.pow(2, 10 * (time -= 1)) * Math.sin((time * duration - s) * (2 * Math.PI) / p)) + start;
	}

	public double easeInOut(double time, double start, double end, double duration) {
		return easeInOut(time, start, end, duration, end + start, duration);
	}

	/**
	 * Time is scaled to 0..2, so reaching the end is checked against 2. The default period is
	 * 0.45·duration. The first half uses the growing envelope and the second half the decaying
	 * one, each at half weight, with the second offset by end.
	 */
	public double easeInOut(double time, double start, double end, double duration, double amplitude, double period) {
		if (time == 0) return start;
		if ((time /= duration / 2) == 2) return start + end;
		double p, s;
		if (period <= 0) p = duration * (.3 * 1.5);
		else p = period;
		if ((amplitude <= 0) || (amplitude < Math.abs(end))) {
			amplitude = end;
			s = p / 4;
		} else {
			s = p / (2 * Math.PI) * Math.asin(end / amplitude);
		}
		if (time < 1) return start + -.5f * (amplitude * Math.pow(2, 10 * (time -= 1)) * Math.sin((time * duration - s) * (2 * Math.PI) / p));
		return amplitude * Math.pow(2, -10 * (time -= 1)) * Math.sin((time * duration - s) * (2 * Math.PI) / p) * .5f + end + start;
	}

}
