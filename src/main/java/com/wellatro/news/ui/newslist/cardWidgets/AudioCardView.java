/*
 * Renders one audio entry in a news list, either a free audio item or a paid album, and routes
 * taps on it. Each setItemData overload stores one kind and clears the other before delegating to
 * the base class, so the click and refresh code branches on whichever field is non-null. initViews
 * runs once per view and wires the root tap. A free item opens the article page and a paid album
 * opens the album detail page; both report the click, pass the item to the host list and mark it
 * visited. refreshContent sets the image and the read color, and for free items only it adds an
 * image tap that plays the audio in place.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.payfm.PayFmAlbumDetailActivity;
import com.wellatro.nightmode.widget.YdFrameLayout;

import unnamed.ActionReporter;
import unnamed.GlobalDataCache;
import unnamed.CardItem;
import unnamed.NewsItem;
import unnamed.AudioItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.NewsListHost;
import unnamed.AudioItem2;
import unnamed.AudioArticle;
import unnamed.ToastUtils;
import unnamed.PopupTipManager;
import unnamed.ThemeManager;

/**
 * Card view for a single audio item.
 */

public class AudioCardView extends NewsBaseCardView {
    private LinearLayout audioRootLayout;

    private YdNetworkImageView newsImage;
    private Context context;
    /**
     * At most one of audioItem and paidAudioItem is set after either setItemData overload; both
     * stay null until one of them is called.
     */
    private AudioItem2 audioItem = null;
    private AudioArticle paidAudioItem = null;
    private YdFrameLayout imageFrame = null;
    /**
     * Makes initViews look up views and attach the root listener once per view instance, even if
     * it is called again on rebind; the listener reads the item fields at tap time, so it follows
     * later data.
     */
    private boolean initialized = false;

    /**
     * Read from ThemeManager once while inflating; nothing here updates it afterwards.
     */
    boolean nightMode = false;

