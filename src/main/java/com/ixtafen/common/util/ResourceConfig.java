package com.ixtafen.common.util;

/**
 * Where the pictures live in the assets, and whether the small variants of bundled images are used.
 */
public class ResourceConfig {

    /**
     * Asset folder holding one sub-folder of line art per category.
     */
    public static String resFolder = "res";

    /**
     * True on low-resolution devices, which take the small watermark.
     */
    public static boolean lowRes;
}
