/*
 * Shows one itinerary card in the main news list: setItemData takes a NewsListHost and a NewsItem,
 * and only when the item is an ItineraryCardData does it keep the data and fill the image and four
 * text fields. A click on the background opens either a channel list or a web page, depending on
 * the card's actionType, and each path sends its own usage reports. A click on the toggle button
 * shows a dislike popup. Confirming a dislike records the card as deleted in GlobalDataCache and
 * asks the host to update the view tagged with the card's docId. Because onClick reads cardData,
 * setItemData with matching data must run before any click.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.NewsListHost;
import unnamed.DislikePopupHelper;
import unnamed.ItineraryCardData;

@NBSInstrumented
public class MainPageItineraryCardView extends YdRelativeLayout implements View.OnClickListener {

    /**
     * Card position sent with every usage report from this view; it is public so the owner can
     * overwrite the default.
     */
    public int positionId = 88;
    /**
     * Stays null until setItemData receives an ItineraryCardData; bindData, both click paths and
     * onDislikeConfirmed all dereference it.
     */
    private ItineraryCardData cardData = null;
    private Context context = null;
    protected boolean initialized = false;
    private NewsListHost itemHost = null;
    /**
     * Passed unchanged to the dislike popup helper; nothing in this class assigns it.
     */
    ArticleItem2 actionListener = null;
    private YdRelativeLayout itineraryBg;
    private YdNetworkImageView imageView;
    private TextView nameText;
    private YdTextView routeText;
    private YdTextView dateText;
    private YdTextView locationText;
    private View toggleButton;

    /**
     * Delegates to the two-argument constructor with no attributes, so the layout is inflated
     * once.
     */
    public MainPageItineraryCardView(Context context) {
        this(context, null);
    }

    public MainPageItineraryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public MainPageItineraryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }
    /**
     * Inflates the layout into this view, caches the child views, then routes clicks from both the
     * background and the toggle button to onClick.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.card_itinerary_main_page, this);
        // The flag guards only the view lookups and listener wiring; the inflate call above runs
        // on every call.
        if (!initialized) {
            initialized = true;
            this.itineraryBg = (YdRelativeLayout) findViewById(R.id.itinerary_main_bg);
            this.imageView = (YdNetworkImageView) findViewById(R.id.itinerary_main_img);
            this.nameText = (TextView) findViewById(R.id.itinerary_main_name);
            this. routeText = (YdTextView) findViewById(R.id.itinerary_main_route);
            this.dateText = (YdTextView) findViewById(R.id.itinerary_main_date);
            this.locationText = (YdTextView) findViewById(R.id.itinerary_main_loc);
            this.toggleButton = findViewById(R.id.btnToggle);
            itineraryBg.setOnClickListener(this);
            toggleButton.setOnClickListener(this);
        }
    }

    /**
     * The host is stored even when the item is rejected; a null item or one of another type leaves
     * the previous card data and views untouched.
     */
    public void setItemData(NewsListHost itemHost, NewsItem cardData) {
        this.itemHost = itemHost;
        if (cardData != null && cardData instanceof ItineraryCardData) {
            this.cardData = (ItineraryCardData)cardData;
            this.bindData();
    }
}

    /**
     * Copies the card fields into the cached views, so it needs the lookups from initView and a
     * non-null cardData.
     */
    protected void bindData() {
        imageView.setmScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImage(imageView, cardData.imageUrl, 1);
        nameText.setText(cardData.headerName);
        routeText.setText(cardData.text);
        dateText.setText(cardData.date);
        locationText.setText(cardData.location);
    }

    private void loadImage(YdNetworkImageView imageView, String imageUrl,
                           int maxConRestLevel) {
        imageView.setVisibility(View.VISIBLE);
        if (!HipuApplication.getInstance().shouldDownloadImage()
                || TextUtils.isEmpty(imageUrl)) {
            imageView.setDefaultImageResId(R.drawable.profile_default);
        } else {
            if (imageUrl.startsWith("http:")) {
                imageView.setImageUrl(imageUrl, maxConRestLevel,
                        true);
            } else {
                imageView.setImageUrl(imageUrl, maxConRestLevel,
                        false);
            }

        }
        // Runs after either branch and needs the image view to have a background drawable; an
        // alpha of 0 makes that background fully transparent.
        imageView.getBackground().setAlpha(0);

    }

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		final int vid = v.getId();
		// Any actionType other than "channel" or "url" makes a background click do nothing beyond
		// the trace calls.
		switch (vid) {
		    case R.id.itinerary_main_bg:
			    if (TextUtils.equals(cardData.actionType, "channel")) {
                    openChannel();

                } else if (TextUtils.equals(cardData.actionType, "url")) {
                    openWebUrl(v);
                }
			break;

			// The popup uses the window's root view as its parent and is anchored to the view with
			// the btnToggle id, which is the same view cached in toggleButton.
			case R.id.btnToggle:
				showDislikePopup(toggleButton.getRootView(), findViewById(R
						.id.btnToggle));
		}
		NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Looks up the card's fromId among the cached channels; a found channel with an id opens its
     * booked-channel page, and anything else opens a search list.
     */
    private void openChannel() {
        UserActionReporter.ActionSender builder = new UserActionReporter.ActionSender(300)
                .setPage(17)
                .setCard(positionId)
                .setChannelFromId(cardData.fromId)
                .setChannelName(cardData.headerName);

        ChannelInfo2 channel = GlobalDataCache.getInstance().findChannel(cardData.fromId, "g90");
        // The context is cast to Activity for both launches, so the view must have been created
        // with an Activity context.
        if (context != null) {
            if (channel != null && channel.channelId != null) {
                BookedChannelContentActivity.launch((Activity) context, channel, 1);
                builder.setChannelId(channel.channelId);
            } else {
                // A substitute category channel is built from fromId and headerName when no cached
                // channel matches.
                ChannelInfo2 fakeChannel = new ChannelInfo2(cardData.fromId, cardData.headerName, "category", null);
                ContentListActivity.launchForSearch((Activity) context, fakeChannel, 4, cardData.headerName, true);
                builder.setChannelId("");
            }
            // The report is sent only when a context exists, after either branch has set the
            // channel id, which is the found id or an empty string.
            builder.send();
        }
    }

    /**
     * An empty url skips the launch, but the reports below still go out on every call.
     */
    private void openWebUrl(View v) {
	    if (!TextUtils.isEmpty(cardData.url)) {
            HipuWebViewActivity.launchActivity(getContext(), cardData.url, cardData.impId, cardData.extraInfo);
        }
        // The doc-url report needs a page id that only HipuBaseAppCompatActivity hosts supply;
        // with any other context that report is skipped.
        Context operatorContext = v.getContext();
        if (operatorContext != null
                && operatorContext instanceof HipuBaseAppCompatActivity) {
            UserActionReporter
                    .reportDocUrl701(
                            ((HipuBaseAppCompatActivity) operatorContext).getPageEnumid(),
                            positionId, cardData,
                            CommonBusinessModule.getInstance().deviceToken,
                            CommonBusinessModule.getInstance().pushToken,
                            "detail");
        }
        // The event tracker and the action reporter below run unconditionally, the latter with the
        // card's docId, logMeta, impId and reportInfo.
        ReportTracker.onEvent(
                getContext(),
                "clickIdolJourneyDetail");
        ActionReporter ar = new ActionReporter(null);
        ar.setParams(cardData.docId,
                cardData.logMeta, cardData.impId, cardData.reportInfo);
        ar.dispatch();
    }

    /**
     * Builds a new popup helper on each toggle click; its feedback callback removes the card and
     * then sends the dislike action report.
     */
    private void showDislikePopup(View rootView, View anchor) {
        DislikePopupHelper popupHelper = new DislikePopupHelper(context, actionListener);
        popupHelper.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean feedbackOpened) {
                onDislikeConfirmed();
                // send action
                new UserActionReporter.ActionSender(28)
                        .setPage(17)
                        .setCard(positionId).send();
            }
        });
        popupHelper.show(rootView, anchor);
    }

    /**
     * Marks the card deleted in the shared cache first, then asks the host to act on the view
     * tagged with this docId; this needs setItemData to have stored a non-null host.
     */
    private void onDislikeConfirmed() {
        GlobalDataCache.getInstance().addDeletedDoc(cardData);
        itemHost.showViewWithTag(this, cardData.docId);
    }
}
