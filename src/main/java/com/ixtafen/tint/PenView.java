/*
 * Draws a pen from five layered images whose opaque pixels are recolored to shades of one color.
 * The source images are decoded once into static pixel arrays shared by all instances. Each
 * setColor recolors those arrays and rebuilds this view's five bitmaps. onDraw centers the first
 * image at the top and lays the other four left to right along the bottom.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

public class PenView extends ImageView {
    private static final PenSize[] sizes = new PenSize[5];
    private static final int[][] pixels = new int[sizes.length][];

    private static class PenSize {
        int width, height;

        public PenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private Bitmap[] bitmaps = new Bitmap[sizes.length];
    private int color;

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null pixels[0] marks the shared arrays as not yet loaded, and the first instance fills
        // all five.
        if (pixels[0] == null) {
            int[] drawables = new int[]{R.drawable.pen_1, R.drawable.pen_3, R.drawable.pen_4, R.drawable.pen_5, R.drawable.pen_6};
            for (int i = 0; i < drawables.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawables[i]);
                sizes[i] = new PenSize(bitmap.getWidth(), bitmap.getHeight());
                pixels[i] = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels[i], 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        ViewHelper.setTranslationY(this, getResources().getDimension(R.dimen.no_pick_translate_y));
        if (isInEditMode()) {
            setColor(Color.GREEN);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            // Layers 0 and 2 take the color as is, while layers 1, 3 and 4 scale its HSV value by
            // 0.9, 0.81 and 0.648; a value of 1.0 becomes 0.9, 0.81 and 0.648.
            int[] tints = new int[bitmaps.length];
            tints[2] = color;
            tints[0] = color;
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.9f;
            tints[1] = Color.HSVToColor(hsv);
            hsv[2] *= 0.9f;
            tints[3] = Color.HSVToColor(hsv);
            hsv[2] *= 0.8f;
            tints[4] = Color.HSVToColor(hsv);
            for (int i = 0; i < bitmaps.length; i++) {
                // The shared arrays are overwritten in place before each one is turned into a new
                // bitmap for this view.
                tintPixels(pixels[i], tints[i]);
                bitmaps[i] = Bitmap.createBitmap(pixels[i], sizes[i].width, sizes[i].height, Bitmap.Config.ARGB_8888);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offsetX = 0;
        // Nothing is drawn until setColor has built the bitmaps.
        if (bitmaps[0] != null) {
            canvas.drawBitmap(bitmaps[0], (getWidth() - sizes[0].width) / 2, 0, null);
            for (int i = 1; i < bitmaps.length; i++) {
                canvas.drawBitmap(bitmaps[i], offsetX, getHeight() - sizes[i].height, null);
                offsetX += sizes[i].width;
            }
        }
    }

    private void tintPixels(int[] pixels, int color) {
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with alpha of 128 or less keep their original value.
            if (Color.alpha(pixels[i]) > 128) {
                pixels[i] = color;
            }
        }
    }
}
