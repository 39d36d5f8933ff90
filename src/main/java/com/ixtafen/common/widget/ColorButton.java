/*
 * Draws a round color swatch on an ImageButton whose background is removed. XML attributes set the
 * fill color, ring width, ring color and a badge flag once, at construction. onDraw paints an
 * outer ring circle when the view is badged or selected, then paints the fill circle on top of it,
 * shrunk by the ring width.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ixtafen.common.R;

public class ColorButton extends ImageButton {

    private int circleColor;
    private int borderColor;

    private float borderWidth;
    private boolean badge;
    private Paint paint;

    public ColorButton(Context context) {
        super(context);
        init(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        setBackgroundDrawable(null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        TypedArray ta =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorButton, 0, 0);

        try {
            circleColor = ta.getColor(R.styleable.ColorButton_circleColor, 0);

            borderWidth = ta.getDimension(R.styleable.ColorButton_border, 0);
            badge = ta.getBoolean(R.styleable.ColorButton_badge, false);
            // The ring color falls back to white when the attribute is absent. The fill color
            // falls back to 0, which is fully transparent.
            borderColor = ta.getColor(R.styleable.ColorButton_borderColor, Color.WHITE);
        } finally {
            ta.recycle();
        }
    }

    public void setColor(int color) {
        // Redraws only when the color actually changes.
        if (this.circleColor != color) {
            this.circleColor = color;
            invalidate();
        }
    }

    public int getColor() {
        return this.circleColor;
    }

    @Override protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        float padding = 0;
        if (badge || isSelected()) {
            paint.setColor(borderColor);
            // The center and radius use integer division, and the radius depends only on width,
            // not height. A 49-pixel-wide view gets center x 24 and radius 24.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            padding = borderWidth;
        }

        paint.setColor(circleColor);

        // With a width of 48 and a border of 4, the fill radius is 20, which leaves a 4-pixel ring
        // of the border color showing.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2 - padding), paint);
    }
}
