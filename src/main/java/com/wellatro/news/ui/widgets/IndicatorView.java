/*
 * Draws a row of page indicators, one per page, with the current one marked. Each item is either a
 * bar centered vertically in the view or, with shape 1, an outlined circle near the top whose
 * current item gets an inner filled dot. Sizes passed to the setters are in dp and are scaled by
 * the display density read in init. setShape(1) derives the circle size from the current item
 * size, so setSize must come first, and setPadding must follow setSize because setSize resets the
 * spacing. Only setCurrentIndex and setTotalCount request a redraw; the other setters take effect
 * on the next draw.
 */
package com.wellatro.news.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View
{
    public IndicatorView(Context context)
    {
        super(context);
        init(context);
    }

    public IndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the field initializers, so the default 7 by 3 item and its spacing are turned
     * into pixels here; with density 3 the item becomes 21 by 9 and the spacing 21.
     */
    private void init(Context context)
    {
        this.density = context.getResources().getDisplayMetrics().density;
        this.itemWidth = ((int)(this.itemWidth * this.density));
        this.rectHeight = ((int)(this.rectHeight * this.density));
        this.spacing = this.itemWidth;
    }

    public int getCurrentIndex()
    {
        return this.currentIndex;
    }

    public int getTotalCount()
    {
        return this.totalCount;
    }

    public void setAlignRight(boolean alignRight)
    {
        this.alignRight = alignRight;
    }

    public void setColors(int selectedColor, int unselectedColor)
    {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    public void setColors(int selectedColor, int unselectedColor, int strokeColor)
    {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.strokeColor = strokeColor;
    }

    public void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
        invalidate();
    }

    /**
     * Scales height to pixels and stores the diagonal of a square of that side, i times root two;
     * height 4 at density 2 gives 8 and then 11, used as the inner dot's diameter.
     */
    public void setInnerCircleHeight(int height)
    {
        int i = (int)(height * this.density);
        this.innerCircleSize = ((int)Math.sqrt(2 * (i * i)));
    }

    public void setPadding(int padding)
    {
        this.spacing = ((int)(padding * this.density));
    }

    /**
     * Only shape 1 derives the circle diameter, as the diagonal of the current item rectangle: 14
     * by 6 pixels gives sqrt(232), stored as 15.
     */
    public void setShape(int shape)
    {
        this.shape = shape;
        if (shape == 1)
        {
            this.circleSize = ((int)Math.sqrt(this.rectHeight * this.rectHeight + this.itemWidth * this.itemWidth));
        }
    }

    /**
     * Resets spacing to the new width, discarding any earlier setPadding value.
     */
    public void setSize(int width, int height)
    {
        this.itemWidth = ((int)(width * this.density));
        this.spacing = this.itemWidth;
        this.rectHeight = ((int)(height * this.density));
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(0);
        if (this.totalCount >= 1)
        {
            // Pulls an index past the last item back to the last one; zero and negative indices
            // are left alone, so a negative index leaves every item unselected.
            if ((this.currentIndex > 0) && (this.currentIndex >= -1 + this.totalCount))
                this.currentIndex = (-1 + this.totalCount);
            int x;
            // Right alignment subtracts one spacing per item plus one more from the width;
            // centering subtracts the items and the gaps between them and halves the rest, so
            // width 300 with three 21-pixel items and 21-pixel spacing starts at (300 - 63 - 42) /
            // 2 = 97.
            if (this.alignRight)
                x = getMeasuredWidth() - this.totalCount * (this.itemWidth + this.spacing) - this.spacing;
            else
                x = (getMeasuredWidth() - this.totalCount * this.itemWidth - (-1 + this.totalCount) * this.spacing) / 2;
            int viewHeight = getMeasuredHeight();
            for (int index = 0; index < this.totalCount; index++)
            {
                if (index == this.currentIndex)
                    this.paint.setColor(this.selectedColor);
                else
                    this.paint.setColor(this.unselectedColor);
                // In circle mode the color chosen above is replaced: every item gets the
                // unselected fill and the stroke outline, and only the current one adds the
                // selected inner dot.
                if (this.shape == 1)
                {
                    // Filled background circle with a one-pixel outline
                    this.paint.setColor(this.unselectedColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    // Circles sit one pixel below the top edge rather than being centered on the
                    // view height like the bars.
                    canvas.drawCircle(x + this.circleSize / 2.0F, 1.0F + this.circleSize / 2.0F, this.circleSize / 2.0F, this.paint);
                    this.paint.setColor(this.strokeColor);
                    this.paint.setStrokeWidth(1.0F);
                    this.paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x + this.circleSize / 2.0F, 1.0F + this.circleSize / 2.0F, this.circleSize / 2.0F, this.paint);
                    if (index == this.currentIndex)
                    {
                        this.paint.setColor(this.selectedColor);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x + this.circleSize / 2.0F, 1.0F + this.circleSize / 2.0F, this.innerCircleSize / 2.0F, this.paint);
                    }
                }
                else
                {
                    canvas.drawRect(x, (viewHeight - this.rectHeight) / 2.0F, x + this.itemWidth, (viewHeight + this.rectHeight) / 2.0F, this.paint);
                }
                // Each step advances by itemWidth plus spacing, matching the layout formulas above.
                x += this.itemWidth + this.spacing;
            }
        }
    }

    boolean alignRight = false;
    int circleSize = 0;
    int currentIndex = 0;
    float density = 2.0F;
    int innerCircleSize = 0;
    /**
     * These sizes hold dp defaults until init scales them to pixels.
     */
    int itemWidth = 7;
    int totalCount = 0;
    int strokeColor = 0;
    int selectedColor = Color.rgb(18, 154, 238);
    int unselectedColor = Color.argb(128, 255, 255, 255);
    int shape = 0;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float pageOffset = 0.0F;
    int rectHeight = 3;
    int spacing = 7;
}
