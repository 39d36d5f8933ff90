/*
 * A drawing view that stamps brush dabs onto a board bitmap, keeps undo history and pans and zooms
 * the board on screen. Each stroke is first drawn into a transparent snapshot layer the same size
 * as the board. While the stroke is in progress, onDraw shows that layer over the foreground.
 * finishStroke then merges it into the foreground through a normal or DST_OUT paint and commits a
 * history step. Freehand input goes from the stroke tracker through beginStroke and onStrokeMove
 * to drawDab; stamp-mode brushes instead run stampAt trails that follow the background image's
 * colours. onDraw draws nothing, and touches fall through to View, until setBitmap and setBrush
 * have run.
 */
package com.ixtafen.paintboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Random;

/**
 * PaintBoard 是一个继承自View的自定义View，专门为展示、编辑图片而生。它提供了橡皮擦、二次渲染着色、撤销回退以及手势缩放平移的能力。
 */
public class PaintBoard extends View {

  private static final String tag = PaintBoard.class.getSimpleName();

  /** 释放位图时画布使用的占位图 */
  private static final Bitmap placeholderBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? null : Bitmap.createBitmap(1, 1,
      Bitmap.Config.ARGB_8888);

  // Lookup tables for 16 evenly spaced directions
  private static float[] cosTable = new float[16];
  private static float[] sinTable = new float[16];
  /**
   * Penalty weight for turning i of the 16 directions away from the previous one: 0 for i = 0,
   * rising to 1 at i = 8 (the opposite direction), and back down to 0.125 at i = 15.
   */
  private static float[] fallOffTable = new float[16];

  /**
   * The stroke tracker is built with this same instance, and setMatrix rewrites it in place, so
   * the tracker sees the new inverse without being rebuilt.
   */
  private Matrix invMatrix = new Matrix(); // 当前画板变换矩阵的逆矩阵 负责触摸事件坐标系变换

  /**
   * mapRectToView uses this matrix to convert undo and redo areas to view space; onDraw uses the
   * gesture handler's matrix instead.
   */
  private Matrix matrix = new Matrix(); // 当前画板变换矩阵

  private RectF tmpRect = new RectF();

  /**
   * Walking cursor of strokeTo: it is moved forward dab by dab along each segment and finally set
   * to the segment end.
   */
  private PointF lastPoint = new PointF();
  /**
   * Position of the previous dab: drawDab reads it for the smudge sample and the dab angle before
   * moving it to the new dab, and updateStrokeRect centres dirtyRect on it.
   */
  private PointF currentPoint = new PointF();
  /**
   * Scratch target point for strokeTo, reused to avoid allocating per call.
   */
  private PointF tmpPoint = new PointF();

  /**
   * The view owns the bitmap passed to setBitmap; recycleMainBitmaps later recycles it.
   */
  private Bitmap foreground; // 笔画层

  /**
   * Cleared inside the committed region by clearSnapshotRect, or as a whole by clearSnapshot.
   */
  private Bitmap snapshot; // 快照层，用来存储涂抹新画痕迹，在抬手的时候会将快照层融合到笔画层当中

  /**
   * Board size taken from the setBitmap bitmap; used to centre the background image.
   */
  private RectF canvasRect = new RectF(); // 画板的占位尺寸

  private RectF brushRect = new RectF();

  /**
   * Board-space bounds of the current move's dabs. updateStrokeRect resets it at each move, and
   * flushDirty's invalidation converts it to view space in place.
   */
  private RectF dirtyRect = new RectF();

  /**
   * Board-space bounds of the whole stroke, emptied by startSnapshot; finishStroke uses it to clip
   * the merge and the snapshot clear.
   */
  private RectF pendingDirty = new RectF();

  /**
   * When true, flushDirty, commitStroke and finishStroke skip invalidation and notifyUndo;
   * onTouchEvent sets it false at every event.
   */
  private boolean holdUpdates;

  /**
   * The handler that claimed the current gesture by returning true; cleared on every ACTION_DOWN.
   */
  private TouchHandler activeTouchHandler;

  /**
   * Alpha-only board-sized mask filled with the tiled texture; drawEraseTip subtracts it from each
   * dab.
   */
  private Bitmap clipMask; // 笔刷纹理遮罩层

  private int drawingColor = Color.BLACK; // 当前选择的颜色

  /**
   * Colour chosen by updateCurrentColor at each stroke or trail start; fillDabColor uses it unless
   * the brush samples the background per dab.
   */
  private int currentColor;

  /**
   * Optional mapping applied to colours sampled from the background; when null, colours pass
   * through unchanged.
   */
  private Colorize colorize;

  private int bgColor = Color.WHITE; // 画板背景颜色

  private boolean bgVisible = true; // 画板背景图是否显示

  private float drawingAlpha = 1f; // 画板绘制区域透明度 0->1

  private Bitmap backgroundBitmap; // 背景层，一般作为绘图板的背景线稿图

  /**
   * Centred on the board by setDrawingBackgroundBitmap; null whenever there is no background
   * bitmap.
   */
  private RectF backgroundRect; // 背景层相对于画板的位置和大小

  private Brush brush; // 当前笔刷

  /** 笔压渐变的步数 */
  private int stepCount;

  /** 当前笔压渐变进度 */
  private int strokeProgress;

  /** 笔压渐变方向 */
  private int pressureStep;

  /** 笔刷笔头的最大宽度 */
  private float brushSize;

  /**
   * Half the brush size, used to turn a dab centre into its top-left corner.
   */
  private float brushRadius;

  /**
   * Speed at which onStrokeMove's dynamics reach their minimum: size × speedSensitivity / 130, so
   * size 26 with sensitivity 0.5 gives 0.1.
   */
  private float speedScale;

  /**
   * Gap between dabs in board pixels: spacing fraction × size, e.g. 0.1 × 20 = 2.
   */
  private float spacing;

  /**
   * Pressure at the end of the previous strokeTo segment; the next segment interpolates from it.
   */
  private float lastPressure;

  /**
   * Distance walked since the last dab, carried across strokeTo calls so dab spacing stays even
   * where segments join.
   */
  private float distanceAccum;

  /**
   * Dabs placed since initStroke; strokeTo's fade uses it.
   */
  private int dabCount;

  /**
   * Size × size scratch bitmap in which drawDab composes one coloured, shaped dab before stamping
   * it into the snapshot.
   */
  private Bitmap brushBitmap;

  /**
   * Target of tmpCanvas; holds the board content under the brush when smudging.
   */
  private Bitmap brushTipBitmap;

  /**
   * Tip shapes, each padded by tipHalfOffset on every side so rotation does not cut off their
   * corners; drawBrushTip picks one per dab.
   */
  private Bitmap[] brushTips;

  /** 绘制中心点位移 */
  private int tipHalfOffset;

  /** 用于绘制单个笔触的画布 */
  private Canvas brushCanvas = new Canvas();

  /** 用于图层间相互混色的临时画布 */
  private Canvas tmpCanvas = new Canvas();

  /** 用于融合快照到笔画层的临时画布 */
  private Canvas foregroundCanvas = new Canvas();

  /** 用于绘制的临时快照画布 */
  private Canvas snapshotCanvas = new Canvas();

  /** 用于遮罩绘制的临时画布 */
  private Canvas maskCanvas = new Canvas();

  /** 上一次触摸事件的触摸点 */
  private PointF prevPoint = new PointF();

  /** 上一段曲线的终点 */
  private PointF prevMid = new PointF();

  /**
   * Shared paint: each user sets its alpha just before drawing. Users are the smudge mix, the
   * snapshot stamp, the normal merge and the on-screen preview.
   */
  private Paint tmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  /**
   * DST_IN keeps the destination only where the source is opaque; used to cut each dab to its tip
   * shape.
   */
  private Paint dstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  /**
   * DST_OUT removes the destination where the source is opaque; used for texture erasing, eraser
   * merges and the eraser preview.
   */
  private Paint dstOutPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  /**
   * SRC replaces destination pixels, alpha included; used to copy a new foreground in.
   */
  private Paint srcPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  /**
   * Reused for rotated tips so drawBrushTip allocates nothing per dab.
   */
  private Matrix tipMatrix = new Matrix();

  /**
   * Reused integer rect that invalidateRegion rounds into.
   */
  private Rect invalidRect = new Rect();

