package com.ixtafen.common;

/**
 * Ad state shared by all activities.
 */
public class AdState {

    /**
     * Set when an activity stops because another app came on top; the next resume clears it.
     */
    public static boolean showOnResume;
}
