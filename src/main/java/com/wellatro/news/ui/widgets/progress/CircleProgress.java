/*
 * Draws a circular progress indicator: a translucent dark ring with a blue arc over it whose
 * length follows progress/max. The sweep angle is set in the constructor from the XML progress and
 * max attributes, and again on each setProgress call, which then schedules a redraw on the main
 * thread. onDraw reads the shared angle fields and a rectangle it caches on first draw.
 */
package com.wellatro.news.ui.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import unnamed.CommonBusinessModule;

/**
 * Circular progress bar drawing a blue arc over a translucent ring, starting at startAngle (-90 by default)
 */
public class CircleProgress extends ProgressBar {
    private final Paint paint = new Paint();
    int strokeWidth = 10;
    /**
     * Start angle
     */
    private float startAngle = -90;
    /**
     * Arc length
     */
    private float sweepAngle = 0;
    /**
     * Diameter
     */
    private float diameter = 0;
    private RectF arcRect = null;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            int progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
            int maxProgress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 0);
            // A fraction of a full turn: progress 25 of max 100 gives 0.25 * 360 = 90 degrees.
            sweepAngle = ((float) progress / maxProgress) * 360;
        }
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        sweepAngle = ((float) progress / getMax()) * 360;
        // The invalidation is posted to the main looper, so setProgress may be called from a
        // worker thread and the redraw still runs on the UI thread.
        Handler handler = new Handler(CommonBusinessModule.getInstance().getApplication().getMainLooper());
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (arcRect == null) {
            diameter = getHeight();
            // The bounds are computed once from the height at first draw and inset by half the
            // stroke. For example, height 100, stroke 10 and no padding give 5,5 to 95,95, which
            // matches the ring drawn below with center 50 and radius 45.
            arcRect = new RectF(
                strokeWidth / 2,
                strokeWidth / 2,
                diameter - strokeWidth / 2 - this.getPaddingRight(),
                diameter - strokeWidth / 2 - this.getPaddingBottom());
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x60000000);
        canvas.drawCircle(diameter / 2, diameter / 2, (diameter - strokeWidth) / 2, paint);
        paint.setColor(Color.rgb(49, 122, 212));
        // Angles run clockwise from 3 o'clock, so the default start of -90 begins at the top.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
    }


}
