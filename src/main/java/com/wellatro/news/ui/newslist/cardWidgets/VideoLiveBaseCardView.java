/*
 * Provides the shared behavior of video cards in a news list: a large preview image with a play
 * button, a duration badge and a title, plus playback, detail navigation and dislike handling.
 * Construction runs the subclass hook inflateLayout, then the shared bindChildViews lookup, then
 * the subclass hook findViews. setItemData stores the card, its VideoItem and the list context,
 * then calls bindHeader followed by the subclass bindData. Taps on the play button, image or title
 * use the item's playType to choose between inline playback and opening a detail or immersive
 * screen. The dislike path removes the item from local favorites, adds it to the deleted-doc cache
 * and hides it through the host.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.CardActionHelper;
import unnamed.DislikeNewsRequest;
import unnamed.DislikePopupHelper;
import unnamed.DocumentParser;
import unnamed.TimeFormatter;
import unnamed.LocalFavoriteDao;
import unnamed.GlobalDataCache;
import unnamed.NetworkUtils;
import unnamed.NewsItem;
import unnamed.NewsListFactory;
import unnamed.NewsListHost;
import unnamed.ToastUtils;
import unnamed.VideoItem;
import unnamed.VideoPlayerManager;

/**
 * base card view for video live cards
 */
@NBSInstrumented
public abstract class VideoLiveBaseCardView extends LinearLayout implements View.OnClickListener {

    protected View titleBackground;
    protected TextView titleView;
    protected View middleDivider;
    protected YdNetworkImageView largeImage;
    protected TextView durationView;
    protected ImageView playButton;
    protected ProgressBar loadProgress;
    protected Context context;
    protected VideoItem newsData = null;
    protected NewsListHost actionListener = null;
    protected int position = 0;
    protected int listType = 1;
    protected String channelId = null;
    /**
     * Report source label; the large-image subclass hands it to its info panel.
     */
    protected String sourceType = "videolive";
    protected boolean compact = false;
    protected boolean titleLocked = false;
    protected boolean isPlaying = false;
    public int sizeLimit = 49;
    protected CardItem cardItem;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VideoLiveBaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoLiveBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoLiveBaseCardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Hook order matters: the layout must be inflated before bindChildViews looks up the shared
     * ids, and findViews runs last so subclasses can use the shared views. These hooks run inside
     * the superclass constructor, before a subclass's own field initializers, so a subclass field
     * given an initializer would overwrite what findViews stored.
     */
    private void init(Context mContext) {
        context = mContext;
        inflateLayout();
        initViews();
    }

    /**
     * cardItem.data must be a VideoItem or the cast throws. The item itself is modified: fromList
     * is set from isSub, and a relative tag icon path is rewritten.
     */
    public void setItemData(NewsListHost listener, CardItem cardItem, int position, boolean compact, int type, boolean isSub) {
        this.actionListener = listener;
        this.position = position;
        this.compact = compact;
        this.cardItem = cardItem;
        newsData = (VideoItem) this.cardItem.data;
        newsData.fromList = isSub;
        channelId = newsData.channelName;
        listType = type;
        // Paths without an http prefix get a fixed image host base prepended, e.g. "tag.png"
        // becomes that base plus "tag.png". The result is written back to the item, so a later
        // bind sees the http prefix and leaves it alone.
        if (!TextUtils.isEmpty(newsData.tagIconUrl) && !newsData.tagIconUrl.startsWith("http")) {
            newsData.tagIconUrl = "http://s.images.example/c/" + newsData.tagIconUrl;
        }
        updateView();
    }

    protected void updateView() {
        bindHeader();
        bindData();
    }

    /**
     * The title text size is reapplied on every bind, so a change to the list text size setting
     * shows up on recycled cards.
     */
    public void bindHeader() {
        if (!TextUtils.isEmpty(newsData.imageUrl)) {
            largeImage.setVisibility(VISIBLE);
            largeImage.setImageUrl(newsData.imageUrl, 7, false);
        }
        titleView.setTextSize(HipuApplication.getInstance().getListTextSize());
        if (!TextUtils.isEmpty(newsData.title)) {
            titleView.setText(newsData.title);
        }
        // Hidden first, then shown with its badge background only when the formatted duration is
        // non-empty.
        durationView.setVisibility(View.GONE);
        String time = TimeFormatter.formatDuration(newsData.duration);
        if (!TextUtils.isEmpty(time)) {
            durationView.setText(time);
            durationView.setVisibility(VISIBLE);
            durationView.setBackgroundResource(R.drawable.pic_number_bg);
        } else {
            durationView.setVisibility(View.GONE);
        }
    }

    protected void initViews() {
        bindChildViews();
        findViews();
    }

    protected abstract void inflateLayout();

    protected abstract void bindData();

