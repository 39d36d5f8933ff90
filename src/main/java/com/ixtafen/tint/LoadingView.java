/*
 * Custom view that draws a spinner: a faint full circle with a brighter arc on top, both in the
 * skin's primaryDark colour. onMeasure sizes the ring from the width alone. Each onDraw advances
 * the animation and requests the next frame. The arc first grows, then spins at a fixed length
 * until setOnEndListener marks it finishing, and then it fades out and calls the listener.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zhy.changeskin.SkinManager;

public class LoadingView extends View{
  private float startAngle;
  private float sweepAngle=10;
  private RectF arcBounds = new RectF();
  private boolean finishing;
  private Paint paint;
  private float alpha=1;
  private OnEndListener endListener;


  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(SkinManager.getInstance().getResourceManager().getColor("primaryDark"));
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if(getMeasuredWidth()>0){
      // Example: a width of 120 gives a stroke of 10 (integer division) and padding of 48, so the
      // bounds run from 12 to 108 horizontally and from height/2 - 48 to height/2 + 48 vertically.
      paint.setStrokeWidth(getMeasuredWidth() / 12);
      float padding=0.4f*(getMeasuredWidth());
      arcBounds.set(getMeasuredWidth() / 2 - padding,
              getMeasuredHeight() / 2 - padding,
              getMeasuredWidth() / 2 + padding,
              getMeasuredHeight() / 2 + padding);
    }

  }

  public interface OnEndListener{
    public void onEnd();
  }

  /** Registering the end listener starts the finish. */
  public void setOnEndListener(OnEndListener listener){
    this.endListener=listener;
    finishing=true;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setAlpha((int) (120*alpha));
    canvas.drawCircle(getWidth() / 2,
            getHeight() / 2,
            arcBounds.width()/2,
            paint);
    paint.setAlpha((int) (255*alpha));
    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    // The sweep grows by 10 per frame up to 120, then the arc spins 8 degrees per frame. When
    // finishing, alpha drops 0.01 per frame, so after about 100 frames it goes negative and onEnd
    // fires. By then the sweep is past 380, so no further frame is requested.
    if(sweepAngle<120){
      sweepAngle+=10;
      startAngle+=1;
    }else if(finishing){
      sweepAngle+=8;
      startAngle+=5;
      alpha-=0.01f;
      if(alpha>=0) {
        invalidate();
      }else{
        if(endListener!=null)endListener.onEnd();
      }
    }else if(!finishing){
      startAngle+=8;
    }
    if(sweepAngle<380)invalidate();

  }

}
