/*
 * Draws a ring split into two arcs starting at twelve o'clock: a sweep of angle degrees in color,
 * running clockwise or counter-clockwise, and the rest of the circle in defaultColor. Stroke
 * width, angle, colors and direction come from XML attributes when present, and applyAttributes
 * builds the shared paint from them. onMeasure places the ring's bounds, which onDraw needs, so
 * drawing relies on a measure pass having run first.
 */
package com.wellatro.news.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.news.image.R;

public class YdCircleView extends View
{
    protected RectF arcBounds;
    protected float angle = 360.0F;
    protected int color = -16777216;
    protected boolean clockwise = true;
    protected int defaultColor = 0;
    protected Paint paint;
    protected float strokeWidth = 40.0F;

    public YdCircleView(Context context)
    {
        super(context);
        applyAttributes(null);
    }

    public YdCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public YdCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Without attributes the field defaults stay; the paint is created after the attributes are
     * read so it picks up their stroke width and color.
     */
    protected void applyAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ydCircleView);
            // The stroke attribute is read as a whole-pixel dimension, 40 pixels when absent.
            this.strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.ydCircleView_circle_stroke, 40);
            this.angle = typedArray.getFloat(R.styleable.ydCircleView_circle_angle, 360.0F);
            this.color = typedArray.getColor(R.styleable.ydCircleView_circle_color, -16777216);
            this.defaultColor = typedArray.getColor(R.styleable.ydCircleView_circle_default_color, 0);
            this.clockwise = typedArray.getBoolean(R.styleable.ydCircleView_circle_clockwise, true);
            typedArray.recycle();
        }
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.color);
    }

    public float getAngle()
    {
        return this.angle;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Angles start at -90, the top; with angle 90 clockwise the colored arc runs from the top
        // to three o'clock and the default arc sweeps the remaining 270 degrees.
        if (this.clockwise)
        {
            this.paint.setColor(this.color);
            canvas.drawArc(this.arcBounds, -90.0F, this.angle, false, this.paint);
            this.paint.setColor(this.defaultColor);
            canvas.drawArc(this.arcBounds, -90.0F + this.angle, 360.0F - this.angle, false, this.paint);
        }
        else
        {
            // Negative sweeps run counter-clockwise: with angle 90 the colored arc goes from the
            // top to nine o'clock, and the default arc starts at -180 and sweeps -270.
            this.paint.setColor(this.color);
            canvas.drawArc(this.arcBounds, -90.0F, -this.angle, false, this.paint);
            this.paint.setColor(this.defaultColor);
            canvas.drawArc(this.arcBounds, -90.0F - this.angle, this.angle - 360.0F, false, this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        float availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Half the stroke lies outside the path, so subtracting the full stroke keeps the ring
        // inside the padded area: a 200 by 200 view with stroke 40 gets radius 80 and bounds 20 to
        // 180.
        float radius = (Math.min(availableWidth, availableHeight) - this.strokeWidth) / 2.0F;
        float centerX = availableWidth / 2.0F + getPaddingLeft();
        float centerY = availableHeight / 2.0F + getPaddingTop();
        // The bounds object is reused across measure passes rather than allocated again.
        if (this.arcBounds == null)
        {
            this.arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
        else
        {
            this.arcBounds.left = (centerX - radius);
            this.arcBounds.top = (centerY - radius);
            this.arcBounds.right = (centerX + radius);
            this.arcBounds.bottom = (centerY + radius);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only values above 360 are clamped; no redraw is requested, so callers invalidate to show the
     * change.
     */
    public void setAngle(float angle)
    {
        if (angle > 360.0F)
            angle = 360.0F;
        this.angle = angle;
    }
}
