/*
 * A SeekBar moved by gestures passed in through handleTouch rather than by its own touch handling.
 * setOnSeekBarChangeListener keeps the caller's listener and installs a wrapper that forwards only
 * changes not made by the user, while handleTouch reports start, progress and stop itself. A
 * gesture locks to one axis once it moves more than 20 pixels on it, and only a gesture matching
 * setDirection moves progress, scaled by factor. The listener must be set before handleTouch runs.
 */
package com.wellatro.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import unnamed.LogUtils;

public class GestureSeekBar extends SeekBar {

    public static final String TAG = GestureSeekBar.class.getSimpleName();

    public enum Direction {
        UP, DOWN, LEFT, RIGHT, NONE
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL, NONE
    }

    private OnSeekBarChangeListener listener;

    private Orientation direction; // 用于标注该进度条有效响应手势方向
    private Orientation orientation; // 实时标注手势的方向
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Multiplier on progress per swipe: 1 maps a drag across the full view width to the whole
     * range.
     */
    private float factor = 1;

    private boolean touchHandled = false;
    private boolean dragging = false;
    private boolean seeking = false;

    public GestureSeekBar(Context context) {
        super(context);
        init();
    }

    public GestureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User changes from the base SeekBar's own touch handling are dropped, so the
                // listener hears progress only from handleTouch or from code.
                if (!fromUser && listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setDirection(Orientation direction) {
        this.direction = direction;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public Direction handleTouch(MotionEvent event) {
        // Returns the direction of this move when it belongs to a gesture in the bar's direction,
        // NONE otherwise.
        Direction consumedDir = Direction.NONE;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                orientation = Orientation.NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction == orientation) {
                    listener.onStopTrackingTouch(this);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (!dragging) {
                    detectOrientation(Math.abs(x - startX), Math.abs(y - startY));
                } else {
                    if (direction != orientation) {
                        consumedDir = Direction.NONE;
                        break;
                    }

                    int progress = calculateProgress(x, y);
                    if (progress == getProgress()) {
                        consumedDir = Direction.NONE;
                        // Breaking here skips the lastX/lastY update, so small moves add up
                        // against the old position: with width 400, max 100 and factor 1, two
                        // 3-pixel moves give 0.75, then 1.5, and only the second raises progress
                        // by 1.
                        break;
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (progress > getMax()) {
                        progress = getMax();
                    }
                    setProgress(progress);
                    listener.onProgressChanged(this, progress, true);
                }
                // Compares the current position with the one stored at the previous counted move.
                consumedDir = (direction != orientation) ? Direction.NONE
                         :(orientation == Orientation.HORIZONTAL ?
                            (x > lastX ? Direction.RIGHT : Direction.LEFT) :
                            (y > lastY ? Direction.UP : Direction.DOWN));
                lastX = x;
                lastY = y;
                break;
        }
        return consumedDir;
    }

    private void detectOrientation(float deltaX, float deltaY) {
        // Horizontal is tested first, so a move of 25 px across and 30 px down locks to
        // horizontal. Until either delta passes 20, orientation stays NONE and dragging stays
        // false.
        if (deltaX > 20) {
            orientation = Orientation.HORIZONTAL;
            dragging = true;
        } else if (deltaY > 20) {
            orientation = Orientation.VERTICAL;
            dragging = true;
        }

        if (direction == orientation) {
            listener.onStartTrackingTouch(this);
        }
    }

    private int calculateProgress(float x, float y) {
        float change = 0;

        switch (orientation) {
            case HORIZONTAL:
                change = x - lastX;
                break;
            case VERTICAL:
                // Negated so that an upward finger move (smaller y) raises progress.
                change = -(y - lastY);
                break;
            case NONE:
                break;
        }

        logDebug("setProgress: distance" + change);
        logDebug("setProgress: length" + (getRight() - getLeft()));

        // Movement counts as a fraction of the view width for both axes: a 40 px move on a 400 px
        // bar with max 100 and factor 1 adds 10, and the int cast drops any fraction toward zero.
        float ratio = change / (getRight() - getLeft());
        int current = getProgress();
        int progress = current + (int) (ratio * getMax() * factor);

        return progress;
    }

    private void logDebug(String msg) {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, msg);
        }
    }

}
