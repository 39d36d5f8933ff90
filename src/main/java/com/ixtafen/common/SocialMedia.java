/*
 * Enumerates apps a picture can be shared to directly. Each constant holds a fixed Android package
 * name and a display name, and carries no behaviour of its own.
 */
package com.ixtafen.common;

/**
 * Apps a picture can be shared to directly, by their Android package name.
 */
public enum SocialMedia {
    GOOGLE_PLUS("com.google.android.apps.plus", "Google+"),
    INSTAGRAM("com.instagram.android", "Instagram"),
    FACEBOOK("com.facebook.katana", "Facebook"),
    TWITTER("com.twitter.android", "Twitter");

    public final String packageName;
    public final String displayName;

    SocialMedia(String packageName, String displayName) {
        this.packageName = packageName;
        this.displayName = displayName;
    }
}
