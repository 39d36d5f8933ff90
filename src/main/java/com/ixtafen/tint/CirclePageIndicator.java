/*
 * Draws the dot row and keeps it in step with a ViewPager. setViewPager registers the view as the
 * pager's listener, reads the current item and asks for a new layout, because the page count sets
 * the width. onPageSelected moves the filled dot and redraws it. Scroll and state events change
 * nothing here and are only forwarded. Until a pager with an adapter is set, getCount is 0: the
 * view then measures to its padding and one dot's height and draws nothing.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, in a centred row; the current page's dot takes the fill colour,
 * the others the page colour. It listens to the pager itself and passes every page event on to
 * the listener given through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * One paint serves every dot; onDraw changes its colour before each circle.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius, 4dp; dot centres lie four radii apart, so the gap equals a dot.
     */
    private final float radius;
    private int fillColor = Color.WHITE;
    private int pageColor = Color.GRAY;
    /**
     * Null until setViewPager; getCount then reports no pages.
     */
    private ViewPager viewPager;
    /**
     * May be null; each forwarding callback checks it first.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled dot; it changes on page selection only, not while a page is dragged.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        // Converted to pixels once, e.g. 4 * 3.0 density = 12 px.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        // The previous pager stops calling this view, so only the newest pager moves the dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // A new layout is needed because the page count, and with it the measured width, may
        // differ.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the indicator counts zero dots.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scroll offset is not drawn; the dot jumps only when a page is selected.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // e.g. 3 dots of radius 12px: 3 * 24 + 2 * 24 = 120px plus padding.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (count * 4 - 2) * radius : 0));
        // Height fits one dot's diameter plus padding.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        // resolveSize keeps the wanted size within what the parent's measure specs allow.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = 4 * radius;
        // The first centre is placed so the row is centred; e.g. content 120 px, 3 dots of radius
        // 12 and spacing 48 give (120 - 96) / 2 = 12.
        float x = getPaddingLeft() + (contentWidth - (count - 1) * spacing) / 2;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // The dot whose index equals currentPage is filled; if currentPage is out of range,
            // every dot gets the page colour.
            paint.setColor(i == currentPage ? fillColor : pageColor);
            canvas.drawCircle(x + i * spacing, y, radius, paint);
        }
    }
}
