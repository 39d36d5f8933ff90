/*
 * Scanline flood fill over a bitmap. From a start point it paints runs of pixels not judged to be
 * border color into a separate buffer, then draws only the touched rectangle onto the canvas and
 * reports it to the listener. Source pixels are copied once in the constructor, so later bitmap
 * changes aren't seen by the border test. fill drives a stack of seeds, fillLeft and fillRight
 * paint one row and widen bounds, and pushSeeds queues runs in the neighbouring rows.
 */
package com.ixtafen.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.ixtafen.common.util.Logger;

import java.util.ArrayDeque;
import java.util.Arrays;

public class FloodFill {

    private int[] pixels;
    private int width;
    private int height;
    private ArrayDeque<int[]> stack = new ArrayDeque<>();
    /**
     * Holds fillcolor where painted and 0 elsewhere, and also marks visited pixels; each fill
     * clears it.
     */
    private int[] filled;
    private Rect bounds = new Rect();

    private Bitmap bitmap;
    private OnFilledListener listener;
    private Canvas canvas;

    public FloodFill(Bitmap bitmap, OnFilledListener listener, Canvas canvas) {
        this.canvas = canvas;
        this.bitmap = bitmap;
        this.listener = listener;

        pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        filled = new int[pixels.length];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void fill(int fillcolor, int[] point) {
        long startTime = System.currentTimeMillis();

        // Bounds start inverted so the first painted pixel sets them through min/max; if nothing
        // is painted they stay inverted and isEmpty skips drawing.
        bounds.set(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        int color = bitmap.getPixel(point[0], point[1]);
        Arrays.fill(filled, 0);
        stack.push(point);

        while (!stack.isEmpty()) {
            int[] seed = stack.pop();

            int left = fillLeft(pixels, fillcolor, seed[0], seed[1]);
            // fillLeft counts from the seed inclusive: seed x=10 painting columns 10..7 returns 4,
            // giving xL=7. fillRight starts at 11, so painting 11..13 returns 3, giving xR=13.
            int xL = seed[0] - left + 1;
            int right = fillRight(pixels, fillcolor, seed[0] + 1, seed[1]);
            int xR = seed[0] + right;

            int y1 = seed[1] - 1;
            if (y1 >= 0) {
                pushSeeds(pixels, color, y1, xL, xR);
            }
            int y2 = seed[1] + 1;
            if (y2 < height) {
                pushSeeds(pixels, color, y2, xL, xR);
            }
        }

        // Right and bottom hold inclusive pixel indices; growing by one makes them exclusive for
        // width() and height(), and the clamps keep top and left from going to -1.
        bounds.inset(-1, -1);
        bounds.top = Math.max(0, bounds.top);
        bounds.left = Math.max(0, bounds.left);

        Logger.debug("fillcolor search elapse:" + (System.currentTimeMillis() - startTime) + "ms");
        if (!bounds.isEmpty() && listener != null) {
            // Index of the rectangle's top-left in filled, with rows stepped by width; for example
            // width 100, top 5, left 20 gives 520.
            int offset = width * bounds.top + bounds.left;
            canvas.drawBitmap(filled,
                    offset, width,
                    bounds.left, bounds.top, bounds.width(), bounds.height(),
                    true,//有alpha通道传true
                    null);

            // The listener gets the shared bounds instance, which the next fill overwrites.
            listener.onFilled(bounds);
            Logger.debug("fillRect:" + bounds.toShortString());
        }

        Logger.debug("fillcolor total elapse:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    private void pushSeeds(int pixel[], int color, int y, int xL, int xR) {
        int startP = width * y + xL;
        int endP = width * y + xR;
        boolean added = false;
        // Scanning from xR to xL, one seed is pushed per run of start-color pixels; a non-matching
        // pixel resets added, so two separate runs push two seeds.
        for (int i = endP; i >= startP; i--) {
            if (pixel[i] == color) {
                if (!added) {
                    // 扫描到可填充颜色点则入栈
                    stack.push(new int[]{i % width, y});
                    added = true;
                }
            } else {
                added = false;
            }
        }
    }

    private int fillRight(int pixel[], int fillcolor, int xR, int y) {
        int step = 0;

        for (int i = xR; i < width; i++) {
            int p = width * y + i;
            // Stopping at pixels already painted in this pass keeps each segment painted once and
            // ends reprocessed seeds quickly.
            if (!isBorderColor(pixel[p]) && filled[p] != fillcolor) {
                filled[p] = fillcolor;
                bounds.right = Math.max(bounds.right, i);
                step++;
            } else {
                break;
            }
        }

        if (step > 0) {
            bounds.top = Math.min(bounds.top, y);
            bounds.bottom = Math.max(bounds.bottom, y);
        }

        return step;
    }

    private int fillLeft(int pixel[], int fillcolor, int xL, int y) {
        int step = 0;
        for (int i = xL; i >= 0; i--) {
            int p = width * y + i;

            if (!isBorderColor(pixel[p]) && filled[p] != fillcolor) {
                filled[p] = fillcolor;
                bounds.left = Math.min(bounds.left, i);
                step++;
            } else {
                break;
            }
        }

        if (step > 0) {
            bounds.top = Math.min(bounds.top, y);
            bounds.bottom = Math.max(bounds.bottom, y);
        }

        return step;
    }

    /**
     * Black is always border, and transparent and white never are. Other colors count as border
     * only with alpha above 120 and either near-gray channels (each within 9 of their mean) or
     * dark channels (all under 50, summing under 100). For example, (128,130,125) has mean 127 and
     * is border, (40,30,20) sums to 90 and is border, and (200,20,20) is not.
     */
    public static boolean isBorderColor(int color) {
        if (Color.BLACK == color) {
            return true;
        } else if (color == Color.TRANSPARENT || color == Color.WHITE) {
            return false;
        } else if (Color.alpha(color) > 120) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            int avg = (r + g + b) / 3;

            if (Math.abs(avg - r) < 10 && Math.abs(avg - g) < 10 && Math.abs(avg - b) < 10) {
                return true;
            } else if (r < 50 && g < 50 && b < 50) {
                if (r == g && g == b) {
                    return true;
                } else return r + g + b < 100;
            }

            return false;
        } else {
            return false;
        }
    }

    public interface OnFilledListener {
        void onFilled(Rect rect);
    }
}
