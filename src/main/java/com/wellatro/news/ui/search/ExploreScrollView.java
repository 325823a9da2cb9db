/*
 * ScrollView that also watches for a rightward horizontal swipe and reports it through
 * ScrollListener.onBack. onInterceptTouchEvent records the down point and takes over the gesture
 * once horizontal travel beats vertical travel by more than touchSlop. onTouchEvent feeds a
 * VelocityTracker and, on release, hands the gesture to handleTouchUp, which judges speed,
 * distance and time. touchState is shared by both paths and reset to 0 on release, and scrollTo
 * blocks a first large jump away from the top.
 */
package com.wellatro.news.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;

import unnamed.ScreenUtil;

@Deprecated
public class ExploreScrollView extends ScrollView {
  
	/**
	 * Callbacks to the host: every scroll change, the end of a touch, and a detected back gesture.
	 */
	public interface ScrollListener{
		public void onScrolled(int l, int t, int oldL, int oldT);
		public void onTouchEnd();
		public void onBack();
	}
	
	/**
	 * Gesture phase: 0 idle or after a short tap, 1 horizontal drag taken over, 2 moving but not
	 * yet horizontal, 3 released after moving more than 20 pixels.
	 */
	protected int touchState=0;
	protected float downX, downY;
	protected int activePointerId = -1;
	/**
	 * Pixels by which horizontal travel must exceed vertical travel before a drag is taken over.
	 */
	protected int touchSlop = 60;
	protected VelocityTracker velocityTracker;
	protected int velocityX;
	
	/**
	 * Screen density used to scale the scrollTo limit; set by each constructor.
	 */
	float scaleFactor=2;
	ScrollListener scrollListener = null;
	
	float lastX=0, lastY=0;
	long lastEventTime=0;
	int lastScrollY=0;
	
	public ExploreScrollView(Context context) {
		super(context);
		getDisplayMetrics();
	}
	
	public ExploreScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		getDisplayMetrics();
	}
	
	public ExploreScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		getDisplayMetrics();
	}
	
	public void setScrollListener(ScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
	
	private void getDisplayMetrics(){
	  this.scaleFactor= ScreenUtil.getDensity();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldL, int oldT) {
		if(scrollListener !=null){
			scrollListener.onScrolled(l, t, oldL, oldT);
		}
		int dx = oldL - l;
		int dy = t - oldT;
		// A back is also reported when a scroll moves left by more than 60% of the screen width
		// and by more than it moves vertically; on a 1080-pixel-wide screen that means over 648
		// pixels.
		if(dx > Math.abs(dy) && dx > (int) (0.6*ScreenUtil.getScreenWidth())){
			
			if(scrollListener != null){
				scrollListener.onBack();
			}
			
		}
		super.onScrollChanged(l, t, oldL, oldT);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consume = super.onTouchEvent(ev);
		
		final int actionMasked = ev.getAction();
		// Down events are not added here; the tracker receives them in onInterceptTouchEvent.
		if(actionMasked != MotionEvent.ACTION_DOWN){
			if(velocityTracker == null){
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
		}
		switch (actionMasked) {
		case MotionEvent.ACTION_MOVE:
			if(touchState == 1){
				consume=true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			if(this.scrollListener!=null){
				this.scrollListener.onTouchEnd();
			}
			// On release, the result of handleTouchUp replaces what the ScrollView returned.
			consume = handleTouchUp(ev);
			break;
		}
		return consume;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consume = super.onTouchEvent(ev);
		
		final int action = ev.getAction();
		
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		
		// A horizontal drag is already in progress: keep intercepting.
		if (touchState == 1) {
			return true;
		} else {
			switch (action) 
			{
			case MotionEvent.ACTION_DOWN: 
				final float x = ev.getX();
				final float y = ev.getY();
				// Remember location of down touch
				downX = x;
				downY = y;
				touchState = 0;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Release the drag.
				final int diffX = (int) Math.abs(downX - ev.getX());
				final int diffY = (int) Math.abs(downY - ev.getY());
				int sqr = (diffX*diffX +diffY*diffY);
				
				// A squared distance above 400 means the finger moved more than 20 pixels from
				// where it went down.
				if(sqr > 400){
					touchState = 3;
					
					if(this.scrollListener!=null){
						this.scrollListener.onTouchEnd();
					}
                    
				}else{
					touchState = 0;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				touchState = 2;
				float x1, y1;
				// Falls back to the first pointer's coordinates when activePointerId has no index
				// in this event.
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				if (pointerIndex >= 0) {
					x1 = ev.getX(pointerIndex);
					y1 = ev.getY(pointerIndex);
				} else {
					// Error: No data for our primary pointer.
					x1 = ev.getX();
					y1 = ev.getY();
				}
				final int diffX2 = (int) Math.abs(downX - x1);
				final int diffY2 = (int) Math.abs(downY - y1);
				
				// For example, 100 pixels across and 30 down gives 70, above the slop of 60, so
				// the drag is taken over.
				int touchD = diffX2 - diffY2; 
				if (touchD > touchSlop) 
				{
				    consume = true;
					touchState = 1;
				}else{
					consume=false;
				}
				break;
			}

			if(touchState != 0 && consume){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean handleTouchUp(MotionEvent ev){
		lastX = ev.getX();
		lastY = ev.getY();
		lastEventTime = ev.getEventTime();
		touchState = 0;
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		// Velocity is in pixels per second; the tracker is released right after, so the next
		// gesture obtains a new one.
		velocityTracker.computeCurrentVelocity(1000);
		velocityX = (int) velocityTracker.getXVelocity();
        
        if(velocityTracker != null){
            velocityTracker.recycle();
            velocityTracker = null;
        }
		
		float xOffset = Math.abs(lastX - downX);
		boolean consume = false;
		// A rightward fling faster than 500 px/s over more than 150 pixels is a back; a leftward
		// fling faster than 500 px/s never is.
		if(velocityX > 500 && xOffset>150){
			if(this.scrollListener!=null){
				this.scrollListener.onBack();
			}
			consume=true;
		}else if(velocityX<-500){
		    consume=false;
		}else{
			float xOffsetFromDown = Math.abs(downX - lastX);
			float yOffsetFromDown = Math.abs(downY - lastY);
			// A slower drag counts as a back only if it moved right by more than 180 pixels, more
			// across than down, at most 180 pixels down, and within 500 ms of the down event. For
			// example, 200 pixels right and 30 down in 300 ms at 400 px/s reports a back.
			if(yOffsetFromDown > xOffsetFromDown || yOffsetFromDown>180){
				consume=false;
			}else{
				long eventTimeSpan = this.lastEventTime-ev.getDownTime();
				if( downX<lastX && (eventTimeSpan < 500  && xOffsetFromDown>180) ){
					if(this.scrollListener!=null){
						this.scrollListener.onBack();
					}
					consume=true;
				}else{
					consume=false;
				}
			}
			
		}
		
		return consume;
	}

	@Override
	public void scrollTo(int x, int y) {
		// While lastScrollY is 0, a jump past 300 density-scaled units is ignored. At density 3,
		// scrollTo(0, 1000) from the top is dropped, while scrollTo(0, 500) passes and lifts the
		// limit until a scroll back to 0.
		if(lastScrollY != 0 || y<= (int) (300*scaleFactor)){
			lastScrollY = y;
			super.scrollTo(x, y);
		}
	}
	
}
