/*
 * Checks that a layout first laid out with no children handles children added later. After three
 * children are added and the layout is laid out again at 300 x 50, a touch at x 250 reaches only
 * the third child. With three strips across 300 px, that point lies in the last one.
 */
package com.ixtafen.common.widget;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EaseTouchLinearLayoutTest {

    @Test
    public void anEmptyLayoutIsLaidOutAndChildrenAddedLaterEachTakeAStripOfItsArea() {
        Context context = RuntimeEnvironment.getApplication();
        EaseTouchLinearLayout layout = new EaseTouchLinearLayout(context);
        // Laying out with no children must not fail.
        layout.layout(0, 0, 300, 40);

        final boolean[] touched = new boolean[3];
        for (int i = 0; i < 3; i++) {
            final int index = i;
            View child = new View(context);
            child.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touched[index] = true;
                    return true;
                }
            });
            layout.addView(child);
        }
        // The second layout gives the three children their strips.
        layout.layout(0, 0, 300, 50);
        // Only the third child's listener may see this down event.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 25, 0));
        assertTrue(touched[2] && !touched[0] && !touched[1]);
    }
}
