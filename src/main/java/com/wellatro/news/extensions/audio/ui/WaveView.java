/*
 * Draws a circular icon filled with a moving white wave. While running, WaveHandler messages
 * invalidate the view every 60 ms. Each onDraw advances the phase and draws one vertical line per
 * column, from the wave surface down to the lower half of a circle whose diameter is the width.
 * The water level can be set directly, or raised from zero by a background thread that steps it
 * toward a target.
 */
package com.wellatro.news.extensions.audio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class WaveView extends View implements Runnable {
    private WaveHandler handler;
    /**
     * Held in a field because WaveHandler keeps the callback only weakly; without this reference
     * the callback could be collected and the redraw loop would stop.
     */
    private WaveHandler.MessageCallback messageCallback;

    // Share of the view width the wave moves on each frame.
    private final float waveFrequency = 0.033f;
    // The wave height in pixels.
    private float amplitude = 16.0f;
    // The phase offset of the wave.
    private long phase = 0;
    // Whether the animation is running.
    private boolean running = false;
    /**
     * stepSize is the level change per thread step; the sign of levelDelta decides whether run()
     * waits for the level to rise or to fall.
     */
    private float stepSize;
    private float levelDelta;
    protected float targetLevel;
    private float waterY;
    private int alpha = 150;

    /**
     * The color has no alpha byte; the setAlpha calls in initPaint supply it (150 for the wave, 75
     * for the foam).
     */
    private final int waveColor = 0xffffff;
    private final Paint wavePaint = new Paint();
    private Paint foamPaint = new Paint();
    /**
     * Fraction of the height filled from the bottom, 0 to 1.
     */
    private float waterLevel = 0.3f;

    public WaveView(Context context) {
        super(context);

        initPaint(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    /**
     * Starts the animation.
     */
    public void start() {
        // The first message redraws and re-posts itself every 60 ms while running is true.
        if (!running) {
            phase = 0;
            running = true;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Stops the animation.
     */
    public void stop() {
        // Any pending message still runs once, then stops re-posting; onDraw draws nothing while
        // stopped.
        running = false;
    }

    private void initPaint(Context context) {
        wavePaint.setStrokeWidth(1);
        wavePaint.setColor(waveColor);
        wavePaint.setAlpha(alpha);

        foamPaint.setStrokeWidth(1);
        foamPaint.setColor(0xffffff);
        foamPaint.setAlpha(alpha / 2);

        handler = new WaveHandler(context, messageCallback = new WaveHandler.MessageCallback() {

            @Override
            public void onMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                    if (running) {
                        handler.sendEmptyMessageDelayed(0, 60);
                    }
                }
            }

        });
    }

    /**
     * Draw the view.
     *
     * @param canvas The canvas to be used for drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn while stopped or before the view has been sized.
        if (!running || width == 0 || height == 0) {
            return;
        }

        // Resets the phase counter so it stays bounded.
        if (phase >= 8388607L) {
            phase = 0;
        }
        phase += 1;

        // Example: height 120 and level 0.5 give a surface at y = 60.
        waterY = (height) * (1 - waterLevel);
        int halfHeight = (int) (waterY + amplitude);


        int hHeight = height / 2;
        int hWidth = width / 2;

        for (int i = 0; i < width; i++) {
            // Horizontal offset of the wave, moving with the phase.
            float phaseOffset = phase * width;
            // The sine period equals the width, and each frame shifts it by 0.033 of the width
            // (3.3 px per frame at width 100), so the wave scrolls sideways.
            double waveY = Math.sin(Math.PI * (2.0f * (i + phaseOffset * waveFrequency)) / width) * amplitude;
            int startY = (int) (waterY - waveY);
            int endY = (int) (waveY + waterY);
            if (i < 0 || i > width)
                continue;


            //draw circle, not linear.
            int y = (int) Math.pow((hWidth + hWidth - i) * i, 0.5) + hWidth;
            // At the two outermost columns on each side, both lines collapse to a single point, so
            // nothing sticks out of the circle's edge.
            if (i < 2 || i > width - 3) {
                endY = startY = y;
            }
            // The wave line runs from the crest down to the circle; the half-alpha foam line runs
            // from the mirrored crest, so the two layers overlap.
            canvas.drawLine(i, startY, i, y, wavePaint);
            canvas.drawLine(i, endY, i, y, foamPaint);
        }

        canvas.restore();

        return;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    /**
     * set water alpha, 0～1
     */
    public void setWaterAlpha(float alpha) {
        // Converts a 0 to 1 fraction to 0 to 255 for the wave paint only; the foam paint keeps its
        // alpha.
        this.alpha = (int) (255 * alpha);
        wavePaint.setAlpha(this.alpha);
    }

    /**
     * set water level，0~1
     */
    public void setWaterLevel(float level) {
        this.waterLevel = level;
    }

    @Override
    public void run() {
        // Runs on its own thread, stepping the level about once per millisecond and posting a
        // redraw each step until the target is crossed. Example: 0 to 0.5 over 1000 ms steps by
        // 0.0005.
        while (levelDelta > 0 && waterLevel < targetLevel || levelDelta < 0 && waterLevel > targetLevel) {
            waterLevel += stepSize;
            try {
                Thread.sleep(1);
                postInvalidate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * set water level，0~1; rises over the given duration (ms) when the level is 0
     */
    public void animateLevel(float level, int duration) {
        // Only a level of exactly 0 is animated; any other current level jumps straight to the new
        // value.
        if (waterLevel != 0) {
            waterLevel = level;
            postInvalidate();
        } else {
            levelDelta = level - waterLevel;
            stepSize = levelDelta / (float) duration;

            targetLevel = level;

            new Thread(this).start();
        }
    }


    /**
     * Forwards messages to the callback only while both the context and the callback are still
     * reachable, so a collected callback ends the frame loop.
     */
    static class WaveHandler extends Handler {
        private final WeakReference<Context> contextRef;
        WeakReference<MessageCallback> listenerRef;

        WaveHandler(Context context, MessageCallback listener) {
            this.contextRef = new WeakReference<Context>(context);
            this.listenerRef = new WeakReference<MessageCallback>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                MessageCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onMessage(msg);
                }
            }
        }

        public interface MessageCallback {
            void onMessage(Message msg);
        }
    }
}
