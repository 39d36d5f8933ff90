/*
 * Drives ZoomPanHelper with synthetic touch events and reads the matrix back through its listener.
 * The fit test checks that the image is scaled to fit its tighter side and centred on the other,
 * and checks the scale limits it sets. The gesture test traces a pinch about the fingers'
 * midpoint, clamping at both limits, and a slop-gated one-finger pan held inside the image edges.
 * It also checks that a fresh pinch starts from the current scale. The second test relies on the
 * order of its steps, since each starts from the matrix the last step left.
 */
package com.ixtafen.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomPanHelperTest {

    /**
     * Copied with set, so it keeps the values from the last callback.
     */
    private final Matrix shown = new Matrix();
    private final ZoomPanHelper helper = new ZoomPanHelper(RuntimeEnvironment.getApplication(),
            new ZoomPanHelper.MatrixListener() {
                @Override
                public void onMatrixChanged(Matrix matrix, boolean isTranslating) {
                    shown.set(matrix);
                }
            });

    /** Scale, then translation x and y of the matrix last shown. */
    private float[] shown() {
        float[] v = new float[9];
        shown.getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    @Test
    public void fitShowsTheWholeImageCentredAndSetsTheScaleLimits() {
        helper.setViewAndImageSize(360, 500, 256, 256);
        // Width limits the fit: 360 / 256 = 1.40625, giving a 360 px high image centred as (500 -
        // 360) / 2 = 70.
        assertArrayEquals(new float[]{1.40625f, 0, 70}, shown(), 0.001f);
        assertEquals(1.40625f, helper.getMinScale(), 0.001f);
        assertEquals(9f, helper.getMaxScale(), 0.001f);

        helper.setViewAndImageSize(360, 500, 512, 256);
        // 360 / 512 = 0.703125; the image is 180 high, so (500 - 180) / 2 = 160.
        assertArrayEquals(new float[]{0.703125f, 0, 160}, shown(), 0.001f);
        helper.setViewAndImageSize(360, 500, 1024, 4096);
        // Height limits the fit here: 500 / 4096 = 0.1220703, giving 125 px wide, (360 - 125) / 2
        // = 117.5.
        assertArrayEquals(new float[]{0.1220703f, 117.5f, 0}, shown(), 0.001f);
        assertEquals(0.1220703f * 24, helper.getMaxScale(), 0.001f);
    }

    @Test
    public void pinchZoomsAboutTheFingersWithinTheLimitsAndOneFingerPanStaysWithinTheImage() {
        helper.setViewAndImageSize(360, 500, 256, 256);
        // Fingers 160 px apart around (180, 250) spread to 320 px: twice the scale, the point
        // between them kept in place.
        touch(MotionEvent.ACTION_DOWN, 100, 250);
        // The pointer index, 1, is packed into the action's index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 250, 260, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 250, 260, 250);
        touch(MotionEvent.ACTION_MOVE, 20, 250, 340, 250);
        // The board point under (180, 250) was (128, 128); at 2.8125 it stays put when tx = 180 -
        // 360 = -180 and ty = 250 - 360 = -110.
        assertArrayEquals(new float[]{2.8125f, -180, -110}, shown(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, -2000, 250, 2360, 250);
        // Spreading far beyond the max stops at scale 9.
        assertEquals(9f, shown()[0], 0.001f);
        touch(MotionEvent.ACTION_MOVE, 170, 250, 190, 250);
        // Fingers 20 px apart would go below the fit scale, so it stops there.
        assertEquals(1.40625f, shown()[0], 0.001f);
        // Back to 320 px apart, the scale and offset return to 2.8125 and -180, which the pan
        // check below starts from.
        touch(MotionEvent.ACTION_MOVE, 20, 250, 340, 250);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 250, 340, 250);

        // A slow drag, each move under the touch slop, pans once the moves add up past it.
        int step = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop() / 2;
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, 20 + i * step, 250);
        }
        // The full drag of 4 * step is applied, including the moves made before the slop was
        // passed.
        assertEquals(-180 + 4 * step, shown()[1], 0.01f);

        // One finger: the image edges stop at the view's left and right edges and at the margins
        // above and below the fitted image (70 px).
        touch(MotionEvent.ACTION_MOVE, 1020, 1250);
        // The scaled image is 256 * 2.8125 = 720 px; dragged far right and down, it stops at tx 0
        // and at the 70 px top margin.
        assertArrayEquals(new float[]{2.8125f, 0, 70}, shown(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, -2000, -2000);
        // Dragged far left and up, the right edge meets 360 and the bottom stops 70 px above 500.
        assertArrayEquals(new float[]{2.8125f, 360 - 720, 500 - 720 - 70}, shown(), 0.01f);

        // A second finger down again pinches from the new fingers and scale.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -2000, -2000, -1840, -2000);
        touch(MotionEvent.ACTION_MOVE, -2000, -2000, -1840, -2000);
        touch(MotionEvent.ACTION_MOVE, -2000, -2000, -1680, -2000);
        // 160 px apart grown to 320 doubles the current 2.8125 scale, from the new fingers.
        assertEquals(5.625f, shown()[0], 0.001f);
        touch(MotionEvent.ACTION_UP, -2000, -2000);
    }

    /** An event with one pointer per (x, y) pair. */
    private void touch(int action, float... xy) {
        // Pairs become pointers with ids 0, 1 and so on; all other event fields are fixed at zero
        // or one.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        helper.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
