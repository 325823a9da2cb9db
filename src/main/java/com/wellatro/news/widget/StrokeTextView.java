/*
 * Draws text with an outline and a vertical gradient fill by stacking two renders of the same
 * text. A private TextView mirrors this view's text, layout parameters, measure and layout, and
 * paints the text in stroke style. onDraw draws that outline first. This view then draws its fill
 * on top, using a LinearGradient from the start colour at the top to the end colour at the bottom.
 */
package com.wellatro.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * Extended TextView to show stroke text
 */
public class StrokeTextView extends TextView {

	/**
	 * Never added to a view hierarchy; it is measured, laid out and drawn by hand from this view's
	 * callbacks.
	 */
	private TextView strokeView = null;
	private int strokeColor = Color.WHITE;
	/**
	 * Stroke width in pixels; 3 unless the attribute sets it.
	 */
	private int strokeWidth = 3;

	/**
	 * Both stay white in the one-argument constructor, which gives a plain white fill.
	 */
	private int gradientStartColor = Color.WHITE;
	private int gradientEndColor = Color.WHITE;

	public StrokeTextView(Context context) {
		super(context);
		strokeView = new TextView(context);
		setupStrokePaint();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeView = new TextView(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, 0, 0);
		// Falls back to the white_bgd colour resource when the attribute is absent.
		strokeColor = a.getColor(R.styleable.StrokeTextView_strokeTextColor, getResources().getColor(R.color.white_bgd));
		// The gradient colours default to the current text colour.
		strokeWidth = (int) a.getDimension(R.styleable.StrokeTextView_strokeTextWidth, strokeWidth);

		gradientStartColor = a.getColor(R.styleable.StrokeTextView_strokeGradientStartColor, getCurrentTextColor());
		gradientEndColor = a.getColor(R.styleable.StrokeTextView_strokeGradientEndColor, getCurrentTextColor());
		a.recycle();
		setupStrokePaint();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeView = new TextView(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, defStyle, 0);
		strokeColor = a.getColor(R.styleable.StrokeTextView_strokeTextColor, getResources().getColor(R.color.white_bgd));
		strokeWidth = (int) a.getDimension(R.styleable.StrokeTextView_strokeTextWidth, strokeWidth);

		gradientStartColor = a.getColor(R.styleable.StrokeTextView_strokeGradientStartColor, getCurrentTextColor());
		gradientEndColor = a.getColor(R.styleable.StrokeTextView_strokeGradientEndColor, getCurrentTextColor());

		a.recycle();

		setupStrokePaint();
	}

	private void setupStrokePaint() {
		// Gravity is copied only once, here, so later setGravity calls do not reach the outline.
		TextPaint strokePaint = strokeView.getPaint();
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeView.setTextColor(strokeColor);
		strokeView.setGravity(getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence t = strokeView.getText();
		// Copies the text only when it differs, and requests a redraw so the outline matches the
		// fill.
		if (t == null || !t.equals(getText())) {
			strokeView.setText(getText());
			postInvalidate();
		}
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Given the same bounds so the outline and fill glyphs line up.
		strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is drawn first so the fill paints over it, leaving only the outer edge of
		// the stroke visible.
		strokeView.draw(canvas);
		int h = getMeasuredHeight();
		// A new shader on each draw keeps the gradient spanning the current height; CLAMP holds
		// the end colours beyond it.
		getPaint().setShader(
				new LinearGradient(0, 0, 0, h, new int[] { gradientStartColor, gradientEndColor }, null,
						Shader.TileMode.CLAMP));
		super.onDraw(canvas);
	}
}
