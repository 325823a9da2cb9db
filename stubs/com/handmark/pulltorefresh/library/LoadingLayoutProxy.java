// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library: LoadingLayoutProxy, which hands
// each setting on to the header and/or footer loading layouts it was made for.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.HashSet;

public class LoadingLayoutProxy implements ILoadingLayout {

    private final HashSet<LoadingLayout> mLoadingLayouts;

    LoadingLayoutProxy() {
        mLoadingLayouts = new HashSet<LoadingLayout>();
    }

    public void addLayout(LoadingLayout layout) {
        if (null != layout) {
            mLoadingLayouts.add(layout);
        }
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setReleaseLabel(label);
        }
    }

    @Override
    public void setHeaderTextColor(int color) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setTextColor(color);
        }
    }

    @Override
    public void setHeaderBackGroundColor(int color) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setBackgroundColor(color);
        }
    }

    @Override
    public void setRefreshTip(String tip) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.showRefreshTip(tip);
        }
    }

    /** Colour of the loading animation. */
    public void setColor(int color) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setColor(color);
        }
    }

    /** An image (the pull-to-refresh ad) shown behind the loading animation. */
    public void setRootDrawable(Drawable drawable) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setRootDrawable(drawable);
        }
    }

    public void disableRootDrawable() {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setRootDrawable(null);
        }
    }
}
