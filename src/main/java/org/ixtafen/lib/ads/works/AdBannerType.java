/*
 * A placement enum with bottom-centre as its only value.
 */
package org.ixtafen.lib.ads.works;

/**
 * Where a banner is placed on the screen.
 */
public enum AdBannerType {
    CENTER_BOTTOM
}
