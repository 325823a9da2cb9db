/*
 * Shows progress as a pie chart. Below 1 it draws a fixed offline icon; otherwise it draws a gray
 * outline circle, an orange sector proportional to progress/max, and the percentage text centered
 * on top. setProgress stores the value and the sweep angle in fields and posts invalidate through
 * the application's UI-thread runner. onDraw reads those fields, decoding the icon and caching the
 * bounds on first use.
 */
package com.wellatro.news.ui.widgets.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.ScreenUtil;

@NBSInstrumented
public class OfflineProgressView extends ProgressBar {
    private final Paint paint = new Paint();
    private float startAngle = -90;
    private float sweepAngle = 0;
    private RectF arcRect = null;
    private Bitmap offlineBitmap;
    int progress = 0;

    public OfflineProgressView(Context context) {
        this(context, null);
    }

    public OfflineProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public OfflineProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            int progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
            int maxProgress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 0);
            sweepAngle = startAngle + ((float) progress / maxProgress) * 360;
        }
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // onDraw uses this copy to choose between the icon and the pie, and to print the
        // percentage.
        this.progress = progress;
        // Progress 40 with max 100 gives a 144 degree sector.
        sweepAngle = ((float) progress / getMax()) * 360;
        HipuApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Zero or negative progress shows the icon unscaled at the top-left corner, since the
        // matrix is the identity.
        if (progress < 1) {
            if (offlineBitmap == null) {
                offlineBitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.getResources(), R.drawable.profile_offline);
            }
            Matrix matrix = new Matrix();
            canvas.drawBitmap(offlineBitmap, matrix, paint);
        } else {
            // After this clamp the label is at most "100%", which measureText relies on.
            if (progress > 100) {
                progress = 100;
            }

            if (arcRect == null) {
                Rect rect = new Rect();
                this.getDrawingRect(rect);
                arcRect = new RectF(rect);
            }

            // Draw circle path
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(0x99, 0x99, 0x99));
            // r is half the width. The outline is centered at (r, r) with radius r - 1, so the 1px
            // stroke stays inside the view.
            float r = arcRect.width() / 2;
            paint.setStrokeWidth(1);
            canvas.drawCircle(r, r, r - 1, paint);
            canvas.save();

            // Draw sector shape
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(r);
            paint.setColor(Color.rgb(0xef, 0x52, 0x2e));
            // Passing true for useCenter closes the arc through the center, which gives a filled
            // pie slice.
            canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint);
            // With the origin moved to the center, x = -width/2 centers the label horizontally,
            // and a baseline of half the text size minus a small density-scaled offset roughly
            // centers it vertically.
            canvas.translate(r, r);

            // Draw text
            String progressStr = String.format("%d%%", progress);
            paint.setColor(Color.rgb(0x16, 0x16, 0x16));
            float textSize = 12 * ScreenUtil.getDensity();
            paint.setTextSize(textSize);
            float width = measureText(progressStr);
            canvas.drawText(String.format("%d%%", progress), -width / 2, textSize / 2 - (3 * ScreenUtil.getDensity()), paint);
        }
    }

    /**
     * Only progress 1 to 100 reaches this method, so the label runs from "1%" to "100%" and has
     * two to four characters. Entries of the five-slot array that stay unfilled remain zero, so
     * summing the first four gives the whole width.
     */
    private float measureText(String content) {
        float[] measureWidth = new float[5];
        paint.getTextWidths(content, measureWidth);
        float measureWidthAll = 0;
        for (int index = 0; index < 4; index++) {
            measureWidthAll += measureWidth[index];
        }

        return measureWidthAll;
    }
}
