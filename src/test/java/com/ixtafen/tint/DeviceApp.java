/*
 * Makes a lib folder under the app's data directory and sets it as the native library directory
 * before super.onCreate reads it.
 */
package com.ixtafen.tint;

import java.io.File;

/**
 * The app as a device's installer leaves it: Robolectric sets no native library folder, which
 * Fresco's SoLoader reads while App starts.
 */
public class DeviceApp extends App {
    @Override
    public void onCreate() {
        File lib = new File(getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }
}
