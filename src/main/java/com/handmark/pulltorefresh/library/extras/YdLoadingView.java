/*
 * A pull-to-refresh header view that draws a YdAnimate animation over its own text and shows a
 * timed tip message when a refresh ends. The constructors call init, which builds the animation
 * from the color and type and keeps the refresh view. The state methods (refreshing, pull, reset,
 * pull length) forward to the animation and clear the text. showRefreshTip hides the animation,
 * shows the tip, and after 1.5 seconds tells the refresh view that the refresh is complete.
 */
package com.handmark.pulltorefresh.library.extras;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class YdLoadingView extends TextView {
  Handler mHandler = new Handler();
  private YdAnimate ydAnimate;
  private PullToRefreshBase mList;
  private boolean isShowingTip = false;
  private Context mContext;
  private TextView mTipTextVIew;
  private int mColor;
  private static boolean ISDEBUG = true;

  public YdLoadingView(Context context, int type, PullToRefreshBase refreshView,
      int color) {
    this(context, type, refreshView, color, null);
  }

  // The two int arguments arrive in swapped order here
  public YdLoadingView(Context context, int type, PullToRefreshBase refreshView, int color,
      AttributeSet attrs) {
    this(context, color, refreshView, type, attrs, 0);
  }

  public YdLoadingView(Context context, int color, PullToRefreshBase refreshView, int type,
      AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, color, refreshView, type);
    mContext = context;
  }

  /**
   * This constructor skips init, so ydAnimate and mList stay null; onDraw and setPullLength check
   * for null and then skip the animation.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public YdLoadingView(Context context, int color, AttributeSet attrs, int defStyle,
      int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  private void init(Context context, int color, PullToRefreshBase refreshView, int type) {
    ydAnimate = new YdAnimate(context, this, color, type);
    mList = refreshView;
    mColor = color;
    setGravity(Gravity.CENTER);
    setDesiredSize();
  }

  /**
   * Fills the full display width and sets a height of 68 passed through getPxForDifferentScreen.
   */
  private void setDesiredSize() {
    WindowManager mWm = (WindowManager) (getContext().getSystemService("window"));
    DisplayMetrics dt = new DisplayMetrics();
    mWm.getDefaultDisplay().getMetrics(dt);
    setWidth(dt.widthPixels);
    setHeight(getPxForDifferentScreen(68));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (null != ydAnimate) {
      ydAnimate.draw(canvas);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int top, int r, int b) {
    super.onLayout(changed, l, top, r, b);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * 进入刷新状态
   */
  public void setRefreshing() {
    ydAnimate.setRefreshing();
    this.setText("");
  }

  public void setPullToRefresh() {
    ydAnimate.setPullToRefresh();
  }

  public void setReset() {
    ydAnimate.setReset();
    this.setText("");
  }

  public void setPaintColor(int color) {
    ydAnimate.setColor(color);
    this.setTextColor(color);
  }

  public void setBackGroudColor(int color) {
    setBackgroundColor(color);
  }

  public void setPullLength(float length) {
    if (ydAnimate != null) {
      ydAnimate.setLength(length);
      this.setText("");
    }
  }

  public int getPxForDifferentScreen(int inPxValue) {
    WindowManager mWm = (WindowManager) (getContext().getSystemService("window"));
    DisplayMetrics dt = new DisplayMetrics();
    mWm.getDefaultDisplay().getMetrics(dt);
    float metrics = dt.density;
    // Integer division runs first, so odd inputs lose their half: 68 gives 34, which times a
    // density of 3.0 is 102, and 5 gives 2, not 2.5.
    return (int) (inPxValue / 2 * metrics);
  }

  /**
   * This runs on the handler after a tip is shown. It ends the refresh and clears the tip flag
   * only if a refresh view was given.
   */
  Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      if (null != mList) {
        mList.onRefreshComplete();
        isShowingTip = false;
      }
    }
  };

  public void showRefreshTip(String tip) {
    // A tip shown again before the delay ends cancels the pending completion, so the 1.5 s delay
    // restarts from this call.
    if (isShowingTip) {
      if (null != mRunnable) {
        mHandler.removeCallbacks(mRunnable);
      }
      isShowingTip = false;
    }
    isShowingTip = true;

    // A null or empty tip falls back to a default message.
    if (TextUtils.isEmpty(tip)) {
      tip = "暂无更新，休息一会儿";
    }
    if (ydAnimate != null) {
      ydAnimate.setVisible(false, false);
      ydAnimate.setReset();
      ydAnimate.invalidateSelf();
      this.invalidate();
    }
    this.setText(tip);
    // The delay is in milliseconds and is posted on the handler created with this view.
    mHandler.postDelayed(mRunnable, 1500);

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // This drops a pending completion, so onRefreshComplete is not called after the view leaves
    // the window.
    mHandler.removeCallbacks(mRunnable);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

}
