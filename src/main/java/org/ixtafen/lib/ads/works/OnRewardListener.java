package org.ixtafen.lib.ads.works;

/**
 * Listener a rewarded video is shown with (AppAgent.showVedio); no video ads are served, so it is
 * never called back and declares nothing.
 */
public interface OnRewardListener {
}
