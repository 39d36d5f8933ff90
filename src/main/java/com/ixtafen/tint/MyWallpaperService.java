/*
 * Runs a live wallpaper that shows a bitmap stored in the app's files directory. Each time the
 * engine becomes visible it posts a redraw to its handler. The redraw decodes the file and draws
 * it at the top-left of the surface canvas, and nothing is drawn while the file is absent.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.ixtafen.common.util.Logger;

import java.io.File;

public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            Handler handler = new Handler();

            @Override
            public void onVisibilityChanged(boolean visible) {
                super.onVisibilityChanged(visible);
                if (visible) {
                    // Drawing is posted rather than run inline, so it happens after this callback
                    // returns, on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawWallpaper();
                        }
                    });
                }
                Logger.verbose("wallpaper visible " + visible);
            }


            public void drawWallpaper() {
                File file = getWallpaperFile(MyWallpaperService.this);
                if (file.exists()) {
                    SurfaceHolder surfaceHolder = getSurfaceHolder();
                    Canvas canvas = surfaceHolder.lockCanvas();
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // lockCanvas can return null when the surface isn't ready, and the frame is
                    // then skipped.
                    if (canvas != null) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        };
    }

    public static File getWallpaperFile(Context context) {
        return new File(context.getFilesDir(), "wallpaper");
    }
}
