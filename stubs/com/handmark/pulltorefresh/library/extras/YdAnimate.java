// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library: YdAnimate, the drawable that
// YdLoadingView draws: an arc that grows with the pull and spins while refreshing.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

public class YdAnimate extends Drawable {

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_REFRESHING = 2;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRadius;
    private int mState = STATE_RESET;
    private float mLength;

    public YdAnimate(Context context, View view, int color, int type) {
        mView = view;
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 9 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(color);
    }

    public void setRefreshing() {
        mState = STATE_REFRESHING;
        setVisible(true, false);
        invalidateSelf();
    }

    public void setPullToRefresh() {
        mState = STATE_PULL;
        setVisible(true, false);
        invalidateSelf();
    }

    public void setReset() {
        mState = STATE_RESET;
        mLength = 0;
        invalidateSelf();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /** Pulled share of the header, 1 at the release point. */
    public void setLength(float length) {
        if (mState == STATE_RESET) {
            mState = STATE_PULL;
            setVisible(true, false);
        }
        mLength = length;
        invalidateSelf();
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        mView.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible() || mState == STATE_RESET) {
            return;
        }
        float cx = mView.getWidth() / 2f;
        float cy = mView.getHeight() / 2f;
        mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        if (mState == STATE_PULL) {
            canvas.drawArc(mOval, -90, 360 * Math.min(mLength, 1f), false, mPaint);
        } else {
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(mOval, start, 270, false, mPaint);
            mView.postInvalidateOnAnimation();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
