/*
 * A Button that loads font/typeface.ttf from the app's assets in every constructor and applies it;
 * if loading fails, it keeps the typeface the superclass gave it.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @description 自定义Button
 */
public class TypeFaceButton extends Button {
    public TypeFaceButton(Context context) {
        super(context);
        applyCustomTypeface(context);
    }

    /**
     * This is the constructor used when inflating from XML; the asset font is applied after super,
     * so it replaces any typeface set by the attributes.
     */
    public TypeFaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomTypeface(context);
    }

    public TypeFaceButton(Context context, AttributeSet attrs, int defStyle) {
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
            // A missing or unreadable asset makes createFromAsset throw, so setTypeface is skipped
            // and only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
