/*
 * onDraw measures the text as a single line and adds the left icon's intrinsic width and the
 * drawable padding. It then shifts the drawing right by half of the width left over before the
 * base class draws.
 */
package com.wellatro.news.ui.widgets.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.wellatro.nightmode.widget.YdTextView;

/**
 * Text view that centers its left compound drawable together with the text horizontally,
 * by translating the canvas before drawing.
 */
public class CenterIconTextView extends YdTextView {
    public CenterIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CenterIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterIconTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable left = drawables[0];
            if (left != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float drawableWidth = left.getIntrinsicWidth();
                float totalWidth = textWidth + drawableWidth + drawablePadding;
                // For example, view width 300, text 100, icon 24 and padding 8 give a total of 132
                // and a shift of (300 - 132) / 2 = 84 px. With no left drawable, nothing is
                // shifted.
                canvas.translate((getWidth() - totalWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

}
