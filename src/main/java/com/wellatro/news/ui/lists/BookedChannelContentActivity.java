/*
 * Shows a news list for one channel, a keyword search or a vertical, choosing among them by a
 * source type that comes from the intent or from saved state. The static launch methods pack that
 * choice into an intent, with a serialized KeywordBundle for keyword searches. onCreate reads the
 * intent back, fills the list fragment's arguments and sets up the toolbar's refresh, share and
 * stock-subscribe controls for that type, and onResume sets the title. While the fragment runs,
 * its fetch callbacks spin and stop the refresh icon, and KeywordChannelListener updates the title
 * with the channel the list reports. The activity also hosts a floating video player and an audio
 * player host.
 */
package com.wellatro.news.ui.lists;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.util.activityrecycle.ActivityType;
import com.wellatro.video.view.FloatView;

import java.io.Serializable;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

import unnamed.AudioItem;
import unnamed.AudioPlayerHost;
import unnamed.BaseListFragment;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ChannelShareData;
import unnamed.FlaggedKeyValueEvent;
import unnamed.NewsListFragment;
import unnamed.PlayerCallback;
import unnamed.PlayerEventBinder;
import unnamed.SharePopup;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.VideoControllerFactory;
import unnamed.VideoPlayerManager;
import unnamed.VideoPlayerReporter;

/**
 * Implementing FetchContentListener lets beforeFetchContent and afterFetchContent start and stop
 * the refresh icon's spin around each list fetch.
 */
