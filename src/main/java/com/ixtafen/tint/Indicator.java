/*
 * Custom view that draws two dots, the one at selectIndex in white and the other in gray. The
 * index comes from the selectIndex XML attribute, which defaults to 0. setSelectIndex changes it
 * and redraws.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Indicator extends View {

    private Paint paint;
    private int selectIndex;

    public Indicator(Context context) {
        super(context);
        init(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.Indicator, 0, 0);
        try {
            selectIndex = typedArray.getInteger(R.styleable.Indicator_selectIndex, 0);
        } finally {
            // The typed array is recycled even if reading the attribute fails.
            typedArray.recycle();
        }
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each dot's diameter equals the padded height h, and the two centres sit 2h apart, so the
        // pair spans 3h, centred. For example, width 100, height 20 and no padding give offsetX 20
        // and centres at x 30 and 70.
        int offsetX = (getWidth() - h * 3) / 2;
        // Any index other than 0 or 1 leaves both dots gray.
        paint.setColor(selectIndex == 0 ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(h / 2 + offsetX, getPaddingTop() + h / 2, h / 2, paint);
        offsetX += h * 2;
        paint.setColor(selectIndex == 1 ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(h / 2 + offsetX, getPaddingTop() + h / 2, h / 2, paint);

    }
}
