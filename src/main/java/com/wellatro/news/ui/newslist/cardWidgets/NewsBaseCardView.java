/*
 * Renders one news card in a feed list and holds the sizing, binding, click and dislike logic that
 * concrete card layouts share. It sizes the thumbnail and text column from the screen width, then
 * binds an ArticleItem2 taken from a CardItem. Binding draws the title with highlight spans and a
 * read or unread colour, then fills a bottom info row with source, tag, comment count and time.
 * setItemData runs initViews and then refreshContent. refreshContent either fills the bottom row
 * at once or, in deferred mode, measures the title and lets layoutBottomPanel inflate an inner or
 * outer bottom-panel stub before binding it. Card clicks open a detail screen through the host
 * list, and the toggle button leads to a dislike flow that reports the item and asks the host to
 * remove the card.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.content.video.VideoImmerseActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.ActionReporter;
import unnamed.CardItem;
import unnamed.AmazingComment;
import unnamed.ArticleItem2;
import unnamed.BadgeDrawables;
import unnamed.BroadcastHelper;
import unnamed.CardListBuilder;
import unnamed.DataSource;
import unnamed.DislikeNewsRequest;
import unnamed.DislikePopupHelper;
import unnamed.LocalFavoriteDao;
import unnamed.FeedbackPopup;
import unnamed.FontScaleUtil;
import unnamed.GlobalDataCache;
import unnamed.NetworkUtils;
import unnamed.NewsListAdapter;
import unnamed.NewsListHost;
import unnamed.PageEnumIdProvider;
import unnamed.PopupTipManager;
import unnamed.PopupWindowManager;
import unnamed.ReportTracker;
import unnamed.ScreenUtil;
import unnamed.ThemeManager;
import unnamed.TimeFormatter;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.VideoCard;
import unnamed.VideoItem;
import unnamed.VideoPlayerManager;

/**
 * Concrete subclasses supply a layout holding the ids looked up here (news_title, middleDivider,
 * content_panel and the bottom-row ids), and may hook in through onDataBound, onPostBind and
 * setTitleRead.
 */
