/*
 * Reports an ad exposure once when this relative layout first scrolls onto the screen, using the
 * AdView stored as the view's tag. Attaching adds a scroll listener and registers with EventBus,
 * and detaching removes both. After reporting, the listener removes itself, and a HideEvent puts
 * it back so a later scroll can report again.
 */
package com.wellatro.ad.ui.content.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.wellatro.news.event.IBaseEvent;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdActionHelper;
import unnamed.AdView;
import unnamed.HideEvent;
import unnamed.LogUtils;
import unnamed.ScreenUtil;

public class ContentAdRelativeLayout extends YdRelativeLayout {

    /**
     * Compares the view's top y on screen against the screen height: at a height of 1920, a top of
     * 1800 reports and a top of 2000 waits. Only Activity contexts are checked, and nothing
     * happens until a scroll occurs.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            Context context = getContext();
            if (null != context && context instanceof Activity) {
                int bottomY = ScreenUtil.getScreenHeight();
                int[] location = new int[2];
                getLocationOnScreen(location);
                // 进入屏幕后上报一次曝光
                if (location[1] < bottomY) {
                    reportExposure();
                    getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            }
        }
    };

    public ContentAdRelativeLayout(Context context) {
        super(context);
    }

    public ContentAdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentAdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentAdRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // This register must be balanced by the unregister in onDetachedFromWindow, since EventBus
        // rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        EventBus.getDefault().unregister(this);
    }

    private void reportExposure() {
        // Without an AdView tag, only a log entry is written and no exposure is sent.
        Object tag = getTag();
        if (null != tag && tag instanceof AdView) {
            AdView adCard = (AdView) tag;
            AdActionHelper.reportExposure(adCard);

        } else {
            LogUtils.log("AdvertisementLog", "No AdCard data in view");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent e) {
        // Removing before adding keeps a single copy of the listener, so a HideEvent re-arms
        // exposure without causing double reports.
        if (e instanceof HideEvent) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

}
