/*
 * Acts as a seven-pen color picker whose colors persist in the pref_recent_pen_colors file under
 * keys 0 to 6. init loads or seeds the colors, onFinishInflate paints the pens and raises the
 * last-used color's pen, and the first window focus records each pen's screen rectangle. This
 * layout takes all touches: a release inside a pen notifies listeners, moves the raised pen and
 * stores its color as last used. Colors are written back on detach.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.prefs.AppPrefs;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class PenSetLayout extends LinearLayout {
    /**
     * sameAsLast is true when the released pen was already selected, and the raised pen then stays
     * as it is.
     */
    interface PenSelectListener {
        void onPenSelected(PenSetLayout penSetLayout, int penPosition, boolean sameAsLast);
    }

    private static final int[] penIds = new int[]{
            R.id.pen1,
            R.id.pen2,
            R.id.pen3,
            R.id.pen4,
            R.id.pen5,
            R.id.pen6,
            R.id.pen7
    };
    private PenView[] pens;
    private Rect[] penRects;
    /**
     * Downward translation of unselected pens; the selected one sits at 0.
     */
    private float unpickedOffsetY;
    private int[] colors;
    private int selectedIndex = 0;
    private List<PenSelectListener> listeners = ListUtils.newList();

    public PenSetLayout(Context context) {
        super(context);
        init(context);
    }

    public PenSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.pen_set, this);
        unpickedOffsetY = getResources().getDimension(R.dimen.no_pick_translate_y);

        SharedPreferences preferences = context.getSharedPreferences("pref_recent_pen_colors", Context.MODE_PRIVATE);
        colors = new int[penIds.length];

        // Any stored entry counts as initialized, and missing keys then read as 0.
        if (preferences.getAll().size() > 0) {
            for (int i = 0; i < penIds.length; i++) {
                colors[i] = preferences.getInt(String.valueOf(i), 0);
            }
        } else {
            // First use: defaults come from a resource array and are saved at once, and a missing
            // array entry gives 0.
            TypedArray typedArray = getResources().obtainTypedArray(R.array.default_recent_used_colors);
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < penIds.length; i++) {
                colors[i] = typedArray.getColor(i, 0);
                editor.putInt(String.valueOf(i), colors[i]);
            }
            typedArray.recycle();
            editor.apply();
        }
    }

    public static void clearRecentColors(Context context) {
        context.getSharedPreferences("pref_recent_pen_colors", Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Rectangles are captured once, on the first focus, because screen positions exist only
        // after layout.
        if (hasWindowFocus && penRects == null) {
            penRects = new Rect[pens.length];
            for (int i = 0; i < pens.length; i++) {
                penRects[i] = new Rect();
                pens[i].getGlobalVisibleRect(penRects[i]);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches away from the pens, and all hit-testing happens
        // in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-based to match the global rectangles, and releases before the
        // first focus are ignored.
        if (ev.getAction() == MotionEvent.ACTION_UP && penRects != null) {
            for (int i = 0; i < penRects.length; i++) {
                if (penRects[i].contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    if (i == selectedIndex) {
                        for (PenSelectListener listener : listeners)
                            listener.onPenSelected(this, i, true);
                        return true;
                    } else {
                        for (PenSelectListener listener : listeners)
                            listener.onPenSelected(this, i, false);
                    }
                    // Raise the new pen and lower the previous one before updating selectedIndex;
                    // moving from pen 2 to pen 5 sets pen 5 to 0 and pen 2 to the offset.
                    ViewHelper.setTranslationY(pens[i], 0);
                    ViewHelper.setTranslationY(pens[selectedIndex], unpickedOffsetY);
                    selectedIndex = i;
                    AppPrefs.setLastColor(getContext(), colors[selectedIndex]);
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the constructor, so colors are already loaded when the pens are painted.
        pens = new PenView[penIds.length];
        for (int i = 0; i < penIds.length; i++) {
            pens[i] = (PenView) findViewById(penIds[i]);
            pens[i].setColor(colors[i]);
        }
        // A last color that matches no pen selects pen 0.
        selectedIndex = indexOfColor(AppPrefs.getLastColor(getContext()));
        ViewHelper.setTranslationY(pens[selectedIndex], 0);
    }

    private int indexOfColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color)
                return i;
        }
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saving on detach keeps colors changed through setPenColor, keyed by pen index as a
        // string.
        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("pref_recent_pen_colors", Context.MODE_PRIVATE)
                .edit();
        for (int i = 0; i < colors.length; i++) {
            editor.putInt(String.valueOf(i), colors[i]);
        }
        editor.apply();
    }

    public void setPenColor(int index, int color) {
        // A color of 0 is ignored, leaving the pen and the last color unchanged.
        if (color == 0) {
            return;
        }
        colors[index] = color;
        pens[index].setColor(color);
        AppPrefs.setLastColor(getContext(), color);
        Logger.info("set pen color: " + index + " , " + color);
    }

    public int getPenColor(int index) {
        return colors[index];
    }

    public void addListener(PenSelectListener listener) {
        listeners.add(listener);
    }

    public void resetSelection() {
        // Only lowers the pen; selectedIndex is kept, so a later tap on it reports sameAsLast
        // without raising it again.
        ViewHelper.setTranslationY(pens[selectedIndex], unpickedOffsetY);
    }
}
