/*
 * Makes a vertically paging pager out of the horizontal ViewPager. Touch events are passed to the
 * superclass with their axes swapped, so it pages on vertical drags. A page transformer moves each
 * page from its horizontal slot into a vertical stack. The scroll queries are swapped too, so only
 * vertical scrolling is reported to parents.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager whose pages lie one above the other: page 0 is the upper one, and swiping down brings
 * it in. It is a ViewPager turned on its side: touches reach it with x and y swapped, and each page
 * is moved from its horizontal slot to the vertical one.
 */
public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context) {
        super(context);
        init();
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position -1 is the page before the current one: it is shifted back over the
                // current page and then one page height up.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        // Turned off because ViewPager draws its edge glow on the left and right edges, which here
        // are not the paging direction.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Swaps the axes, scaled to the view's size; applying it twice gives the original event back.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // In a 400x800 view a touch at (100, 400) becomes (400 / 800 * 400, 100 / 400 * 800) =
        // (200, 200); swapping again gives (100, 400) back.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass decides on the swapped event, so a vertical drag reaches it as the
        // horizontal drag it pages on.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Children that get the event must see it unswapped.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike onInterceptTouchEvent, this does not swap the event back after the superclass has
        // handled it.
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Scrolls only vertically, so an enclosing horizontal pager may take horizontal swipes.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports the pager's horizontal scroll ability as vertical, to match the swapped touch
        // axes.
        return super.canScrollHorizontally(direction);
    }
}
