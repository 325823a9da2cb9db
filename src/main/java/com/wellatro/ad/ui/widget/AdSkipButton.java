/*
 * Draws a round button with a centered label and a ring whose drawn length shows progress. The
 * constructor reads style attributes, and initPaints builds the paints, the ring path and a
 * PathMeasure of its length. onDraw paints the fill, the optional inner stroke, the label and then
 * the ring segment from the path start up to progressOffset. progressOffset is driven either by
 * startAnimation, which shrinks the ring from full to empty over a duration, or by setProgress,
 * which also replaces the label with a percentage.
 */
package com.wellatro.ad.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.wellatro.ad.R;

public class AdSkipButton extends View {
    /**
     * Indexed by the rotate_direction attribute: 0 is clockwise and 1 is counter-clockwise, and
     * the attribute must be one of these two.
     */
    private static Path.Direction[] rotateDirections = { Path.Direction.CW, Path.Direction.CCW };
    private Paint strokePaint;          // 圆环画笔
    private Paint fillPaint;
    private Paint textPaint;
    private Paint innerStrokePaint = null;
    private Path progressPath;
    private Path circlePath;
    private PathMeasure pathMeasure;
    private int center;

    private ValueAnimator animator;
    private int textX = 0;                            //文本的X坐标
    private int textY = 0;                            //文本的Y坐标
    private int borderColor = 0xFFFF0000;    //圆环的颜色
    private int borderWidth = 10;       //圆环的宽度
    private int buttonBgColor = 0xFF888888; //默认是灰色
    private int textColor = 0xFFFFFFFF;     //默认是白色
    private int textSize = 10;          //字体大小的设置
    private int buttonRadius = 50;      //圆形按钮的半径
    private int strokeColor = 0;
    private int strokeWidth = 0;
    private int strokeGap = 0;
    private Path.Direction rotateDirection;
    private String text = "";        //按钮文本
    /**
     * Length of ring currently drawn, in the same units as pathLength.
     */
    private float progressOffset;
    private float pathLength;

    public AdSkipButton(Context context) {
        this(context, null);
    }

    public AdSkipButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdSkipButton(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdSkipButton);
        borderColor = array.getColor(R.styleable.AdSkipButton_border_color,borderColor);
        borderWidth = array.getDimensionPixelSize(R.styleable.AdSkipButton_border_width,borderWidth);
        buttonBgColor = array.getColor(R.styleable.AdSkipButton_button_bg,buttonBgColor);
        textColor = array.getColor(R.styleable.AdSkipButton_text_color,textColor);
        textSize = array.getDimensionPixelSize(R.styleable.AdSkipButton_text_size,textSize);
        buttonRadius = array.getDimensionPixelSize(R.styleable.AdSkipButton_button_radius,buttonRadius);
        // getString returns null when the attribute is absent; each use of text checks it with
        // TextUtils.isEmpty.
        text = array.getString(R.styleable.AdSkipButton_text);
        strokeColor = array.getColor(R.styleable.AdSkipButton_stroke_color,strokeColor);
        strokeWidth = array.getDimensionPixelSize(R.styleable.AdSkipButton_stroke_width,strokeWidth);
        strokeGap = array.getDimensionPixelOffset(R.styleable.AdSkipButton_stroke_gap,strokeGap);
        // Defaults to 1, so without the attribute the ring runs counter-clockwise.
        int dirIndex = array.getInt(R.styleable.AdSkipButton_rotate_direction,1);
        rotateDirection = rotateDirections[dirIndex];
        array.recycle();

        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // The circle center on both axes, set to the button radius plus the inner stroke width.
        center = buttonRadius + strokeWidth;
        //得到文字的宽和高
        updateTextPosition();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(buttonBgColor);

        if (strokeWidth != 0 && strokeColor != 0) {
            // An active inner stroke forces the gap to 6 px, overriding any stroke_gap attribute.
            strokeGap = 6;
            innerStrokePaint = new Paint();
            innerStrokePaint.setStyle(Paint.Style.STROKE);
            innerStrokePaint.setAntiAlias(true);
            innerStrokePaint.setStrokeWidth(strokeWidth);
            innerStrokePaint.setColor(strokeColor);
        }

        circlePath = new Path();
        // The ring radius pulls in by half the border width and by the inner stroke and the gap.
        // For example, radius 50, border 10 and no inner stroke give 45 and a path length of about
        // 2π × 45 ≈ 282.7. With a 2 px inner stroke the gap becomes 6 and the radius 50 − 5 − 2 −
        // 6 = 37.
        float radius = buttonRadius - (borderWidth >> 1) - strokeWidth - strokeGap;
        circlePath.addCircle(center, center, radius, rotateDirection);
        pathMeasure  = new PathMeasure(circlePath, true);
        pathLength = pathMeasure.getLength();
        progressPath = new Path();
    }

    public void startAnimation(long duration) {
        animator = ValueAnimator.ofFloat(1.f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // At animated value 0 the whole ring is drawn and at 1 none of it; the linear
                // interpolator spreads the shrink evenly over the duration.
                progressOffset = ( 1 - (float) valueAnimator.getAnimatedValue()) * pathLength;
                invalidate();
            }
        });
        animator.start();
    }


    /**
     * 绘制时控制文本绘制的範圍
     */
    private void updateTextPosition() {
        //得到文字的宽和高
        int textW = measureTextWidth();
        // ascent is negative, so subtracting half of descent + ascent moves the baseline below the
        // center and centers the glyphs vertically. With ascent −30 and descent 8, textY = center
        // + 11.
        textX = center  - (textW >> 1);
        textY = center - ((int) (textPaint.descent() + textPaint.ascent()) >> 1);
    }

    private int measureTextWidth() {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            // Sums the per-character advances and truncates to int; empty or null text measures 0.
            float[] widths = new float[text.length()];
            textPaint.getTextWidths(text, widths);
            float w = 0;
            for (float f:widths) {
                w += f;
            }
            width = (int)w;
        }
        return width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(center, center, buttonRadius, fillPaint);
        if (null != innerStrokePaint) {
            canvas.drawCircle(center, center, buttonRadius, innerStrokePaint);
        }
        //画文字
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }

        //画时间圆环
        progressPath.reset();
        progressPath.lineTo(0, 0);
        // Copies the first progressOffset units of the ring into the reset path, starting with a
        // move-to.
        pathMeasure.getSegment(0, progressOffset, progressPath, true);
        canvas.drawPath(progressPath, strokePaint);
    }

    public void setProgress(int p) {
        text = String.valueOf(p) + "%";
        updateTextPosition();
        // Maps the percent to ring length; for example, 25 with a length of 282.7 draws about
        // 70.7.
        progressOffset = (pathLength * p) / 100;
        invalidate();
    }
}
