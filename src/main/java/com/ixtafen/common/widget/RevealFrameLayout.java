/*
 * Reveals its children through a circular clip that grows from the layout's center. startReveal
 * sets revealing and invalidates. Each dispatchDraw then grows currentRadius by radiusStep, clips
 * to that circle, draws the children and invalidates again. This repeats until the radius passes
 * maxRadius, which is set in onSizeChanged. Because the step is a thirtieth of maxRadius, a reveal
 * lasts roughly thirty frames.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixtafen.common.util.Logger;

public class RevealFrameLayout extends FrameLayout {

    private Path clipPath;
    private boolean revealing;
    private float maxRadius;
    private float currentRadius;
    private float radiusStep;

    public RevealFrameLayout(Context context) {
        super(context);
        init();
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // hypot gives the full diagonal, e.g. 300×400 gives 500. That is twice the
        // center-to-corner distance, so the later frames of the growth clip nothing visible.
        maxRadius = (float) Math.hypot(w, h);
        radiusStep = maxRadius / 30.0f;
    }

    private void init() {
        clipPath = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (revealing && clipPath != null && maxRadius > 0) {
                clipPath.reset();
                currentRadius += radiusStep;
                if (currentRadius > 0) {
                    clipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                            currentRadius, Path.Direction.CCW);
                    canvas.clipPath(clipPath);
                }
                // Once the radius passes maxRadius the animation stops, and the radius resets to 0
                // so the next startReveal grows from nothing again.
                if (0 <= currentRadius && currentRadius <= maxRadius) {
                    invalidate();
                } else {
                    revealing = false;
                    currentRadius = 0;
                }
            }
            // Exceptions from clipping or from drawing children are caught and logged here rather
            // than thrown out of the draw pass.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(getClass().getName() + " " + e.getClass().getName());
        }
    }

    public void startReveal() {
        // Below this API level the call does nothing and the children draw unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            revealing = true;
            invalidate();
        }
    }

}
