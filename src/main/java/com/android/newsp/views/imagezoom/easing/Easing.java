package com.android.newsp.views.imagezoom.easing;

/**
 * Easing equations interface
 *
 */
public interface Easing {

    /**
     *
     * @param time The current time (elapsed time since animation begin)
     * @param start The starting point of the animated motion
     * @param end The distance of the animated motion, which ends at start + end
     * @param duration The duration of the effect
     * @return The position of the animated object depending on the elapsed animation time
     */
	public double easeOut(double time, double start, double end, double duration);
	
    /**
     *
     * @param time The current time (elapsed time since animation begin)
     * @param start The starting point of the animated motion
     * @param end The distance of the animated motion, which ends at start + end
     * @param duration The duration of the effect
     * @return The position of the animated object depending on the elapsed animation time
     */
	public double easeIn(double time, double start, double end, double duration);
	
    /**
     *
     * @param time The current time (elapsed time since animation begin)
     * @param start The starting point of the animated motion
     * @param end The distance of the animated motion, which ends at start + end
     * @param duration The duration of the effect
     * @return The position of the animated object depending on the elapsed animation time
     */
	public double easeInOut(double time, double start, double end, double duration);
}
