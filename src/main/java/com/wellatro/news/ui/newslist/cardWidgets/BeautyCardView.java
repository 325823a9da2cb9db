/*
 * Renders a card of the "beauty" kind: an optional image sized to a width shared by every
 * instance, plus an optional title, and it reports clicks on the card. Construction fixes the page
 * index and position, computes the shared width if needed and inflates the card layout. initLayout
 * looks up the image and title views and installs the click listener, and it must run before
 * bindContent, which fills those views from the inherited item. Clicks on the card root run the
 * inherited action handling and then send an action report; other clicks go to the superclass.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.ActionReporter;
import unnamed.BeautyItem;
import unnamed.NewsItem;

@NBSInstrumented
public class BeautyCardView extends ShortArticleCardView<BeautyItem> implements View.OnClickListener {
    /**
     * Image width in pixels shared by every card, because the field is static; -1 means not yet
     * computed, and initView fills it on the first construction.
     */
    private static int cardWidth = -1;
    private TextView titleView;

    private YdNetworkImageView imageView;
    /**
     * Title length limit set in bindContent: 24 for picture items and 11 for news items of subType
     * 6.
     */
    public int titleLength = 24;

    public BeautyCardView(Context context) {
        super("beauty", context);
        initView();
    }

    public BeautyCardView(Context context, AttributeSet attrs) {
        super("beauty", context, attrs);
        initView();
    }

    public BeautyCardView(Context context, AttributeSet attrs, int defStyle) {
        super("beauty", context, attrs, defStyle);
        initView();
    }

    /**
     * All three constructors share this setup. The card width is computed only while the static
     * cardWidth is still -1, so only the first instance pays for the display query. The layout is
     * inflated with this view as its parent.
     */
    private void initView() {
        pageIndex = 59;
        final Context context = getContext();
        if (cardWidth==-1) {
            computeCardWidth(context);
        }
        position = 59;
        LayoutInflater.from(context).inflate(R.layout.card_beauty, this);
    }

    @Override
    protected void bindContent() {
        // Only these two cases reset titleLength; any other type keeps the value left by an
        // earlier bind of this view.
        if("picture".equals(this.item.type)){
            titleLength = 24;
        }else if("news".equals(this.item.type) && item.subType == 6){
            titleLength = 11;
        }
        // With no image URL the image view is collapsed, so the card shows only its title.
        if (TextUtils.isEmpty(this.item.imageUrl)) {
            imageView.setVisibility(GONE);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The height keeps the image's aspect ratio at the shared card width; for example a
            // 600x400 image on a 1000 px card gets 1000 * 400 / 600 = 666 px. Integer division
            // truncates, and without a known imageWidth the height wraps the content.
            lp.height = item.imageWidth > 0 ? cardWidth * item.imageHeight / item.imageWidth
                    : LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.width = cardWidth;
            imageView.setLayoutParams(lp);
            imageView.setVisibility(VISIBLE);
            imageView.setImageUrl(this.item.imageUrl, 7, false);
        }
        // The title is hidden when it is empty, or when it begins with a fixed prefix once
        // zero-width spaces are removed. Stripping those spaces first stops them from hiding the
        // prefix from the check.
        if (!TextUtils.isEmpty(item.title) && !(item.title != null && item.title.replaceAll("\u200B", "").startsWith("一点精选"))) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.item.title);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLayout() {
        imageView = (YdNetworkImageView) findViewById(R.id.imageView);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.channel_beauty_item).setOnClickListener(this);
    }

    /**
     * The card width is the display width minus the beauty padding on both sides. For example, a
     * 1080 px display with 24 px padding gives 1080 - 48 = 1032. The cast truncates any fractional
     * pixels from the dimension.
     */
    private static void computeCardWidth(final Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int displayWidth;
        // Display.getSize exists only from API 13, so older releases read the width through
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        } else {
            displayWidth = display.getWidth();
        }
        cardWidth = (int) (displayWidth - 2 * context.getResources().getDimension(R.dimen.news_list_beauty_padding));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Each branch calls onClickEventExit, so every enter event is paired with an exit.
        if (v.getId() == R.id.channel_beauty_item) {
            handleAction(NewsItem.ItemType.Beauty, false);
            // The action report goes out only when an item is bound, and only after the inherited
            // action handling has run.
            if (item != null) {
                ActionReporter reporter = new ActionReporter(null);
                reporter.setFields(item.docId, item.type, item.channelId, item.pageId);
                reporter.send();
            }
            NBSEventTraceEngine.onClickEventExit();
        } else {
            super.onClick(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

}
