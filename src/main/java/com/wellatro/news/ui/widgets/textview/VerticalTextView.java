/*
 * Lays text out as one column, one character per row, from top to bottom. onMeasure first sets up
 * the paint and spacing from the current text size and color, then sizes the view one character
 * wide and as tall as all the rows. draw paints the background and the characters itself with that
 * paint, so it depends on a measure pass having run first.
 */
package com.wellatro.news.ui.widgets.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    private Paint paint;

    private float density = 1;

    private final String tag = "VerticalTextview";

    private float extraSpacing = 2;

    private float lineSpacing = 2;

    boolean initialized = false;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs only once, so the color and size are copied at the first measure. Row spacing becomes
     * an eighth of the text size, and the extra spacing is set to zero.
     */
    private void initPaint() {
        if (!initialized) {
            initialized = true;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getCurrentTextColor());

            density = getResources().getDisplayMetrics().density;
            paint.setTextSize(this.getTextSize());
            extraSpacing = 0;
            lineSpacing = this.getTextSize() / 8;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initPaint();
        int width;
        int height;
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        float textH = this.getTextSize();

        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth;
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight;

        specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (specModeWidth == MeasureSpec.EXACTLY) {
            width = specSizeWidth;
        } else {
            // Without an exact width, the column is one text size wide plus padding, capped by any
            // AT_MOST limit.
            width = (int) (pl + pr + textH);
            if (specModeWidth == MeasureSpec.AT_MOST) {
                width = Math.min(width, specSizeWidth);
            }
        }

        Log.e("TAG", "text Width:" + width);

        specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (specModeHeight == MeasureSpec.EXACTLY) {
            height = specSizeHeight;
        } else {
            float textLength = 0;
            CharSequence text = getText();
            if (text != null) {
                // Each character takes one line of text size plus spacing
                int N = text.length();
                // Each row is the text size plus an eighth of it: 5 characters at text size 40
                // give 5 * 45 = 225 px, plus padding.
                textLength = N * (lineSpacing + extraSpacing + textH);
                height = (int) (pt + pb + textLength);
            } else {
                height = 0;
            }
            if (specModeHeight == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSizeHeight);
            }
        }

        setMeasuredDimension(width, height);

    }

    /**
     * Overrides draw rather than onDraw and never calls super, so the base view's horizontal text
     * never appears.
     */
    @Override
    public void draw(Canvas canvas) {
        CharSequence chars = getText();
        Rect frame = new Rect(0, 0, getWidth(), getHeight());
        Drawable bkg = getBackground();
        if (bkg != null) {
            bkg.setBounds(frame);
            bkg.draw(canvas);
        }
        String t;
        if (null != chars) {
            t = chars.toString();

            // The first baseline sits one text size below the top padding, and each later row
            // moves down by the same step onMeasure used.
            float y = getPaddingTop() + getTextSize();

            float[] widths = new float[t.length()];
            paint.getTextWidths(chars, 0, t.length(), widths);
            for (int i = 0; i < t.length(); i++) {

                // Each character is centered horizontally by its own measured width.
                canvas.drawText(String.valueOf(t.charAt(i)),
                        getWidth() / 2.0f - widths[i] / 2, y, paint);

                y += (extraSpacing + lineSpacing + getTextSize());
            }

        }

    }
}
