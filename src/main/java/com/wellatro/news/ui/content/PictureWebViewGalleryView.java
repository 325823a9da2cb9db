/*
 * Shows one gallery item in a web view fragment, which it finds in the surrounding
 * FragmentActivity, and lets a tap hide or show the page's bars. initView inflates the layout and,
 * when the context is a FragmentActivity, wires that fragment to this view's progress bar and a
 * black background. setNewsData pushes the item's URL, ids and referrer into the fragment and
 * posts the item's address-bar channel on the EventBus. A tap flips barsShown and hides or shows
 * the top bar given through setTopBar and the bottom bar given through setBottomBar, so both
 * setters should run before the first tap.
 */
package com.wellatro.news.ui.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import unnamed.AddressBarChannelEvent;
import unnamed.ToolbarDataProvider;
import unnamed.GalleryItem;

@NBSInstrumented
public class PictureWebViewGalleryView extends FrameLayout {

    private ProgressBar progressBar;
    private GalleryItem newsData;
    private YdWebViewFragment fragment;

    private ToolbarDataProvider topBar;
    private View bottomBar;
    /**
     * Starts true, so the first tap hides the bars; only the click listener flips it, even when
     * fadeIn or fadeOut skip a bar that is already in the target state.
     */
    private boolean barsShown = true;

    public PictureWebViewGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PictureWebViewGalleryView(Context context) {
        super(context);
        initView();
    }

    public PictureWebViewGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PictureWebViewGalleryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Called from every constructor. The fragment lookup runs only for a FragmentActivity context;
     * with any other context fragment stays null, and setNewsData then has no fragment to fill.
     */
    public void initView() {
        inflate(getContext(), R.layout.picture_webview_gallery_view, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Tapping the view toggles the top and bottom bars
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (barsShown) {
                    hideBars();
                    barsShown = false;
                } else {
                    showBars();
                    barsShown = true;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            this.fragment = (YdWebViewFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.web_view_fragment);
            // The fragment reports page loading through this view's progress bar, and its content
            // view asks its parents not to intercept its touches.
            this.fragment.setProgressBar(this.progressBar);
            ((ViewGroup) this.fragment.getContentView()).requestDisallowInterceptTouchEvent(true);
            this.fragment.getContentView().setBackgroundColor(getResources().getColor(R.color.black_bgd));
        }
    }

    /**
     * newsData is assigned first because setAddressBarChannel reads this.newsData.id. An empty
     * pageUrl leaves the fragment's current URL in place, while doc info, action source, report
     * position and referrer are always overwritten; index becomes the report position.
     */
    public void setNewsData(GalleryItem galleryItem, String clickSource, int index) {
        this.newsData = galleryItem;
        setAddressBarChannel(this.newsData);
        if (!TextUtils.isEmpty(this.newsData.pageUrl)) {
            this.fragment.setPageUrl(this.newsData.pageUrl);
        }
        this.fragment.setDocInfo(this.newsData.id, this.newsData.cardTypeName, this.newsData.cardExtraInfo);
        this.fragment.setActionSrc("WebGallery");
        this.fragment.setReportPosition(index);
        this.fragment.setReferrer(this.newsData.galleryExtra);
        this.fragment.setNewsItem(this.newsData);
    }

    private void setAddressBarChannel(GalleryItem galleryItem) {
        if (!TextUtils.isEmpty(galleryItem.addressBarChannelJson)) {
            try {
                EventBus.getDefault().post(new AddressBarChannelEvent(getContext(), NBSJSONObjectInstrumentation.init(galleryItem.addressBarChannelJson), null, this.newsData.id, true, 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTopBar(ToolbarDataProvider toolbarDataProvider) {
        this.topBar = toolbarDataProvider;
    }

    public void setBottomBar(View view) {
        this.bottomBar = view;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRecycle() {
    }

    /**
     * The height is divided as an integer before it is multiplied: at a height of 802 the
     * threshold is 802/4 = 200, times 3 = 600, so an ACTION_DOWN with y above 600 stops the parent
     * from intercepting the rest of that gesture. Other actions and presses higher up pass through
     * unchanged, and every event is still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Touches in the lower quarter keep the parent from intercepting
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getY() > ((float) ((getHeight() / 4) * 3))) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * topBar must already be set when this runs, while a null bottomBar is simply skipped by
     * fadeOut; showBars has the same requirement.
     */
    private void hideBars() {
        this.topBar.hide();
        fadeOut(this.bottomBar);
    }

    private void showBars() {
        this.topBar.show();
        fadeIn(this.bottomBar);
    }

    private void fadeIn(View view) {
        // The check stops a repeat tap from replaying the fade on a bar
        // already shown.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }
    }

    private void fadeOut(View view) {
        // The bar goes GONE, so it stops taking layout space as the fade-out plays.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        }
    }
}
