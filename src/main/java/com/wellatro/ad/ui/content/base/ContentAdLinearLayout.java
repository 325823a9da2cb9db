/*
 * Reports an ad exposure once when this linear layout first scrolls onto the screen, taking the ad
 * from the view's tag. Attaching adds a scroll listener and registers with EventBus, and detaching
 * removes both. The listener removes itself after reporting, and a HideEvent adds it again so a
 * later scroll can report once more.
 */
package com.wellatro.ad.ui.content.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.wellatro.news.event.IBaseEvent;
import com.wellatro.nightmode.widget.YdLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdActionHelper;
import unnamed.AdView;
import unnamed.HideEvent;
import unnamed.LogUtils;
import unnamed.ScreenUtil;

public class ContentAdLinearLayout extends YdLinearLayout {

    protected long lastExposureTime = -1;

    /**
     * Runs on any scroll in the view tree and checks only the view's top edge against the screen
     * height. With a screen height of 1920, a top y of 1800 reports, while 2000 waits for the next
     * scroll. It acts only in an Activity context, and nothing is reported on attach until a
     * scroll occurs.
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

    public ContentAdLinearLayout(Context context) {
        super(context);
    }

    public ContentAdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ContentAdLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentAdLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This register pairs with the unregister in onDetachedFromWindow; EventBus rejects a
        // second register of the same subscriber, so attach and detach must alternate.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        EventBus.getDefault().unregister(this);
    }

    private void reportExposure() {
        // Whoever binds this layout must set the AdView as its tag; otherwise only a log line is
        // written and no exposure is sent.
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
        // A HideEvent re-arms the listener so the next visible scroll reports a fresh exposure.
        // Any earlier copy is removed first, so the listener is never added twice.
        if (e instanceof HideEvent) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

}
