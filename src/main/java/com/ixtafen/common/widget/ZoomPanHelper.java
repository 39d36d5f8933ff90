/*
 * Keeps a scale and translation for an image inside a view and turns touch events into a Matrix
 * sent to every registered MatrixListener. setViewAndImageSize must run first: it creates the
 * matrix and, with autoFit on, fitToView sets the fitted scale as the minimum, derives the maximum
 * and centres the image. Two-finger moves rebuild the matrix from scale and translation through
 * applyMatrix and report isTranslating false. One-finger moves shift the existing matrix in place,
 * after which clampTranslation copies the translation back into transX and transY and reports
 * isTranslating true.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixtafen.common.util.MathUtils;

import java.util.HashSet;
import java.util.Set;

public class ZoomPanHelper {
  float scale = 1.0f;
  float scaleDelta = 1.0f;
  Matrix matrix;
  int viewWidth, viewHeight, imageWidth, imageHeight;
  float transX, transY;
  boolean zoomEnabled = true;
  boolean autoFit = true;
  /**
   * A HashSet, so adding the same listener twice has no effect and notification order is not
   * defined.
   */
  Set<MatrixListener> matrixListeners = new HashSet<>();

  /**
   * Set only by fitToView. applyScale and the pinch handling clamp scale between them.
   */
  float minScale, maxScale; // 缩放范围

  /**
   * Scale when the current pinch began. applyScale adds the pinch's delta to this value instead of
   * to the live scale.
   */
  float scaleAtGestureStart = 1.0f;
  /**
   * Translation and finger midpoint captured on the first measured pinch move, so the pinch
   * translation is computed from a fixed baseline.
   */
  float startTransX = -1;
  float startTransY = -1;
  float pivotX = -1;
  float pivotY = -1;
  private int pointerCount = 0;
  private PointF lastTouch = new PointF();
  private float touchSlop;
  private float[] matrixValues = new float[9];
  private boolean panEnabled = true;

  public ZoomPanHelper(Context context, MatrixListener listener) {
    matrixListeners.add(listener);
    // Distance in pixels a single finger must move before panning starts.
    touchSlop =  ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setViewAndImageSize(int viewWidth, int viewHeight,
                                  int imageWidth, int imageHeight) {
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    // A new identity matrix. With autoFit off, scale and translation keep their earlier values
    // until applyMatrix runs.
    matrix = new Matrix();
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    if (autoFit) {
      fitToView();
    }
  }

  public void setAutoFit(boolean autoFit) {
    this.autoFit = autoFit;
  }

  public void setPanEnabled(boolean enabled) {
    this.panEnabled = enabled;
  }

  public void setZoomEnabled(boolean enabled) {
    this.zoomEnabled = enabled;
  }

  public void fitToView() {
    // Fits by the tighter side. For a 1080x1920 view and a 1000x1000 image, 0.5625 <= 1.0, so
    // scale = 1.08 and maxScale = min(25.92, 9) = 9.
    if ((float) viewWidth / viewHeight <= (float) imageWidth / imageHeight) {
      scale = (float) viewWidth / (float) imageWidth;
    } else {
      scale = (float) viewHeight / (float) imageHeight;
    }

    minScale = scale;
    maxScale = Math.min(scale * 24, 9);

    transX = viewWidth / 2 - imageWidth / 2;
    transY = viewHeight / 2 - imageHeight / 2;

    // This is where the fitted image's top-left lands. In the same example, transX = 540 - 500 =
    // 40 and centerX = 40 - 0.08*500 = 0, while transY = 460 and centerY = 420, which is the
    // centred top of the 1080 px tall image.
    centerX = transX + (1 - scale) * imageWidth / 2;
    centerY = transY + (1 - scale) * imageHeight / 2;

    applyMatrix();
  }

  private void applyScale(float scaleDelta) {
    // The scale is absolute, the gesture-start scale plus the delta, so repeated moves don't
    // compound.
    scale = scaleAtGestureStart + scaleDelta;
    scale = MathUtils.clamp(scale, minScale, maxScale);
  }

  private void setTranslation(float transX, float transY) {
    this.transX = transX;
    this.transY = transY;
  }

  /**
   * Fitted top-left from fitToView. It is the upper limit for one-finger panning.
   */
  float centerX;
  float centerY;
  /**
   * 0 means the current pinch has no baseline distance yet.
   */
  float startDistance;
  float deltaScale;

  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = false;
    if (zoomEnabled || panEnabled) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          pointerCount = 1;
          startDistance = deltaScale = 0;
          scaleAtGestureStart = scale;
          moved = false;
          lastTouch.set(event.getX(), event.getY());
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          pointerCount++;
          // A pinch measures from when its fingers go down, also when one went down again.
          startDistance = deltaScale = 0;
          scaleAtGestureStart = scale;
          break;
        case MotionEvent.ACTION_POINTER_UP:
          pointerCount--;
          // Continues the pan from the finger that stays down, index 1 if index 0 lifted and 0
          // otherwise, so the image does not jump.
          lastTouch.set(event.getX(event.getActionIndex() == 0 ? 1 : 0), event.getY(event.getActionIndex() == 0 ? 1 : 0));
          break;
        case MotionEvent.ACTION_UP:
          pointerCount = 0;
          break;

        case MotionEvent.ACTION_MOVE:
          if (pointerCount >= 2) {
            if (!zoomEnabled || event.getPointerCount() != 2) {
              if (event.getPointerCount() == 1) {
              } else {
              }
            } else {
              float x1 = event.getX(0);
              float x2 = event.getX(1);
              float y1 = event.getY(0);
              float y2 = event.getY(1);
              float centerX = (x1 + x2) / 2;
              float centerY = (y1 + y2) / 2;

              // 以重心缩放
              float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
              // The first pinch move only records the baseline and changes no scale.
              if (startDistance == 0) {
                startDistance = distance;
                startTransX = transX;
                startTransY = transY;
                pivotX = centerX;
                pivotY = centerY;
              } else {
                // A 10 px dead zone. Beyond it, the change is proportional: at start scale 2, a
                // distance going from 200 to 300 gives a delta of 2*0.5 = 1, so scale 3, kept
                // within min and max.
                if (distance - startDistance >= 10 || distance - startDistance <= -10) {
                  deltaScale = scaleAtGestureStart * ((distance - startDistance) / startDistance);
                  if (scaleAtGestureStart + deltaScale > maxScale) {
                    deltaScale = maxScale - scaleAtGestureStart;
                  }
                  if (scaleAtGestureStart + deltaScale < minScale) {
                    deltaScale = minScale - scaleAtGestureStart;
                  }
                  applyScale(deltaScale);
                }
              }

              // d1 and d2 give the pivot's offset from the image centre in half-sizes at gesture
              // start: 0 at the centre, 1 at the left or top edge, -1 at the right or bottom.
              // Shifting by (1-d)*half-size*deltaScale keeps the content under the pivot fixed
              // while the midpoint's drift pans.
              float d1 = (startTransX + scaleAtGestureStart * imageWidth / 2 - pivotX)
                      / (scaleAtGestureStart * imageWidth / 2);
              float d2 = (startTransY + scaleAtGestureStart * imageHeight / 2 - pivotY)
                      / (scaleAtGestureStart * imageHeight / 2);

              setTranslation(
                      (startTransX - (pivotX - centerX)) - (1 - d1) * (imageWidth / 2) * deltaScale,
                      (startTransY - (pivotY - centerY)) - (1 - d2) * (imageHeight / 2) * deltaScale);

              // Rebuilding through applyMatrix re-centres or snaps edges, so the pinch translation
              // may be adjusted.
              applyMatrix();
            }
          } else {
            if (panEnabled) {
              float deltaX = event.getX() - lastTouch.x;
              float deltaY = event.getY() - lastTouch.y;
              // Panning starts once the finger is past touch slop from where it went down (or
              // where the other finger lifted), then follows every move. It edits the matrix
              // directly, so listeners get isTranslating true.
              if (moved || Math.abs(deltaX) > touchSlop
                      || Math.abs(deltaY) > touchSlop) {
                // Pans the live matrix and then clamps it, leaving scale untouched.
                matrix.postTranslate(deltaX, deltaY);
                clampTranslation();
                for (MatrixListener listener : matrixListeners) {
                  listener.onMatrixChanged(matrix, true);
                }
                moved = true;
              }
            }
          }
          // lastTouch follows the finger only after panning starts, so touch slop is measured from
          // the down point.
          if (moved) {
            lastTouch.set(event.getX(), event.getY());
          }
      }
      if (event.getAction() == MotionEvent.ACTION_DOWN) {

      }
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
      } else if (event.getAction() == MotionEvent.ACTION_UP) {

      }
      // Every event counts as consumed while zoom or pan is enabled.
      consumed = true;
    }
    return consumed;
  }

  protected void applyMatrix() {
    matrix.reset();
    // Scales about the origin and translates afterwards, so transX and transY are the image's
    // top-left in view pixels.
    matrix.postScale(scale, scale);

    float transX = this.transX;
    float transY = this.transY;

    // If the scaled image is narrower than the view, it is centred. Otherwise a gap at the left
    // snaps the left edge to 0, since the expression reduces to 0, and a gap at the right snaps
    // the right edge to the view edge.
    if (imageWidth * scale < viewWidth) {
      transX = viewWidth / 2 - imageWidth * scale / 2;
    } else {
      if (this.transX > 0) {
        transX = viewWidth / 2 - imageWidth * scale / 2 - (viewWidth - imageWidth * scale) / 2;
      }
      if (this.transX + imageWidth * scale < viewWidth) {
        transX = viewWidth / 2 - imageWidth * scale / 2 + (viewWidth - imageWidth * scale) / 2;
      }
    }

    // The same rule applies vertically: centred when shorter than the view, otherwise top and
    // bottom gaps are closed.
    if (imageHeight * scale < viewHeight) {
      transY = viewHeight / 2 - imageHeight * scale / 2;
    } else {
      if (this.transY > 0) {
        transY = viewHeight / 2 - imageHeight * scale / 2 - (viewHeight - imageHeight * scale) / 2;
      }
      if (this.transY + imageHeight * scale < viewHeight) {
        transY = viewHeight / 2 - imageHeight * scale / 2 + (viewHeight - imageHeight * scale) / 2;
      }
    }

    this.transX = transX;
    this.transY = transY;

    matrix.postTranslate(transX, transY);
    // Rebuilt matrices are reported with isTranslating false.
    for (MatrixListener listener : matrixListeners) {
      listener.onMatrixChanged(matrix, false);
    }
  }

  public void addMatrixListener(MatrixListener listener) {
    matrixListeners.add(listener);
  }

  /**
   * Set once a one-finger pan passes touch slop, and reset on ACTION_DOWN.
   */
  private boolean moved;
  /**
   * Limits one-finger pan between the view size minus the scaled image and letterbox margin, and
   * the centerX/centerY from fitToView. Scale is read back from the matrix.
   */
  private void clampTranslation() {
    // Example with a 1080x1920 view and a 1000x1000 image at scale 1.08: the aspect ratio is 1, so
    // maxX = 0 and maxY = (1920 - 1080)/2 = 420. The Y range is 1920 - 1080 - 420 = 420 up to
    // centerY 420, which locks vertical panning at the fitted position.
    matrix.getValues(matrixValues);
    float scale = matrixValues[Matrix.MSCALE_X];
    float imageAspectRatio = (float)imageWidth / imageHeight;
    float maxX = imageAspectRatio < 1 ? (viewWidth - ((float) viewHeight * imageAspectRatio)) / 2f : 0;
    matrixValues[Matrix.MTRANS_X] = MathUtils.clamp(matrixValues[Matrix.MTRANS_X], viewWidth - imageWidth * scale - maxX, centerX);
    transX = matrixValues[Matrix.MTRANS_X];
    float maxY = imageAspectRatio >= 1 ? (viewHeight - ((float) viewWidth / imageAspectRatio)) / 2f : 0;
    matrixValues[Matrix.MTRANS_Y] = MathUtils.clamp(matrixValues[Matrix.MTRANS_Y], viewHeight - scale * imageHeight - maxY, centerY);
    transY = matrixValues[Matrix.MTRANS_Y];
    // transX and transY now mirror the clamped matrix, so a later applyMatrix starts from the
    // panned position.
    matrix.setValues(matrixValues);
  }

  public float getScale() {
    return scale;
  }

  public float getMinScale() {
    return minScale;
  }

  public float getMaxScale() {
    return maxScale;
  }

  /**
   * isTranslating is true for in-place one-finger pans and false for rebuilds via applyMatrix.
   */
  public interface MatrixListener {
    void onMatrixChanged(Matrix matrix, boolean isTranslating);
  }
}