@ActivityType(contentType = ActivityType.ActivityContentType.FEED_LIST_ACTIVITY) public class BookedChannelContentActivity
    extends HipuBaseAppCompatActivity implements NewsListFragment.FetchContentListener {
    /**
     * Never null once onCreate has run: the restore path always builds a new ChannelInfo2, and the
     * intent path builds one from the channelid and channelname extras when no channel object was
     * passed.
     */
    private ChannelInfo2 channel;
    private ChannelManager.ChannelResultListener addListener; // ChannelManager holds it weakly: kept till the answer comes
    /**
     * Selects the mode: 1 and 29 are channel lists, 4 is a keyword search, 24 a vertical and 25 a
     * bare channel; any other value only passes source_type on to the fragment.
     */
    private int sourceType = 1;
    private String keywords;

    // Only used for the vertical source type (24)
    private String verticalId = null;
    private String verticalName = null;

    private String pendingText = null;
    /**
     * Read only from the intent and not written in onSaveInstanceState, so after a restore it is
     * back to true; fromHot behaves the same way.
     */
    private boolean canRefresh = true;
    /**
     * When false, updateSubscribeState hides both the subscribe and subscribed labels.
     */
    private boolean bookable = true;
    private boolean fromHot = false;

    /**
     * Cleared for a booked type-1 channel so that the shared type-29 branch, which it falls into,
     * does not make the share button visible again.
     */
    private boolean shareVisible = true;

    private RelativeLayout naviBar;
    private TextView titleView;
    private ImageView refreshView;
    private ProgressBar progressBar;

    private RotateAnimation refreshAnimation;
    private BaseListFragment listFragment = null;
    /**
     * Holds at most one overlay at a time, because showBgMask removes any previous one before
     * adding a new one.
     */
    private View bgMask;
    private ImageView shareView = null;
    private TextView subscribeStockView = null;
    private TextView subscribedStockView = null;

    private FloatView floatVideoView;

    /**
     * Carries the keyword-search settings from launch to onCreate as one serializable intent extra
     * under keywordBundleKey, and only for source type 4; a keywordType of tagType keeps the share
     * button hidden.
     */
    static class KeywordBundle implements Serializable {
        static String keywordBundleKey = "keywordBundle";
        static String tokenType = "token";
        static String tagType = "tag";
        String keywords;
        String contentType;
        String keywordType = KeywordBundle.tokenType;
        boolean flag = false;
        boolean inArticle = false;
        boolean showVideoButton = true;
        String actionSource = null;

        /**
         * The private constructor limits creation to this activity, where launch fills the bundle
         * in.
         */
        private KeywordBundle() {}
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The page name and id are set before super.onCreate, and pageEnumId is also passed to the
        // video player reporters below.
        pageTag = "uiBookedChannelContent";
        pageEnumId = 40;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booked_channel_content_layout_common);

        // The title and the refresh icon both use this listener, so tapping either one reloads the
        // list.
        View.OnClickListener longListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                toggleListPullRefresh();
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        naviBar = (RelativeLayout) findViewById(R.id.naviBar);
        titleView = (TextView) findViewById(R.id.txtTitle);
        refreshView = (ImageView) findViewById(R.id.imgRefresh);
        shareView = (ImageView) findViewById(R.id.share);
        subscribeStockView = (TextView) findViewById(R.id.subscribe_stock);
        subscribedStockView = (TextView) findViewById(R.id.stock_subscribed);
        progressBar = (ProgressBar) findViewById(R.id.subscribe_progress_bar);
        // The progress bar and the two subscribe labels start hidden; updateSubscribeState shows
        // one label only for stock channels.
        progressBar.setVisibility(View.GONE);
        subscribeStockView.setVisibility(View.GONE);
        subscribedStockView.setVisibility(View.GONE);


        titleView.setOnClickListener(longListener);
        refreshView.setOnClickListener(longListener);

        // Turns the icon about its own centre once per second without easing and repeats until
        // afterFetchContent clears it.
        refreshAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setDuration(1000);

        // A restore rebuilds the channel from its id and name only, so fields such as type,
        // fromId, booked, market and stockCode are not restored.
        if (savedInstanceState != null) {
            channel = new ChannelInfo2();
            channel.channelId = (savedInstanceState.getString("channelid"));
            channel.name = (savedInstanceState.getString("channelname"));
            verticalId = savedInstanceState.getString("verticalId");
            verticalName = savedInstanceState.getString("verticalName");
            sourceType = savedInstanceState.getInt("source_type", 1);
            bookable = savedInstanceState.getBoolean("bookable", true);
        } else {
            Intent intent = getIntent();
            channel = ((ChannelInfo2) intent.getSerializableExtra("channel"));
            verticalId = intent.getStringExtra("verticalId");
            verticalName = intent.getStringExtra("verticalName");
            sourceType =
                intent.getIntExtra("source_type", 1);
            canRefresh = intent.getBooleanExtra("can_refresh", true);
            bookable = intent.getBooleanExtra("bookable", true);
            fromHot = intent.getBooleanExtra("fromhot", false);
            // This fallback covers intents that carry channelid and channelname extras instead of
            // a serialized channel.
            if (channel == null) {
                channel = new ChannelInfo2();
                channel.channelId = (intent.getStringExtra("channelid"));
                channel.name = (intent.getStringExtra("channelname"));
            }
        }

        listFragment = new NewsListFragment();
        // 初始化视频播放器
        floatVideoView = (FloatView) findViewById(R.id.float_video_view);

        // Registers the toolbar as a visible view and attaches the floating view with a VR and a
        // normal-video controller, each reporting under pageEnumId. A player of each type is then
        // created and bound, and only the normal player also gets the video parser.
        VideoPlayerManager.getInstance().addVisibleView(this, naviBar);
        VideoPlayerManager.getInstance().attachViewToActivity(this, floatVideoView,
            VideoControllerFactory.create(VideoControllerFactory.VideoType.VR_VIDEO, VideoPlayerReporter.newVideoPlayerListener(pageEnumId), PlayerEventBinder.createPlaybackListener()),
            VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO, VideoPlayerReporter.newVideoPlayerListener(pageEnumId), PlayerEventBinder.createPlaybackListener()));
        PlayerCallback videoPlayerCallback =
                VideoPlayerManager.getInstance().createPlayer(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        PlayerEventBinder.bindPlayer(this, videoPlayerCallback);
        PlayerEventBinder.bindPlayer(this, VideoPlayerManager.getInstance().createPlayer(VideoControllerFactory.VideoType.VR_VIDEO));
        PlayerEventBinder.bindVideoParser(this, videoPlayerCallback);

        // The fragment replaces any restored one before its arguments are filled in. The commit is
        // asynchronous, so setArguments below still happens before the fragment is created.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment)
            .commit();
        Bundle args = new Bundle();
        // currentGroupFromId and currentGroupId are inherited from the base activity and go to
        // every source type.
        args.putString("group_from_id", currentGroupFromId);
        args.putString("group_id", currentGroupId);
        args.putBoolean("fromhot", fromHot);
        switch (sourceType) {
            case 1:
                // For source type 1, a booked channel hides the share button, and then the code
                // falls through to the channel arguments that type 29 also uses.
                if (channel.booked && shareView != null) {
                    shareVisible = false;
                    shareView.setVisibility(View.INVISIBLE);
                }
                // falls through
            case 29:
                args.putString("channelid", channel.channelId);
                args.putString("channelname", channel.name);
                args.putString("channeltype", channel.type);
                args.putString("from_id", channel.fromId);
                // Stock channels and every type-29 page get the subscribe control instead of the
                // share button.
                if (ChannelInfo2.isStockChannel(channel) || sourceType == 29) {
                    updateSubscribeState(channel);
                    // One tap reports the action, asks ChannelManager to add the channel, and
                    // swaps the subscribe label for the progress bar until the result arrives.
                    subscribeStockView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            new UserActionReporter.ActionSender(301)
                                    .setPage(91)
                                    .setChannelId(channel.channelId)
                                    .setChannelFromId(channel.fromId).send();

                            // Assigning the listener to addListener keeps a strong reference, so
                            // the weakly held callback survives until ChannelManager answers.
                            ChannelManager.getInstance().addChannel(channel, "bookedChannelContentActivity", addListener = new ChannelManager.ChannelResultListener() {
                                @Override
                                public void onChannelResult(int statusCode, ChannelInfo2 channel) {
                                    // Skips the view update once the activity is finishing, but
                                    // the event and toast below still run for a success.
                                    if (!isFinishing()) {
                                        progressBar.setVisibility(View.GONE);
                                        updateSubscribeState(channel);
                                    }
                                    // A status of 0 is treated as success. Only then is the
                                    // channel broadcast as added, using the activity's channel
                                    // fields rather than the returned channel's, and the user told.
                                    if (statusCode == 0) {
                                        EventBus.getDefault().post(new FlaggedKeyValueEvent(BookedChannelContentActivity.this.channel.fromId,
                                                    BookedChannelContentActivity.this.channel.name, true));
                                        ToastUtils.showToastRes(R.string.has_optional_stock_added, true);
                                    }
                                }
                            });

                            subscribeStockView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else if (shareView != null && shareVisible) {
                    shareView.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(channel.channelId) || TextUtils
                        .isEmpty(channel.name)) {
                        shareView.setVisibility(View.INVISIBLE);
                    }

                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            showChannelMenu();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    // Reached when share has been turned off for a booked type-1 channel.
                    shareView.setVisibility(View.INVISIBLE);
                }
                // A pending document id in the application is passed to the fragment as
                // force_refresh, and only for types 1 and 29.
                if (!TextUtils.isEmpty(HipuApplication.getInstance().mForceDocId)) {
                    args.putString("force_refresh", HipuApplication.getInstance().mForceDocId);
                }
                break;
            // The launch methods always attach a KeywordBundle for type 4. With the bundle, pull
            // refresh is disabled and the refresh icon removed.
            case 4:
                final KeywordBundle keywordBundle =
                    (KeywordBundle) getIntent().getSerializableExtra(KeywordBundle.keywordBundleKey);
                if (keywordBundle != null) {
                    args.putString("keywords", keywordBundle.keywords);
                    args.putString("keywordtype", keywordBundle.keywordType);
                    args.putString("ctype", keywordBundle.contentType);
                    args.putBoolean("isInArticle", keywordBundle.inArticle);
                    args.putString("actionSource", keywordBundle.actionSource);
                    keywords = keywordBundle.keywords;
                    listFragment.setPullRefreshDisabled(true);
                    // The share button is shown for a token keyword only when showVideoButton is
                    // set and the channel is not booked; channel is non-null here because of the
                    // fallback above.
                    if (shareView != null && keywordBundle.showVideoButton
                        && !KeywordBundle.tagType.equals(keywordBundle.keywordType)
                        && !channel.booked) {
                        shareView.setVisibility(View.VISIBLE);
                        shareView.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                showDocMenu(keywordBundle.keywords);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    } else {
                        shareView.setVisibility(View.INVISIBLE);
                    }
                    refreshView.setVisibility(View.GONE);
                } else {
                    // Without a bundle, a plain keywords extra is read instead, and only a
                    // non-empty one reaches the fragment.
                    keywords = getIntent().getStringExtra("keywords");
                    if (!TextUtils.isEmpty(keywords)) {
                        shareView.setVisibility(View.INVISIBLE);
                        args.putString("keywords", keywords);
                    }
                }
                break;
            // A vertical page has neither share nor refresh, and pull refresh is disabled.
            case 24:
                args.putString("verticalId", verticalId);
                args.putString("verticalName", verticalName);
                refreshView.setVisibility(View.GONE);
                shareView.setVisibility(View.INVISIBLE);
                listFragment.setPullRefreshDisabled(true);
                break;
            case 25:
                // Type 25 passes only the channel's id and name, and the share and refresh buttons
                // keep their layout defaults.
                args.putString("channelid", channel.channelId);
                args.putString("channelname", channel.name);
                break;
        }

        args.putInt("source_type", sourceType);
        listFragment.setArguments(args);
        listFragment.setKeywordChannelNameListener(new KeywordChannelListener());

        // A false can_refresh extra overrides whatever the source-type switch set and disables
        // refreshing for every type.
        if (!canRefresh) {
            listFragment.setPullRefreshDisabled(true);
            refreshView.setVisibility(View.GONE);
        }

        SwipableVerticalLinearLayout root =
            (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        // A swipe toward the previous item closes the page the same way the back button does, and
        // the other two gestures are ignored.
        root.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override public void showPreviousItem() {
                onBack(null);
            }

            @Override public void showNextItem() {

            }

            @Override public void onDoubleClicked() {

            }
        });
    }

    /**
     * Called from onCreate and again with the channel returned by an add request. It hides share
     * and refresh, then shows either the subscribe or the subscribed label from ChannelManager's
     * follow state. A channel that is not followed also has pull refresh disabled.
     */
    private void updateSubscribeState(ChannelInfo2 channelInfo) {
        shareView.setVisibility(View.INVISIBLE);

        if (refreshView != null) {
            refreshView.setVisibility(View.GONE);
        }

        if (bookable) {
            boolean subscribed = ChannelManager.getInstance().isChannelFollowed(channelInfo);
            if (subscribed) {
                subscribeStockView.setVisibility(View.GONE);
                subscribedStockView.setVisibility(View.VISIBLE);
            } else {
                subscribeStockView.setVisibility(View.VISIBLE);
                subscribedStockView.setVisibility(View.GONE);
                if (listFragment != null) {
                    listFragment.setPullRefreshDisabled(true);
                }
            }
        } else {
            subscribeStockView.setVisibility(View.GONE);
            subscribedStockView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_booked_channel_content_layout;
    }

    /**
     * With a channel present, only its id and name are kept. The vertical fields and bookable are
     * always saved.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt("source_type", sourceType);
        outState.putBoolean("bookable", bookable);
        if (channel != null) {
            outState.putString("channelid", channel.channelId);
            outState.putString("channelname", channel.name);
        }
        outState.putString("verticalId", verticalId);
        outState.putString("verticalName", verticalName);
        super.onSaveInstanceState(outState);
    }

    /**
     * The video manager is reattached on every resume, after onPause detached it, and the title is
     * set again each time.
     */
    @Override protected void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance().attachToActivity(this);
        // Types 1, 25 and 29 title the page from the channel. Type 4 uses the channel name and
        // falls back to the keywords, and every other type shows the vertical name.
        if (sourceType == 1 || sourceType == 25 || sourceType == 29) {
            if (ChannelInfo2.isStockChannel(channel)) {
                String text = channel.name;
                // The stock title appends the code, for example name "X", market "sh", stock code
                // "600000" gives "X(SH600000)". With only a stock code it gives "X(600000)".
                if (!TextUtils.isEmpty(channel.market) && !TextUtils.isEmpty(channel.stockCode)) {
                    text = text + "(" + channel.market.toUpperCase() + channel.stockCode + ")";
                } else if (!TextUtils.isEmpty(channel.stockCode)) {
                    text = text + "(" + channel.stockCode + ")";
                }
                titleView.setText(text);
            } else if (!TextUtils.isEmpty(channel.name)) {
                titleView.setText(channel.name);
            }
        } else if (sourceType == 4) {
            if (!TextUtils.isEmpty(channel.name)) {
                titleView.setText(channel.name);
            } else {
                titleView.setText(keywords);
            }
        } else {
            titleView.setText(verticalName);
        }
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
        // The slide-out animation is requested after the back action even when onBackPressed only
        // paused a floating video.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    @Override public void afterFetchContent() {
        // Clearing the view's animation stops the infinite spin that beforeFetchContent started.
        refreshView.setAnimation(null);
    }

    @Override public void beforeFetchContent() {
        refreshView.startAnimation(refreshAnimation);
    }

    private void toggleListPullRefresh() {
        if (listFragment != null) {
            listFragment.refreshList(false);
        }
    }

    /**
     * Updates the title from the channel the list reports. A named channel replaces the title only
     * when neither it nor the page channel is a stock channel and its name does not start with
     * "vsct", so stock pages keep the code-suffixed title from onResume. An unnamed channel falls
     * back to the page channel's name for non-stock pages, or else to the keywords in the
     * fragment's arguments. A null channel uses the keywords field.
     */
    class KeywordChannelListener implements NewsListView.KeywordChannelNameListener {

        @Override public void onKeywordChannelName(final ChannelInfo2 currentChannel) {
            // After onCreate channel is never null, so this only guards callbacks that arrive
            // earlier.
            if (channel == null) {
                return;
            }

            if (currentChannel != null) {
                if (!TextUtils.isEmpty(currentChannel.name) && titleView != null) {
                    if (!ChannelInfo2.isStockChannel(currentChannel) && !ChannelInfo2.isStockChannel(channel) && !currentChannel.name.startsWith("vsct")) {
                        titleView.setText(currentChannel.name);
                    }
                } else if (!TextUtils.isEmpty(channel.name)) {
                    if (!ChannelInfo2.isStockChannel(channel)) {
                        titleView.setText(BookedChannelContentActivity.this.channel.name);
                    }
                } else {
                    if (listFragment.getArguments() != null) {
                        Bundle args = listFragment.getArguments();
                        keywords = args.getString("keywords");
                        if (!TextUtils.isEmpty(keywords)) {
                            titleView.setText(keywords);
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(keywords)) {
                    titleView.setText(keywords);
                }
            }
        }
    }

    /**
     * Delegates to the audio host, which always exists because it is assigned when the activity is
     * constructed.
     */
    public void playAudio(AudioItem item) {
        if (audioCallback != null) {
            audioCallback.play(item);
        }
    }

    /**
     * Gives the audio player this activity as its context and run activity, and the list's
     * fragment container as the place for its views; payment requests are ignored on this page.
     */
    private AudioPlayerHost audioCallback = new AudioPlayerHost() {

        @Override public Context getHostContext() {
            return BookedChannelContentActivity.this;
        }

        @Override public int getFragmentContainerId() {
            return R.id.fragment_container;
        }

        @Override public void askForMoney(String audioId, String itemId, BigDecimal money,
                                          String docId) {

        }

        @Override public Activity getAudioRunActivity() {
            return BookedChannelContentActivity.this;
        }
    };

    /**
     * Focus changes are passed to the audio host before the default handling runs.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        if (audioCallback != null) {
            if (hasFocus) {
                audioCallback.onWindowFocusGained();
            } else {
                audioCallback.onWindowFocusLost();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The stock launch passes the channel name as the keywords, leaves bookable to the caller and
     * sets no tag type, action source or fromhot flag; channel must be non-null because its name
     * is read here.
     */
    public static void launchStockActivity(Activity activity, ChannelInfo2 channel, int sourceType, boolean bookable) {
        launch(activity, channel, channel.name, sourceType, false, null, false, true, bookable, null, false);
    }

    /**
     * Same as launchStockActivity with bookable fixed to true.
     */
    public static void launch(Activity activity, ChannelInfo2 channel, int sourceType) {
        launch(activity, channel, channel.name, sourceType, false, null, false, true);
    }

    /**
     * Starts a vertical page (type 24) from any Context without the slide-in transition that the
     * other launch methods use.
     */
    public static void launchVertical(Context context, String verticalId, String verticalName) {
        Intent intent = new Intent(context, BookedChannelContentActivity.class);
        intent.putExtra("verticalId", verticalId);
        intent.putExtra("verticalName", verticalName);
        intent.putExtra("source_type", 24);
        context.startActivity(intent);
    }

    /**
     * keywords, isTagType, cType, inArticle and showVideoButton only take effect when sourceType
     * is 4, because only that case builds a KeywordBundle.
     */
    public static void launch(Activity activity, ChannelInfo2 info, String keywords,
                                 int sourceType, boolean isTagType, String cType, boolean inArticle,
                                 boolean showVideoButton) {
        launch(activity, info, keywords, sourceType, isTagType, cType, inArticle, showVideoButton, true, null, false);
    }

    /**
     * Opens a channel as source type 1 with no keywords, and fromhot is passed on to the fragment.
     */
    public static void launch(Activity activity, ChannelInfo2 channel, boolean fromhot) {
        launch(activity, channel, null, 1, false, null, false, true, true, null, fromhot);
    }

    /**
     * Every overload ends here. For type 4 the keyword settings are packed into a KeywordBundle;
     * for other types they are dropped and the channel object alone describes the page.
     */
    public static void launch(Activity activity, ChannelInfo2 channel, String keywords, int sourceType, boolean isTagType, String cType, boolean inArticle,
                                 boolean showVideoButton, boolean bookable, String actionSource, boolean fromhot) {
        Intent intent = new Intent(activity, BookedChannelContentActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("source_type", sourceType);
        intent.putExtra("bookable", bookable);
        intent.putExtra("fromhot", fromhot);

        switch (sourceType) {
            case 4:
                KeywordBundle keywordBundle = new KeywordBundle();
                keywordBundle.keywords = keywords;
                keywordBundle.contentType = cType;
                keywordBundle.inArticle = inArticle;
                keywordBundle.showVideoButton = showVideoButton;
                keywordBundle.actionSource = actionSource;
                if (isTagType) {
                    keywordBundle.keywordType = KeywordBundle.tagType;
                }

                intent.putExtra(KeywordBundle.keywordBundleKey, keywordBundle);
                break;
        }

        // A failed start is caught and printed, so the caller gets no error and the transition is
        // skipped.
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers the whole window with the share_background colour while a share popup is open, and
     * each popup's dismiss listener removes it.
     */
    public void showBgMask() {
        removeBgMask();
        bgMask = new View(this);
        bgMask.setBackgroundColor(getResources().getColor(R.color.share_background));
        ((ViewGroup) this.getWindow().getDecorView()).addView(bgMask);
    }

    public void removeBgMask() {
        if (bgMask != null) {
            ((ViewGroup) this.getWindow().getDecorView()).removeView(bgMask);
            bgMask = null;
        }
    }

    /**
     * An empty keyword or a finishing activity opens no menu; otherwise the popup shares the
     * keyword text with no channel attached.
     */
    private void showDocMenu(String keyword) {
        if (TextUtils.isEmpty(keyword) || isFinishing()) {
            return;
        }
        showBgMask();
        ChannelShareData channelShareData = new ChannelShareData(keyword, null);
        boolean isStock = false;
        SharePopup popup = new SharePopup(this, channelShareData, -1, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeBgMask();
            }
        }, null, isStock, false);
        popup.show();
    }

    /**
     * A channel missing its id or name opens no menu. Source type 26 marks the share data as
     * special. executeTask is given true as its last argument when the channel has neither an icon
     * nor an image.
     */
    private void showChannelMenu() {
        if (channel == null || TextUtils.isEmpty(channel.channelId) || TextUtils.isEmpty(channel.name) || isFinishing()) {
            return;
        }

        showBgMask();
        ChannelShareData channelShareData = new ChannelShareData(channel);
        channelShareData.setSpecialSource(sourceType == 26);
        boolean isStock = false;
        SharePopup popup = new SharePopup(this, channelShareData, -1, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeBgMask();
            }
        }, null, isStock, false);
        if (channel != null && !TextUtils.isEmpty(channel.channelId)) {
            popup.executeTask(1, channelShareData, TextUtils.isEmpty(channel.icon) && TextUtils.isEmpty(channel.image));
        }

        popup.show();
    }

    /**
     * While a video is floating, back only pauses it and the page stays open; a second back then
     * closes the page if float mode has ended.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override public void onBackPressed() {
        if (VideoPlayerManager.getInstance().isFloatMode()) {
            VideoPlayerManager.getInstance().pauseCurrent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here pairs with attachToActivity in onResume, and onDestroy releases the
        // activity from the manager completely.
        VideoPlayerManager.getInstance().detachFromActivity(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override protected void onDestroy() {
        VideoPlayerManager.getInstance().releaseActivity(this);
        super.onDestroy();
    }
}
