/*
 * Header card for advanced search results that shows a title and an optional network icon.
 * `setItemData` stores the values, looks up the two child views once, and binds them. The card's
 * layout must already contain views with ids `title` and `icon` before the first `setItemData`
 * call.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdAdNetworkImageView;

import unnamed.NewsListHost;

public class AdvancedSearchHeaderCardView extends LinearLayout {
    /**
     * Set on the first `ensureViews` call; after that, lookups are skipped even if the children
     * change.
     */
    public boolean initialized = false;
    private NewsListHost itemData = null;
    private TextView titleView = null;
    private YdAdNetworkImageView iconView = null;
    private String title = null;
    private String iconUrl = null;

    public AdvancedSearchHeaderCardView(Context context) {
        this(context, null);
    }

    public AdvancedSearchHeaderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdvancedSearchHeaderCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void ensureViews() {
        // Child views are looked up only once, so rebinding the card reuses the same references.
        if (!initialized) {
            initialized = true;
            titleView = (TextView) findViewById(R.id.title);
            iconView = (YdAdNetworkImageView) findViewById(R.id.icon);
        }
    }

    public void setItemData(NewsListHost listHost, String title, String iconUrl) {
        this.itemData = listHost;
        this.title = title;
        this.iconUrl = iconUrl;
        ensureViews();
        bindData();
    }

    private void bindData() {
        // A null or empty URL hides the icon, so a recycled header never keeps an earlier icon.
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageUrl(iconUrl, 0, true);
        }
        titleView.setText(title);
    }
}
