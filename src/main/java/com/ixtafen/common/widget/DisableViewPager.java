/*
 * A ViewPager that ignores touch input while disabled and can lengthen or shorten its page-change
 * animation. The attribute constructor reads scrollFactor (default 1.0). Any other value makes it
 * swap ViewPager's internal scroller for a FactorScroller through reflection, then pass the factor
 * on. setScrollDurationFactor only takes effect after that swap; otherwise scroller stays null and
 * the call does nothing.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixtafen.common.R;

import java.lang.reflect.Field;

public class DisableViewPager extends ViewPager {

    private FactorScroller scroller;

    public DisableViewPager(Context context) {
        super(context);
    }

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DisableViewPager);
        float factor = ta.getFloat(R.styleable.DisableViewPager_scrollFactor, 1.0f);
        ta.recycle();
        // At exactly 1.0 no scroller is injected, so a later setScrollDurationFactor call on this
        // instance has no effect.
        if (factor != 1.0f) {
            injectScroller();
            setScrollDurationFactor(factor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled it returns false without calling super, so the pager neither intercepts
        // gestures meant for its children nor starts paging.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    // Replaces ViewPager's private scroller so the scroll duration can be scaled.
    private void injectScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);

            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // sInterpolator is static, hence get(null); reusing it keeps the stock easing. Any
            // reflection failure is caught silently and leaves scroller null.
            scroller = new FactorScroller(getContext(),
                    (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception ignored) {
        }
    }

    public void setScrollDurationFactor(float factor) {
        if (scroller != null) {
            scroller.setDurationFactor(factor);
        }
    }

    private static class FactorScroller extends Scroller {

        private float durationFactor = 1.0f;

        public FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(float factor) {
            durationFactor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 600 ms scroll with factor 2.0 runs 1200 ms; the product is truncated
            // to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}
