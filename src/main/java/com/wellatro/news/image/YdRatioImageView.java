/*
 * Network image view whose height is derived from its measured width times a ratio. The ratio is
 * read from the length_width_ratio attribute and defaults to 0.5.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class YdRatioImageView extends YdNetworkImageView {

	private float lengthWidthRatio = 0.5f;

	public YdRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YdRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.YdRatioImageView, defStyle, 0);
		lengthWidthRatio = ta.getFloat(R.styleable.YdRatioImageView_length_width_ratio, 0.5f);
		ta.recycle();
	}

	public YdRatioImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width is taken from the spec size whatever its mode, and this overrides what the
		// parent class measured: a width of 400 with the ratio 0.5 gives a height of 200.
		int height = (int) (width * lengthWidthRatio);
		setMeasuredDimension(width, height);
	}

	public void setLengthWidthRatio(float ratio) {
		// A zero ratio is ignored, and so is the current value.
		if ((ratio != 0) && (ratio != this.lengthWidthRatio)) {
			this.lengthWidthRatio = ratio;
			invalidate();
		}
	}

}
