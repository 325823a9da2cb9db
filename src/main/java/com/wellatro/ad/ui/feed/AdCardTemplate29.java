/*
 * Shows four image tabs, each of which can trigger its own action. initViews makes this card the
 * click listener of all four tabs. onClick turns the view id into a tab index, and onTabClicked
 * copies that tab's action data onto the shared ad data and sends a click through the tracker.
 * bindData fills the tabs only while the card helper reports stopped and the ad has exactly four
 * image URLs, hiding any tab whose URL is empty.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class AdCardTemplate29 extends AdBaseCardView implements View.OnClickListener {
    private final int tabCount = 4;
    /**
     * Ids in tab order; index i here matches imageUrls[i] and tabActions[i].
     */
    private int[] tabImageIds = {R.id.tab_img1, R.id.tab_img2, R.id.tab_img3, R.id.tab_img4};
    private YdNetworkImageView[] tabImages = new YdNetworkImageView[4];

    public AdCardTemplate29(Context context) {
        this(context, null);
    }

    public AdCardTemplate29(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate29(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        if (!this.viewsInitialized) {
            super.initViews();
            for (int i = 0; i < 4; i++) {
                YdNetworkImageView img = (YdNetworkImageView) findViewById(this.tabImageIds[i]);
                img.setOnClickListener(this);
                this.tabImages[i] = img;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.tab_img1) {
            onTabClicked(v, 0);
        } else if (id == R.id.tab_img2) {
            onTabClicked(v, 1);
        } else if (id == R.id.tab_img3) {
            onTabClicked(v, 2);
        } else if (id == R.id.tab_img4) {
            onTabClicked(v, 3);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void onTabClicked(View v, int index) {
        // Nothing happens when the ad has no action list or no entry for this tab.
        if (this.adData.tabActions != null && this.adData.tabActions.size() > index) {
            // The action type is unboxed into an int switch: -1 clicks with click type -1 and no
            // data change, 0 sets the click URL, 1 sets the app package, name, download and icon
            // URLs, and 2 sets the deep link. Types 0, 1 and 2 all click with click type 0, and
            // unknown types do nothing.
            switch (Integer.valueOf(this.adData.tabActions.get(index).type)) {
                case -1:
                    // Changes are written to the shared ad data, so they stay there after the
                    // click until a later tap overwrites them.
                    this.adData.setClickType(-1);
                    getTracker(this.adData).click(v.getContext());
                    return;
                case 0:
                    String downloadUrl = this.adData.tabActions.get(index).clickUrl;
                    this.adData.setUrl(downloadUrl);
                    this.adData.setClickType(0);
                    getTracker(this.adData).click(v.getContext());
                    return;
                case 1:
                    String url1 = this.adData.tabActions.get(index).packageName;
                    String url2 = this.adData.tabActions.get(index).appName;
                    String url3 = this.adData.tabActions.get(index).downloadUrl;
                    String url4 = this.adData.tabActions.get(index).iconUrl;
                    this.adData.setPackageName(url1);
                    this.adData.setAppName(url2);
                    this.adData.setDownloadUrl(url3);
                    this.adData.setIconUrl(url4);
                    // the ad's click type 1 opens a channel: the download goes by the apk url
                    this.adData.setClickType(0);
                    getTracker(this.adData).click(v.getContext());
                    return;
                case 2:
                    String deeplink = this.adData.tabActions.get(index).deeplink;
                    this.adData.setDeepLinkUrl(deeplink);
                    // the deep link is tried first; the ad's click type 2 would open a doc
                    this.adData.setClickType(0);
                    getTracker(this.adData).click(v.getContext());
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void bindData() {
        // Each tab's visibility is set on every bind, so a reused view shows exactly the tabs that
        // have URLs.
        if (this.cardHelper.isStopped() && this.adData.imageUrls.length == 4) {
            for (int i = 0; i < this.adData.imageUrls.length; i++) {
                if (!TextUtils.isEmpty(this.adData.imageUrls[i])) {
                    loadImage(this.tabImages[i], this.adData.imageUrls[i], 0);
                    this.tabImages[i].setVisibility(View.VISIBLE);
                } else {
                    this.tabImages[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
