/*
 * Shows a source bitmap through the image view and keeps a separate colour layer that fills and
 * brush strokes change. A long press can also pick a colour from that layer. The constructor
 * routes every touch into one internal listener. That listener first forwards the event to any
 * external listener. It then either hands the event to the PaintBoard for DRAW or ERASE strokes
 * or, on a lift in COLOR or ERASE mode, maps the point to bitmap pixels and starts a FloodFill on
 * the colour layer through the shared canvas. FloodFill reports back via onFilled, which records
 * history and invalidates the area. setPaintBoard and setButtons must run before loadBitmaps,
 * because loading binds the paint board, sizes history and toggles the buttons.
 */
package com.ixtafen.common.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.ixtafen.common.FloodFill;
import com.ixtafen.common.R;
import com.ixtafen.common.ViewAction;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.util.MathUtils;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.HistoryManager;
import com.ixtafen.paintboard.PaintBoard;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

public class TintView extends TouchImageView implements FloodFill.OnFilledListener {
  /**
   * 48 dp converted to pixels with the system density, for example 96 px at density 2. It is the
   * full radius of the long-press colour circle.
   */
  private static final float TOUCH_TARGET_SIZE =
          48 * Resources.getSystem().getDisplayMetrics().density;
  /**
   * Drawn 5% larger behind the picked-colour circle in onDraw, forming a halo around it.
   */
  private static final int HALO_COLOR = Color.parseColor("#88ffffff");
  /**
   * Eight probe directions, four straight and four diagonal, used when a tap lands on a border
   * pixel. Each is scaled by 4*d for d from 1 to 4, so the probes reach 4, 8, 12 and 16 px from
   * the tap.
   */
  private static final int[][] NEIGHBOR_OFFSETS = {{0, 1}, {0, -1}, {-1, 0}, {1, 0},
          {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

  /**
   * Colour layer. It is the target of the shared canvas, of the paint board and of every fill, and
   * it is null after saveBitmaps or recycleBitmaps.
   */
  private Bitmap imageBitmap;
  /**
   * Shown by the superclass. Its pixels decide what counts as border and which colour a tap starts
   * from.
   */
  private Bitmap sourceBitmap;
  private Canvas canvas = new Canvas();
  private Paint paint;
  private FloodFill floodFill;
  private HistoryManager historyManager;
  /**
   * Colours a long press may pick while anyColorAllowed is false. The set is filled once in the
   * constructor, and duplicates collapse.
   */
  private Set<Integer> paletteColors = ListUtils.newSet();
  private int currentColor;
  /**
   * Colour under the finger during a long press. It is reset to 0 on each ACTION_DOWN, and 0 keeps
   * performLongClick from showing the circle.
   */
  private int lastColor;
  /**
   * While true, picking accepts any colour except transparent and white, and a tap may fill even
   * when the tapped source pixel is a border colour.
   */
  private boolean anyColorAllowed = true;
  /**
   * Set only when performLongClick shows the circle. ACTION_UP then applies the pick and clears
   * it.
   */
  private boolean longPressed;
  /**
   * True from start to end or cancel of zoomAnimator. It blocks tap fills and keeps onDraw
   * painting the circle.
   */
  private boolean animating;
  /**
   * True while the paint board owns the gesture, so later single-finger events continue the same
   * stroke.
   */
  private boolean drawingActive;
  /**
   * Grows circleRadius from 0 to TOUCH_TARGET_SIZE on a long press and shrinks it back on lift.
   */
  private ValueAnimator zoomAnimator;
  private float circleRadius;
  private PointF touchPoint = new PointF();
  /**
   * Scratch objects reused by mapToBitmap so each touch avoids new Matrix and array allocations.
   */
  private Matrix inverseMatrix = new Matrix();
  private float[] pointBuffer = new float[2];

  public enum Mode {COLOR, DRAW, ERASE;}

  private Mode mode = Mode.COLOR;

  /**
   * When true, a tap fills even if the target already has the fill colour. Entering DRAW clears
   * it.
   */
  private boolean forceFill = false;
  private PaintBoard paintBoard;
  private View undoButton;
  private View redoButton;
  private View saveButton;
  private ViewAction colorChangeListener;
  private View.OnTouchListener externalTouchListener;
  private RectF tempRect = new RectF();

  public TintView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Calls the superclass directly because this class's own setOnTouchListener only stores an
    // external listener.
    super.setOnTouchListener(touchListener);

    setMaxZoom(9.0f);
    zoomAnimator = ObjectAnimator.ofFloat(0f, TOUCH_TARGET_SIZE);
    zoomAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        animating = false;
      }

      @Override
      public void onAnimationStart(Animator animation) {
        animating = true;
      }
    });
    zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame sets the radius and redraws, so onDraw follows the animator.
        circleRadius = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Initialize color list
    int gradientCount;
    int commonCount;
    TypedArray array;
    // The lengths of gradient_color and color_set are used only as counts of the numbered arrays
    // read below.
    array = getResources().obtainTypedArray(R.array.gradient_color);
    gradientCount = array.length();
    array.recycle();

    array = getResources().obtainTypedArray(R.array.color_set);
    commonCount = array.length();
    array.recycle();

    // Seeds the pickable palette with the default recent colours.
    array = getResources().obtainTypedArray(R.array.default_recent_used_colors);
    for (int i = 0; i < array.length(); i++) {
      paletteColors.add(array.getColor(i, 0));
    }
    array.recycle();

    // For each i from 1 to gradientCount, reads gradient_color i and, while i <= commonCount, also
    // color_set i, both looked up by name. With gradientCount 3 and commonCount 5, only color_set1
    // to color_set3 are read.
    for (int i = 1; i <= gradientCount; i++) {
      int resId = getResources().getIdentifier("gradient_color" + i, "array", context.getPackageName());
      array = getResources().obtainTypedArray(resId);
      for (int j = 0; j < array.length(); j++) {
        paletteColors.add(array.getColor(j, 0));
      }
      array.recycle();
      if (i <= commonCount) {
        resId = getResources().getIdentifier("color_set" + i, "array", context.getPackageName());
        array = getResources().obtainTypedArray(resId);
        for (int j = 0; j < array.length(); j++) {
          paletteColors.add(array.getColor(j, 0));
        }
        array.recycle();
      }
    }
  }

  /**
   * The listener will be invoke first before some other listeners
   */
  @Override
  public void setOnTouchListener(OnTouchListener l) {
    // The external listener's return value is ignored. The internal listener still handles every
    // event.
    this.externalTouchListener = l;
  }

  public boolean isLongPressed() {
    return longPressed;
  }

  /**
   * The undo listener enables undo and save and disables redo, because a new action discards the
   * redo path. It dereferences the buttons, so setButtons must run before any undo is added. The
   * matrix listener keeps the paint board drawn in step with zoom and pan.
   */
  public void setPaintBoard(final PaintBoard paintBoard) {
    this.paintBoard = paintBoard;
    historyManager = paintBoard.getHistoryManager();
    paintBoard.setAddUndoListener(new PaintBoard.UndoListener() {
      @Override
      public void onUndoAdded() {
        TintView.this.undoButton.setEnabled(true);
        TintView.this.saveButton.setEnabled(true);
        TintView.this.redoButton.setEnabled(false);
      }
    });

    addMatrixListener(new ZoomPanHelper.MatrixListener() {
      @Override
      public void onMatrixChanged(Matrix matrix, boolean isTranslating) {
        paintBoard.setMatrix(matrix);
      }
    });
  }

  /**
   * Bounds are checked against imageBitmap. The tap handler then reads sourceBitmap at the same
   * position, so both bitmaps need the same size.
   */
  private boolean isInBitmap(int[] sourcePos) {
    return sourcePos[0] >= 0 && sourcePos[0] < imageBitmap.getWidth()
            && sourcePos[1] >= 0 && sourcePos[1] < imageBitmap.getHeight();
  }

  /**
   * Replaces the colour layer with a new transparent ARGB_8888 bitmap the size of the source.
   * rebase false leaves history untouched.
   */
  public void clearBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(
            sourceBitmap.getWidth(),
            sourceBitmap.getHeight(),
            Bitmap.Config.ARGB_8888);

    loadBitmaps(sourceBitmap, bitmap, false);
  }

  public void loadBitmaps(Bitmap src, Bitmap dst, boolean rebase) {
    // Binds the canvas and paint board to dst first, so the FloodFill created below draws into the
    // new colour layer. super.setImageBitmap then shows src without changing imageBitmap.
    setImageBitmap(dst);

    if(rebase) {
      paintBoard.getHistoryManager().reset(HistoryManager.ResetType.REBASE);
    }

    floodFill = new FloodFill(src, TintView.this, canvas);
    sourceBitmap = src;
    super.setImageBitmap(src);

    {
      // History budget: free heap is the memory class minus used heap, capped at 40% of the memory
      // class, and the result is at least five source-sized bitmaps. For example, with memory
      // class 128 MB and 40 MB used, free is 88 MB and the cap is 51.2 MB. A 4 MB source gives 20
      // MB for five copies, so 51.2 MB is kept.
      ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
      long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
      int memoryClass = activityManager.getMemoryClass();
      long freeMemory = memoryClass * 1024 * 1024 - usedMemory;
      float maxFreeMemory = Math.min(freeMemory, memoryClass * 1024 * 1024 * 0.4f);
      long singleBitmapSize = AndroidUtils.getBitmapByteSize(src);
      long memory = Math.max(singleBitmapSize * 5, (int) maxFreeMemory);
      historyManager.setMaxBytes(memory);
      Logger.info("history setMaxBytes:" + memory / 1024f / 1024f + "mb");
    }

    // A fresh load has nothing to undo, redo or save.
    undoButton.setEnabled(false);
    redoButton.setEnabled(false);
    saveButton.setEnabled(false);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    // Does not call the superclass, so the view keeps showing the source. It only rebinds the
    // shared canvas and the paint board, which must already be set.
    imageBitmap = bm;
    canvas.setBitmap(imageBitmap);
    paintBoard.setBitmap(imageBitmap);
  }

  public void setListener(ViewAction colorChangeListener) {
    this.colorChangeListener = colorChangeListener;
  }

  public void setBrush(Brush brush) {
    // Switches to DRAW first. setMode(ERASE) calls this method, and setMode then sets the mode to
    // ERASE after it returns.
    setMode(Mode.DRAW);
    paintBoard.setBrush(brush);
  }

  public void setButtons(View undoButton, View redoButton, View saveButton) {
    this.undoButton = undoButton;
    this.redoButton = redoButton;
    this.saveButton = saveButton;
  }

  public void setMode(Mode mode) {
    if (this.mode != mode) {
      // Trace from COLOR: setMode(ERASE) calls setBrush, which runs setMode(DRAW), clearing
      // forceFill and setting DRAW. The eraser brush is then set, and the mode finally becomes
      // ERASE.
      if (mode == Mode.ERASE) {
        setBrush(Brush.createEraser(getContext()));
      } else if (mode == Mode.DRAW) {
        forceFill = false;
      }
      this.mode = mode;
      // Only COLOR lets one finger pan. DRAW and ERASE keep single-finger moves for strokes.
      setSingleFingerDragEnable(mode == Mode.COLOR);

    }
  }

  public Mode getMode() {
    return mode;
  }

  public boolean hasPendingChanges() {
    // There are pending changes when undo steps exist or history reports changes.
    return !historyManager.isUndoEmpty() || historyManager.hasChanges();
  }

  /**
   * 保存位图到文件,由于会回收位图,方法执行完毕后改类不再可用
   *
   * @return false when a file cannot be opened; the bitmaps are then not yet recycled
   */
  public boolean saveBitmaps(File fullColoring, File colored, int thumbWidth) {
    BufferedOutputStream fullColoringStream = null;
    BufferedOutputStream coloredStream = null;
    try {
      fullColoringStream = new BufferedOutputStream(new FileOutputStream(fullColoring));
      // The colour layer alone is written first, before the source is merged into it.
      imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fullColoringStream);

      coloredStream = new BufferedOutputStream(new FileOutputStream(colored));
      // Draws the source over the colour layer, so the thumbnail shows both. The source is
      // released as soon as it is merged.
      canvas.drawBitmap(sourceBitmap, 0, 0, null);
      sourceBitmap.recycle();
      sourceBitmap = null;
      // Keeps the aspect ratio in integer math. For example, 1200x900 with thumbWidth 300 gives a
      // height of 900*300/1200 = 225.
      int thumbHeight = imageBitmap.getHeight() * thumbWidth / imageBitmap.getWidth();
      Bitmap thumb = Bitmap.createScaledBitmap(imageBitmap, thumbWidth, thumbHeight, false);
      imageBitmap.recycle();
      imageBitmap = null;
      thumb.compress(Bitmap.CompressFormat.PNG, 100, coloredStream);
      thumb.recycle();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      // Both streams are closed here whether writing succeeded or an IOException was caught.
      AndroidUtils.closeQuietly(fullColoringStream);
      AndroidUtils.closeQuietly(coloredStream);
    }
  }

  public void recycleBitmaps() {
    // Each bitmap is recycled at most once and then nulled, so repeated calls, or calls after
    // saveBitmaps, change nothing more.
    if (sourceBitmap != null) {
      sourceBitmap.recycle();
      sourceBitmap = null;
    }
    if (imageBitmap != null) {
      imageBitmap.recycle();
      imageBitmap = null;
    }
  }

  @Override
  public boolean performLongClick() {
    // The circle grows only when a real colour was picked: not in ERASE, and lastColor neither 0
    // nor white. longPressed is set only in that case.
    if (mode != Mode.ERASE && lastColor != 0 && lastColor != Color.WHITE) {
      zoomAnimator.cancel();
      zoomAnimator.setInterpolator(new OvershootInterpolator());
      zoomAnimator.setFloatValues(0f, TOUCH_TARGET_SIZE);
      zoomAnimator.start();
      longPressed = true;
    }

    return super.performLongClick();
  }

  public void setColor(int color) {
    if (currentColor != color) {
      currentColor = color;
      if (paintBoard != null) {
        // Passes the colour's alpha to the paint board as a fraction. Alpha 0x80 gives 128/255,
        // about 0.502.
        float a = Color.alpha(currentColor);
        a = a / 255f;
        paintBoard.setDrawingAlpha(a);
      }
      Logger.debug("TintView setColor: #" + Integer.toHexString(color).toUpperCase());
    }
  }

  public int getColor() {
    return currentColor;
  }

  private OnTouchListener touchListener = new OnTouchListener() {
    // Latches true once scaling, dragging or long pressing is seen, and is cleared only when a
    // lift runs the non-drawing branch.
    boolean active;
    // Copied from the superclass on the first stroke, while still 0, and reused for sizing the
    // brush afterwards.
    private float minScale;
    private float maxScale;
    private float brushSize;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean hit = false;

      if (externalTouchListener != null) {
        externalTouchListener.onTouch(TintView.this, event);
      }

      boolean wasActive = active; // 放大缩小移动等操作的处理
      active = active || scaling || dragging || longPressing;
      // When a zoom, pan or long press begins during a stroke, the partial stroke snapshot is
      // cleared once, on the event where active first turns true.
      if (drawingActive && active && !wasActive) {
        paintBoard.clearSnapshot();
        Logger.debug("clearDrawLayer");
      }

      // 监听点按事件
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          // Resets the pick so each press starts fresh.
          lastColor = 0;
          updateLastColor(event.getX(), event.getY());
          break;
        case MotionEvent.ACTION_MOVE:
          if (longPressing) {
            // During a long press, drawing stops and the pick follows the finger. Redraw here only
            // when the animator is idle, since its update listener already redraws.
            drawingActive = false;

            updateLastColor(event.getX(), event.getY());
            if (!animating) {
              TintView.this.invalidate();
            }
          }
          break;
        case MotionEvent.ACTION_UP:
          if (longPressed) {
            zoomAnimator.cancel();
            zoomAnimator.setInterpolator(new AnticipateInterpolator());
            zoomAnimator.setFloatValues(TOUCH_TARGET_SIZE, 0f);
            zoomAnimator.start();
            // Reports the picked colour and adopts it as the current colour. Because currentColor
            // is assigned directly, setColor's alpha update does not run.
            if (colorChangeListener != null) {
              colorChangeListener.perform(TintView.this, lastColor);
            }
            currentColor = lastColor;

            longPressed = false;
          }
          break;
      }

      // Recorded on every event, so onDraw centres the circle on the finger.
      touchPoint.set(event.getX(), event.getY());

      // Because && binds tighter than ||, this either continues an existing stroke with one
      // pointer, or starts one when no gesture is latched and a brush is set, outside COLOR mode
      // in both cases.
      if (drawingActive && event.getPointerCount() == 1 && mode != Mode.COLOR
              || (!active && paintBoard.getBrush() != null && mode != Mode.COLOR)) {
        drawingActive = true;
        if (minScale == 0) {
          minScale = getMinScale();
          maxScale = getMaxScale();
        }
        brushSize = Brush.getBrushSize(paintBoard.getBrush());
        float maxF = brushSize;
        // The brush shrinks as zoom grows: the squared current scale is mapped from
        // minScale..maxScale onto brushSize..brushSize*minScale/maxScale. With brush 18, minScale
        // 1 and maxScale 9, the smallest size is 2.
        float minF = maxF * minScale / maxScale;
        float f = (float) MathUtils.mapRange(getCurrentScale()*getCurrentScale(), minScale, maxScale, maxF, minF);
        paintBoard.setDrawingScaledSize(f);

        paintBoard.setDrawingColor(currentColor);
        hit = paintBoard.onTouchEvent(event);
      } else {
        drawingActive = false;
        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_UP:
            // A tap fills only on lift, not in DRAW, and only when no gesture was latched and no
            // animation runs.
            if (mode != Mode.DRAW && !active && !animating) {
              int[] sourcePos = mapToBitmap(event.getX(), event.getY());
              if (isInBitmap(sourcePos)) {
                int color = sourceBitmap.getPixel(sourcePos[0], sourcePos[1]);
                // For a tap on a border pixel, probe rings at 4, 8, 12 and 16 px. The first
                // in-bounds neighbour that is neither border nor a semi-transparent edge pixel
                // wins, and the search stops at the first ring with a hit. For example, a tap at
                // (100,50) with (100,54) usable moves to (100,54).
                if (FloodFill.isBorderColor(color)) {
                  for (int d = 1; d < 5; d++) {
                    boolean found = false;
                    for (int i = 0; i < NEIGHBOR_OFFSETS.length; i++) {
                      int nsx = sourcePos[0] + NEIGHBOR_OFFSETS[i][0] * 4 * d;
                      int nsy = sourcePos[1] + NEIGHBOR_OFFSETS[i][1] * 4 * d;
                      if (nsx >= 0 && nsy >= 0
                              && nsx < sourceBitmap.getWidth()
                              && nsy < sourceBitmap.getHeight()) {
                        int newColor = sourceBitmap.getPixel(nsx, nsy);
                        int alpha = Color.alpha(newColor);
                        if (!(newColor != Color.TRANSPARENT
                                && alpha > 10 && alpha < 0xc0 && mode != Mode.ERASE)
                                && !FloodFill.isBorderColor(newColor)) {
                          Logger.debug("modify pos " + Arrays.toString(sourcePos)
                                  + " " + Arrays.toString(new int[]{nsx, nsy}));
                          sourcePos[0] = nsx;
                          sourcePos[1] = nsy;
                          color = newColor;
                          found = true;
                          break;
                        }
                      }
                    }
                    if (found) {
                      break;
                    }
                  }
                }
                // ERASE fills with transparent. Other modes fill with the current colour.
                int newColor = mode == Mode.ERASE ? Color.TRANSPARENT : currentColor;
                int alpha = Color.alpha(color);
                // A source pixel with alpha 11 to 191 is an anti-aliased edge, and outside ERASE
                // it cancels the fill. The break leaves the switch, skipping the reset of
                // longPressed and active below.
                if (color != Color.TRANSPARENT
                        && alpha > 10 && alpha < 0xc0 && mode != Mode.ERASE) { // 反走样时透明度低于0.75需要特殊处理
                  break;
                }
                // If the colour layer already has the fill colour there, fill white instead, so
                // tapping a region twice with the same colour clears it.
                if (newColor == imageBitmap.getPixel(sourcePos[0], sourcePos[1])) {
                  newColor = Color.WHITE;
                }
                // Fills only when forced or when the tapped source colour differs from the fill
                // colour.
                if (forceFill || color != newColor) {
                  if (anyColorAllowed || !FloodFill.isBorderColor(color)) {
                    floodFill(sourcePos, newColor);
                    undoButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    redoButton.setEnabled(false);
                  }
                }
              }
            }

            longPressed = active = false;
            break;
        }
      }

      return hit;
    }
  };

  /**
   * Reads the colour layer, not the source. With anyColorAllowed, transparent and white are
   * skipped. Otherwise only palette colours are taken, and an unchanged colour is ignored.
   */
  private void updateLastColor(float x, float y) {
    int[] sourcePos = mapToBitmap(x, y);
    if (isInBitmap(sourcePos)) {
      int newColor = imageBitmap.getPixel(sourcePos[0], sourcePos[1]);
      if (lastColor != newColor) {
        if (anyColorAllowed) {
          if (newColor != Color.TRANSPARENT && newColor != Color.WHITE) {
            lastColor = newColor;
            Logger.verbose("update lastColor #" + Integer.toHexString(lastColor).toUpperCase());
          }
        } else if (paletteColors.contains(newColor)) {
          lastColor = newColor;
          Logger.verbose("update lastColor #" + Integer.toHexString(lastColor).toUpperCase());
        }
      }
    }
  }



  private int[] mapToBitmap(float x, float y) {
    pointBuffer[0] = x;
    pointBuffer[1] = y;
    // Inverts the image matrix to map view coordinates to bitmap pixels. The (int) casts truncate
    // toward zero, so -0.5 becomes 0 and still passes isInBitmap.
    getImageMatrix().invert(inverseMatrix);
    inverseMatrix.mapPoints(pointBuffer, pointBuffer);
    return new int[]{(int) pointBuffer[0], (int) pointBuffer[1]};
  }

  private Rect mapRectToView(Rect bounds) {
    tempRect.set(bounds);
    getImageMatrix().mapRect(tempRect, tempRect);
    // Left and top are truncated while right and bottom are rounded up, so edge pixels stay
    // covered. For example, 10.4..20.2 becomes 10..21.
    bounds.set((int) tempRect.left, (int) tempRect.top, (int) Math.ceil(tempRect.right),
            (int) Math.ceil(tempRect.bottom));
    return bounds;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The circle shows while the animator runs or the long press holds, centred on the last touch
    // point.
    if (animating || longPressing) {
      int[] pos = {(int) touchPoint.x, (int) touchPoint.y};
      paint.setColor(HALO_COLOR); // 添加一个白色的光晕
      canvas.drawCircle(pos[0], pos[1], circleRadius * 1.05f, paint);
      paint.setColor(lastColor);
      canvas.drawCircle(pos[0], pos[1], circleRadius, paint);
    }
  }

  public void undo() {
    if (!historyManager.isUndoEmpty()) {
      paintBoard.undo();
      // After an undo, a redo is possible. The undo button then reflects whether steps remain.
      redoButton.setEnabled(true);
    }
    undoButton.setEnabled(!historyManager.isUndoEmpty());
  }

  public void redo() {
    // A redo re-enables undo and save. The redo button then reflects whether more redo steps
    // remain.
    if (historyManager.canRedo()) {
      paintBoard.redo();
      undoButton.setEnabled(true);
      saveButton.setEnabled(true);
    }
    redoButton.setEnabled(historyManager.canRedo());
  }

  /**
   * @param arr a arr specify position x and y of pixel
   */
  private void floodFill(int[] arr, int newColor) {
    floodFill.fill(newColor, arr);
  }

  /**
   * saveRectToHistory must run first because mapRectToView overwrites bounds in place. Bounds
   * arrive in bitmap pixels and go through the image matrix before invalidation.
   */
  @Override
  public void onFilled(Rect bounds) {
    paintBoard.saveRectToHistory(bounds);
    paintBoard.invalidate(mapRectToView(bounds));
  }

  public void setOnSaveListener(HistoryManager.SaveListener saveListener) {
    // Forwards to the history manager, so this requires setPaintBoard to have run.
    historyManager.setOnSaveListener(saveListener);
  }
}
