/*
 * Draws text with an optional outline: onDraw can run the parent's drawing twice, first with a
 * stroke paint in strokeColor and then with the normal fill in the view's own color.
 */
package com.wellatro.ad.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdTextView;

/**
 * A TextView that supports rendering a stroke (outline) around the text.
 */
public class YdStrokeTextView extends YdTextView {

    private int strokeWidth;
    private int strokeColor;
    /**
     * Bit flags: 0x1 draws the filled text and 0x2 draws the outline, so 3 draws both with the
     * outline underneath. The default is fill only.
     */
    private int strokeMode = 1;
    private String text;

    public YdStrokeTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public YdStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public YdStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if (attrs != null){
            final TypedArray attributes =
                    context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // Values are read by position 0, 1 and 2, so they follow the attribute order declared
            // in the StrokeTextView styleable.
            strokeWidth = attributes.getDimensionPixelSize(0, 0);
            strokeColor = attributes.getColor(1, getResources().getColor(android.R.color.transparent));
            strokeMode = attributes.getInt(2, 1);
            attributes.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved before the outline pass overwrites the text color, and restored for the fill pass.
        final int realColor = getCurrentTextColor();

        // The outline needs a positive width and a non-transparent color; otherwise only the fill
        // pass can draw.
        if ((strokeMode & 0x2) != 0
                && strokeWidth > 0
                && strokeColor != getResources().getColor(android.R.color.transparent)) {
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            setTextColor(strokeColor);

            super.onDraw(canvas);
        }

        if ((strokeMode & 0x1) != 0) {
            getPaint().setStyle(Paint.Style.FILL);

            setTextColor(realColor);

            super.onDraw(canvas);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Keeps a String copy of the latest text; null stays null.
        this.text = text == null ? null : text.toString();
    }
}
