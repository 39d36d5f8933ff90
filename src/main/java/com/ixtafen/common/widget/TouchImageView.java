/*
 * Shows a drawable under an image matrix that a ZoomPanHelper computes from touches. Each touch
 * event first updates the gesture flags. It then goes to a GestureDetector that acts only on long
 * presses, and then to the helper, which reports each new matrix back through onMatrixChanged.
 * fitImage gives the helper the view and image sizes; it runs from the constructor, on every new
 * drawable and on every size change. Until it has succeeded once, touches move nothing.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that the user zooms with two fingers and pans with one, through a ZoomPanHelper. The
 * image is fitted to the view whenever the image or the view size changes.
 *
 * <p>The gesture flags tell subclasses what the current gesture has turned into. They are cleared
 * at touch-down and after the gesture ends, so a touch listener, which sees each event before
 * onTouchEvent, still reads them set on the final ACTION_UP.
 */
public class TouchImageView extends ImageView implements ZoomPanHelper.MatrixListener {

    /**
     * A second finger went down during this gesture.
     */
    protected boolean scaling;
    /**
     * One finger has panned the image during this gesture.
     */
    protected boolean dragging;
    /**
     * The finger was held still long enough for a long press; the image then stays put.
     */
    protected boolean longPressing;

    private ZoomPanHelper zoomPanHelper;
    private GestureDetector gestureDetector;
    /**
     * Cap set by setMaxZoom. MAX_VALUE leaves the helper's own limit in force.
     */
    private float maxZoom = Float.MAX_VALUE;
    /**
     * Set by the first successful fit and never cleared afterwards.
     */
    private boolean fitted;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX, ImageView draws using the matrix given to setImageMatrix and does not
        // compute one of its own.
        setScaleType(ScaleType.MATRIX);
        zoomPanHelper = new ZoomPanHelper(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press counts only if the gesture has not become a zoom or a pan by the
                // time it fires.
                if (!scaling && !dragging) {
                    longPressing = true;
                    // Passes the press on to the view's long-click handling, such as a listener
                    // set with setOnLongClickListener.
                    performLongClick();
                }
            }
        });
        // A drawable given in the layout arrived before the helper existed.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may call this before zoomPanHelper is assigned; fitImage's
        // null check returns early in that case.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change. A zero width or height during layout is skipped by fitImage's
        // checks.
        fitImage();
    }

    /**
     * Fits the whole image in the view. Runs once both the view size and the image are known;
     * until then touches do not move anything.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Drawables without a size, such as a plain colour, report an intrinsic size of -1 and
        // cannot be fitted.
        if (zoomPanHelper == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        zoomPanHelper.setViewAndImageSize(getWidth(), getHeight(),
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Applied after every fit, so the cap from setMaxZoom survives each refit: a helper limit
        // of 8 with maxZoom 4 gives 4.
        zoomPanHelper.maxScale = Math.min(zoomPanHelper.maxScale, maxZoom);
        fitted = true;
    }

    @Override
    public void onMatrixChanged(Matrix matrix, boolean isTranslating) {
        // Every matrix the helper produces is shown at once. A translation marks the gesture as a
        // drag, which keeps a later long press in that gesture from firing.
        setImageMatrix(matrix);
        if (isTranslating) {
            dragging = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with all flags cleared, before the detector and the helper
                // see the down.
                scaling = dragging = longPressing = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Set on the second finger before the detector sees the event, so a long press
                // that fires later in this gesture is refused.
                scaling = true;
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Before the first fit the helper has no sizes, so events are held back; after a long
        // press they are held back for the rest of the gesture.
        if (fitted && !longPressing) {
            zoomPanHelper.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared only after the detector and the helper have handled the up, so both of them,
            // and any touch listener, still saw the finished gesture's flags.
            scaling = dragging = longPressing = false;
        }
        // Always consuming keeps the rest of each gesture coming to this view, even before an
        // image is fitted.
        return true;
    }

    /**
     * Upper limit of the scale; the fit may set a lower one (at most 24 times the fitted scale).
     * Takes effect at once if an image is fitted, and at every later fit.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        if (fitted) {
            // Math.min can only lower the current limit. A larger maxZoom takes effect only if a
            // later fit sets a higher limit.
            zoomPanHelper.maxScale = Math.min(zoomPanHelper.maxScale, maxZoom);
        }
    }

    /**
     * Whether one finger pans the image; two fingers always zoom and pan.
     */
    public void setSingleFingerDragEnable(boolean enable) {
        // Forwarded straight to the helper, so it can be called before an image is fitted.
        zoomPanHelper.setPanEnabled(enable);
    }

    public void addMatrixListener(ZoomPanHelper.MatrixListener listener) {
        zoomPanHelper.addMatrixListener(listener);
    }

    /**
     * The scale that fits the whole image, 0 until an image is fitted.
     */
    public float getMinScale() {
        return zoomPanHelper.getMinScale();
    }

    public float getMaxScale() {
        return zoomPanHelper.getMaxScale();
    }

    public float getCurrentScale() {
        return zoomPanHelper.getScale();
    }
}