@NBSInstrumented
public abstract class NewsBaseCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Caps the counted title lines and sets the outer-panel threshold: a count above maxTitleLines
     * - 1 (3 lines with the value 3) counts as multiline in layoutBottomPanel.
     */
    private static int maxTitleLines = 3;
    /**
     * Created on each attach and unregistered on detach, so it only reacts while the card is in a
     * window.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Both bottom panels start null and are inflated from view stubs on first need in
     * layoutBottomPanel, then reused by toggling visibility.
     */
    private View outerBottomPanel;
    private View innerBottomPanel;
    /**
     * Set once in initViews; setNeedDerralLoad and layoutBottomPanel change its bottom margin.
     */
    private View contentPanel;
    /**
     * imageWidth, imageHeight, innerPadding and textWidth are pixel sizes set in initDimensions;
     * countTitleLines later rewrites textWidth depending on whether the image is hidden.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected int innerPadding;
    protected int textWidth;
    protected View middleDivider = null;
    protected YdNetworkImageView hotFlag = null;
    protected TextView titleView = null;
    protected TextView sourceView = null;
    protected TextView timeView = null;
    protected TextView commentCountView = null;
    protected ImageView videoTag = null;
    protected ImageView multiImgTag = null;
    protected TextView sourceChannelTag = null;
    protected ImageView tagIcon = null;
    protected View adTag = null;
    protected View extraTagView = null;
    protected boolean bottomHidden = false;
    protected boolean showSmallImage = false;
    /** How the card is drawn; a compact card hides compactHiddenView. */
    protected final CardStyle cardStyle = new CardStyle();
    protected View compactHiddenView = null;
    /**
     * Keeps its default of 24 until setItemData maps a known kind and type; when no branch
     * matches, the value from an earlier bind stays.
     */
    public int cardType = 24;
    View toggleButton = null;
    protected boolean isLastItem = false;
    protected boolean nightMode = false;
    /**
     * Used as is only in the layout editor, where initDimensions skips reading the real scale
     * factor.
     */
    protected float scaleFactor = 2.0f;
    int paddingLeft = 0;
    int screenWidth = 0;
    protected String channelId = null;
    int position = 0;
    /**
     * Guards the one-time findViewById pass in initViews, so recycled cards only refresh the
     * toggle visibility.
     */
    protected boolean viewsInitialized = false;
    String savedTitle = null;
    String savedSource = null;
    /**
     * At most one delete popup exists per card; dismissDeletePopup clears this field and onClick
     * checks it before opening detail.
     */
    PopupWindow deletePopup = null;
    Context context = null;
    protected ArticleItem2 newsItem = null;
    protected CardItem itemData = null;
    protected NewsListHost cardListView = null;
    /**
     * Decides whether the time text is shown. layoutBottomPanel sets it to true for multiline
     * layouts and false otherwise, and setBottomPanelData only ever turns it on.
     */
    private boolean bottomPanelShown = false;

    /**
     * While true, bottom-row views are neither bound nor filled; refreshContent measures the title
     * instead, and layoutBottomPanel clears the flag before binding the chosen panel.
     */
    protected boolean needDerralLoad = false;

    /**
     * Ensures layoutBottomPanel runs once per deferred cycle, whichever of the direct measurement
     * in refreshContent or the global layout listener gets there first.
     */
    private boolean layoutMeasured = false;

    public NewsBaseCardView(Context context) {
        this(context, null);
    }

    public NewsBaseCardView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDimensions();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected NewsBaseCardView(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDimensions();
    }

    /**
     * Example with scaleFactor 3.0, a 1080px short side and a 45px left padding: paddingWidth = 90
     * + 18 = 108, imageWidth = 972 / 3 = 324 (the cap of 108 * 3 is also 324), imageHeight = 217,
     * innerPadding = 21 * 3 = 63, and textWidth = 1080 - 90 - 324 - 45 = 621.
     */
    private void initDimensions() {
        // In the layout editor the singletons are skipped, so nightMode stays false and
        // scaleFactor keeps its default of 2.0.
        if (!isInEditMode()) {
            nightMode = ThemeManager.getInstance().isNightMode();
            scaleFactor = ScreenUtil.getScaleFactor();
        }
        savedTitle = null;
        savedSource = null;

        paddingLeft = (int) HipuApplication.getInstanceApplication().getApplicationContext().getResources().getDimension(R.dimen.news_list_padding_left);
        float dividerWidth = 0;
        float paddingWidth = dividerWidth + paddingLeft * 2 + 3 * 2.0f * scaleFactor;
        // Taking the shorter side keeps the sizes the same in portrait and landscape.
        screenWidth = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        // The cast applies to the subtraction before the integer division by 3, so the
        // three-column width is rounded down.
        imageWidth = (int) (screenWidth - paddingWidth) / 3;
        // These are exact float matches; densities of 2.75 and 2.5 get fixed pixel caps of 328 and
        // 332, and any other density is capped at 108 scaled units.
        if (scaleFactor == 2.75) {
            imageWidth = Math.min(328, imageWidth);
        } else if (scaleFactor == 2.5) {
            imageWidth = Math.min(332, imageWidth);
        } else {
            imageWidth = Math.min((int) (108 * scaleFactor), imageWidth);
        }
        imageHeight = (int) (imageWidth * 0.67f);
        // Extra height added under a title that fits beside the image; densities of 3.0 and above
        // use 21 units, lower ones use 23.
        innerPadding = (int) ((scaleFactor >= 3.0f ? 21 : 23) * scaleFactor);
        textWidth = (int) (screenWidth - paddingLeft * 2 - imageWidth - 15.0f * scaleFactor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every broadcast delivered through BroadcastHelper re-reads the visited state, so the
        // title colour follows reads made on other screens.
        broadcastReceiver = BroadcastHelper.register(getContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips items without a docId, because hasVisited is keyed by it.
                if (newsItem != null && !TextUtils.isEmpty(newsItem.docId)) {
                    setTitleRead(GlobalDataCache.getInstance().hasVisited(newsItem.docId));
                }
            }
        });
    }

    protected void setTitleRead(boolean isRead) {
        setTextReadColor(titleView, isRead);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing the delete popup here stops it from staying on screen after the card leaves
        // the window.
        BroadcastHelper.unregister(getContext(), broadcastReceiver);
        dismissDeletePopup();
    }

    /**
     * initViews must run before refreshContent because refreshContent dereferences titleView and
     * middleDivider; refreshContent also reads itemData.hidden, so data must be non-null whenever
     * an article item is set. A data value that is not an ArticleItem2 leaves the earlier newsItem
     * and channelId in place.
     */
    public void setItemData(NewsListHost listView, CardItem data, boolean isLastItem, int position) {
        this.cardListView = listView;
        this.itemData = data;
        if (data != null) {
            if (data.data instanceof ArticleItem2) {
                this.newsItem = (ArticleItem2) data.data;
                this.channelId = this.newsItem.channelId;
            }
        }
        // A tag image path that lacks an http prefix is turned into a full URL by prepending a
        // fixed base. The item is changed in place, so later binds of the same item skip this
        // step.
        if (this.newsItem != null && !TextUtils.isEmpty(newsItem.tagImageUrl) && !newsItem.tagImageUrl.startsWith("http")) {
            newsItem.tagImageUrl = "http://s.newsfeed.example/c/" + newsItem.tagImageUrl;
        }
        this.isLastItem = isLastItem;
        this.position = position;
        initViews();
        refreshContent();
        // The card itself is the click listener, so taps on its body reach the default branch of
        // onClick.
        setOnClickListener(this);
        // Maps the item's kind and, for "news", its numeric type to cardType; for example kind
        // "news" with type 41 gives 5, types 20 to 23 give 13, and kind "video" gives 40.
        if (this.newsItem != null) {
            if ("news".equals(this.newsItem.kind)) {
                if (this.newsItem.type == 0) {
                    cardType = 1;
                } else if (this.newsItem.type == 1) {
                    cardType = 2;
                } else if (this.newsItem.type == 2) {
                    cardType = 3;
                } else if (this.newsItem.type == 3) {
                    cardType = 4;
                } else if (this.newsItem.type == 47) {
                    cardType = 7;
                } else if (this.newsItem.type == 41) {
                    cardType = 5;
                } else if (this.newsItem.type == 48) {
                    cardType = 8;
                } else if (this.newsItem.type == 43) {
                    cardType = 6;
                } else if (this.newsItem.type == 5) {
                    cardType = 9;
                } else if (this.newsItem.type == 4) {
                    cardType = 10;
                } else if (this.newsItem.type == 20 || this.newsItem.type == 22
                        || this.newsItem.type == 21 || this.newsItem.type == 23) {
                    cardType = 13;
                }
            } else if ("newslist".equals(this.newsItem.kind)) {
                cardType = 16;
            } else if ("guessmore_newslist".equals(this.newsItem.kind)) {
                cardType = 17;
            } else if ("audio".equals(this.newsItem.kind)) {
                cardType = 31;
            } else if ("video".equals(this.newsItem.kind)) {
                cardType = 40;
            } else if ("appcard_with_news".equals(this.newsItem.kind)) {
                cardType = 61;
            }
        }
    }

    /**
     * On the first call the bottom row is looked up inside the card's own layout by binding the
     * card itself as the panel; when needDerralLoad is already set, that binding only skips the
     * lookup and the inflated panel is bound later.
     */
    protected void initViews() {
        if (!viewsInitialized) {
            viewsInitialized = true;
            titleView = (TextView) findViewById(R.id.news_title);
            middleDivider = findViewById(R.id.middleDivider);
            contentPanel = findViewById(R.id.content_panel);
            videoTag = (ImageView) findViewById(R.id.video_tag);
            multiImgTag = (ImageView) findViewById(R.id.multi_img_tag);
            // The card's own view tree serves as the bottom panel in the non-deferred case.
            bindBottomPanel(this);
        } else if (!needDerralLoad && toggleButton != null && newsItem != null) {
            // On rebinding, the toggle follows the new item's toggleHiddenInList flag, which is
            // left alone while a deferred layout is pending.
            toggleButton.setVisibility(newsItem.toggleHiddenInList ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Must be called before setItemData to take effect. It hides any existing bottom panels, gives
     * the content panel a 13-unit bottom margin for the collapsed state, and resets layoutMeasured
     * so the next refresh measures the title again.
     */
    public void setNeedDerralLoad() {
        needDerralLoad = true;
        layoutMeasured = false;
        if (outerBottomPanel != null) {
            outerBottomPanel.setVisibility(GONE);
        }
        if (innerBottomPanel != null) {
            innerBottomPanel.setVisibility(GONE);
        }
        if (contentPanel != null) {
            LayoutParams lp = (LayoutParams) contentPanel.getLayoutParams();
            lp.setMargins(0, 0, 0, (int) (13 * scaleFactor));
            contentPanel.setLayoutParams(lp);
        }
    }

    /**
     * Looks the bottom-row views up inside the given group. The visibility step at the end reads
     * newsItem, so a toggle button found in the group requires a bound item.
     */
    protected void bindBottomPanel(ViewGroup bottomPanel) {
        if (bottomPanel != null) {
            if (!needDerralLoad) {
                sourceChannelTag = (TextView) bottomPanel.findViewById(R.id.sourceChannelTag);
                sourceView = (TextView) bottomPanel.findViewById(R.id.news_source);
                timeView = (TextView) bottomPanel.findViewById(R.id.news_time);
                hotFlag = (YdNetworkImageView) bottomPanel.findViewById(R.id.hotFlag);
                commentCountView = (TextView) bottomPanel.findViewById(R.id.txtCommentCount);
                toggleButton = bottomPanel.findViewById(R.id.btnToggle);
                tagIcon = (ImageView) bottomPanel.findViewById(R.id.tag_icon);
                adTag = bottomPanel.findViewById(R.id.ad_tag);
                extraTagView = bottomPanel.findViewById(R.id.extra_tag);
                // Inside ContentListActivity the toggle is made INVISIBLE, which keeps its space
                // in the row; everywhere else its touch area is enlarged instead.
                if (context instanceof ContentListActivity) {
                    if (toggleButton != null) {
                        toggleButton.setVisibility(INVISIBLE);
                    }
                } else {
                    setupTouchDelegate();
                }
                toggleButton.setOnClickListener(this);
                boolean setSmallFont = false;
                // Screens narrower than 481px get fixed smaller sizes that include the title.
                // Wider ones keep the title size and set the info texts from
                // FontScaleUtil.unscaleFont(10).
                if (ScreenUtil.getScreenWidth() < 481) {
                    setSmallFont = true;
                }
                if (setSmallFont) {
                    titleView.setTextSize(16.5f);
                    sourceView.setTextSize(11);
                    timeView.setTextSize(11);
                    commentCountView.setTextSize(11);
                } else {
                    float size = FontScaleUtil.unscaleFont(10);
                    sourceView.setTextSize(size);
                    commentCountView.setTextSize(size);
                    timeView.setTextSize(size);
                }
            }
            if (toggleButton != null && newsItem.toggleHiddenInList) {
                toggleButton.setVisibility(View.GONE);
            } else if (toggleButton != null) {
                toggleButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Enlarges the toggle's touch target through its parent by 15 density units above, below and
     * to the left, and 20 to the right; at density 3 that is 45px and 60px. The bounds come from
     * the toggle's layout position at the moment of the call.
     */
    private void setupTouchDelegate() {
        final int increaseAreaSize = (int) ScreenUtil.getDensity();
        View parent = (View) toggleButton.getParent();
        Rect bounds = new Rect();
        bounds.top = toggleButton.getTop() - 15 * increaseAreaSize;
        bounds.bottom = toggleButton.getBottom() + 15 * increaseAreaSize;
        bounds.left = toggleButton.getLeft() - 15 * increaseAreaSize;
        bounds.right = toggleButton.getRight() + 20 * increaseAreaSize;
        parent.setTouchDelegate(new TouchDelegate(bounds, toggleButton));
        // Returning false leaves the event to the normal click handling, so the toggle's click
        // listener still fires.
        toggleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Sums the per-character advance widths from the view's own paint; the result is 0 for a null
     * view or empty text.
     */
    private float measureTextWidth(TextView view, String text) {
        float result = 0;
        if (view != null && !TextUtils.isEmpty(text)) {
            Paint paint = view.getPaint();
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            for (int i = 0; i < text.length(); i++) {
                result += widths[i];
            }
        }
        return result;
    }

    /**
     * Estimates the width taken by the info row (source, tag icon or channel label, a fixed
     * allowance, comment count) and shows the time only if it still fits in textWidth. Example at
     * scale 3 with textWidth 621: source 120, icon 87, allowance 105 and count 50 + 30 give 392
     * used, leaving 229, so a 100px time needs 130 and is shown when bottomPanelShown is true.
     */
    protected void setBottomPanelData() {
        boolean showTime;
        if (!needDerralLoad) {
            float usedWidth = 0;
            // This local shadows the field and is read fresh from ScreenUtil.
            float scaleFactor = ScreenUtil.getScaleFactor();
            int sourceLength = 0;
            if (sourceView != null && newsItem != null) {
                sourceView.setText(newsItem.source);
                if (getNightMode()) {
                    sourceView.setTextColor(getResources().getColor(R.color.content_other_text_nt));
                } else {
                    sourceView.setTextColor(getResources().getColor(R.color.content_other_text));
                }
                int badgeRes = BadgeDrawables.getSmallBadgeRes(newsItem.badgeLevel);
                sourceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, badgeRes, 0);
                sourceView.setCompoundDrawablePadding(3);

                // sourceLength counts characters, not pixels; only its total is compared with 9
                // below.
                sourceLength += newsItem.source.length();
                usedWidth += measureTextWidth(sourceView, newsItem.source);
            }
            if (newsItem != null && !TextUtils.isEmpty(newsItem.tagImageUrl)) {
                if (hotFlag != null) {
                    hotFlag.setVisibility(VISIBLE);
                    hotFlag.setDefaultImageResId(R.drawable.list_tag_recommend);
                    hotFlag.setImageUrl(newsItem.tagImageUrl, 0, true);
                }
                if (sourceChannelTag != null) {
                    sourceChannelTag.setVisibility(GONE);
                }
                // Each branch that shows a tag adds both its character count and its pixel width:
                // the icon counts as 3 characters and 29 units, the channel label as its text
                // length and its width plus 15 units.
                sourceLength += 3; // icon length is 3
                usedWidth += 29 * scaleFactor;
            } else if (newsItem != null && !TextUtils.isEmpty(newsItem.sourceChannelName)) {
                if (hotFlag != null) {
                    hotFlag.setVisibility(GONE);
                }
                if (sourceChannelTag != null) {
                    sourceChannelTag.setVisibility(VISIBLE);
                    sourceChannelTag.setText(newsItem.sourceChannelName);
                }
                sourceLength += newsItem.sourceChannelName.length();
                usedWidth += measureTextWidth(sourceChannelTag, newsItem.sourceChannelName) + 15 * scaleFactor;
            } else {
                if (hotFlag != null) {
                    hotFlag.setVisibility(GONE);
                }
                if (sourceChannelTag != null) {
                    sourceChannelTag.setVisibility(GONE);
                }
            }
            // A fixed allowance of 75px plus 10 units is always counted as used, whatever else the
            // row shows.
            usedWidth += 75 + 10 * scaleFactor;
            if (commentCountView != null) {
                if (newsItem != null && newsItem.commentCount > 0) {
                    // The count is shown with a one-character suffix, and the same string is
                    // measured below so the width estimate matches the text on screen.
                    commentCountView.setText(String.valueOf(newsItem.commentCount) + "评");
                    commentCountView.setVisibility(VISIBLE);
                    usedWidth += measureTextWidth(commentCountView, newsItem.commentCount + "评") + 10 * scaleFactor;
                } else {
                    commentCountView.setVisibility(GONE);
                }
            }
            // Once true the flag stays true; it turns on when the characters of source and tag
            // total less than 9, for example 5 + 3 = 8 shows the time while 6 + 3 = 9 does not.
            if (!bottomPanelShown) {
                bottomPanelShown = sourceLength < 9;
            }

            float remainWidth = textWidth - usedWidth;
            // newsItem is dereferenced here, so this step requires a bound item; the time is
            // formatted against the cache's lastSaveTime.
            String time = TimeFormatter.format(newsItem.publishTime, getContext(), GlobalDataCache.getInstance().lastSaveTime);
            showTime = remainWidth > measureTextWidth(timeView, time) + 10 * scaleFactor;

            if (timeView != null) {
                timeView.setText(bottomPanelShown && showTime ? TimeFormatter.format(newsItem.publishTime, getContext(), GlobalDataCache.getInstance().lastSaveTime) : "");
            }
        }
    }

    /**
     * Does nothing without a bound item. It sets the title from the app-wide list text size and
     * keys the read colour by the original id when the item has one, else by docId.
     */
    protected void refreshContent() {
        if (newsItem != null) {
            if (toggleButton != null) {
                toggleButton.setVisibility(newsItem.toggleHidden ? GONE : toggleButton.getVisibility());
            }
            // A hidden card keeps its divider space but makes the divider INVISIBLE.
            if (itemData.hidden) {
                middleDivider.setVisibility(INVISIBLE);
            } else {
                middleDivider.setVisibility(VISIBLE);
            }

            titleView.setTextSize(HipuApplication.getInstance().getListTextSize());
            titleView.setText(formatTitle(newsItem.title));
            String title = titleView.getText().toString();
            String docId = newsItem.hasOriginalId() ? newsItem.getOriginalId() : newsItem.docId;
            boolean isRead = GlobalDataCache.getInstance().hasVisited(docId);
            setTextReadColor(titleView, isRead);

            if (videoTag != null) {
                if (newsItem != null && newsItem.type == 20 || newsItem.type == 22 || newsItem.type == 21 ||
                        newsItem.type == 23) {
                    videoTag.setVisibility(View.VISIBLE);
                } else {
                    videoTag.setVisibility(View.GONE);
                }
            }
            if (multiImgTag != null) {
                // The multi-image tag appears only when NetworkUtils reports type 0 and the item
                // has at least three images.
                if (NetworkUtils.getType() == 0 && newsItem.images != null && newsItem.images.size() >= 3) {
                    multiImgTag.setVisibility(View.VISIBLE);
                } else {
                    multiImgTag.setVisibility(View.GONE);
                }
            }

            // The global layout listener goes in first as a fallback. If the title lines can be
            // measured now, the listener is removed and the panel is laid out at once. Height is
            // lines * lineHeight + (lines - 1) * 2 units; for example 2 lines of 60px at scale 3
            // gives 120 + 6 = 126.
            if (needDerralLoad) {
                titleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                int lines = countTitleLines(title);
                int height = (int) (lines * titleView.getLineHeight() + (lines - 1) * 2 * scaleFactor);
                if (height > 0 && !layoutMeasured) {
                    layoutMeasured = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    }
                    layoutBottomPanel(height, lines);
                }
            } else {
                setBottomPanelData();
            }
        }
    }

    /**
     * Runs after a layout pass and waits until the title has a real height. It then removes itself
     * and lays out with a fixed count of 2 lines, which stays below the multiline threshold unless
     * the image is hidden.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = titleView.getHeight();
            if (height < 1) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            if (!layoutMeasured) {
                layoutMeasured = true;
                layoutBottomPanel(titleView.getHeight(), 2);
            }
        }
    };

    /**
     * Also rewrites textWidth: the full row minus padding when the image is hidden, otherwise
     * minus the image as well. On API 16 and above a StaticLayout built from the title view's own
     * settings gives the line count, capped at maxTitleLines; an older API or any thrown Exception
     * or Error falls through to the manual measurement below.
     */
    private int countTitleLines(String title) {
        if (shouldHideImage()) {
            textWidth = (int) (screenWidth - paddingLeft * 2 - 15.0f * scaleFactor);
        } else {
            textWidth = (int) (screenWidth - paddingLeft * 2 - imageWidth - 15.0f * scaleFactor);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                StaticLayout layout = new StaticLayout(titleView.getText(), 0, title.length(),
                        titleView.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                        titleView.getLineSpacingMultiplier(), titleView.getLineSpacingExtra(),
                        titleView.getIncludeFontPadding(), titleView.getEllipsize(), titleView.getMaxLines());
                int lineCount = layout.getLineCount();
                if (lineCount > maxTitleLines) {
                    lineCount = maxTitleLines;
                }
                return lineCount;
            }
        } catch (Exception e) {
        } catch (Error e) {}

        // fall back to measuring character widths, keeping digit and letter runs together
        int lines = 1;
        // The widths are taken per char of the plain string, so index i in widths lines up with
        // charAt(i).
        Paint paint = titleView.getPaint();
        float[] widths = new float[title.length()];
        paint.getTextWidths(title, widths);

        if (shouldHideImage()) {
            textWidth = (int) (screenWidth - paddingLeft * 2 - 15.0f * scaleFactor);
        } else {
            textWidth = (int) (screenWidth - paddingLeft * 2 - imageWidth - 15.0f * scaleFactor);
        }

        float usedWidth = 0;
        int i = 0;
        while (i < title.length()) {
            int next = i + 1;
            float charWidth = widths[i];
            // Consecutive digits, and consecutive characters of the class [A-Z,a-z] (which also
            // takes a comma), are measured as one unit so a line never breaks inside them.
            if (String.valueOf(title.charAt(i)).matches("[0-9]")) {
                while (next < title.length()) {
                    if (String.valueOf(title.charAt(next)).matches("[0-9]")) {
                        charWidth += widths[next];
                        next++;
                    } else {
                        break;
                    }
                }
            } else if (String.valueOf(title.charAt(i)).matches("[A-Z,a-z]")) {
                while (next < title.length()) {
                    if (String.valueOf(title.charAt(next)).matches("[A-Z,a-z]")) {
                        charWidth += widths[next];
                        next++;
                    } else {
                        break;
                    }
                }
            }
            usedWidth += charWidth;
            if (usedWidth > textWidth) {
                // Above API 20 the break steps back over punctuation; on older releases it steps
                // back until both the character and the one before it are CJK ideographs, and
                // those earlier characters are measured again on the new line.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    while (i > 0 && (String.valueOf(title.charAt(i)).matches("\\p{P}"))) {
                        i--;
                    }
                } else {
                    while (i > 0 && (!String.valueOf(title.charAt(i)).matches("^[\\u4E00-\\u9FA5]")
                            || !String.valueOf(title.charAt(i - 1)).matches("^[\\u4E00-\\u9FA5]"))) {
                        i--;
                    }
                }
                usedWidth = 0;
                lines++;
                // The cap also ends the loop when a single unit is wider than the line, since each
                // pass over it would otherwise add another line.
                if (lines == maxTitleLines) {
                    break;
                }
            } else {
                i = next;
            }
        }
        return lines;
    }

    /**
     * Multiline means at least maxTitleLines lines, or no image. The content panel height is
     * max(text height, plus innerPadding when not multiline; 0.67 * imageWidth, or 0 without an
     * image) plus its top padding. Example with imageWidth 324: 126 + 63 = 189 is raised to the
     * 217 minimum, and three lines at 192 also become 217.
     */
    private void layoutBottomPanel(int textHeight, int lines) {
        boolean multiline = (lines > maxTitleLines - 1);
        int height = imageHeight;
        final int min_height;
        if (shouldHideImage()) {
            min_height = 0;
            multiline = true;
        } else {
            min_height = (int) (0.67f * imageWidth);
        }

        // This local lookup shadows the field of the same name; the margin reset below uses the
        // field.
        View contentPanel = findViewById(R.id.content_panel);
        LayoutParams lp = (LayoutParams) contentPanel.getLayoutParams();
        height = multiline ? textHeight : textHeight + innerPadding;
        lp.height = Math.max(height, min_height) + contentPanel.getPaddingTop();
        contentPanel.setLayoutParams(lp);

        // Multiline titles put the info row in the outer panel below the content and clear the
        // deferred bottom margin, while shorter titles use the inner panel beside the image.
        if (multiline) {
            bottomPanelShown = true; // new layout always need to show time.
            if (outerBottomPanel != null) {
                outerBottomPanel.setVisibility(View.VISIBLE);
            } else {
                // A ViewStub is replaced by its layout on inflate, so it is looked up only while
                // the panel field is null, and the panel is then found by its own id.
                ViewStub outerPanel = (ViewStub) findViewById(R.id.outer_bottom_panel_stub);
                if (outerPanel != null) {
                    outerPanel.inflate();
                }
                outerBottomPanel = findViewById(R.id.outer_bottom_panel);
            }
            if (this.contentPanel != null) {
                LayoutParams params = (LayoutParams) this.contentPanel.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                this.contentPanel.setLayoutParams(params);
            }
        } else {
            // Starting from false here lets setBottomPanelData decide from the source length
            // whether the time is shown in the inner panel.
            bottomPanelShown = false;
            if (innerBottomPanel != null) {
                innerBottomPanel.setVisibility(View.VISIBLE);
            } else {
                ViewStub innerPanel = (ViewStub) findViewById(R.id.inner_bottom_panel_stub);
                if (innerPanel != null) {
                    innerPanel.inflate();
                }
                innerBottomPanel = findViewById(R.id.inner_bottom_panel);
            }
        }

        // The flag must be cleared before bindBottomPanel, or that call would skip the view
        // lookups. The hooks then run in a fixed order: bind, onDataBound, fill the data,
        // onPostBind.
        needDerralLoad = false; //do panel real load

        ViewGroup bottomPanel = (ViewGroup) (multiline ? outerBottomPanel : innerBottomPanel);
        bindBottomPanel(bottomPanel);
        onDataBound();
        setBottomPanelData();
        onPostBind();
    }

    protected void onDataBound() {
        // do extra stuffs after data bound
    }

    protected void onPostBind() {
        // do post stuffs after bind is called
    }

    /**
     * Does nothing unless the host reports hasMoreData. Type 20 items use the video placeholder;
     * other items use the article placeholder for the current theme. An empty URL hides the image,
     * except for type 20, which shows the placeholder drawable instead.
     */
    protected void loadImage(YdNetworkImageView imageView, String url, int cacheId, boolean alwaysReload) {
        if (cardListView.hasMoreData()) {
            if (!TextUtils.isEmpty(url)) {
                imageView.setVisibility(VISIBLE);
                if (newsItem != null && newsItem.type == 20) {
                    imageView.setDefaultImageResId(R.drawable.list_video_empty);
                } else {
                    if (getNightMode()) {
                        imageView.setDefaultImageResId(R.drawable.article_placeholder_nt);
                    } else {
                        imageView.setDefaultImageResId(R.drawable.article_placeholder);
                    }
                }
                imageView.setImageUrl(url, cacheId, false);
            } else {
                if (newsItem != null && newsItem.type == 20) {
                    imageView.setImageResource(R.drawable.list_video_empty);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Picks one of four colours from the read flag and the live night-mode setting; a null view is
     * ignored.
     */
    protected void setTextReadColor(TextView textView, boolean isRead) {
        if (textView != null) {
            if (isRead) {
                if (getNightMode()) {
                    textView.setTextColor(getResources().getColor(R.color.content_text_readed_nt));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.content_text_readed));
                }
            } else {
                if (getNightMode()) {
                    textView.setTextColor(getResources().getColor(R.color.title_text_nt));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.title_text));
                }
            }
        }
    }

    /**
     * Branches on the clicked view's id: the toggle opens the feedback menu, and btnDelete (from
     * the delete popup) runs the dislike flow. Any other click is a card tap, which only dismisses
     * the delete popup while it is showing. The click-trace exit call is made on every path,
     * including the early return.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnToggle) {
            showFeedbackMenu(toggleButton.getRootView(), findViewById(R.id.btnToggle));
        } else if (id == R.id.btnDelete) {
            showDislikeToast();
        } else {
            if (deletePopup == null || !deletePopup.isShowing()) {
                if (newsItem != null) {
                    // show tip for feedback menu
                    if ((toggleButton != null && toggleButton.getVisibility() == View.VISIBLE)
                            && !PopupTipManager.getInstance().isFeedbackHintShown()) {
                        int pos[] = new int[2];
                        toggleButton.getLocationOnScreen(pos);
                        FeedbackPopup.rememberGuideAnchor(toggleButton.getRootView(), toggleButton, pos[0], pos[1], newsItem.docId);
                    }

                    PopupTipManager.getInstance().incrementClickCount();

                    openNewsDetail(false);

                    // The host is handed the tapped item after the detail screen has been started.
                    cardListView.setItemData(newsItem); // for statics

                    // Only "news" items send the card-click report with their tags JSON.
                    if (TextUtils.equals("news", newsItem.kind))
                    {
                        ActionReporter reporter = new ActionReporter(null);
                        reporter.reportCardClickWithImages(newsItem.docId, newsItem.kind, newsItem.impId, newsItem.reasonSource, this.getTagsJson());
                        // For groupType 1, the host adapter's cards are flattened and the item's
                        // index among them is reported with the click.
                        if (newsItem != null && 1 == newsItem.groupType) {
                            ArrayList<CardItem> dataItems = ((NewsListAdapter) (cardListView.getAdapter())).getCards();
                            CardListBuilder.flattenCards(dataItems);
                            int indexG = CardListBuilder.indexOfCardWithId(dataItems, newsItem.docId);
                            reporter.reportBtypePos(newsItem.groupType, indexG);
                        }
                        reporter.send();
                    }

                }
            } else {
                dismissDeletePopup();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * onFeedback runs when the menu is dismissed; reportDislike runs in every case, and a cancel
     * only skips the server request.
     */
    protected void showFeedbackMenu(View root, View anchor) {
        DislikePopupHelper helper = new DislikePopupHelper(context, newsItem);
        helper.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {

            @Override
            public void onFeedback(boolean cancel) {
                reportDislike(!cancel);
            }
        });
        helper.show(root, anchor);
    }

    /**
     * Opens only when no delete popup is showing. The popup is 100 by 33 units, placed 73 units
     * left of and 42 units above the toggle's drop-down position, and registered with
     * PopupWindowManager.
     */
    protected void showDeletePopup() {
        if (deletePopup == null || !deletePopup.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.pop_delete_news, null);
            if (view != null) {
                view.findViewById(R.id.btnDelete).setOnClickListener(this);
                int width = (int) (100 * scaleFactor);
                int height = (int) (33 * scaleFactor);
                deletePopup = new PopupWindow(view, width, height);
                deletePopup.setOutsideTouchable(false);
                deletePopup.setAnimationStyle(R.style.fb_popup_from_right);
                deletePopup.showAsDropDown(toggleButton, (int) (-73 * scaleFactor), (int) (-42 * scaleFactor));
                PopupWindowManager.show(deletePopup);
            }
        }
    }

    /**
     * The popup is dismissed before the toast so the two do not show together.
     */
    protected void showDislikeToast() {
        dismissDeletePopup();

        // UI
        ToastUtils.showToastRes(R.string.feedback_dislike_tip, true);

        // report & data process
        reportDislike(true);
    }

    /**
     * Does nothing without a popup; otherwise it clears the field and tells PopupWindowManager
     * that no popup is showing.
     */
    protected void dismissDeletePopup() {
        if (deletePopup != null) {
            if (deletePopup.isShowing()) {
                deletePopup.dismiss();
            }
            deletePopup = null;
            PopupWindowManager.show(null);
        }
    }

    /**
     * Removes the item from local favorites, sends a dislike request only when needReport is set,
     * records it as deleted in the global cache, logs the action, and finally asks the host to
     * remove this card. Items of kind channel_promotion or tomorrow_weather use the in-page
     * dislike call; all others use the general one.
     */
    private void reportDislike(boolean needReport) {
        LocalFavoriteDao.deleteItem(newsItem);
        if (needReport) {
            DislikeNewsRequest dislikeNews = new DislikeNewsRequest(null);
            if (TextUtils.equals("channel_promotion", newsItem.kind)
                    || TextUtils.equals("tomorrow_weather", newsItem.kind)) {
                dislikeNews.dislikeNewsInPage(newsItem.docId, channelId, position, newsItem.reasonSource, newsItem.kind);
            } else {
                dislikeNews.dislikeNews(newsItem.docId, channelId, position, -1, false, null, newsItem.logMeta, newsItem.impId);
            }
            dislikeNews.send();
        }
        GlobalDataCache.getInstance().addDeletedDoc(newsItem);
        VideoPlayerManager.getInstance().getVideoPlayer();
        Context context = getContext();
        int pageId = 0;
        // The page id stays 0 unless the hosting context provides one.
        if (context instanceof PageEnumIdProvider) {
            pageId = ((PageEnumIdProvider) context).getPageEnumid();
        }
        ContentValues v = new ContentValues();
        v.put("actionSrc", "newsLisView");
        v.put("option", "-1");
        v.put("channelId", channelId);
        // VideoCard items are reported with action code 75, all others with 16.
        if (newsItem instanceof VideoCard) {
            UserActionReporter.reportValues28(pageId, 75, v);
        } else {
            UserActionReporter.reportValues28(pageId, 16, v);
        }
        ReportTracker.deleteNews(getContext(), "newsListView");
        cardListView.showViewWithTag(this, newsItem.docId);
    }

    protected CharSequence formatTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return title;
        } else {
            if (title.indexOf(8203) < 0) {
                return title;
            }
        }

        // color the text enclosed between pairs of zero-width spaces
        final SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        int len = title.length();
        int startPos = 0;
        // The colour resource is chosen once per call from the current theme, so a theme change
        // shows only after the title is formatted again.
        int color = ThemeManager.getInstance().isNightMode() ? R.color.like_text_nt : R.color.like_text;
        while (startPos < len) {
            int start = title.indexOf(8203, startPos);
            if (start == -1) {
                break;
            }
            startPos = start + 1;
            int end = title.indexOf(8203, startPos);
            if (end == -1) {
                break;
            }
            ssb.setSpan(new ForegroundColorSpan(HipuApplication.getInstanceApplication().getResources().getColor(color)),
                    start,
                    end + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startPos = end + 1;
        }
        return ssb;
    }

    public void markTitleRead() {
        setTextReadColor(titleView, true);
    }

    public CardItem getItemData() {
        return itemData;
    }

    /**
     * Logs the tap and then routes by item. layoutType 3 opens the web page, VideoCard marks the
     * item visited and opens the web view screen, and everything else starts a detail activity
     * through the host. Only the last two routes set the read colour here.
     */
    protected void openNewsDetail(boolean scrollToComment) {
        Intent intent;
        if (newsItem != null) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(newsItem.logMeta)) {
                values.put("logmeta", newsItem.logMeta);
            }
            if (!TextUtils.isEmpty(newsItem.impId)) {
                values.put("impid", newsItem.impId);
            }
            values.put("itemid", newsItem.docId);
            Context context = getContext();
            int pageId = 0;
            if (context instanceof PageEnumIdProvider) {
                pageId = ((PageEnumIdProvider) context).getPageEnumid();
            }
            // Items backed by AmazingComment log action 801 with card 1001; all others log doc
            // action 3004.
            if (itemData.data instanceof AmazingComment) {
                new UserActionReporter.ActionSender(801).setPage(pageId)
                        .setCard(1001).setDocId(newsItem.docId).send();

            } else {
                UserActionReporter.reportDocActionId(3004, null, newsItem);
            }
            ReportTracker.onEvent(getContext(), "clickListDoc");
            if (newsItem.layoutType == 3) {
                openWebPage(newsItem);
            } else if (newsItem instanceof VideoCard) {
                ReportTracker.reportEvent(null, "fenda", "click");
                // Mark the item as visited.
                if (newsItem != null && newsItem.hasOriginalId()) {
                    GlobalDataCache.getInstance().markVisited(newsItem.getOriginalId(), null);
                } else {
                    GlobalDataCache.getInstance().markVisited(newsItem.docId, null);
                }
                setTextReadColor(titleView, true);
                HipuWebViewActivity.launchActivity(getContext(), newsItem, "top", getResources().getString(R.string.fenda_title));
            } else {
                // A VideoItem with viewType 2 opens the immersive video screen with the whole
                // card, but only outside favorites, push and history lists; every other item opens
                // NewsActivity.
                if (newsItem instanceof VideoItem && ((VideoItem) newsItem).viewType == 2 && //普通视频
                        this.isNormalListContext()) { //进入短视频沉浸式页面
                    intent = new Intent(getContext(), VideoImmerseActivity.class);
                    intent.putExtra("card", newsItem);
                } else {
                    intent = new Intent(getContext(), NewsActivity.class);
                }
                intent.putExtra("docid", newsItem.docId);
                intent.putExtra("source_type", cardListView.getSourceType());
                intent.putExtra("channelid", cardListView.getChannelId());
                intent.putExtra("keywords", cardListView.getKeyword());
                intent.putExtra("wordId", cardListView.getWordId());
                intent.putExtra("sourcename", cardListView.getSourceName());
                intent.putExtra("impid", newsItem.impId);
                intent.putExtra("logmeta", newsItem.logMeta);
                if (scrollToComment) {
                    intent.putExtra("scroll_to_comment", true);
                }
                // Push metadata is passed on only when its log field is non-empty.
                if (cardListView.getPushMeta() != null && !TextUtils.isEmpty(cardListView.getPushMeta().log)) {
                    intent.putExtra("push_meta", cardListView.getPushMeta());
                }
                // The host's data source is stored on the application object for the next screen,
                // since it is not sent as an extra.
                DataSource ds = cardListView.getDataSource();
                if (ds != null) {
                    HipuApplication.getInstance().mTempDataSource = ds;
                }
                cardListView.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, -1);
                markTitleRead();
            }
        }
    }

    /**
     * Returns false inside the favorites, push-news and reading-history screens, which keeps those
     * lists out of the immersive video route.
     */
    protected boolean isNormalListContext() {
        return !(this.getContext() instanceof FavoritesListActivity)
                && !(this.getContext() instanceof PushNewsListActivity)
                && !(this.getContext() instanceof ReadingHistoryActivity);
    }

    /**
     * Launches HipuWebViewActivity with the item's url when that url is non-empty.
     */
    private void openWebPage(final ArticleItem2 adata) {
        if (adata == null || !TextUtils.isEmpty(adata.url)) {
            Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
            intent.putExtra("url", adata.url);
            getContext().startActivity(intent);
        }
    }

    /**
     * Sets both the image and its parent frame to imageWidth by imageHeight. The image must sit in
     * a FrameLayout whose parent is a LinearLayout, or the casts throw ClassCastException.
     */
    protected void setImageSize(YdNetworkImageView imageView) {
        if (imageView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            imageView.setLayoutParams(params);
            View frameView = (View)imageView.getParent();
            LinearLayout.LayoutParams ipar = (LinearLayout.LayoutParams)frameView.getLayoutParams();
            ipar.width = imageWidth;
            ipar.height = imageHeight;
            frameView.setLayoutParams(ipar);
        }
    }

    /**
     * Reads the live theme, not the nightMode field cached at construction, so colours follow a
     * theme switch.
     */
    protected boolean getNightMode() {
        return ThemeManager.getInstance().isNightMode();

    }

    /**
     * Prefers the tags list and falls back to the single tag, returning "" when neither is set;
     * for example tags a and b give ["a","b"].
     */
    protected String getTagsJson() {
        String result = "";
        if (newsItem != null && newsItem.tags != null && newsItem.tags.size() != 0) {
            JSONArray tagArray = new JSONArray();
            for (String tag : newsItem.tags) {
                tagArray.put(tag);
            }
            result = NBSJSONArrayInstrumentation.toString(tagArray);

        } else if (newsItem != null && !TextUtils.isEmpty(newsItem.tag)) {
            JSONArray tagArray = new JSONArray();
            tagArray.put(newsItem.tag);
            result = NBSJSONArrayInstrumentation.toString(tagArray);
        }
        return result;
    }

    /**
     * The image counts as hidden when the item has no image URL (the one the cards load) or image
     * download is off.
     */
    protected boolean shouldHideImage() {
        // Requires a bound item. Callers use the result to widen textWidth in countTitleLines and,
        // in layoutBottomPanel, to force the outer panel with no minimum height.
        if (!TextUtils.isEmpty(newsItem.imageUrl) && HipuApplication.getInstance().shouldDownloadImage()) {
            return false;
        } else {
            return true;
        }
    }

    /** The card's drawing style: compact cards leave out part of their views. */
    public static class CardStyle {
        public boolean compact;
    }
}