    public AudioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AudioCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    /**
     * Delegates to the two-argument constructor, which already stores the context and inflates the
     * layout.
     */
    public AudioCardView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Inflates audio_card with this view as parent, so the findViewById calls in initViews find
     * its children.
     */
    private void inflateLayout(Context context) {
        nightMode = ThemeManager.getInstance().isNightMode();
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.audio_card, this);
    }

    @Override
    protected void initViews() {
        if (initialized) {
            return;
        }
        initialized = true;

        super.initViews();

        // imageFrame is null-checked wherever it is used, while audioRootLayout and newsImage are
        // used directly, so the layout must supply those two ids.
        imageFrame = (YdFrameLayout) findViewById(R.id.news_image_frame);
        audioRootLayout = (LinearLayout)findViewById(R.id.audioRoot);
        newsImage = (YdNetworkImageView) findViewById(R.id.news_image);
        audioRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The free item is checked first, but setItemData never leaves both fields set, so
                // only one branch can apply.
                if (audioItem != null) {
                    openNewsActivity();
                    if (audioItem != null) {
                        PopupTipManager.getInstance().incrementClickCount();
                        ActionReporter reporter = new ActionReporter(null);
                        reporter.setItem(audioItem.docId, audioItem.reportSource, audioItem.impId, audioItem.reportTag);
                        reporter.send();

                        // newsItem is handed to the host here, while the paid branch hands over
                        // paidAudioItem itself.
                        cardListView.setItemData(newsItem);
                        // Recording the docId makes hasVisited true on the next refreshContent, so
                        // the read color set just below survives a rebind.
                        GlobalDataCache.getInstance().markVisited(audioItem.docId, null);
                        setTextReadColor(titleView, true);
                    }
                } else if (paidAudioItem != null) {
                    // The context is cast to Activity here, so a paid card must be built from an
                    // Activity context; the fixed source string and the docId are passed as-is.
                    PayFmAlbumDetailActivity.launchActivity((Activity)context, "ifeng_fm", paidAudioItem.docId);
                    ActionReporter reporter = new ActionReporter(null);
                    reporter.setItem(paidAudioItem.docId, paidAudioItem.reportSource, paidAudioItem.impId, paidAudioItem.reportTag);
                    reporter.send();

                    cardListView.setItemData(paidAudioItem);
                    GlobalDataCache.getInstance().markVisited(paidAudioItem.docId, null);
                    setTextReadColor(titleView, true);
                }
                NBSEventTraceEngine.onClickEventExit();

            }
        });
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();

        // The image is hidden either when images are turned off app-wide or when the item has no
        // URL; see shouldHideImage.
        if (shouldHideImage()) {
            if (imageFrame != null) {
                imageFrame.setVisibility(View.GONE);
            }
            // newsImage is used without a null check, so initViews must have run before any
            // refresh.
            newsImage.setVisibility(View.GONE);
        } else {
            if (imageFrame != null) {
                imageFrame.setVisibility(View.VISIBLE);
            }
            setImageSize(newsImage);
            newsImage.setVisibility(View.VISIBLE);
            String imageUrl;
            // When neither item is set, shouldHideImage returns true, so this branch runs only
            // when one item has a non-empty URL, and the else arm reaches paidAudioItem only when
            // it is the one set.
            if (audioItem != null) {
                imageUrl = audioItem.imageUrl;
            } else {
                imageUrl = paidAudioItem.imageUrl;
            }
            // The arguments 4 and true go to the base-class loader unchanged.
            loadImage(newsImage, imageUrl, 4, true);
        }

        // With no item set, the title keeps the unread color.
        boolean hasVisited = false;
        if (audioItem != null) {
            hasVisited = GlobalDataCache.getInstance().hasVisited(audioItem.docId);
        } else if (paidAudioItem != null) {
            hasVisited = GlobalDataCache.getInstance().hasVisited(paidAudioItem.docId);
        }
        setTextReadColor(titleView, hasVisited);

        // A recycled view may still carry the free-item listener; clearing it and making the image
        // non-clickable stops a tap on it from playing the previous item.
        if (paidAudioItem != null) {
            newsImage.setOnClickListener(null);
            newsImage.setClickable(false);
            // tagIcon comes from the base class and may be absent, hence the null check; for paid
            // albums it shows the paid_fm badge.
            if(tagIcon != null){
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.paid_fm);
            }
        } else {
            // A fresh listener replaces any earlier one on every refresh; tapping the image plays
            // the audio in place instead of opening the article.
            newsImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    String channelId = audioItem.channelId;
                    AudioItem.AudioColumn Column = null;
                    // The column built from the item's channel name and id goes into the AudioItem
                    // handed to the player below.
                    Column = Column.fromChannel(audioItem.channelName, channelId, "ch");
                    ContentValues values = new ContentValues();
                    if (!TextUtils.isEmpty(audioItem.logMeta)) {
                        values.put("logmeta", audioItem.logMeta);
                    }
                    if (TextUtils.isEmpty(audioItem.impId)) {
                        values.put("impid", audioItem.impId);
                    }
                    values.put("itemid", audioItem.docId);
                    // Only these three host activity types can play audio. Each gets a new
                    // AudioItem wrapping the entry and column, and the action is reported with
                    // that page's enum id and the constants 101 and 31. Any other host gets a
                    // toast instead.
                    if (context instanceof NavibarHomeActivity) {
                        ((NavibarHomeActivity) context).playAudio(new AudioItem(audioItem, Column));
                        values.put("actionSrc", "playInChannel");
                        UserActionReporter.reportActionWord(101,
                                ((NavibarHomeActivity) context).getPageEnumid(), 31, audioItem.logMeta);
                        ReportTracker.onEvent(AudioCardView.this.getContext(), "audioPlayer");
                    } else if (context instanceof ContentListActivity) {
                        ((ContentListActivity) context).playAudio(new AudioItem(audioItem, Column));
                        values.put("actionSrc", "playInContentList");
                        UserActionReporter.reportActionWord(101,
                                ((ContentListActivity) context).getPageEnumid(), 31, audioItem.logMeta);
                        ReportTracker.onEvent(AudioCardView.this.getContext(), "audioPlayer");
                    } else if (context instanceof BookedChannelContentActivity) {
                        ((BookedChannelContentActivity) context).playAudio(new AudioItem(audioItem, Column));
                        values.put("actionSrc", "playInContentList");
                        UserActionReporter.reportActionWord(101,
                                ((BookedChannelContentActivity) context).getPageEnumid(), 31,
                                audioItem.logMeta);
                        ReportTracker.onEvent(AudioCardView.this.getContext(), "audioPlayer");
                    } else {
                        ToastUtils.showToast("暂时不支持在这里播放，试试首页或搜索页", false);
                    }
                    // The click count and the ActionReporter report run in every case, including
                    // the toast branch where nothing plays.
                    PopupTipManager.getInstance().incrementClickCount();
                    ActionReporter reporter = new ActionReporter(null);
                    reporter.setItem(audioItem.docId, audioItem.reportSource, audioItem.impId, audioItem.reportTag);
                    reporter.send();

                    cardListView.setItemData(newsItem);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }

    /**
     * Overload for a free item: sets the base fields directly, clears the paid field, then
     * delegates with false and 0.
     */
    public void setItemData(NewsListHost o, CardItem n, AudioItem2 item, int cellLayoutWidth) {
        super.cardListView = o;
        super.itemData = n;
        this.audioItem = item;
        this.paidAudioItem = null;
        super.setItemData(o, n, false, 0);
    }

    /**
     * Overload for a paid album, mirroring the free one with the roles of the two fields swapped.
     */
    public void setItemData(NewsListHost o, CardItem n, AudioArticle item, int cellLayoutWidth) {
        super.cardListView = o;
        super.itemData = n;
        this.audioItem = null;
        this.paidAudioItem = item;
        super.setItemData(o, n, false, 0);
    }

    /**
     * Launches the news page for newsItem, which is set by the base class; if there is none yet,
     * the tap does nothing.
     */
    private void openNewsActivity() {
        if (newsItem == null) {
            return;
        }

        // The docId is sent as both docid and listItemId, and logMeta as both log_meta_for_audio
        // and logmeta; the list context comes from the host.
        Intent intent = new Intent(getContext(), NewsActivity.class);
        intent.putExtra("docid", newsItem.docId);
        intent.putExtra("pageType", NewsItem.ItemType.Audio);
        intent.putExtra("source_type", cardListView.getSourceType());
        intent.putExtra("channelid", cardListView.getChannelId());
        intent.putExtra("keywords", cardListView.getKeyword());
        intent.putExtra("wordId", cardListView.getWordId());
        intent.putExtra("sourcename", cardListView.getSourceName());
        intent.putExtra("listItemId", newsItem.docId);
        intent.putExtra("log_meta_for_audio", newsItem.logMeta);
        intent.putExtra("impid", newsItem.impId);
        intent.putExtra("logmeta", newsItem.logMeta);
        // push_meta is attached only when the host has push metadata with a non-empty docId.
        if (cardListView.getPushMeta() != null && !TextUtils.isEmpty(cardListView.getPushMeta().docId)) {
            intent.putExtra("push_meta", cardListView.getPushMeta());
        }
        // The data source travels through an application-wide field rather than the intent, so
        // each open overwrites the previous value.
        if (cardListView.getDataSource() != null) {
            HipuApplication.getInstance().mTempDataSource = cardListView.getDataSource();
        }
        int requestCode = -1;

        // Opens through the host with the slide_in_right and stay animations and request code -1.
        cardListView.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, requestCode);
    }

    @Override
    protected boolean shouldHideImage() {
        // noImage starts true, so the image stays hidden whenever image downloads are off or no
        // item is set. Otherwise the set item's URL decides: an empty imageUrl hides the image and
        // a non-empty one shows it.
        boolean noImage = true;
        if (HipuApplication.getInstance().shouldDownloadImage()) {
            if (audioItem != null) {
                noImage = TextUtils.isEmpty(audioItem.imageUrl);
            } else if (paidAudioItem != null) {
                noImage = TextUtils.isEmpty(paidAudioItem.imageUrl);
            }
        }
        return noImage;
    }
}
