// Stand-in for the app's fork of the chrisbanes Android-PullToRefresh library: ILoadingLayout, the header/footer
// text and colour settings that LoadingLayoutProxy hands on to each loading layout.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setHeaderTextColor(int color);

    void setHeaderBackGroundColor(int color);

    /**
     * Shows a one-line result in the loading layout; the fork's YdLoadingView then ends the refresh
     * 1.5 s later.
     */
    void setRefreshTip(String tip);
}
