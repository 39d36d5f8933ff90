/*
 * Draws a row of nine colored cells and reports the color of a chosen cell to registered
 * ViewAction listeners. colors holds the base palette from R.array.gradient_color. selectColor
 * finds a color's position in that palette and loads the matching gradient_color array into
 * gradientColors. A tap records its point and redraws. onDraw finds the cell under the point, or
 * falls back to selectedIndex, outlines it in white and, while fireColorSelectEvent is set, passes
 * its color to every listener. The strip is itself a ViewAction, so another view can push a base
 * color into it through perform.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.common.R;
import com.ixtafen.common.ViewAction;
import com.ixtafen.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class GradientColorStrip extends View implements ViewAction {

    private ArrayList<Integer> colors = ListUtils.newArrayList();
    private Paint paint = new Paint();
    private Rect cellRect = new Rect();
    private Point touchPoint = new Point();
    /**
     * Tells the next draw to notify listeners. It is cleared after notifying, on detach and at the
     * start of selectColor.
     */
    private boolean fireColorSelectEvent;
    private int[] gradientColors = new int[9];
    private List<ViewAction> listeners = ListUtils.newArrayList();
    /**
     * -1 means no highlighted cell; after a draw that highlights one, it holds that cell's index
     * from 0 to 8.
     */
    private int selectedIndex = -1;
    private boolean selectedByListener = true;
    /**
     * True until the first selectColor call, which loads the cells without highlighting or
     * notifying.
     */
    private boolean initialLoad = true;

    public GradientColorStrip(Context context) {
        super(context);
        initColors();
    }

    public GradientColorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public GradientColorStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    private void initColors() {
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3f);
        TypedArray ta = getResources().obtainTypedArray(R.array.gradient_color);
        for (int i = 0; i < ta.length(); i++) {
            colors.add(ta.getColor(i, 0));
        }
        ta.recycle();
        // (-1, -1) lies outside every cell, so no cell counts as tapped until the first ACTION_UP.
        touchPoint.set(-1, -1);
    }

    public void selectColor(int color) {
        // indexOf is 0-based while the array names are 1-based: the third palette color loads
        // gradient_color3.
        int index = colors.indexOf(color) + 1;
        int resId = getResources().getIdentifier("gradient_color" + index,
                "array", getContext().getPackageName());
        TypedArray ta = getResources().obtainTypedArray(resId);
        for (int i = 0; i < ta.length(); i++) {
            gradientColors[i] = ta.getColor(i, 0);
        }
        ta.recycle();
        fireColorSelectEvent = false;
        // After the first call, if nothing is highlighted yet the middle cell (index 4 of 0–8) is
        // preselected and the next draw notifies.
        if (!initialLoad) {
            if (selectedIndex < 0) {
                selectedIndex = 4;
            }
            fireColorSelectEvent = true;
        }
        initialLoad = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        fireColorSelectEvent = false;
    }

    public void setShouldFireColorSelectEvent(boolean should) {
        fireColorSelectEvent = should;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint.set((int) event.getX(), (int) event.getY());
            fireColorSelectEvent = true;
            invalidate();
        }
        // Returning true for every event, ACTION_DOWN included, is what makes the view receive the
        // later ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cell width is one ninth of the padded width, truncated: 905 px with no padding gives 100
        // px cells and leaves 5 px undrawn on the right.
        int width = (getWidth() - getPaddingLeft() - getPaddingRight()) / 9;
        cellRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() +
                width, getPaddingTop() + height);
        paint.setStyle(Paint.Style.FILL);
        int left = getPaddingLeft();
        int toHighlight = -1;
        for (int i = 0; i < gradientColors.length; i++) {
            cellRect.left = left;
            cellRect.right = left + width;
            // touchPoint keeps the last tap, so on every later draw the tapped cell wins over
            // selectedIndex.
            if (toHighlight == -1 && cellRect.contains(touchPoint.x, touchPoint.y)) {
                toHighlight = i;
            }
            paint.setColor(gradientColors[i]);
            canvas.drawRect(cellRect, paint);
            left += width;
        }
        if (toHighlight == -1) {
            toHighlight = selectedIndex;
        }
        if (toHighlight != -1) {
            // Recomputed from the index because the loop left cellRect on the last cell.
            int cellLeft = getPaddingLeft() + toHighlight * width;
            cellRect.set(cellLeft, getPaddingTop(), cellLeft + width, getPaddingTop() + height);
            // With density 2 the stroke is 6 px and the inset is (int)(6 / 4 * 3) = 4 px, which
            // keeps the centered stroke inside the cell.
            int padding = (int) (paint.getStrokeWidth() / 4f * 3f);
            cellRect.inset(padding, padding);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cellRect, paint);
            if (fireColorSelectEvent) {
                // A color pushed in through perform() does not notify listeners while the middle
                // cell is highlighted. Any other cell does, once: the flag is cleared here, so later
                // draws do not notify again.
                if (!selectedByListener || toHighlight != 4) {
                    for (ViewAction va : listeners) {
                        va.perform(GradientColorStrip.this, gradientColors[toHighlight]);
                    }
                }
                selectedByListener = false;
                fireColorSelectEvent = false;
            }
            selectedIndex = toHighlight;
        }
    }

    public void addListener(ViewAction va) {
        listeners.add(va);
    }

    @Override
    public void perform(View view, int colorInt) {
        // Set before selectColor so the draw that call schedules sees it; onDraw clears it after
        // its first notifying pass.
        selectedByListener = true;
        selectColor(colorInt);
    }
}
