/*
 * Launches the app inside Robolectric the way a launcher does, by asking the package manager for
 * the MAIN/LAUNCHER intent. The first screen is set up and saved as a PNG, then awaitStarted waits
 * for it to start the next screen, which is built from that intent by reflection. The names that
 * screen's list binds are printed before it is saved too.
 */
package com.ixtafen.tint;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app on its host, Robolectric, as a launcher would: the manifest's MAIN/LAUNCHER
 * activity, then the screen it opens. Prints the categories listed and writes a PNG of each screen
 * to target/screens/. It is the start, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the intent for the manifest's MAIN/LAUNCHER activity; the test fails at the next
        // line if the manifest declares none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // Saved before waiting, so the picture shows the first screen as it opens.
        Screens.save(welcome, "welcome");

        // Waits while the first screen's background work runs, up to awaitStarted's limit.
        Intent next = Screens.awaitStarted(welcome);
        // The screen class comes from the started intent, found by reflection, not named here.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Categories on " + main.getClass().getSimpleName() + ":");
        for (String name : Screens.listedNames(main)) {
            System.out.println("  " + name);
        }
        Screens.save(main, "main");
        System.out.println("Screens written to target/screens/");
    }
}
