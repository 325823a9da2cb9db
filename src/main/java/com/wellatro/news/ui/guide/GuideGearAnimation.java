/*
 * Draws two gear bitmaps over a background and turns them in opposite directions. Attaching to a
 * window starts a loop that redraws and, every 100 ms, advances the angle by 5 degrees; detaching
 * clears the flag so the loop stops rescheduling. Positions and sizes are pixel constants, with a
 * smaller set when screen density is below 2.
 */
package com.wellatro.news.ui.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import unnamed.ScreenUtil;

@NBSInstrumented
public class GuideGearAnimation extends View {

	public GuideGearAnimation(Context context) {
		super(context);
		
		loadResources();
		
	}

	public GuideGearAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadResources();
		
	}

	public GuideGearAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		loadResources();

	}
	
	Bitmap bigGearBitmap = null;
	Bitmap smallGearBitmap = null;
	Bitmap backgroundBitmap = null;
	
	/**
	 * Gear centers in pixels, also used as rotation pivots.
	 */
	int bigGearX = 52;
	int bigGearY = 59;
	int smallGearX = 79;
	int smallGearY = 69;
	
	/**
	 * Half of each bitmap's size, so the bitmap is drawn centered on its pivot: the big gear at
	 * 52-21=31, 59-21=38.
	 */
	int bigGearHalfSize = 21;
	int smallGearHalfSize = 12;
	
	Paint paint = new Paint();
	
	boolean animating = true;
	boolean lowDensity = false;
	private int angle = 0;
	
    private void loadResources() {
    	
    	// Below density 2 all six values switch to the smaller set, for example the big gear
    	// center becomes 36, 38 with half size 14.
    	if (ScreenUtil.getDensity() < 2.0f) {
    		lowDensity = true;
    		bigGearX = 36;
    		bigGearY = 38;
    		smallGearX = 50;
    		smallGearY = 53;
    		bigGearHalfSize = 14;
    		smallGearHalfSize = 8;
    	}
    	bigGearBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.guide_gear_big);
		smallGearBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.guide_gear_small);
		backgroundBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.guide_gear_bg);
		
    }
    
    private void scheduleNextFrame() {
		// The runnable advances the angle and calls this method again, whose invalidate redraws
		// with the new angle; mod 360 wraps it, so 355 becomes 0.
		postDelayed(new Runnable() {

			public void run() {
				angle = (angle + 5) % 360;
				if (animating) {
					scheduleNextFrame();
				}
			}
			
		}, 100);
		invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		
		canvas.save();
		canvas.rotate(angle, bigGearX, bigGearY);
		canvas.drawBitmap(bigGearBitmap, bigGearX - bigGearHalfSize, bigGearY - bigGearHalfSize, paint);
		canvas.restore();
		
		canvas.save();
		// Negated angle turns the small gear the opposite way around its own pivot.
		canvas.rotate(-angle, smallGearX, smallGearY);
		canvas.drawBitmap(smallGearBitmap, smallGearX - smallGearHalfSize, smallGearY - smallGearHalfSize, paint);
		canvas.restore();
		
	}

	@Override
	protected void onAttachedToWindow() {
		// Set true before scheduling so a view attached again restarts the loop.
		animating = true;
		super.onAttachedToWindow();
		scheduleNextFrame();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A runnable already posted still runs once, but it no longer reschedules.
		animating = false;
		super.onDetachedFromWindow();
	}

}
