/*
 * Draws an animated panorama badge onto a host view's canvas. A repeating linear ValueAnimator
 * moves phase from 0 to 1 and invalidates the host on every frame. The host must call draw from
 * its own drawing, and draw sizes everything from the host's current width and height. start and
 * stop run and halt the turning.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The panorama (VR) hint icon of PanoramaRotateView: a round border, an inner ring that turns
 * about its vertical axis (drawn as an ellipse whose width swings), and the hint text in the
 * middle. One turn takes rotateDuration seconds; while running it redraws its host view.
 */
public class PanoramaDrawable {
    private final View host;
    private final String hintText;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator;
    private float phase = 0f;

    public PanoramaDrawable(Context context, View host, String hintText, int hintTextSize, int borderLineWidth,
                            int innerLineWidth, int iconColor, float rotateDuration) {
        this.host = host;
        this.hintText = hintText;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderLineWidth);
        borderPaint.setColor(iconColor);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(innerLineWidth);
        innerPaint.setColor(iconColor);
        textPaint.setColor(iconColor);
        textPaint.setTextSize(hintTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        animator = ValueAnimator.ofFloat(0f, 1f);
        // rotateDuration is in seconds; for example, 2.5 becomes a cycle of 2500 ms.
        animator.setDuration((long) (rotateDuration * 1000));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The phase is stored before invalidate, so the redraw that invalidate triggers
                // sees the new value.
                phase = (Float) animation.getAnimatedValue();
                PanoramaDrawable.this.host.invalidate();
            }
        });
    }

    public void start() {
        // A second start call does not restart the turn from phase 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
    }

    public void draw(Canvas canvas) {
        float width = host.getWidth();
        float height = host.getHeight();
        // The stroke width is subtracted so that the border stays inside the view. A 200 by 100
        // host with a 4 px border gives a radius of 46; a result of zero or less draws nothing.
        float radius = Math.min(width, height) / 2f - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // Over one cycle |cos(phase·π)| goes from 1 to 0 and back to 1. The ellipse is therefore a
        // full circle of 0.8·radius at phase 0 and 1 and shrinks to a vertical line at 0.5. At
        // phase 0.25 with radius 46, the half width is about 0.707·0.8·46 ≈ 26.
        float ringWidth = (float) Math.abs(Math.cos(phase * Math.PI)) * radius * 0.8f;
        // The ring's height stays at 0.8 of the radius; only its width changes.
        canvas.drawOval(new RectF(cx - ringWidth, cy - radius * 0.8f, cx + ringWidth, cy + radius * 0.8f), innerPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their mean lowers the
        // baseline until the middle of the text sits on cy.
        canvas.drawText(hintText, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
