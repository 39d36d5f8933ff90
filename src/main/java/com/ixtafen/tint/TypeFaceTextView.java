/*
 * A TextView that, after each superclass constructor runs, sets its typeface from
 * font/typeface.ttf in the assets; if the load fails, it keeps the default typeface.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description 自定义TextView
 */
public class TypeFaceTextView extends TextView {
    public TypeFaceTextView(Context context) {
        super(context);
        applyCustomTypeface(context);
    }

    /**
     * This is the XML inflation path; because the asset font is set after super, it overrides any
     * typeface or text style the attributes chose.
     */
    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomTypeface(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomTypeface(context);
    }

    /**
     * 设置自定义字体
     *
     * @param context 照例，穿个context
     */
    private void applyCustomTypeface(Context context) {
        Typeface customFont = null;
        try {
            customFont = Typeface.createFromAsset(context.getAssets(), "font/typeface.ttf");
            setTypeface(customFont);
        } catch (Exception e) {
            // createFromAsset throws when the file is absent or invalid, which leaves the previous
            // typeface in place.
            e.printStackTrace();
        }
    }
}
