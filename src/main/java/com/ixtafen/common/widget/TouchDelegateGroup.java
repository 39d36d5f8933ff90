/*
 * Routes the touches of one parent view to several touch areas. Each gesture is tied to a single
 * delegate at touch-down. Its later events go only to that delegate until an up or a cancel
 * releases it.
 */
package com.ixtafen.common.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view takes only one TouchDelegate; this one holds several. The first delegate that accepts a
 * touch-down gets the rest of that gesture.
 */
public class TouchDelegateGroup extends TouchDelegate {

    private final List<TouchDelegate> delegates = new ArrayList<>();
    /**
     * The delegate that took the current gesture. It is null between gestures and when no delegate
     * accepted the down.
     */
    private TouchDelegate current;

    public TouchDelegateGroup(View view) {
        // The group has no area of its own; each delegate carries its own bounds.
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchDelegate delegate = null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first, so a gesture whose up never arrived cannot carry over into this
                // one.
                current = null;
                // Delegates are asked in the order they were added, so where areas overlap, the
                // earlier one wins.
                for (TouchDelegate d : delegates) {
                    if (d.onTouchEvent(event)) {
                        current = d;
                        return true;
                    }
                }
                // No delegate accepted the down, so current stays null and the gesture's later
                // events return false.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                delegate = current;
                // Released here, but the up or cancel is still passed to that delegate below, so
                // it can end its own gesture.
                current = null;
                break;
            default:
                delegate = current;
                break;
        }
        // Moves and other events that arrive without a current delegate return false.
        return delegate != null && delegate.onTouchEvent(event);
    }
}
