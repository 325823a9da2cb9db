/*
 * Header view that shows a list title for certain list types. setItemData stores the item, looks
 * up the title view on the first call only, and then binds the title. Binding does nothing unless
 * the item has header info and its content type is a video, gallery or channel list. In that case
 * it sets the header title and applies the application's list text size.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdRelativeLayout;

import unnamed.NewsItem;

public class OnlyTitleHeaderView extends YdRelativeLayout {

    /**
     * Set after the first lookup so later setItemData calls reuse titleView.
     */
    private boolean bound = false;

    private TextView titleView;

    private NewsItem cardData;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public OnlyTitleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public OnlyTitleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public OnlyTitleHeaderView(Context context) {
        this(context, null);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_only_title_header, this);
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.title);
    }

    public void setItemData(NewsItem data) {
        this.cardData = data;
        if (!bound) {
            initViews();
            bound = true;
        }

        bindTitle(this.cardData);
    }

    // only list headers of video, gallery and channel lists show a title
    private void bindTitle(NewsItem mData) {
        // A null item or missing header info leaves the title from any earlier binding in place.
        if (mData == null || mData.headerInfo == null) {
            return;
        }
        // The content type is compared ignoring case, so for example VideoList also passes.
        if (!"videolist".equalsIgnoreCase(mData.cType) && !"gallerylist".equalsIgnoreCase(mData.cType)
                 && !"channellist".equalsIgnoreCase(mData.cType)) {
            return;
        }
        titleView.setText(mData.headerInfo.title);
        // The text size is read from the application on every bind, so a changed list text size
        // takes effect on the next call.
        float sp = HipuApplication.getInstance().getListTextSize();
        titleView.setTextSize(sp);
    }
}
