// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library: the header/footer loading layout,
// here the fork's YdLoadingView (animation and tip text) over a one-line label, with an optional image behind.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.YdLoadingView;

public class LoadingLayout extends FrameLayout {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;

    private final YdLoadingView mLoadingView;
    private final TextView mLabel;
    private final ImageView mRootImage;
    private final LinearLayout mContent;

    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private CharSequence mReleaseLabel = "Release to refresh";

    public LoadingLayout(Context context, PullToRefreshBase<?> refreshView, int type) {
        super(context);
        mRootImage = new ImageView(context);
        mRootImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRootImage.setVisibility(View.GONE);
        addView(mRootImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mLoadingView = new YdLoadingView(context, type, refreshView, Color.rgb(0x99, 0x99, 0x99));
        mContent.addView(mLoadingView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTextSize(12);
        mLabel.setTextColor(Color.rgb(119, 119, 119));
        mLabel.setText(mPullLabel);
        mContent.addView(mLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                type == TYPE_FOOTER ? Gravity.TOP : Gravity.BOTTOM));
    }

    /** Height of the animation and label: the distance to pull before a release refreshes. */
    public final int getContentSize() {
        mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }

    public final void onPull(float scaleOfLayout) {
        mLoadingView.setPullLength(scaleOfLayout);
        mLoadingView.invalidate();
    }

    public final void pullToRefresh() {
        mLabel.setVisibility(View.VISIBLE);
        mLabel.setText(mPullLabel);
        mLoadingView.setPullToRefresh();
    }

    public final void releaseToRefresh() {
        mLabel.setVisibility(View.VISIBLE);
        mLabel.setText(mReleaseLabel);
    }

    public final void refreshing() {
        mLabel.setVisibility(View.VISIBLE);
        mLabel.setText(mRefreshingLabel);
        mLoadingView.setRefreshing();
        mLoadingView.invalidate();
    }

    public final void reset() {
        mLabel.setVisibility(View.VISIBLE);
        mLabel.setText(mPullLabel);
        mLoadingView.setReset();
        mLoadingView.invalidate();
    }

    /** The fork shows the result in place of the animation; its YdLoadingView ends the refresh later. */
    public final void showRefreshTip(String tip) {
        mLabel.setVisibility(View.INVISIBLE);
        mLoadingView.showRefreshTip(tip);
    }

    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        mLabel.setText(pullLabel);
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    public void setTextColor(int color) {
        mLabel.setTextColor(color);
    }

    public void setColor(int color) {
        mLoadingView.setPaintColor(color);
    }

    public void setRootDrawable(Drawable drawable) {
        mRootImage.setImageDrawable(drawable);
        mRootImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }
}
