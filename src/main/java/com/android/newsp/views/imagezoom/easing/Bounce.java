/*
 * Bounce easing: easeOut covers the distance and then settles through three smaller and smaller
 * rebounds. easeIn plays easeOut backwards in time, and easeInOut joins the two at half duration.
 */
package com.android.newsp.views.imagezoom.easing;

public class Bounce implements Easing {

    /**
     * Time is scaled to 0..1 and split at 1/2.75, 2/2.75 and 2.5/2.75. The first parabola reaches
     * exactly end at 1/2.75 because 2.75² = 7.5625. At t=1 the last piece gives
     * 7.5625·(0.125/2.75)² + 0.984375 = 1, so the result is start + end.
     */
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        if ((time /= duration) < (1 / 2.75)) {
            return end * (7.5625 * time * time) + start;
        } else if (time < (2 / 2.75)) {
            return end * (7.5625 * (time -= (1.5 / 2.75)) * time + .75) + start;
        } else if (time < (2.5 / 2.75)) {
            return end * (7.5625 * (time -= (2.25 / 2.75)) * time + .9375) + start;
        } else {
            return end * (7.5625 * (time -= (2.625 / 2.75)) * time + .984375) + start;
        }
    }

    /**
     * Mirrors easeOut in time (duration - time) and flips it, so the bounces come at the start.
     */
    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return end - easeOut(duration - time, 0, end, duration) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        if (time < duration / 2) {
            return easeIn(time * 2, 0, end, duration) * .5 + start;
        } else {
            return easeOut(time * 2 - duration, 0, end, duration) * .5 + end * .5 + start;
        }
    }

}
