/*
 * Shows an animated panorama icon by handing all drawing to a PanoramaDrawable configured from XML
 * attributes. The drawable needs this view, so it is created and started on the first layout.
 * After that it is started when the view attaches to a window and stopped when it detaches. onDraw
 * paints nothing of the icon until that first layout.
 */
package com.wellatro.ad.ui.vr3dicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.ad.R;

import unnamed.PanoramaDrawable;

public class PanoramaRotateView extends View{

    Context context;
    String hintText;
    int	hintTextSize;	//	提示文字的大小
    float rotateDuration;	//	一次旋转动画的执行时间

    int	borderLineWidth;	//	外边框的宽度
    int iconColor;	//	图标的颜色
    int	innerLineWidth;	//	内线线条的宽度

    PanoramaDrawable	panoramaDrawable;

    public PanoramaRotateView(Context context) {
        this(context, null);
    }

    public PanoramaRotateView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PanoramaRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attribute defaults: the hint text falls back to a fixed label when missing or empty, the
        // border is 4 px, inner lines are 1 px, hint text size is 27 px, the icon is white and the
        // rotation time is 1.2.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanoramaRotateView);
        hintText = a.getString(R.styleable.PanoramaRotateView_hintText);
        hintText = TextUtils.isEmpty(hintText) ? "全景" : hintText;
        borderLineWidth = a.getDimensionPixelSize(R.styleable.PanoramaRotateView_borderLineWidth, 4);
        innerLineWidth = a.getDimensionPixelSize(R.styleable.PanoramaRotateView_innerLineWidth, 1);
        hintTextSize = a.getDimensionPixelSize(R.styleable.PanoramaRotateView_hintTextSize, 27);
        iconColor = a.getColor(R.styleable.PanoramaRotateView_iconColor, context.getResources().getColor(android.R.color.white));
        rotateDuration = a.getFloat(R.styleable.PanoramaRotateView_rotateDuration,1.2f);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drawable is null before the first layout, so attaching a view that has not been laid
        // out yet starts nothing.
        if (	null != panoramaDrawable) {
            panoramaDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != panoramaDrawable) {
            panoramaDrawable.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All icon drawing comes from the drawable; the view adds only what super.onDraw paints.
        if (null != panoramaDrawable) {
            panoramaDrawable.draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Created once and reused by later layouts, so the attribute values read in the
        // constructor stay fixed for the drawable's life.
        if (	null == panoramaDrawable) {
            panoramaDrawable = new PanoramaDrawable(context,this, hintText, hintTextSize, borderLineWidth, innerLineWidth, iconColor,rotateDuration);
            panoramaDrawable.start();
        }
    }
}
