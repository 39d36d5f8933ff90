/*
 * Gives each child a touch target equal to its share of the layout, whatever the child's own size.
 * On every size change it splits the layout along its orientation into one strip per child. It
 * wraps each strip in a TouchDelegate for that child, collects them in a fresh TouchDelegateGroup
 * and installs the group as this layout's touch delegate.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.LinearLayout;

public class EaseTouchLinearLayout extends LinearLayout {

    public EaseTouchLinearLayout(Context context) {
        super(context);
    }

    public EaseTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        TouchDelegateGroup touchDelegateGroup = new TouchDelegateGroup(this);
        if (getOrientation() == VERTICAL) {
            // For example, h = 300 with 3 children gives strips y 0–100, 100–200 and 200–300.
            // Remainder pixels from the integer division belong to no strip. With no children
            // there are no strips.
            int itemHeight = (h / Math.max(1, getChildCount()));
            Rect delegateArea = new Rect(0, 0, w, itemHeight);
            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0) {
                    delegateArea.offset(0, itemHeight);
                }
                // A copy is passed because delegateArea is offset again for the next child.
                TouchDelegate touchDelegate = new TouchDelegate(new Rect(delegateArea),
                        getChildAt(i));
                touchDelegateGroup.addDelegate(touchDelegate);
            }
        } else {
            // Mirrors the vertical case along x: w = 300 with 3 children gives strips x 0–100,
            // 100–200 and 200–300. Math.max keeps the division defined when there are no children.
            int itemWidth = (w / Math.max(1, getChildCount()));
            Rect delegateArea = new Rect(0, 0, itemWidth, h);
            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0) {
                    delegateArea.offset(itemWidth, 0);
                }
                TouchDelegate touchDelegate = new TouchDelegate(new Rect(delegateArea),
                        getChildAt(i));
                touchDelegateGroup.addDelegate(touchDelegate);
            }
        }
        // The new group replaces the one built on the previous size change, so strips always match
        // the current size.
        setTouchDelegate(touchDelegateGroup);
    }
}