  /**
   * Clip bounds in board coordinates, refreshed at each onDraw.
   */
  private Rect clipRect = new Rect();

  /**
   * Tiled texture drawable; setBitmap draws it into clipMask at board size.
   */
  private BitmapDrawable texture = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.texture));

  /** 缩放管理 */
  private GestureHandler zoomHandler = new GestureHandler(this) {

    @Override
    protected void onViewportChanged() {
      // Keeps the default behaviour, then repaints the stroke's pending region; invalidateRegion
      // rewrites pendingDirty into view coordinates while doing so.
      super.onViewportChanged();
      invalidateRegion(pendingDirty);
    }

  };

  /**
   * Implementation chosen by API level in the constructor.
   */
  private HistoryManager history;

  /** 笔画插值管理器 */
  private StrokeTracker strokeHandler = new InterpolatingStrokeTracker(invMatrix) {

    // Receives three values per sample from nextPoint, read below as x, y and speed.
    private float[] stepBuf = new float[3];

    // Stroke distance at which the next sample is requested; each sample advances it by the dab
    // spacing times the speed size factor.
    private float stepOffset;

    @Override
    protected void onStrokeStart(float x, float y) {
      // Restarts the sample distance so the new stroke's samples begin at its first point.
      stepOffset = 0;
      beginStroke(x, y);
    }

    @Override
    protected void onStrokeMove(float x, float y, float pressure) {
      Brush b = brush;
      // Re-centres dirtyRect on the last dab, so this move's invalidation starts small and grows
      // with each dab.
      updateStrokeRect();

      while (nextPoint(stepOffset, stepBuf)) {
        // Compute dynamics
        float pointX = stepBuf[0], pointY = stepBuf[1], speed = stepBuf[2];
        float sizeScale = 1f, alphaScale = 1f;
        // Faster movement makes dabs smaller and fainter. speedF is speed / speedScale, capped at
        // 1. sizeScale is 1 when the pen is still and reaches minSize at speedScale or above. With
        // minSize 0.4 and speedF 0.5, sizeScale is 0.4 + 0.5 × 0.6 = 0.7.
        if (b.speedSensitivity > 0) {
          float speedF = speed > speedScale ? 1f : (speed / speedScale);
          sizeScale = b.minSize + (1f - speedF) * (1f - b.minSize);
          alphaScale = b.minAlpha + (1f - speedF) * (1f - b.minAlpha);
        }

        // The sample at distance 0 is the stroke's first point and gets no dab; only later samples
        // draw.
        if (stepOffset > 0) {
          dabCount++;

          // mapToBoard returns its shared output array, so both coordinates are read straight
          // away, before any other call can overwrite them.
          float[] boardPoint = zoomHandler.mapToBoard(pointX, pointY);
          drawDab(boardPoint[0], boardPoint[1], sizeScale, alphaScale);
        }
        stepOffset += sizeScale * spacing;
      }

      // Invalidates only after the loop, so one call covers every dab of this move.
      flushDirty();
    }

    @Override
    protected void onStrokeEnd() {
      // Sets the pressure direction to falling before the merge, the same order onTouchUp uses.
      resetStepDirection();
      finishStroke();
    }

  };

  private Random random = new Random();

  static {
    // Fills 16 directions 22.5 degrees apart (index 4 points along +y) and the turn weights; e.g.
    // fallOffTable[4] = (8 − 4) / 8 = 0.5.
    for (int i = 0; i < 16; i++) {
      float a = (float)i / 16 * (float)Math.PI * 2;
      cosTable[i] = (float)Math.cos(a);
      sinTable[i] = (float)Math.sin(a);
      fallOffTable[i] = (8 - Math.abs(i - 8)) / 8f;
    }
  }

  /**
   * Passes every event of a freehand brush to the stroke tracker and always returns false, so
   * later handlers also see the event.
   */
  private TouchHandler brushTouchHandler = new TouchHandler() {

    @Override
    public boolean onTouch(int action, MotionEvent event) {
      if (!brush.stampMode) {
        strokeHandler.onTouchEvent(event);
      }
      return false;
    }

  };

  /**
   * Drives stamp-mode brushes from raw events. For a move it first replays the batched historical
   * samples, oldest first, then the current one, so fast movement still stamps at each
   * intermediate position. The time passed is milliseconds since the down event.
   */
  private TouchHandler navTouchHandler = new TouchHandler() {

    @Override
    public boolean onTouch(int action, MotionEvent event) {
      if (brush.stampMode) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
          onTouchDown(event.getX(), event.getY());
          return false;
        case MotionEvent.ACTION_MOVE:
          for (int i = 0, size = event.getHistorySize(); i < size; i++) {
            onTouchMove(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i) - event.getDownTime());
          }
          onTouchMove(event.getX(), event.getY(), event.getEventTime() - event.getDownTime());
          return false;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          onTouchUp(event.getX(), event.getY());
          return false;
        }
      }
      return false;
    }

  };

  /**
   * Each event is offered to these in order until one returns true.
   */
  private TouchHandler[] touchHandlers;

  /**
   * Scratch HSV array reused by jitterColor to avoid allocating per dab.
   */
  private float[] hsvBuffer = new float[3];

  /**
   * True when any of the three jitter amounts is non-zero; otherwise jitterColor returns colours
   * unchanged.
   */
  private boolean hasColorJitter;

  /**
   * Direction vectors scaled by the trail step, so stampAt moves exactly one step per trail point.
   */
  private float[] dirX = new float[16];
  
  private float[] dirY = new float[16];

  /**
   * Sets the transfer modes the dab and merge paints rely on, picks a history implementation by
   * API level, and orders the touch handlers with the brush handler first.
   */
  public PaintBoard(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    
    history = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new BitmapHistoryManager() : new CopyHistoryManager();

    touchHandlers = new TouchHandler[] {brushTouchHandler, navTouchHandler};
    
  }

  public HistoryManager getHistoryManager() {
    return history;
  }

  /**
   * Takes ownership of the bitmap as the foreground, after recycling the previous layers. The
   * snapshot and the texture mask are created at the same size, so board coordinates index all
   * three alike.
   */
  public void setBitmap(Bitmap bitmap) {
    recycleMainBitmaps();

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    canvasRect.set(0, 0, width, height);

    foreground = bitmap;
    foregroundCanvas.setBitmap(foreground);

    snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    snapshotCanvas.setBitmap(snapshot);

    zoomHandler.setViewSize(width, height);

    // Alpha-only mask of the tiled texture; drawEraseTip draws it with DST_OUT to punch texture
    // holes in dabs.
    clipMask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
    maskCanvas.setBitmap(clipMask);
    texture.setBounds(0, 0, width, height);
    texture.draw(maskCanvas);

    // History is bound to the new foreground and its canvas before the reset.
    history.init(foreground, foregroundCanvas);
    history.reset(HistoryManager.ResetType.RESTORE);

    zoomHandler.setViewSize(width, height);
    invalidate();
  }

  /**
   * Copies the matrix into this view and into the gesture handler, and inverts it into invMatrix,
   * the instance the stroke tracker holds.
   */
  public void setMatrix(Matrix matrix) {
    this.matrix.set(matrix);
    zoomHandler.setMatrix(matrix);

    matrix.invert(invMatrix);
    invalidate();
  }

  /**
   * Records an externally changed board area as one complete undo step.
   */
  public void saveRectToHistory(Rect affectedArea) {
    history.beginStep();
    history.addDirtyArea(affectedArea.left, affectedArea.top, affectedArea.right, affectedArea.bottom);
    history.commitStep();
  }

  /**
   * Recycles every bitmap this view allocated or took over and releases history; setBitmap and
   * setBrush must run again before further drawing.
   */
  public void releaseResources() {
    recycleMainBitmaps();
    recycleBrushBitmaps();
    history.release();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releaseResources();
  }

  private void recycleMainBitmaps() {
    // Each canvas is pointed at the placeholder before its bitmap is recycled, so no canvas keeps
    // a recycled bitmap; the placeholder is null from Honeycomb on and a 1×1 bitmap before that.
    foregroundCanvas.setBitmap(placeholderBitmap);
    if (foreground != null) {
      foreground.recycle();
      foreground = null;
    }
    snapshotCanvas.setBitmap(placeholderBitmap);
    if (snapshot != null) {
      snapshot.recycle();
      snapshot = null;
    }
    maskCanvas.setBitmap(placeholderBitmap);
    if (clipMask != null) {
      clipMask.recycle();
      clipMask = null;
    }
  }

  private void recycleBrushBitmaps() {
    brushCanvas.setBitmap(placeholderBitmap);
    if (brushBitmap != null) {
      brushBitmap.recycle();
      brushBitmap = null;
    }
    tmpCanvas.setBitmap(placeholderBitmap);
    if (brushTipBitmap != null) {
      brushTipBitmap.recycle();
      brushTipBitmap = null;
    }
    if (brushTips != null) {
      for (int i = 0; i < brushTips.length; i++) {
        if (brushTips[i] != null) {
          brushTips[i].recycle();
          brushTips[i] = null;
        }
      }
      brushTips = null;
    }
  }

  public Brush getBrush() {
    return this.brush;
  }

  /**
   * Derives all per-brush values and rebuilds the dab bitmaps and tips. Size 35 with spacing 0.1
   * gives a 3.5-pixel dab gap, radius 17.5 and tip padding (int)(35 / 3.5) = 10. The brush's own
   * colour replaces the drawing colour, so call setDrawingColor afterwards to override it.
   */
  public void setBrush(Brush brush) {
    this.brush = brush;
    this.stepCount = brush.pressureSteps;

    this.brushSize = brush.size;
    this.brushRadius = brush.size / 2;
    this.speedScale = brush.size * brush.speedSensitivity / 130;
    this.spacing = brush.spacing * brush.size;
    this.brushRect.set(0, 0, brushSize, brushSize);

    recycleBrushBitmaps();

    brushBitmap = Bitmap.createBitmap((int)brushSize, (int)brushSize, Bitmap.Config.ARGB_8888);
    brushCanvas.setBitmap(brushBitmap);

    brushTipBitmap = Bitmap.createBitmap((int)brushSize, (int)brushSize, Bitmap.Config.ARGB_8888);
    tmpCanvas.setBitmap(brushTipBitmap);

    brushTips = new Bitmap[brush.tipResIds.length];
    tipHalfOffset = (int)(brushSize / 3.5f);
    for (int i = 0; i < brushTips.length; i++) {
      brushTips[i] = loadBrushTip(getResources(), brush.tipResIds[i], (int)brushSize, (int)brushSize, tipHalfOffset);
    }

    hasColorJitter = !(brush.hueJitter == 0 && brush.saturationJitter == 0 && brush.valueJitter == 0);

    // Trail step in pixels, at least 1 so stampAt always moves; size 20 with trailStep 0.02 gives
    // 0.4, raised to 1.
    float rotationStep = brush.trailStep * brush.size;
    if (rotationStep < 1) rotationStep = 1;
    for (int i = 0; i < 16; i++) {
      dirX[i] = cosTable[i] * rotationStep;
      dirY[i] = sinTable[i] * rotationStep;
    }
    
    setDrawingColor(brush.color);
  }

  public void setDrawingColor(int color) {
    drawingColor = color;
  }

  public int getDrawingColor() {
    return drawingColor;
  }

  public void setDrawingAlpha(float alpha) {
    drawingAlpha = alpha;
  }

  public float getDrawingAlpha() {
    return drawingAlpha;
  }

  /**
   * Bitmaps are rebuilt only when setScaledSize returns true.
   */
  public void setDrawingScaledSize(float size) {
    if (brush.setScaledSize(size)){
      setBrush(brush);
    }
  }

  public float getDrawingScaledSize() {
    return brush.getScaledSize();
  }

  public void setDrawingBgColor(int color) {
    this.bgColor = color;
    invalidate();
  }

  public void setBgVisible(boolean visible) {
    this.bgVisible = visible;
    invalidate();
  }

  /**
   * Recycles the previous background, which this view owns, and centres the new one on the board.
   */
  public void setDrawingBackgroundBitmap(Bitmap bitmap) {
    if (backgroundBitmap != null) {
      backgroundBitmap.recycle();
      backgroundBitmap = null;
    }
    if (bitmap != null) {
      backgroundBitmap = bitmap;

      backgroundRect = new RectF();
      // Board 1000×800 with a 600×400 bitmap gives left 200 and top 200; a bitmap larger than the
      // board gets negative offsets.
      backgroundRect.left = (canvasRect.width() - backgroundBitmap.getWidth()) / 2f;
      backgroundRect.top = (canvasRect.height() - backgroundBitmap.getHeight()) / 2f;
      backgroundRect.right = backgroundRect.left + backgroundBitmap.getWidth();
      backgroundRect.bottom = backgroundRect.top + backgroundBitmap.getHeight();
    } else {
      backgroundBitmap = null;
      backgroundRect = null;
    }
    invalidate();
  }

  /**
   * Replaces the board content. Both layers are cleared and the zoom reset. The bitmap's pixels
   * are copied in with SRC, so its own transparency is kept. History is reset to CLEAR when the
   * argument is null and to REBASE otherwise.
   */
  public void setDrawingForegroundBitmap(Bitmap bitmap) {
    snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    foregroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    zoomHandler.resetZoom();

    if (bitmap == null) {
      history.reset(HistoryManager.ResetType.CLEAR);
    } else {
      foregroundCanvas.drawBitmap(bitmap, 0, 0, srcPaint);
      history.reset(HistoryManager.ResetType.REBASE);
    }
    invalidate();
  }

  public Bitmap getBackgroundBitmap() {
    return backgroundBitmap;
  }

  public Bitmap getForegroundBitmap() {
    return foreground;
  }

  /**
   * Picks the stroke colour when a stroke or trail starts. With colorSource 2 and a background, it
   * samples the background here and turns fully transparent pixels into TRANSPARENT. Otherwise it
   * uses drawingColor. Jitter is applied here only for once-per-stroke brushes.
   */
  private void updateCurrentColor(float x, float y) {
    Brush b = brush;
    if (b.colorSource == 2 && backgroundBitmap != null) {
      int bgColor = getBackgroundColorAt(x, y);
      if (Color.alpha(bgColor) <= 0) {
        currentColor = Color.TRANSPARENT;
      } else {
        if (b.jitterOncePerStroke) {
          currentColor = jitterColor(colorizeColor(bgColor));
        } else {
          currentColor = colorizeColor(bgColor);
        }
      }
    } else {
      if (b.jitterOncePerStroke) {
        currentColor = jitterColor(drawingColor);
      } else {
        currentColor = drawingColor;
      }

    }
  }

  /**
   * Shifts hue by up to ±180 × hueJitter degrees, and saturation and value by up to half their
   * jitter either way, then wraps hue into 0–360; hue 350 shifted by 20 becomes (370 + 360) % 360
   * = 10.
   */
  private int jitterColor(int color) {
    if (hasColorJitter) {
      float[] hsv = hsvBuffer;
      float dh = (random.nextFloat() - 0.5f) * 360 * brush.hueJitter;
      float ds = (random.nextFloat() - 0.5f) * brush.saturationJitter;
      float dv = (random.nextFloat() - 0.5f) * brush.valueJitter;
      Color.colorToHSV(color, hsv);
      hsv[0] += dh;
      hsv[1] += ds;
      hsv[2] += dv;
      hsv[0] = (hsv[0] + 360) % 360;
      color = Color.HSVToColor(hsv);
    }
    return color;
  }

  /**
   * Square of the brush size centred on the previous dab, the starting bounds for one move's dirty
   * area.
   */
  private void updateStrokeRect() {
    dirtyRect.set(currentPoint.x - brushRadius, currentPoint.y - brushRadius, currentPoint.x + brushRadius, currentPoint.y + brushRadius);
  }

  /**
   * Builds one dab in brushBitmap and stamps it into the snapshot in this order: fill with colour,
   * optionally mix in smudged board content, cut to the tip shape, subtract texture, then draw at
   * the dab position scaled by strokeStep. toX and toY are board coordinates; strokeAlpha scales
   * opacity.
   */
  private void drawDab(float toX, float toY, float strokeStep, float strokeAlpha) {
    final Brush b = brush;
    float strokeX = toX;
    float strokeY = toY;

    // Random dab position
    float strokeDiameter = b.size;
    float strokeDistance = b.scatter;

    // Scatter moves the dab up to scatter × size in a random direction; the angle and currentPoint
    // still use the unscattered point.
    if (strokeDistance > 0) {
      float angle = random.nextFloat() * (float)Math.PI * 2;
      strokeX += Math.cos(angle) * strokeDistance * strokeDiameter;
      strokeY += Math.sin(angle) * strokeDistance * strokeDiameter;
    }

    fillDabColor(b, strokeX, strokeY, strokeAlpha);

    if (b.smudge) {
      // The smudge sample is taken at the previous dab, so paint is dragged from there to the new
      // position.
      drawBlendTip(b, currentPoint.x - brushRadius, currentPoint.y - brushRadius, strokeAlpha);
    }

    float rotation = computeDabAngle(b, currentPoint.x, currentPoint.y, toX, toY);
    drawBrushTip(b, rotation, strokeAlpha);
    if (b.textureStrength > 0) {
      drawEraseTip(b, strokeX - brushRadius, strokeY - brushRadius);
    }
    stampSnapshot(strokeX, strokeY, strokeStep);

    // currentPoint moves only after drawing, because the smudge sample and the angle above need
    // the previous position.
    currentPoint.set(toX, toY);
    dirtyRect.union(strokeX - brushRadius, strokeY - brushRadius, strokeX + brushRadius, strokeY + brushRadius);

    // Each dab's square is added to the open history step, so undo covers exactly the painted
    // area.
    history.addDirtyArea((strokeX - brushRadius), (strokeY - brushRadius), (strokeX + brushRadius), (strokeY + brushRadius));
  }

  /**
   * Fills the whole dab bitmap with SRC, so the previous dab's pixels are replaced rather than
   * blended. The top byte is strokeAlpha × opacity: 0.5 and 0.8 give (int)102.
   */
  private void fillDabColor(Brush b, float strokeX, float strokeY, float strokeAlpha) {
    int dabColor = currentColor;
    // colorSource 1 samples the background at every dab and always jitters it, whatever
    // jitterOncePerStroke says.
    if (b.colorSource == 1 && backgroundBitmap != null) {
      dabColor = getBackgroundColorAt(strokeX, strokeY);
      dabColor = colorizeColor(dabColor);
      dabColor = jitterColor(dabColor);
    } else {
      if (hasColorJitter && !b.jitterOncePerStroke) {
        dabColor = jitterColor(currentColor);
      }
    }

    int color = (int)(strokeAlpha * b.opacity * 255) << 24;
    color |= (dabColor & 0xffffff);
    brushCanvas.drawColor(color, PorterDuff.Mode.SRC);
  }

  /**
   * b.angle is a fraction of a full turn. Following the direction adds the movement angle less 90
   * degrees, so moving along +x adds −π/2. Jitter adds up to ±π × angleJitter.
   */
  private float computeDabAngle(Brush b, float prevX, float prevY, float toX, float toY) {
    float fixedRad = b.angle * (float)Math.PI * 2;
    float dx = toX - prevX;
    float dy = toY - prevY;
    float directionRad = b.followDirection ? ((float)Math.atan2(dy, dx) - (float)Math.PI / 2) : 0;
    float angle = fixedRad + directionRad;

    float jitterRange = b.angleJitter;
    if (jitterRange > 0) {
      float rand = (random.nextFloat() - 0.5f);
      rand *= (float)Math.PI * 2;
      rand *= jitterRange;
      angle += rand;
    }
    return angle;
  }

  /**
   * Copies the board under the brush into brushTipBitmap. Negating the dab's top-left corner puts
   * it at the bitmap origin. The foreground goes first and the live snapshot over it at
   * drawingAlpha, matching what onDraw shows. The result is mixed into the coloured dab at
   * smudgeStrength × strokeAlpha.
   */
  private void drawBlendTip(Brush b, float x, float y, float strokeAlpha) {
    x = -x;
    y = -y;

    // Cleared first, because the foreground may be transparent and the previous dab's sample would
    // otherwise show through.
    tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    tmpCanvas.drawBitmap(foreground, x, y, null);

    tmpPaint.setAlpha((int)(drawingAlpha * 255));
    tmpCanvas.drawBitmap(snapshot, x, y, tmpPaint);

    tmpPaint.setAlpha((int)(b.smudgeStrength * strokeAlpha * 255));
    brushCanvas.drawBitmap(brushTipBitmap, 0, 0, tmpPaint);
  }

  private void drawBrushTip(Brush b, float angle, float strokeAlpha) {
    // The dab's alpha is further scaled by strokeAlpha squared, so 0.5 becomes 0.25, which is 63.
    dstInPaint.setAlpha((int)(strokeAlpha * strokeAlpha * 255));

    Bitmap tip;
    if (brushTips.length == 1) {
      tip = brushTips[0];
    } else {
      tip = brushTips[random.nextInt(brushTips.length)];
    }

    if (angle != 0) {
      // The padded tip is shifted back by its padding so its core lands on the dab bitmap, then
      // rotated about the dab centre (brushRadius, brushRadius).
      tipMatrix.setTranslate(-tipHalfOffset, -tipHalfOffset);
      tipMatrix.postRotate((float)Math.toDegrees(angle), brushRadius, brushRadius);
      brushCanvas.drawBitmap(tip, tipMatrix, dstInPaint);
    } else {
      brushCanvas.drawBitmap(tip, -tipHalfOffset, -tipHalfOffset, dstInPaint);
    }
  }

  private void drawEraseTip(Brush b, float strokeX, float strokeY) {
    dstOutPaint.setAlpha((int)(b.textureStrength * 255));
    // Negative offsets line the board-sized mask up with the dab's board position, so the texture
    // stays fixed to the board rather than moving with the brush.
    brushCanvas.drawBitmap(clipMask, -strokeX, -strokeY, dstOutPaint);
  }

  private void stampSnapshot(float toX, float toY, float strokeStep) {
    tmpPaint.setAlpha(255);
    // A size factor of exactly 1 skips the save, scale and restore for full-size dabs.
    if (strokeStep == 1) {
      // Unscaled dab: draw the brush bitmap directly.
      snapshotCanvas.drawBitmap(brushBitmap, toX - brushRadius, toY - brushRadius, tmpPaint);
    } else {
      // Scaled dab: draw scaled brush bitmap.
      snapshotCanvas.save();
      // Scaling about the dab centre keeps the dab centred as its size changes; strokeStep 0.5
      // draws a half-size dab around (toX, toY).
      snapshotCanvas.translate(toX, toY);
      snapshotCanvas.scale(strokeStep, strokeStep);
      snapshotCanvas.drawBitmap(brushBitmap, -brushRadius, -brushRadius, tmpPaint);
      snapshotCanvas.restore();
    }
  }

  private void flushDirty() {
    // Runs before invalidateRegion, which rewrites dirtyRect into view coordinates in place.
    pendingDirty.union(dirtyRect);
    if (!holdUpdates) {
      invalidateRegion(dirtyRect);
    }
  }

  /**
   * Mutates r: afterwards it holds view coordinates, and invalidRect holds those rounded outward.
   */
  private void invalidateRegion(RectF r) {
    zoomHandler.mapRect(r);
    r.roundOut(invalidRect);
    invalidate(invalidRect);
  }

  private void startSnapshot() {
    // Empties the stroke bounds and opens a history step that dabs add areas to until notifyUndo
    // commits it.
    pendingDirty.setEmpty();
    history.beginStep();
    hasSnapshot = true;
  }

  // Clears the snapshot layer inside the given rect.
  private void clearSnapshotRect(RectF r) {
    // The clip limits the SRC clear to r, and restore removes the clip again.
    snapshotCanvas.save();
    snapshotCanvas.clipRect(r);
    snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    snapshotCanvas.restore();
    hasSnapshot = false;
  }

  public void clearSnapshot() {
    snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    hasSnapshot = false;
  }

  /**
   * Merges the snapshot into the foreground within dirtyRegion, then clears that part of the
   * snapshot. Invalidation comes last because invalidateRegion turns dirtyRegion into view
   * coordinates, which would misplace the clip and the clear if it ran first.
   */
  private void commitStroke(float alpha, Paint effectivePaint, RectF dirtyRegion) {
    effectivePaint.setAlpha((int)(alpha * 255));
    foregroundCanvas.save();
    foregroundCanvas.clipRect(dirtyRegion);
    foregroundCanvas.drawBitmap(snapshot, 0, 0, effectivePaint);
    foregroundCanvas.restore();
    clearSnapshotRect(dirtyRegion);
    if (!holdUpdates) {
      invalidateRegion(dirtyRegion);
    }
  }

  /**
   * Moves prev in place toward to; progress 0.25 covers a quarter of the gap.
   */
  private static void lerpPoint(PointF prev, PointF to, float progress) {
    prev.x += (to.x - prev.x) * progress;
    prev.y += (to.y - prev.y) * progress;
  }

  private static float distance(PointF p, PointF p1) {
    return (float)Math.hypot(p1.x - p.x, p1.y - p.y);
  }

  // Pressure easing functions

  private static float cosineEase(float progress) {
    // 1 − cos(2πp): 0 at whole numbers and 2 at p = 0.5.
    return (float)((-1.0 * Math.cos((float)Math.PI * 2 * progress) + 1));
  }

  private static float sineWave(float progress) {
    return (float)Math.sin((float)Math.PI * 2 * progress);
  }

  /**
   * Decodes a tip, scales it to width × height and centres it in a bitmap padded by offset on
   * every side; returns null when decoding fails. A 35×35 tip with offset 10 gives a 55×55 bitmap.
   */
  private static Bitmap loadBrushTip(Resources r, int res, int width, int height, int offset) {
    Bitmap bitmap = BitmapFactory.decodeResource(r, res);
    Bitmap paddedBitmap;
    if (bitmap == null) {
      paddedBitmap = null;
    } else {
      paddedBitmap = Bitmap.createBitmap(offset * 2 + width, offset * 2 + height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(paddedBitmap);
      Rect area = new Rect(offset, offset, offset + width, offset + height);
      Rect brush = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      canvas.drawBitmap(bitmap, brush, area, null);
      
      // The canvas is detached before the source bitmap is recycled.
      canvas.setBitmap(placeholderBitmap);
      if (bitmap != paddedBitmap) {
        bitmap.recycle();
      }
    }
    return paddedBitmap;
  }

  /**
   * Picks which of the 16 directions the trail takes from here. Each candidate scores its
   * background colour's distance from the colour here, plus a random 0–0.1, plus a turn penalty of
   * fallOffTable × strokeStep. Only opaque candidates scoring under 4 count; if none qualifies,
   * the previous direction is kept.
   */
  private int findBestDirection(int pixelX, int pixelY, float strokeStep, int lastIndex) {
    int newOffsetX = Integer.MIN_VALUE;
    int newOffsetY = Integer.MIN_VALUE;

    int referenceColor = getBackgroundColorAt(pixelX, pixelY);

    // If this is the first point
    if (lastIndex < 0) {
      // The first point has no previous direction, so the search starts at index 0 with no turn
      // penalty.
      lastIndex = 0;
      strokeStep = 0;
    }
    int foundDir = lastIndex;

    // Colour distance is at most 3, so with low inertia any opaque candidate can beat this
    // starting bound.
    float closestDistance = 4;
    for (int i = 0; i < 16; i++) {
      // Candidates are scanned from the previous direction, so i counts 22.5-degree turns away
      // from it.
      int index = (i + lastIndex) % 16;

      float propScale = fallOffTable[i];
      float propDistance = propScale * strokeStep;

      int dX = (int)(dirX[index]);
      int dY = (int)(dirY[index]);

      float distance = closestDistance;
      // A direction whose integer offset equals the one just checked is skipped; this happens when
      // the step is short and neighbouring directions round to the same pixel.
      if (dX == newOffsetX && dY == newOffsetY) {
        // do nothing
      } else {
        newOffsetX = dX;
        newOffsetY = dY;

        int color = getBackgroundColorAt(pixelX + newOffsetX, pixelY + newOffsetY);

        if (Color.alpha(color) > 0) {
          float colorScale = colorDistance(color, referenceColor);
          float rand = random.nextFloat() * 0.1f;

          distance = colorScale + rand + propDistance;
          if (distance < closestDistance) {
            closestDistance = distance;
            foundDir = index;
          }
        }
      }
    }
    return foundDir;
  }

  /**
   * Sum of the per-channel RGB differences over 255, from 0 to 3; black against white gives 3, and
   * alpha is ignored.
   */
  private static float colorDistance(int color1, int color2) {
    int rd = Math.abs(Color.red(color1) - Color.red(color2));
    int gd = Math.abs(Color.green(color1) - Color.green(color2));
    int bd = Math.abs(Color.blue(color1) - Color.blue(color2));
    float diff = (rd + gd + bd);
    return diff / 255f;
  }

  /**
   * Walks from lastPoint toward (toX, toY), placing a dab each time the walked distance reaches
   * spacing × size. Any remainder is carried in distanceAccum to the next call. Pressure is
   * interpolated linearly from lastPressure across the segment.
   */
  private void strokeTo(float toX, float toY, float toPressure) {
    float remaining;
    float distance;
    final Brush b = brush;

    PointF strokeFrom = lastPoint;
    PointF strokeTo = tmpPoint;
    strokeTo.set(toX, toY);
    distance = distance(strokeFrom, strokeTo);

    // Update dirty rect
    updateStrokeRect();

    // Compute speed-based dynamics
    float sizeScale = 1f, alphaScale = 1f;
    if (b.speedSensitivity > 0) {
      // Distance 10, size 20 and sensitivity 1 give 30 × 10 / 20 = 15, capped at 1, so size and
      // alpha drop to their minimums.
      float scale = Math.min(1, (30 * distance / b.size / b.speedSensitivity));
      sizeScale = b.minSize + (1f - scale) * (1f - b.minSize);
      alphaScale = b.minAlpha + (1f - scale) * (1f - b.minAlpha);
    }

    float tmp;
    remaining = distance;
    boolean finished = false;
    while (!finished) {
      // Compute linear progress
      float progress;
      if (distance > 0) {
        // Progress is how far along the segment the last dab lies; the first pass gives 0.
        progress = 1 - remaining / distance;
      } else {
        progress = 1;
      }
      float pressure = lastPressure + (toPressure - lastPressure) * progress;
      if (pressure < 0) {
        if (pressureStep > 0) {
          pressure = sineWave(pressure);
        } else {
          pressure = cosineEase(pressure);
        }
      }

      // Alpha fading
      if (b.fadeLength > 0) {
        // With fadeStart 10 and fadeLength 20, dab 20 gets 1 − 10 / 20 = 0.5 of its pressure, and
        // dab 30 onward gets 0.
        tmp = 1f - (float)(dabCount - b.fadeStart) / b.fadeLength;
        tmp = Math.max(0.0f, tmp);
        pressure *= Math.min(1.0f, tmp);
      }

      float size = sizeScale * (b.minSize + (1f - b.minSize) * pressure);
      float alpha = alphaScale * (b.minAlpha + (1f - b.minAlpha) * pressure);
      float nextDabDistanceMax = spacing * size;
      // A floor of 1 pixel keeps tiny or zero-pressure dabs from stepping the loop by nearly
      // nothing.
      if (nextDabDistanceMax < 1) nextDabDistanceMax = 1;
      tmp = nextDabDistanceMax - distanceAccum;
      remaining = distance(strokeFrom, strokeTo);
      // Spacing 2 with 0.5 already walked over a 5-pixel segment: the first dab lands at 1.5, the
      // next at 3.5, and the last 1.5 pixels are carried over.
      if (remaining < tmp) {
        distanceAccum += remaining;
        finished = true;
      } else {
        distanceAccum = 0;
        // strokeFrom is lastPoint itself, so this moves lastPoint forward to the new dab.
        lerpPoint(strokeFrom, strokeTo, tmp / remaining);
        dabCount++;
        // Render a dab
        if (pressure > 0) {
          drawDab(strokeFrom.x, strokeFrom.y, size, alpha);
        }
      }
    }

    flushDirty();

    // The next call of strokeTo will assume that the endpoint of this call is its starting point.
    lastPoint.set(strokeTo.x, strokeTo.y);
    lastPressure = toPressure;
  }

  /**
   * Draws one trail of trailLength steps from (toX, toY), and only when a background exists. Each
   * step picks a direction with findBestDirection, moves one trail step and strokes there at full
   * pressure, so the trail tends to follow areas of similar background colour.
   */
  private void stampAt(float toX, float toY) {
    if (backgroundBitmap != null) {
      Brush b = brush;
      float dist = b.trailInertia;
      int steps = b.trailLength;
      float pressure = 1f;
      float nx = toX;
      float ny = toY;

      int rotationIndex = -1;
      initStroke(nx, ny, pressure);
      for (int i = 0; i < steps; i++) {
        rotationIndex = findBestDirection((int)nx, (int)ny, dist, rotationIndex);
        nx += dirX[rotationIndex];
        ny += dirY[rotationIndex];
        strokeTo(nx, ny, pressure);
      }
    }
  }

  /**
   * Maps the touch to the board, resets the pressure ramp to rise from 0, seeds the curve points,
   * opens a history step and starts the dab walk; with stepCount 0 the pressure is 1 for the whole
   * stroke.
   */
  private void beginStroke(float toX, float toY) {
    float[] boardPos = zoomHandler.mapToBoard(toX, toY);

    float x = boardPos[0];
    float y = boardPos[1];

    // Reset values to get even transitions
    strokeProgress = 0;
    pressureStep = 1;
    float pressure = stepCount == 0 ? 1f : strokeProgress / stepCount;
    prevPoint.set(x, y);
    prevMid.set(x, y);
    startSnapshot();

    initStroke(x, y, pressure);
  }

  /**
   * Smooths input with a quadratic Bézier from the previous midpoint, through the previous touch
   * point, to the midpoint between it and the new point, sampled at t = 0, 0.5 and 1. prevMid
   * (0,0), prevPoint (10,0) and a new point (20,10) give samples (0,0), (8.75,1.25) and (15,5).
   */
  private void continueStroke(float toX, float toY) {

    float[] boardPos = zoomHandler.mapToBoard(toX, toY);
    float x = boardPos[0];
    float y = boardPos[1];

    int steps = stepCount;

    int newStrokeProgress = strokeProgress;
    newStrokeProgress += pressureStep;
    // The ramp moves one step per move event, within 0 to stepCount, rising after beginStroke and
    // falling after resetStepDirection.
    newStrokeProgress = Math.max(Math.min(newStrokeProgress, steps), 0);
    float pressure;
    float pressureDelta;
    if (steps == 0) {
      pressure = 1f;
      pressureDelta = 0;
    } else {
      pressure = (float)strokeProgress / steps;
      // Example: stepCount 4 with strokeProgress going from 1 to 2 gives pressure 0.25 and
      // pressureDelta 0.125. The three samples below then get 0.25, 0.375 and 0.5; pressureDelta
      // is half the increment because n reaches 2.
      pressureDelta = ((float)newStrokeProgress / steps - pressure) / 2;
    }

    strokeProgress = newStrokeProgress;

    float startX = prevMid.x;
    float startY = prevMid.y;
    float ctrlX = prevPoint.x;
    float ctrlY = prevPoint.y;
    float endX = (x + prevPoint.x) / 2;
    float endY = (y + prevPoint.y) / 2;

    // Interpolate using a quadratic Bézier segment
    // Compute parameters for strokeTo()
    final float qSteps = 2.0f;
    float qCurPos, qCurPos2, qCurPos3, qCurPosMid, tmp;
    for (float n = 0; n <= qSteps; n++) {
      qCurPos = n / qSteps;
      tmp = 1 - qCurPos;
      qCurPos2 = qCurPos * qCurPos;
      qCurPos3 = tmp * tmp;
      qCurPosMid = qCurPos * 2 * tmp;

      strokeTo(startX * qCurPos3 + ctrlX * qCurPosMid + endX * qCurPos2, qCurPosMid * ctrlY + qCurPos3 * startY + qCurPos2 * endY, pressureDelta
          * n + pressure);
    }

    // The new touch becomes the next control point and this midpoint the next start, so
    // consecutive curves join smoothly.
    prevPoint.set(x, y);
    prevMid.set(endX, endY);
  }

  /** 按笔刷设定的次数在触摸点附近随机散布印章 */
  private void stampMultiple(float toX, float toY) {
    float[] pos = zoomHandler.mapToBoard(toX, toY);
    
    float x = pos[0];
    float y = pos[1];
    Brush b = brush;
    // The scatter distance is uniform up to stampSpread × size, at an angle anywhere in a full
    // turn.
    for (int i = 0; i < b.stampCount; i++) {
      if (b.stampSpread > 0) {
        float angle = (random.nextFloat() - 0.5f) * (float)Math.PI * 2;
        float dist = random.nextFloat() * b.stampSpread * b.size;
        float x1 = x + (float)(Math.cos(angle) * dist);
        float y1 = y + (float)(Math.sin(angle) * dist);
        stampAt(x1, y1);
      } else {
        stampAt(x, y);
      }
    }
  }

  /**
   * Resets the per-trail state; stampAt calls it for every trail, so dab counting, spacing
   * carry-over and colour choice restart each time.
   */
  private void initStroke(float x, float y, float pressure) {
    currentPoint.set(x, y);
    lastPoint.set(x, y);
    distanceAccum = 0;
    lastPressure = pressure;
    dabCount = 0;

    updateCurrentColor(x,y);
  }

  private void resetStepDirection() {
    pressureStep = -1;
  }

  /**
   * Eraser brushes merge with DST_OUT, clearing foreground pixels where the snapshot is painted;
   * other brushes draw the snapshot over the foreground.
   */
  private void finishStroke() {
    if (brush.eraser) {
      commitStroke(drawingAlpha, dstOutPaint, pendingDirty);
    } else {
      commitStroke(drawingAlpha, tmpPaint, pendingDirty);
    }
    if (!holdUpdates) {
      notifyUndo();
    }
  }

  public void onTouchDown(float x, float y) {
    beginStroke(x, y);
    // Stamp-mode brushes stamp on touch down as well as on every move.
    if (brush.stampMode) stampMultiple(x, y);
  }

  public void onTouchMove(float x, float y, long deltaT) {
    if (brush.stampMode) {
      stampMultiple(x, y);
    } else {
      continueStroke(x, y);
    }
  }

  public void onTouchUp(float x, float y) {
    resetStepDirection();
    finishStroke();
  }

  /**
   * Every caller checks backgroundBitmap first, which keeps backgroundRect non-null here. Points
   * outside the centred background, and any read that throws, give bgColor.
   */
  private int getBackgroundColorAt(float srcX, float srcY) {
    Bitmap bitmap = backgroundBitmap;
    RectF rect = backgroundRect;
    int value;
    if (!rect.contains(srcX, srcY)) {
      value = bgColor;
    } else {
      value = bgColor;
      try {
        value = bitmap.getPixel((int)(srcX - rect.left), (int)(srcY - rect.top));
      } catch (Exception e) {
        Log.e(tag, "getBackgroundPixelColor e:" + e);
      }
    }
    return value;
  }

  /**
   * Composites the foreground pixel over the background pixel at the same coordinates and returns
   * it opaque; when there is no background, bgColor is the base.
   */
  private int getBlendedColorAt(int x, int y) {
    int argb = bgColor;
    if (backgroundBitmap != null) {
      try {
        argb = backgroundBitmap.getPixel(x, y);
      } catch (Exception e) {
        Log.e(tag, "e:" + e);
      }
    }

    int bgRed = Color.red(argb), bgGreen = Color.green(argb), bgBlue = Color.blue(argb);
    int width = foreground.getWidth(), height = foreground.getHeight();

    // Coordinates past the foreground's right or bottom edge are clamped to the last column or
    // row.
    int fgX = x < width ? x : (width - 1);
    int fgY = y < height ? y : (height - 1);
    int fgArgb = foreground.getPixel(fgX, fgY);
    int red = Color.red(fgArgb);
    int green = Color.green(fgArgb);
    int blue = Color.blue(fgArgb);
    int alpha = Color.alpha(fgArgb);

    // Red 200 under a red-0 foreground pixel at alpha 128 gives (200 × 127 + 0) / 255 = 99.
    bgRed = (bgRed * (255 - alpha) + red * alpha) / 255;
    bgGreen = (bgGreen * (255 - alpha) + green * alpha) / 255;
    bgBlue = (bgBlue * (255 - alpha) + blue * alpha) / 255;

    argb = Color.argb(255, bgRed, bgGreen, bgBlue);
    return argb;
  }

  private void notifyUndo() {
    // Closes the step opened by startSnapshot; the listener hears of it only when the step
    // recorded something.
    history.commitStep();

    if (undoListener != null && !history.isStepEmpty()) {
      undoListener.onUndoAdded();
    }
  }

  public void undo() {
    // A null area repaints the whole view; otherwise only the mapped area is repainted.
    Rect affectedArea = history.undo();
    if (affectedArea == null) {
      invalidate();
    } else {
      invalidate(mapRectToView(affectedArea));
    }
  }

  public void redo() {
    Rect affectedArea = history.redo();
    if (affectedArea == null) {
      invalidate();
    } else {
      invalidate(mapRectToView(affectedArea));
    }
  }

  /**
   * Rewrites affectedArea in place, truncating left and top and rounding right and bottom up, so
   * partly covered pixels are included.
   */
  private Rect mapRectToView(Rect affectedArea) {
    tmpRect.set(affectedArea);
    matrix.mapRect(tmpRect, tmpRect);
    affectedArea.set((int)tmpRect.left, (int)tmpRect.top, (int)Math.ceil(tmpRect.right), (int)Math.ceil(tmpRect.bottom));
    return affectedArea;
  }

  // 是否包含笔画,只有有笔画的时候，才会需要利用快照层进行笔画的叠涂融合
  private boolean hasSnapshot;

  /**
   * 添加撤销记录时的回调接口
   */
  public interface UndoListener {

    /**
     * 画板加入一笔画作并产生撤销记录后回调
     */
    public abstract void onUndoAdded();

  }

  private UndoListener undoListener;

  /**
   * 设置添加撤销操作的回调方法
   */
  public void setAddUndoListener(UndoListener l) {
    this.undoListener = l;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn until setBitmap supplies a live foreground.
    if (foreground == null || foreground.isRecycled()) return;
    canvas.save();
    zoomHandler.applyMatrix(canvas);
    // After the zoom concat, the clip bounds come back in board coordinates, so the layer below
    // can be limited to the visible board area.
    canvas.getClipBounds(clipRect);
    // Without a brush, only the foreground is shown, with no background and no layer.
    if (brush == null) {
      canvas.drawBitmap(foreground, 0, 0, null);
    } else {
      drawContent(canvas, clipRect);
    }
    canvas.restore();

  }

  private void drawContent(Canvas canvas, Rect clipBounds) {
    if (backgroundBitmap != null) {
      if (bgVisible) {
        canvas.drawBitmap(backgroundBitmap, backgroundRect.left, backgroundRect.top, null);
      }
    }
    onDrawFinished(canvas, clipBounds);
  }

  /**
   * Foreground and snapshot are composed in an offscreen layer, so an eraser snapshot drawn with
   * DST_OUT removes only foreground pixels and the background stays visible beneath. The layer
   * extends one pixel past the clip on each side.
   */
  private void onDrawFinished(Canvas canvas, Rect clipBounds) {
    // 将笔画层贴到背景层之上
    if (clipBounds == null) {
      canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    } else {
      // Layer restricted to the clip rectangle.
      canvas.saveLayer(clipBounds.left - 1, clipBounds.top - 1, clipBounds.right + 1, clipBounds.bottom + 1, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
    }
    canvas.drawBitmap(foreground, 0, 0, null);
    // The live stroke preview is hidden while a long press is armed.
    if (hasSnapshot && !zoomHandler.isArmed()) {
      Paint effectivePaint;
      if (brush.eraser) {
        effectivePaint = dstOutPaint;
      } else {
        effectivePaint = tmpPaint;
      }
      effectivePaint.setAlpha((int)(drawingAlpha * 255));
      canvas.drawBitmap(snapshot, 0, 0, effectivePaint);
    }
    canvas.restore();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event re-enables invalidation.
    holdUpdates = false;
    if (brush == null) return super.onTouchEvent(event);

    final int actionMasked;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      actionMasked = event.getActionMasked();
    } else {
      actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
    }
    // Each new gesture starts with no claiming handler.
    if (actionMasked == MotionEvent.ACTION_DOWN) {
      activeTouchHandler = null;
    }

    if (activeTouchHandler == null) {
      TouchHandler[] handlers = touchHandlers;

      for (int i = 0; i < handlers.length; i++) {
        TouchHandler h = handlers[i];
        if (h.onTouch(actionMasked, event)) {
          // accepted this event
          activeTouchHandler = h;
          // When a handler claims the gesture, the stroke drawn so far is wiped from the snapshot
          // and its area repainted.
          clearSnapshotRect(pendingDirty);
          invalidateRegion(pendingDirty);
          return true;
        }
      }
      // Returning true even when no handler claims the event keeps the view receiving the rest of
      // the gesture.
      return true;
    }

    return activeTouchHandler.onTouch(actionMasked, event);
  }

  private int colorizeColor(int color) {
    return colorize != null ? colorize.apply(color) : color;
  }

  public void setColorize(Colorize colorize) {
    this.colorize = colorize;
  }

  public Colorize getColorize() {
    return colorize;
  }

  public void setOnScaleChangedListener(BoardListener listener) {
    zoomHandler.setListener(listener);

  }

  private interface TouchHandler {

    /**
     * Returns true to claim the rest of the gesture.
     */
    public abstract boolean onTouch(int action, MotionEvent event);

  }

  /**
   * A touch handler for events on the board that are not related to drawing: tap, long press,
   * zooming and panning.
   */
  private static class GestureHandler implements TouchHandler {

    // Some constant values from ViewConfiguration
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();

    private final PaintBoard board;

    /**
     * Squared so movement can be compared against it without a square root.
     */
    private final int touchSlopSq;

    private float lastX = -10000;
    private float lastY = -10000;
    private float downX;
    private float downY;
    private boolean longPressArmed;
    private boolean longPressFired;
    private boolean scaling;
    private boolean consumed;


    private BoardListener listener;

    /**
     * Message 0 is the long-press timer: it marks the press as fired and tells the listener only
     * if the press is still armed. The no-argument Handler runs on the looper of the thread that
     * created the view.
     */
    private final Handler longPressHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
          longPressFired = true;
          if (listener != null && longPressArmed) listener.onLongPress();
          return;
        default:
        }
      }
    };

    public GestureHandler(PaintBoard board) {
      super();
      this.board = board;

      ViewConfiguration vc = ViewConfiguration.get(board.getContext());
      int touchSlop = vc.getScaledTouchSlop();
      touchSlopSq = touchSlop * touchSlop;
    }

    public void setListener(BoardListener listener) {
      this.listener = listener;
    }

    public void setViewSize(int width, int height) {
      viewport.setViewSize(width, height);
    }

    @Override
    public boolean onTouch(int action, MotionEvent event) {
      boolean handled = false;
      lastX = event.getX();
      lastY = event.getY();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (!consumed) {
          downX = event.getX();
          downY = event.getY();
          longPressArmed = true;
          scaling = false;
          longPressFired = false;
          longPressHandler.removeMessages(0);
          // MotionEvent and Handler share the uptime clock, so the long press fires tapTimeout +
          // longPressTimeout after the down event.
          longPressHandler.sendEmptyMessageAtTime(0, event.getDownTime() + tapTimeout + longPressTimeout);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        break;
      case MotionEvent.ACTION_UP:

        if (!consumed) {
          if (longPressArmed && !longPressFired) {
            if (listener != null) {
              handled = listener.onTap();
            }
          }
        } else {
          if (listener != null) {
            listener.onZoomRelease();
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:

        if (!consumed) {

          if (longPressArmed) {
            int dx = (int)(lastX - downX);
            int dy = (int)(lastY - downY);
            // Moving further than the touch slop from the down point cancels the long press and
            // reports a viewport change.
            if (dx * dx + dy * dy > touchSlopSq) {
              longPressArmed = false;
              longPressHandler.removeMessages(0);

              onViewportChanged();
            }

          }

        } else {
          if (listener != null) {
            float[] pos = mapToBoard(lastX, lastY);
            // Reports the view position and the composited board colour under it.
            listener.onDrawMove(lastX, lastY, board.getBlendedColorAt((int)pos[0], (int)pos[1]));
          }
        }
        break;
      default:
      }

      consumed = false;
      resetTouch();
      return handled || longPressFired || consumed;
    }

    private void resetTouch() {
      longPressHandler.removeMessages(0);
      longPressArmed = false;
      longPressFired = false;
      lastX = -10000;
      lastY = -10000;
    }

    private boolean isArmed() {
      return longPressArmed;
    }

    private float[] srcPoint = new float[2];

    private float[] dstPoint = new float[2];

    private Matrix matrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    /**
     * Map the coordinates of a given point, such as a touch point, from the panned/zoomed view to the corresponding point
     * in the bitmap.
     * 
     * @return an array containing the coordinates of the corresponding point of the bitmap
     */
    public float[] mapToBoard(float x, float y) {
      // Returns the shared dstPoint array, so callers must read the values before calling again.
      srcPoint[0] = x;
      srcPoint[1] = y;
      inverseMatrix.mapPoints(dstPoint, srcPoint);
      return dstPoint;
    }

    /**
     * Only the forward matrix changes here; inverseMatrix changes only in updateMatrix and
     * resetZoom.
     */
    public void setMatrix(Matrix matrix) {
      this.matrix.set(matrix);
    }

    public void applyMatrix(Canvas canvas) {
      canvas.concat(this.matrix);
    }

    /**
     * A pan and zoom in view pixels. Scale is kept within [minScale, maxScale], and translation is
     * kept so that the scaled board still covers the view.
     */
    private static class Viewport {

      public Viewport(float minScale, float maxScale) {
        super();
        this.minScale = minScale;
        this.maxScale = maxScale;
        reset();
      }

      final float maxScale;
      final float minScale;
      float viewWidth;
      float viewHeight;

      public void setViewSize(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;
      }

      public void reset() {
        translateX = 0;
        translateY = 0;
        scale = 1.0f;
      }

      float translateX, translateY, scale;

      private float clampX(float x) {
        // A 1000-pixel view at scale 2 allows translateX from −1000 to 0, so neither board edge
        // comes inside the view.
        return Math.max(Math.min(x, 0), viewWidth * (1 - scale));
      }

      private float clampY(float y) {
        return Math.max(Math.min(y, 0), viewHeight * (1 - scale));
      }

      private float clampScale(float scale) {
        return Math.max(Math.min(scale, maxScale), minScale);
      }

      public boolean translateBy(float translateX, float translateY) {
        return setTranslation(this.translateX + translateX, this.translateY + translateY);
      }

      private boolean setTranslation(float x, float y) {
        float clampedX = clampX(x);
        float clampedY = clampY(y);
        boolean changed;
        if (translateX != clampedX || translateY != clampedY) {
          translateX = clampedX;
          translateY = clampedY;
          changed = true;
        } else {
          changed = false;
        }
        return changed;
      }

      public boolean scaleAt(float scaleBy, float x, float y) {
        float newScale = clampScale(this.scale * scaleBy);

        boolean changed;
        if (scale != newScale) {
          // Rescaling about (x, y) keeps the board point under it fixed: translate 0, focus 500
          // and k = 2 give (0 − 500) × 2 + 500 = −500 before clamping.
          float k = (newScale / this.scale);
          this.scale = newScale;
          this.translateX = clampX((this.translateX - x) * k + x);
          this.translateY = clampY((this.translateY - y) * k + y);
          changed = true;
        } else {
          changed = false;
        }
        return changed;
      }
    }

    /**
     * Zoom is limited to between 1 and 5 times.
     */
    private Viewport viewport = new Viewport(1.0f, 5.0f);

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

      private float lastFocusX, lastFocusY;

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        // A pinch is accepted only if scaling has already begun or a long press is still armed.
        boolean accepted = scaling || longPressArmed;
        if (accepted) {
          scaling = true;
          if (listener != null) listener.onZoomBegin(getScale());
        }
        return accepted;
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scaleBy = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        // Moving the focus pans the board by the same amount.
        boolean changedTranslate = viewport.translateBy(focusX - lastFocusX, focusY - lastFocusY);
        boolean changedScale = false;
        boolean scaled;
        // Factors within 1% of 1 are ignored and onScale returns false, so the detector keeps
        // accumulating movement until the change is large enough to apply.
        if (scaleBy < 0.99f || scaleBy > 1.01f) {
          scaled = true;
          changedScale = viewport.scaleAt(scaleBy, focusX, focusY);
        } else {
          scaled = false;
        }
        if (changedTranslate || changedScale) {
          updateMatrix();
        }
        if (listener != null) listener.onScaleChanged(getScale());
        board.invalidate();
        lastFocusX = focusX;
        lastFocusY = focusY;

        return scaled;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        if (listener != null) listener.onZoomEnd();
      }

    };

    protected void onViewportChanged() {}

    public void resetZoom() {
      viewport.reset();
      matrix.reset();
      inverseMatrix.reset();
    }

    private void updateMatrix() {
      // Maps a board point p to p × scale + translate; the inverse is what mapToBoard uses.
      matrix.setTranslate(viewport.translateX, viewport.translateY);
      matrix.preScale(viewport.scale, viewport.scale);
      matrix.invert(inverseMatrix);
    }

    public void mapRect(RectF r) {
      matrix.mapRect(r);
    }

    public float getTranslateX() {
      return viewport.translateX;
    }

    public float getTranslateY() {
      return viewport.translateY;
    }

    public float getScale() {
      return viewport.scale;
    }

    /**
     * Values are applied as given, without clamping, and both matrices are rebuilt.
     */
    public void setViewport(float translateX, float translateY, float scale) {
      viewport.translateX = translateX;
      viewport.translateY = translateY;
      viewport.scale = scale;
      updateMatrix();
    }

  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Only settings and the viewport are saved; bitmaps and history are not.
    SavedState savedState = new SavedState(super.onSaveInstanceState());
    savedState.drawingColor = this.drawingColor;
    savedState.drawingAlpha = this.drawingAlpha;
    savedState.colorize = this.colorize;
    savedState.bgColor = this.bgColor;
    savedState.translateX = zoomHandler.getTranslateX();
    savedState.translateY = zoomHandler.getTranslateY();
    savedState.scale = zoomHandler.getScale();
    return savedState;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    SavedState savedState = (SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    // The viewport is restored first, and setDrawingBgColor's invalidate then repaints with it.
    zoomHandler.setViewport(savedState.translateX, savedState.translateY, savedState.scale);
    setDrawingColor(savedState.drawingColor);
    setDrawingBgColor(savedState.bgColor);
    setDrawingAlpha(savedState.drawingAlpha);
    setColorize(savedState.colorize);
  }

  /**
   * The order of writes in writeToParcel must match the order of reads in the Parcel constructor.
   */
  static class SavedState extends View.BaseSavedState {

    int drawingColor; // 笔刷颜色
    float drawingAlpha; // 笔刷透明度
    Colorize colorize; // 着色器
    int bgColor; // 背景色

    float translateX;

    float translateY;

    float scale;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      this.drawingColor = in.readInt();
      this.drawingAlpha = in.readFloat();
      // Read with Colorize's class loader so the Parcelable can be recreated.
      this.colorize = in.readParcelable(Colorize.class.getClassLoader());
      this.bgColor = in.readInt();
      this.translateX = in.readFloat();
      this.translateY = in.readFloat();
      this.scale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(this.drawingColor);
      out.writeFloat(this.drawingAlpha);
      out.writeParcelable(this.colorize, flags);
      out.writeInt(this.bgColor);
      out.writeFloat(translateX);
      out.writeFloat(translateY);
      out.writeFloat(scale);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }

    };
  }

  public interface BoardListener {

    /**
     * Receives a tap; its result becomes the gesture handler's return value for that up event.
     */
    boolean onTap();

    void onLongPress();

    /**
     * Receives the view position and the composited board colour under it.
     */
    void onDrawMove(float dx, float dy, int color);

    void onZoomRelease();

    void onZoomBegin(float scale);

    void onZoomEnd();

    void onScaleChanged(final float scale);

  }
}
