/*
 * Drives Robolectric's paused main looper the way a user waits on a screen, and reads or renders
 * what the screen shows. awaitStarted alternates idling the main looper with short sleeps until
 * the activity has started another one, so background threads get time to post results.
 * listedNames reads every row's name by creating and binding holders straight from the adapter,
 * not from laid-out views. save idles first so layout has settled, then draws the window's decor
 * view into a PNG.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person does with the host: waits for a screen's background work, reads its list and
 * photographs it.
 */
class Screens {

    /** Runs the main looper until the activity starts another one (background work included). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // 400 rounds of at least 25 ms each give background work about ten seconds before the
        // assertion fails.
        for (int i = 0; i < 400; i++) {
            // idle runs only what is already queued on the main looper; results posted later by
            // other threads are picked up on a later round.
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing was started by " + activity);
    }

    /** The names the main screen's list binds, in list order. */
    static List<String> listedNames(Activity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fresh holders reach every position, including rows the RecyclerView has not laid
            // out. Each row's view type must contain a TextView with id name, or the cast or
            // lookup fails.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Writes target/screens/NAME.png of the activity's window. */
    static void save(Activity activity, String name) throws IOException {
        // Pending layout must run before the size is read; a decor view still 0 wide or high makes
        // createBitmap throw.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the working directory the tests run in; mkdirs
        // is a no-op when the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