    public void bindChildViews() {
        middleDivider = findViewById(R.id.middleDivider);
        titleView = (TextView) findViewById(R.id.video_title);
        titleView.setOnClickListener(this);
        largeImage = (YdNetworkImageView) findViewById(R.id.large_image);
        largeImage.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.video_play_button);
        durationView = (TextView) findViewById(R.id.video_duration);
        loadProgress = (ProgressBar) findViewById(R.id.video_load_progress);
        playButton.setOnClickListener(this);
        loadProgress.setVisibility(View.GONE);
        titleBackground = findViewById(R.id.title_background);
        // The title background's height can only be derived once the image has been measured, so
        // it is set on the first layout pass to 35% of the image height; e.g. a 400 px image gives
        // 140 px, with the cast truncating any fraction. The listener then removes itself so it
        // runs once.
        titleBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = titleBackground.getLayoutParams();
                params.height = (int) (largeImage.getHeight() * 0.35);
                titleBackground.setLayoutParams(params);
                // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
                // removeGlobalOnLayoutListener name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    titleBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    titleBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }


    protected abstract void findViews();

    /**
     * When offline it shows a toast and does nothing else. Local-only items and items with a
     * nonzero playType go through playFromPosition, playType 0 plays inline in the card, and a
     * null item does nothing.
     */
    private void tryPlay() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showToast(getResources().getString(R.string.network_disconnected), false);
        } else {
            if (newsData != null && newsData.localOnly) {
                playFromPosition(newsData.playType, newsData.fromList);
            } else {
                if (newsData != null) {
                    if (newsData.playType == 0) {
                        playVideo();
                    } else {
                        playFromPosition(newsData.playType, newsData.fromList);
                    }
                }
            }
        }
    }

    /**
     * Caches the item before starting the shared player over the large image at its measured size;
     * the context must be an Activity for the cast to succeed.
     */
    protected void playVideo() {
        DocumentParser.cache(newsData);
        VideoPlayerManager.getInstance().startVideo((Activity) getContext(), largeImage, playButton, largeImage.getMeasuredWidth(), largeImage.getMeasuredHeight(), NewsListFactory.buildParams(newsData));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.video_play_button:
                tryPlay();
                break;
            case R.id.large_image:
                // Image taps only play when the item has a video id.
                if (newsData != null && newsData.videoId != null) {
                    tryPlay();
                }
                break;
            case R.id.video_title:
                playFromPosition(newsData == null ? 1 : newsData.playType, newsData.fromList);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Each open first sends a "video_live" action report and calls switchVideo on the shared
     * player, and only then opens the screen chosen by playWithType.
     */
    protected void playFromPosition(int pos, boolean isSub) {
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.report(null, newsData, 0, null, "video_live");
        actionReporter.send();
        VideoPlayerManager.getInstance().switchVideo();
        playWithType(NewsItem.ItemType.Video, pos, isSub);
    }

    protected void playWithType(NewsItem.ItemType itemType, int pos, boolean isSub) {
        // Position 2 opens the immersive video screen, except inside the favorites, push list and
        // reading history screens (see canReport). There, as for every other value, it opens the
        // detail screen.
        if (pos == 2 && canReport()) {
            CardActionHelper.openVideoImmerse(getContext(), newsData, itemType, actionListener, isSub);
        } else {
            CardActionHelper.openDetailWithOptions(getContext(), newsData, itemType, actionListener, false, isSub);
        }
    }

    protected boolean canReport() {
        return !(getContext() instanceof FavoritesListActivity)
                && !(getContext() instanceof PushNewsListActivity)
                && !(getContext() instanceof ReadingHistoryActivity);
    }

    /**
     * The popup's flag is inverted, so onDislike sends a server dislike only when the feedback
     * reports enough as false.
     */
    protected void showMoreMenu(View parent, View v) {
        DislikePopupHelper helper = new DislikePopupHelper(context, newsData);
        helper.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean enough) {
                onDislike(!enough);
            }
        });
        helper.show(parent, v);
    }

    /**
     * Steps run in this order: local favorite removal, an optional server dislike for the doc in
     * this channel and list type, the deleted-doc cache, player release, and finally the host
     * hides this view by doc id. The host must have been set by setItemData.
     */
    protected void onDislike(boolean disliked) {
        LocalFavoriteDao.deleteItem(newsData);
        if (disliked) {
            DislikeNewsRequest request = new DislikeNewsRequest(null);
            request.dislikeNews(newsData.docId, channelId, listType, -1, false,
                    null, newsData.groupId, newsData.groupFromId);
            request.send();
        }
        GlobalDataCache.getInstance().addDeletedDoc(newsData);
        VideoPlayerManager.getInstance().onRelease();
        actionListener.showViewWithTag(this, newsData.docId);
    }
}
