/*
 * Displays a short video card whose data comes from a VideoCard item. It shows a cover image, a
 * duration label and a detail panel holding the author, the author title and the source. initViews
 * looks up views and inflates the detail panel once. refreshContent fills them on each bind,
 * re-adding the same detail panel into the default panel each time. Attaching the card to a window
 * reports a view event.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.nightmode.widget.YdImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

import unnamed.GlobalDataCache;
import unnamed.ReportTracker;
import unnamed.VideoCard;

public class FendaCardView extends NewsBaseCardView {

    /**
     * VideoCard cast of the base newsItem, stored by refreshContent.
     */
    private VideoCard fendaItem;
    //views
    private YdRoundedImageView coverImage;
    private YdRelativeLayout buttonContainer;
    private YdImageView stateIcon;
    private YdTextView durationView;

    //container of the detail panel
    private YdLinearLayout defaultPanel;

    //views inside detailPanel
    private YdLinearLayout detailPanel;
    /**
     * These four views live inside detailPanel, not directly in this card's layout.
     */
    private YdTextView authorView;
    private YdTextView authorTitleView;
    private YdTextView sourceView;
    private YdView separatorView;


    /**
     * Held by every constructor; the one-argument form reaches it through the two-argument
     * constructor as well.
     */
    Context context;

    //initialization state, false by default
    private boolean initialized = false;
    //detach state
    private boolean detached = false;

    /**
     * Delegates to the two-argument constructor, which also inflates card_fenda.
     */
    public FendaCardView(Context context) {
        this(context, null);
        this.context = context;
    }

    public FendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FendaCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    /**
     * inflate card_fenda.xml
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_fenda, this);
    }

    /**
     * initial view elements.
     * including panels and there child view.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // Keeps the lookups and the detailPanel inflation to the first call, so the same panel
        // object is reused across rebinds.
        if (!initialized) {
            initialized = true;
            //find top views
            coverImage = (YdRoundedImageView) findViewById(R.id.fenda_image);
            buttonContainer = (YdRelativeLayout) findViewById(R.id.fenda_btn);
            stateIcon = (YdImageView) findViewById(R.id.fenda_state);
            durationView = (YdTextView) findViewById(R.id.fenda_duration);

            //find default panel
            defaultPanel = (YdLinearLayout) findViewById(R.id.defaultPanel);

            //init detailPanel (fenda_pannel.xml)
            detailPanel = (YdLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fenda_pannel, null, false);
            // Looked up through detailPanel because it was inflated with no parent and is not yet
            // in this card's hierarchy, so findViewById on the card would not find these views.
            authorView = (YdTextView) detailPanel.findViewById(R.id.author);
            authorTitleView = (YdTextView) detailPanel.findViewById(R.id.authorTitle);
            sourceView = (YdTextView) detailPanel.findViewById(R.id.fenda_src);
            separatorView = (YdView) detailPanel.findViewById(R.id.separator);
        }
    }

    /**
     * data mapping to views.
     */
    @Override
    protected void refreshContent() {
        // Items that are not VideoCard leave the card untouched, including skipping
        // super.refreshContent.
        if (newsItem instanceof VideoCard) {
            fendaItem = (VideoCard) newsItem;
            super.refreshContent();

            // Duration is split into minutes and seconds before formatting.
            int minute = fendaItem.duration / 60;
            //special handling for duration of exact 1min
            if (fendaItem.duration == 60) {
                minute = 0;
            }
            // Examples: 135 gives minute 2 and second 15, shown as 2'15"; 120 gives "2'"; 60 is
            // forced to minute 0 and shown as 60"; 0 yields an empty label.
            int second = fendaItem.duration - minute * 60;

            String durationStr = "";
            if (minute != 0) {
                durationStr = String.valueOf(minute) + "'";
            }
            if (second != 0) {
                durationStr += String.valueOf(second) + "\"";
            }

            //display duration
            durationView.setText(durationStr);

            //set cover image
            coverImage.setImageUrl(newsItem.imageUrls.get(0),3,false,true);

            //add detail panel into default panel
            defaultPanel.removeAllViews();
            // defaultPanel is cleared first so the reused detailPanel is detached from its
            // previous bind; adding a view that still has a parent throws IllegalStateException.
            LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailParams.gravity = Gravity.CENTER_VERTICAL;
            detailPanel.setLayoutParams(detailParams);
            defaultPanel.addView(detailPanel);

            //init author view
            if (!TextUtils.isEmpty(fendaItem.author)) {
                // The trailing space separates the author from the author title that follows it.
                authorView.setText(fendaItem.author + " ");
                authorView.setVisibility(VISIBLE);
            } else {
                // Views hidden for empty fields are made visible again on a later bind with
                // non-empty values.
                authorView.setVisibility(GONE);
            }

            //init author title view
            if (!TextUtils.isEmpty(fendaItem.authorTitle)) {
                authorTitleView.setText(fendaItem.authorTitle);
                authorTitleView.setVisibility(VISIBLE);
            } else {
                authorTitleView.setVisibility(GONE);
            }

            //source, hidden together with its separator when empty
            if (!TextUtils.isEmpty(fendaItem.source)) {
                // The separator only makes sense next to a source, so the two are shown and hidden
                // together.
                sourceView.setText(fendaItem.source);
                sourceView.setVisibility(VISIBLE);
                separatorView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
                separatorView.setVisibility(GONE);
            }

            // The title colour switches to the read shade once this doc id has been visited.
            boolean visited = GlobalDataCache.getInstance().hasVisited(fendaItem.docId);
            setTextReadColor(titleView, visited);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reported on every attach, so a card scrolled away and back reports again.
        ReportTracker.reportEvent(null, "fenda", "view");
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

}
