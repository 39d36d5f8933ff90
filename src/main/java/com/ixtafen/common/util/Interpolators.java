/*
 * Holds one DecelerateInterpolator with the default factor, so animations reuse a single instance
 * instead of each creating its own.
 */
package com.ixtafen.common.util;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared interpolator instances; they hold no state, so animators can share them.
 */
public class Interpolators {

    public static final Interpolator decelerate = new DecelerateInterpolator();
}
