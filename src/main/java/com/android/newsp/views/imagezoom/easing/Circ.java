package com.android.newsp.views.imagezoom.easing;

/**
 * time must lie within 0..duration; outside it the square root argument can go negative, and the
 * result is then NaN.
 */
public class Circ implements Easing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * Math.sqrt(1 - (time = time / duration - 1f) * time) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return -end * (Math.sqrt(1 - (time /= duration) * time) - 1f) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // time is rescaled to 0..2; the halves meet at end / 2 when time reaches 1.
        if ((time /= duration / 2) < 1) {
            return -end / 2f * (Math.sqrt(1 - time * time) - 1f) + start;
        }
        return end / 2f * (Math.sqrt(1 - (time -= 2) * time) + 1) + start;
    }

}
