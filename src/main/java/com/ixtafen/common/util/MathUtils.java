/*
 * Numeric helpers for keeping values in range: clamp works on floats, and mapRange maps doubles
 * linearly, holding the result within the target range.
 */
package com.ixtafen.common.util;

public class MathUtils {

    /**
     * value limited to [min, max]; if min > max, min wins.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps value linearly from [fromLow, fromHigh] to [toLow, toHigh], holding it at the ends
     * outside that range. The target range may run downwards: 5 in [0, 10] to [20, 10] gives 15,
     * and 30 gives 10.
     */
    public static double mapRange(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        // t is the fraction of the way from fromLow to fromHigh: 5 in [0, 10] gives 0.5, and 30
        // gives 3.
        double t = (value - fromLow) / (fromHigh - fromLow);
        // Clamping t rather than the result keeps the output inside the target range in whichever
        // direction that range runs.
        t = Math.max(0, Math.min(1, t));
        return toLow + t * (toHigh - toLow);
    }
}
