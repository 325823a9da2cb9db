/*
 * Shows a news list for one channel, keyword, source, group or push message, with the list itself
 * in a fragment placed in the fragment container. onCreate builds the views and video players,
 * then either reads back saved state or parses the launching intent (a browser VIEW link, a push,
 * or plain extras) into channel and sourceType, and closes the page when the needed id or keywords
 * are missing. showContentFragment then fills one shared Bundle by sourceType, adds or reuses the
 * list fragment, attaches a header from HeaderFactory and sets the title and book state. Booking
 * runs through createChannel, whose ChannelManager listener ends in bookListener, which switches
 * the book button and can change channel and sourceType. Almost every branch depends on
 * sourceType, and most methods expect channel to be set once intent parsing or restore has run.
 */
package com.wellatro.news.ui.lists;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.search.SearchChannelActivity;
import com.wellatro.news.ui.settings.BindSocialActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.util.activityrecycle.ActivityType;
import com.wellatro.video.view.FloatView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.ContentListHost;
import unnamed.AppConfig;
import unnamed.CommonBusinessModule;
import unnamed.ActionReporter;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.UserInfo;
import unnamed.WebAppManager;
import unnamed.DataManager;
import unnamed.NewsItem;
import unnamed.ReportParams;
import unnamed.FlaggedKeyValueEvent;
import unnamed.MessageEvent;
import unnamed.AudioPlayerHost;
import unnamed.AudioItem;
import unnamed.VideoPlayController;
import unnamed.VideoControllerFactory;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.TencentWeiboHelper;
import unnamed.HeaderBase;
import unnamed.HeaderFactory;
import unnamed.ChannelCacheUtils;
import unnamed.ChannelManager;
import unnamed.NewsListFragment;
import unnamed.BaseListFragment;
import unnamed.ShareChannel;
import unnamed.ShareContentUtil;
import unnamed.DeviceUtils;
import unnamed.AppToast;
import unnamed.AppGroupManager;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.AppPrefs;
import unnamed.VideoPlayerReporter;
import unnamed.PlayerEventBinder;
import unnamed.VideoPlayerManager;
import unnamed.BaseVideoController;
import unnamed.PlayerCallback;

/**
 * Screen for a feed list, tagged through ActivityType as a feed-list activity; it also acts as the
 * ContentListHost for the list fragment and video players it sets up.
 */
@ActivityType(contentType = ActivityType.ActivityContentType.FEED_LIST_ACTIVITY)
public class ContentListActivity extends HipuBaseAppCompatActivity implements ContentListHost {
    private static final String TAG = ContentListActivity.class.getSimpleName();
    public static final int REQUSET_CHANNEL_CONTENT = 1002;
    public static final int REQUEST_BOOK_CHANNEL_SHARE = 1001;
    /**
     * Read from the doc_channelid and doc_docid extras and handed to the fragment only when
     * sourceType is 4 or 8.
     */
    String docChannelId = null;
    String docId = null;
    /**
     * Set by intent parsing or by restore before any fragment is shown; prepareFragmentArgs may
     * replace it with the shared cached instance and raise that instance's refCount, which
     * onDestroy lowers again for sourceType 1.
     */
    public ChannelInfo2 channel = null;
    /**
     * Taken from the group extra; when it is non-null readIntentExtras forces sourceType to 22,
     * and updateTitleAndBookState shows the group's name as the title.
     */
    public ChannelGroup group = null;
    private String lastChannelId = null;
    /**
     * Holds the channel name when a serialized channel was passed, otherwise the keywords extra;
     * for sourceType 4 it becomes the title and the name sent when booking.
     */
    public String keywords = null;
    private String wordId = null;
    /**
     * Starts as "token" but readIntentExtras overwrites it with the keywordtype extra, which is
     * null when that extra is absent.
     */
    private String keywordType = "token";
    /**
     * Set only when a browser link opens a plain channel; while true, every onResume asks the
     * fragment to refresh.
     */
    private boolean needRefresh = false;
    /**
     * Title text for sourceType 8, also saved and restored.
     */
    private String sourceName = null;

    private TextView titleView;
    private View titleBar;
    /**
     * Created in initViews and detached in onPause, so onPause expects initViews to have run.
     */
    BaseVideoController videoController;
    private View backButton;
    /**
     * Refers to the same view as bookStatusView (see initViews), so its click listener and its
     * label change together.
     */
    private View bookButton;
    private TextView bookStatusView;
    /**
     * Mode of the page. In the code below, 1 is a plain channel, 4 a keyword list, 5 is set for
     * channel id -998, 8 a named source, 16 and 26 push launches, 22 a group and 27 a channel
     * given by id, name and from id.
     */
    public int sourceType = 1;
    /**
     * Defaults to true for the intent path; a restore without the key gives false instead.
     */
    public boolean bookable = true;
    /**
     * When set by the fromExternal extra, the deepMeassage extra is posted to EventBus as a sticky
     * MessageEvent.
     */
    protected boolean fromExternal = false;
    /**
     * Set only for browser links that open a plain channel; onBackPressed then looks for another
     * task to return to instead of just closing.
     */
    private boolean fromBrowser = false;
    private boolean createChannel = false;
    private BaseListFragment contentFragment = null;
    /**
     * A single Bundle filled by showContentFragment; it only becomes the fragment's arguments when
     * a new fragment is created.
     */
    private Bundle fragmentArgs = new Bundle();
    /**
     * Controls the success toast in bookListener; it is cleared while the share dialog is up and
     * set again after the bind screen reports an account change.
     */
    public boolean mShouldShowBookSuccess = true;
    private boolean launchForSearch = false;
    /**
     * When true, createChannel reports the book action with actionSrc webViewDiscover and code
     * 300, whatever button was pressed.
     */
    public boolean mbFromWebView = false;
    //for push
    protected ReportParams pushMeta=null;
    private Boolean bookedState = false;
    /**
     * Installed by setBookButtonToUnordered. It refuses to book while offline, and its callback
     * turns the book buttons back on once ChannelManager has answered.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!NetworkUtil.isConnected()){
                AppToast.showToast(getResources().getString(R.string.network_disconnected), false);
                return;
            }
            onBookChannel(null, true, new BookCallback() {
                @Override
                public void onComplete() {
                    enableBookBtn();
                }
            });
        }
    };
    public void setFooterVisible(boolean visible)
    {

    }

    /**
     * Handles every book request's answer. Result 0 with a channel marks the page booked, reports
     * a push subscription for sourceType 26, takes over the server's channel id (and extraInfo if
     * this one has none), switches to sourceType 1 and posts a FlaggedKeyValueEvent. Any other
     * result resets the button and shows an error toast.
     */
    ChannelManager.ChannelResultListener bookListener = new ChannelManager.ChannelResultListener() {
        @Override
        public void onChannelResult(int result, ChannelInfo2 resultChannel) {
            if (result == 0) {
                if (resultChannel != null) {
                    setBookButtonToOrdered();
                    if (sourceType == 26) {
                        ActionReporter sr = new ActionReporter(null);
                        // The report uses the page's channel id before it is replaced by the
                        // server's id a few lines below.
                        sr.setPushChannelParams(channel.channelId, pushMeta, channel.name);
                        sr.send();
                        ActionLogger.reportSubscribePush(pageEnumId, channel, pushMeta);
                        AnalyticsLogger.onEvent(ContentListActivity.this,"SubscribePushChannel");
                    }

                    if (!TextUtils.isEmpty(resultChannel.channelId)) {
                        channel.channelId = resultChannel.channelId;
                        if(channel.extraInfo == null && resultChannel.extraInfo != null)
                            channel.extraInfo = resultChannel.extraInfo;
                        // From here on the page is treated as a plain channel, so later title and
                        // book checks follow the sourceType 1 branch.
                        sourceType = 1;
                        EventBus.getDefault().post(new FlaggedKeyValueEvent(resultChannel.channelId,
                                resultChannel.name, true));
                    }
                    if(mShouldShowBookSuccess) {
                        AppToast.showToastRes(R.string.book_channel_suc_tip, true);
                    }
                }
            } else {
                setBookButtonToUnordered();
                // Codes above 699 go to the server-error toast; for example 700 calls
                // showServerError(700), while 500 shows the generic create-failed text.
                if (result > 699) {
                    AppToast.showServerError(result);
                } else {
                    AppToast.showToastRes(R.string.create_channel_failed, false);
                }

            }
        }
    };

    /**
     * Built by HeaderFactory in showContentFragment; until then it is null, so the book-state
     * methods do nothing.
     */
    private HeaderBase bookButtonHelper = null;
    /**
     * Holds a strong reference to the listener of the latest book request; each createChannel call
     * replaces it.
     */
    private ChannelManager.ChannelResultListener createListener;

    /**
     * True once the share dialog has been shown for the current book tap; onBookChannel clears it
     * before deciding.
     */
    public boolean mShowBookShareDialogDone = false;
    private View maskView;

    /**
     * Points audio playback at this activity and its fragment container; askForMoney does nothing
     * here.
     */
    private AudioPlayerHost audioHost = new AudioPlayerHost() {
        @Override
        public Context getHostContext() {
            return ContentListActivity.this;
        }
        @Override
        public int getContainerId() {
            return R.id.fragment_container;
        }

        @Override
        public Activity getAudioRunActivity() {
            return ContentListActivity.this;
        }

        @Override
        public void askForMoney(String aid, String url, BigDecimal amount, String token) {
        }
    };

	/**
	 * Opens a channel as bookable and not external, with no action source; all launch overloads
	 * end in ChannelRouterActivity.launch, which returns the result.
	 */
	public static boolean launch(Activity activity,
			ChannelInfo2 channel, int sourceType) {
		return launch(activity, channel, sourceType, true, false, null);
	}


	/**
	 * Always passes bookable as true; only fromExternal and actionSource come from the caller.
	 */
	public static boolean launch(Activity activity,
			ChannelInfo2 channel, int sourceType, boolean fromExternal,
            String actionSource) {
		return launch(activity, channel, sourceType, true, fromExternal,
				actionSource);
	}

    public static boolean launch(Activity activity, ChannelInfo2 channel,
            int sourceType, boolean bookable) {
        return launch(activity, channel, sourceType, bookable, false, null);
    }

    /**
     * Hands routing to ChannelRouterActivity, passing null for the one argument not taken here.
     */
    public static boolean launch(Activity activity, ChannelInfo2 channel,
            int sourceType, boolean bookable, boolean fromExternal, String actionSource) {
		return ChannelRouterActivity.launch(activity, channel, sourceType, bookable, fromExternal, null, actionSource);
	}

    public static void launchForSearch(Activity activity, ChannelInfo2 channel,
            int sourceType, String keyword) {
        launchForSearch(activity, channel, sourceType, keyword, true);
    }

    public static void launchForSearch(Activity activity, ChannelInfo2 channel,
                                       int sourceType, String keyword, boolean bookable) {
        launchForSearch(activity, channel, sourceType, keyword, bookable, null);
	}

    /**
     * Picks the screen for a channel found by search, in this order: the group-key push token
     * opens BookedChannelContentActivity with type 4, a followed channel with type 1, a stock
     * channel with type 29, a special channel opens the group preview, and anything else opens
     * this activity with search extras. A null channel opens nothing. A failed start is only
     * printed, and the analytics event is still sent.
     */
    public static void launchForSearch(Activity activity, ChannelInfo2 channel,
            int sourceType, String keyword, boolean bookable, String actionSource) {
		if (channel != null) {
            if (ChannelGroup.groupKeyW.equals(CommonBusinessModule.getInstance().pushToken)) {
                BookedChannelContentActivity.launch(activity, channel, channel.name, 4, false, null, false, false, true, actionSource, false);
            } else if (ChannelManager.getInstance().isChannelFollowed(channel)) {
					BookedChannelContentActivity
						.launch(activity, channel, 1);
            } else if (ChannelInfo2.isStockChannel(channel)) {
                BookedChannelContentActivity
                        .launch(activity, channel, 29);
            } else if (ChannelInfo2.isSpecialChannel(channel)) {
                launchGroupPreview(activity);
            } else {
                Intent intent = new Intent(activity, ContentListActivity.class);
                intent.putExtra("channel", channel);
                intent.putExtra("source_type", sourceType);
				intent.putExtra("search_keyword", keyword);
                intent.putExtra("bookable", bookable);
                intent.putExtra("launchForSearch", true);
                intent.putExtra("actionSource", actionSource);
                try {
                    activity.startActivity(intent);
                    // Slides the new page in from the right while the caller stays in place.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(), "navi_search_in_channel");
            }
		}
    }

    /**
     * Builds a stand-alone group of type group_fake whose id and from id are both groupKeyY, with
     * a fixed name, and opens it in the app preview.
     */
    private static void launchGroupPreview(Activity activity) {
        ChannelGroup group = new ChannelGroup();
        group.groupId = ChannelGroup.groupKeyY;
        group.fromId = ChannelGroup.groupKeyY;
        group.groupType = "group_fake";
        group.name = "\u80a1\u7968\u9891\u9053";
        group.type = "group";
        AppPreviewActivity.launchActivity(activity, group);
    }

    /**
     * Turns both the header book control and the title-bar button back on; either may be null and
     * is then skipped.
     */
    public void enableBookBtn() {
        if(bookButtonHelper != null)
            bookButtonHelper.enableBookButton();
        if (bookButton != null)
            bookButton.setEnabled(true);
    }

    /**
     * Puts the header into its booking state and disables the title-bar button, so no second
     * request can start while one is pending.
     */
    public void disableBookBtn() {
        if(bookButtonHelper != null)
            bookButtonHelper.showBooking();
        if (bookButton != null)
            bookButton.setEnabled(false);
    }

    /**
     * Must run before the intent is parsed, because the title view, title bar and book views it
     * finds are used by showContentFragment and the book-state methods.
     */
    private void initViews() {
        setContentView(R.layout.content_list_layout_common);

        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.txv_title);

        backButton = findViewById(R.id.btnBack);
        bookStatusView = (TextView) findViewById(R.id.txv_book_status);
        // One view serves as both the status label and the book button.
        bookButton = bookStatusView;

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens search with the channel's name as the query and its id as scope (both null without
        // a channel), then reports the action with the two tokens from CommonBusinessModule.
        findViewById(R.id.search_box_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String channelId = null;
                String keyword = null;
                if (channel != null) {
                    keyword = channel.name;
                    channelId = channel.channelId;
                }
                SearchChannelActivity.launchSearchActivity(ContentListActivity.this, keyword, "keyword_search", channelId, null, true, 1, sourceType);
                ContentValues values = new ContentValues();
                values.put("actionSrc", "searchResultTop");
                values.put("currQuery", keyword);
                Entity entity = new Entity();
                entity.actionId = "from_channel_list";
                entity.groupId = CommonBusinessModule.getInstance().deviceToken;
                entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
                ActionLogger.reportEntity(pageEnumId, entity);
                if (!TextUtils.isEmpty(currentGroupFromId)) {
                    values.put("groupFromId", currentGroupFromId);
                }
                if (!TextUtils.isEmpty(currentGroupId)) {
                    values.put("groupId", currentGroupId);
                }
                AnalyticsLogger.onEvent(ContentListActivity.this,"triggleSearch");
            }
        });
        SwipableVerticalLinearLayout searchLayout = (SwipableVerticalLinearLayout) findViewById(R.id.search_container);
        // Swiping toward the previous item acts like the back key; the other gestures do nothing.
        searchLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {

            @Override
            public void showPreviousItem() {
                onBackPressed();
            }

            @Override
            public void showNextItem() {

            }

            @Override
            public void onDoubleClicked() {

            }
        });
        // Registers the title bar with the video manager, attaches the floating view with a normal
        // and a VR controller that report under pageEnumId (already 38, since onCreate sets it
        // before calling this), then creates both players and binds them to this page, with the
        // video parser bound to the normal one.
        final FloatView floatView = (FloatView) findViewById(R.id.float_video_view);
        videoController = new VideoPlayController();
        VideoPlayerManager.getInstance().addVisibleView(this, titleBar);
        VideoPlayerManager.getInstance().attachViewToActivity(this, floatView, VideoControllerFactory.create(VideoControllerFactory.VideoType.NORMAL_VIDEO,VideoPlayerReporter.newVideoPlayerListener(pageEnumId),PlayerEventBinder.createPlaybackListener())
                ,VideoControllerFactory.create(VideoControllerFactory.VideoType.VR_VIDEO,VideoPlayerReporter.newVideoPlayerListener(pageEnumId),PlayerEventBinder.createPlaybackListener()));
        PlayerCallback callback = VideoPlayerManager.getInstance().createPlayer(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        PlayerEventBinder.bindPlayer(this,callback);
        PlayerEventBinder.bindPlayer(this,VideoPlayerManager.getInstance().createPlayer(VideoControllerFactory.VideoType.VR_VIDEO));
        PlayerEventBinder.bindVideoParser(this,callback);
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_content_list_layout;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Saves only the fields needed to rebuild the page; "display" also holds the keywords. It
     * reads channel directly, so it relies on channel having been set.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("channelid", channel.channelId);
        savedInstanceState.putString("channelname", channel.name);
        savedInstanceState.putString("keywords", keywords);
        savedInstanceState.putString("keywordtype", keywordType);
        savedInstanceState.putString("display", keywords);
        savedInstanceState.putBoolean("create_channel", createChannel);
        savedInstanceState.putInt("source_type", sourceType);
        savedInstanceState.putString("sourcename", sourceName);
        savedInstanceState.putString("wordId", wordId);
        savedInstanceState.putBoolean("bookable", bookable);
        savedInstanceState.putString("from_id", channel.fromId);
        savedInstanceState.putString("wemedia_header_bg_img", channel.bgImage);
        savedInstanceState.putString("wemedia_header_bg_color", channel.bgColor);
        savedInstanceState.putString("actionSource", actionSource);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Rebuilds channel as a fresh object from the saved id, from id, name and header image and
     * colour; type, image and other channel fields are not restored. onCreate calls it itself, and
     * the framework calls it again after onStart.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            channel = new ChannelInfo2();
            channel.channelId = savedInstanceState.getString("channelid");
            channel.fromId = savedInstanceState.getString("from_id");
            lastChannelId = channel.channelId;
            channel.name = savedInstanceState.getString("channelname");
            keywords = savedInstanceState.getString("keywords");
            keywordType = savedInstanceState.getString("keywordtype");
            createChannel = savedInstanceState
                    .getBoolean("create_channel", false);
            sourceType = savedInstanceState.getInt("source_type", 1);
            sourceName = savedInstanceState.getString("sourcename");
            wordId = savedInstanceState.getString("wordId");
            bookable = savedInstanceState.getBoolean("bookable", false);
            channel.bgImage = savedInstanceState.getString("wemedia_header_bg_img");
            channel.bgColor = savedInstanceState.getString("wemedia_header_bg_color");
            actionSource = savedInstanceState.getString("actionSource");
        }
    }

    /**
     * Handles a VIEW link. A missing account, or one with a negative userId, starts guest account
     * creation and listens for its result. The channel is then read from the channelid,
     * channelname and url query parameters. A link missing id or name changes nothing more, and
     * parseIntent then closes the page.
     */
    private void handleBrowserIntent(Intent intent) {
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account == null || account.userId < 0) {
            registerAccountReceiver();
            HipuApplication.createGuestAccount(this);
        }
        Uri uri = intent.getData();
        if (uri != null) {
            Logger.d2(TAG, "from browser:" + uri.toString());
            channel = new ChannelInfo2();
            channel.channelId = uri.getQueryParameter("channelid");
            channel.name = uri.getQueryParameter("channelname");
            channel.url = uri.getQueryParameter("url");
            if (channel.name != null) {
                try {
                    // getQueryParameter has already decoded the name once, so this second pass
                    // turns, for example, %2520 in the link into a space.
                    channel.name = URLDecoder.decode(channel.name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (channel.channelId != null && channel.name != null) {
                // only a page of the app's own hosts opens in the web view; another link opens the channel
                if (!TextUtils.isEmpty(channel.url) && WebAppManager.getInstance().getUpdateListener().isTrusted(channel.url)) {
                    HipuWebViewActivity.launchActivity(this, channel.url, "transparent", null,
                            null, null, false, "", 34);
                    finish();
                } else if (ChannelInfo2.isWebChannel(channel)) {
                    // The share URL is built from fromId, so it is copied from the channel id
                    // first.
                    channel.fromId = channel.channelId;
                    String channelShareUrl = ChannelCacheUtils.buildChannelShareUrl(channel);
                    if (!TextUtils.isEmpty(channelShareUrl)) {
                        HipuWebViewActivity.launchActivity(this, channelShareUrl, "transparent", null,
                                null, null, false, "", 34);
                        finish();
                    }
                } else {
                    // A plain channel link is shown as sourceType 1 and refreshed on resume, with
                    // the network warning turned on and the app-open report sent.
                    lastChannelId = channel.channelId;
                    sourceType = 1;
                    needRefresh = true;
                    fromBrowser = true;
                    AppConfig.getInstance().setNetworkWarning(true);
                    AnalyticsLogger.onEvent(this, "open_news_channel_from_browser");
                    HipuApplication.getInstance().reportOpenApp();
                }
            }
        }
    }

    /**
     * A push launch carries only the channel id, the name and the serialized push meta that is
     * later used for the click and subscription reports.
     */
    private void handlePushIntent(Intent intent) {
        pushMeta=(ReportParams) intent.getSerializableExtra("push_meta");
        channel = new ChannelInfo2();
        channel.channelId = intent.getStringExtra("channelid");
        channel.name = intent.getStringExtra("channelname");
    }

    /**
     * Takes the serialized channel when one was passed, with its name as the keywords; otherwise
     * it builds a channel from separate extras and reads keywords from their own extra. A non-null
     * group overrides the source_type extra read earlier with 22.
     */
    private void readIntentExtras(Intent intent) {
        channel = (ChannelInfo2) intent.getSerializableExtra("channel");
        group = (ChannelGroup) intent.getSerializableExtra("group");
        if (channel == null) {
            channel = new ChannelInfo2();
            channel.channelId = intent.getStringExtra("channelid");
            channel.name = intent.getStringExtra("channelname");
            channel.type = intent.getStringExtra("channeltype");
            channel.image = intent.getStringExtra("channelimage");
            channel.fromId = intent.getStringExtra("from_id");
            keywords = intent.getStringExtra("keywords");
        } else {
            keywords = channel.name;
        }
        lastChannelId = channel.channelId;
        sourceName = intent.getStringExtra("sourcename");
        wordId = intent.getStringExtra("wordId");
        keywordType = intent.getStringExtra("keywordtype");
        bookable = intent.getBooleanExtra("bookable", true);
        fromExternal = intent.getBooleanExtra("fromExternal", false);
        actionSource = intent.getStringExtra("actionSource");

        if (fromExternal)
        {
            // Sticky, so a subscriber that registers after this post still receives the message.
            final MessageEvent msgEvent = new MessageEvent(intent.getStringExtra("deepMeassage"));
            EventBus.getDefault().postSticky(msgEvent);
        }
        if (group != null) {
            sourceType = 22;
        }

        createChannel = intent.getBooleanExtra("create_channel", false);
        docChannelId = intent.getStringExtra("doc_channelid");
        docId = intent.getStringExtra("doc_docid");
    }

    /**
     * Returns 0 when the page can be shown and -1 otherwise. A null intent, a VIEW link without id
     * or name, a push without channel id, or other launches with neither channel id nor keywords
     * give -1. A VIEW link keeps sourceType at 1 unless the link switches it.
     */
    private int parseIntent() {
        int errorCode = -1;
        Intent intent = getIntent();
        if (intent != null) {

            mbFromWebView=intent.getBooleanExtra("fromWebView", false);

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                handleBrowserIntent(intent);
                if (TextUtils.isEmpty(channel.channelId) || TextUtils.isEmpty(channel.name))
                    return errorCode;
            } else {
                sourceType = intent.getIntExtra("source_type", 1);
                if (sourceType == 16 || sourceType == 26) {
                    // When both tokens are still null on a push launch, all four group fields are
                    // set to the same fixed value before the push extras are read.
                    if (CommonBusinessModule.getInstance().deviceToken == null && CommonBusinessModule.getInstance().pushToken == null) {
                        CommonBusinessModule.getInstance().pushToken = "g90";
                        CommonBusinessModule.getInstance().deviceToken = "g90";
                        this.currentGroupFromId = "g90";
                        this.currentGroupId = "g90";
                    }
                    handlePushIntent(intent);
                    if (TextUtils.isEmpty(channel.channelId))
                        return errorCode;
                } else {
                    readIntentExtras(intent);
                    if (TextUtils.isEmpty(channel.channelId) && TextUtils.isEmpty(keywords))
                        return errorCode;
                }
            }
            // Channel id -998 switches to sourceType 5 with the hot-news title;
            // updateTitleAndBookState also turns booking off for this id.
            if (!TextUtils.isEmpty(channel.channelId) && channel.channelId.equals("-998")) {
                sourceType = 5;
                channel.name = getString(R.string.hot_news);
            }
            // Read here and stored in launchForSearch, but not used anywhere else on this page.
            launchForSearch = intent.getBooleanExtra("launchForSearch", false);
            errorCode = 0;
        }
        return errorCode;
    }

    /**
     * A fresh start parses the intent and closes on error; a restart skips parsing and builds the
     * fragment from the restored fields.
     */
    private void initOrFinish(Bundle savedInstanceState) {
        int errorCode = 0;
        if (savedInstanceState == null) {
            errorCode = parseIntent();
            if (errorCode < 0)
                finish();
            else
                showContentFragment();
        } else
            showContentFragment();
    }

    /**
     * Gives the fragment the push channel's name, id and meta. The click report uses subtype
     * clickPushChannel for sourceType 26 and clickPushListDoc otherwise, and is sent only when
     * push meta is present.
     */
    private void preparePushArgs() {
        fragmentArgs.putString("channelname", channel.name);
        fragmentArgs.putString("channelid", channel.channelId);
        fragmentArgs.putSerializable("push_meta", pushMeta);
        String feedbackSubType = "clickPushListDoc";
        if (sourceType == 26) {
            feedbackSubType = "clickPushChannel";
        }
        if (channel != null && pushMeta != null) {
            ActionReporter sr = new ActionReporter(null);
            sr.setPushClickParams(channel.channelId, pushMeta, feedbackSubType, null, null);
            sr.send();
            ActionLogger.reportPushClick(pageEnumId, channel.channelId, feedbackSubType, pushMeta,
                    null, null);
            AnalyticsLogger.onEvent(this, "clickPushDoc");
        }
    }

    /**
     * Every mode gets the group ids and should_read_cach false; the remaining keys depend on
     * sourceType. Types 1 and 22 also swap channel for the cached instance from GlobalDataCache,
     * copying display fields into it and raising its refCount. Types not listed here, such as 5,
     * get only these shared keys and source_type.
     */
    private void prepareFragmentArgs() {
        fragmentArgs.putString("group_id", this.currentGroupId);
        fragmentArgs.putString("group_from_id", this.currentGroupFromId);
        fragmentArgs.putBoolean("should_read_cach", false);
        if (sourceType == 1) {
            fragmentArgs.putBoolean("bookable", bookable);
            fragmentArgs.putString("channelid", channel.channelId);
            fragmentArgs.putString("channelname", channel.name);
            fragmentArgs.putString("channeltype", channel.type);
            fragmentArgs.putString("from_id", channel.fromId);
            ChannelInfo2 ci = GlobalDataCache.getInstance().getChannel(channel.channelId, currentGroupId);
            if (ci != null) {
                // Name, type and displayStyle are always overwritten; image, description and
                // fromId only when this page has a non-empty value, so a cached value is never
                // cleared with an empty one.
                ci.name = channel.name;
                if(!TextUtils.isEmpty(channel.image))
                    ci.image = channel.image;
                if(!TextUtils.isEmpty(channel.description))
                    ci.description = channel.description;
                if(!TextUtils.isEmpty(channel.fromId))
                    ci.fromId = channel.fromId;
                ci.type = channel.type;
                ci.displayStyle = channel.displayStyle;
                channel = ci;
                // Each page using the cached channel holds one count; onDestroy lowers it and
                // cleans the cached items only when it falls below 1.
                channel.refCount++;
            }
            // When the application holds a doc id to force, the fragment gets it as force_refresh.
            if (!TextUtils.isEmpty(HipuApplication.getInstance().mForceDocId)) {
                fragmentArgs.putString("force_refresh", HipuApplication.getInstance().mForceDocId);
            }
        } else if (sourceType == 4) {
            fragmentArgs.putString("keywords", keywords);
            fragmentArgs.putString("keywordtype", keywordType);
            fragmentArgs.putString("wordId", wordId);
            fragmentArgs.putString("channelid", channel.channelId);
            fragmentArgs.putString("doc_docid", docId);
            fragmentArgs.putString("doc_channelid", docChannelId);
            fragmentArgs.putBoolean("bookable", bookable);
            fragmentArgs.putString("actionSource", actionSource);
            // Safe to call here because showContentFragment sets contentFragment before building
            // the arguments.
            contentFragment.setKeywords(keywords);
        } else if (sourceType == 8) {
            fragmentArgs.putString("sourcename", sourceName);
            fragmentArgs.putString("keywords", keywords);
            fragmentArgs.putString("doc_docid", docId);
            fragmentArgs.putString("doc_channelid", docChannelId);
        } else if (sourceType == 22) {
            if (group != null) {
                fragmentArgs.putString("channelid", group.groupId);
                fragmentArgs.putString("channelname", group.name);
                fragmentArgs.putSerializable("group", group);
                ChannelInfo2 cinfo = GlobalDataCache.getInstance().getChannel(
                        group.groupId, currentGroupId);
                if (cinfo != null) {
                    cinfo.name = group.name;
                    cinfo.image = group.imageUrl;
                    cinfo.type = group.type;
                    cinfo.displayStyle = group.displayStyle;
                    channel = cinfo;
                    channel.refCount++;
                }
            }
        } else if (sourceType == 27) {
            if (channel != null) {
                fragmentArgs.putString("channelid", channel.channelId);
                fragmentArgs.putString("channelname", channel.name);
                fragmentArgs.putString("from_id", channel.fromId);
            }
        }
    }

    /**
     * Reuses a fragment already in the container, as after a restart, or creates a
     * NewsListFragment. The arguments are built either way, so their side effects (refCount
     * increase, push click report) happen each time, but only a new fragment receives them.
     */
    private void showContentFragment() {
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        contentFragment = restored instanceof BaseListFragment ? (BaseListFragment) restored : new NewsListFragment();

        fragmentArgs.putInt("source_type", sourceType);
        if (sourceType == 16 || sourceType == 26) {
            preparePushArgs();
        } else {
            prepareFragmentArgs();
        }
        // A restored fragment keeps the arguments it was first created with and is already
        // attached, so only a new one is added.
        if (contentFragment != restored) {
            contentFragment.setArguments(fragmentArgs);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, contentFragment).commit();
        }
        // The header is rebuilt and handed to the fragment on every call, including after a
        // restart.
        bookButtonHelper = HeaderFactory.create(this);
        if (contentFragment != null && bookButtonHelper != null) {
            contentFragment.setHeaderView(bookButtonHelper.getHeaderView());
            contentFragment.setHeaderCallback(bookButtonHelper.createListener());
        }
        updateTitleAndBookState();
        ActionLogger.reportValues3001(19, null);
    }

    /**
     * pageTag must be set before super.onCreate and pageEnumId before initViews, because the video
     * reporters built there read pageEnumId. Views come first, then restore, then intent parsing
     * and the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageTag = "uiContentList";
        super.onCreate(savedInstanceState);
        pageEnumId = 38;
        initViews();
        if (savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState);
        initOrFinish(savedInstanceState);
    }

    /**
     * Does nothing unless the title view, channel and fragment all exist. Booking is allowed
     * unless the channel id is -998, the title comes from the field that fits sourceType, and the
     * book button is marked as booked when user data or ChannelManager shows the channel as
     * followed.
     */
    private void updateTitleAndBookState() {
        if (titleView != null && channel != null && contentFragment != null) {
            if (channel.channelId == null
                    || !channel.channelId.equals("-998")) {
                contentFragment.setBookEnabled(true);
            } else {
                contentFragment.setBookEnabled(false);
            }

            DataManager channelUpdate = GlobalDataCache.getInstance()
                    .getUserData();
            if (sourceType == 1
                    || sourceType == 26) {
                if(channel.name != null)
                    titleView.setText(channel.name);

                if (channel.channelId != null && channelUpdate != null) {
                    // If the channel is absent under the device token, only a follow check marks
                    // it booked; otherwise a match under the current channel id does.
                    boolean changed = ChannelInfo2
                            .isAbsent(channelUpdate
                                    .findChannel(channel.channelId,
                                            CommonBusinessModule.getInstance().deviceToken));
                    if (changed) {
                        ChannelManager channelFilter = ChannelManager.getInstance();
                        if (channelFilter.isChannelFollowed(channel))
                            setBookButtonToOrdered();
                    } else if (channelUpdate.findChannel(channel.channelId, ChannelManager.getInstance().getCurrentChannelId()) != null) {
                        setBookButtonToOrdered();
                    }
                }
            } else if (sourceType == 4) {
                titleView.setText(keywords);
                channel.name = keywords;
            } else if (sourceType == 8) {
                titleView.setText(sourceName);
            } else if (sourceType == 5) {
                titleView.setText(channel.name);
            } else if (sourceType == 16) {
                // A push-topic page hides the title bar but still writes the name into the title
                // view.
                if (titleBar != null) {
                    titleBar.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(channel.name))
                    titleView.setText(channel.name);

                {
                    titleView.setText(channel.name);
                }
            }
            // A group's name overrides whatever title the sourceType branch set.
            if (group != null) {
                titleView.setText(group.name);
                if (channelUpdate != null && channelUpdate.hasGroup(group.groupId, group.fromId)) {
                    setBookButtonToOrdered();
                }
            }

            // Runs for every source type, so a channel followed in ChannelManager always ends up
            // shown as booked.
            ChannelManager channelFilter = ChannelManager.getInstance();
            if (channelFilter.isChannelFollowed(channel)) {
                setBookButtonToOrdered();
            }
        }
    }

    /**
     * Run once the book request has its answer, before bookListener, or at once on a group page,
     * where no request is sent.
     */
    public interface BookCallback {
        void onComplete();
    }

    /**
     * The request starts first, then the share dialog may show, and that dialog turns off the
     * success toast for this book. If sharing on book was already accepted, the channel is shared
     * at once.
     */
    public void onBookChannel(View bookButton, boolean fromFloatingBar, BookCallback callback) {
        createChannel(fromFloatingBar, callback);
        mShowBookShareDialogDone = false;
        if (shouldShowBookShareDialog()) {
            showBookShareDialog();
            AppGroupManager.getInstance().updateLastOptTime("favorite_share");
            mShouldShowBookSuccess = false;
            mShowBookShareDialogDone = true;
        }
        if (AppPrefs.getBoolean("book_channel_share", false)) {
            shareToSocial(this, channel.name, false);
        }
    }

    /**
     * Sends a new ChannelInfo2 rather than the page's channel: only the id for types 1 and 26,
     * only the keywords as its name for type 4, and empty for other types. A group page just runs
     * the callback and returns without a request.
     */
    private void createChannel(boolean fromFloatFavorite, final BookCallback callback) {
        ChannelInfo2 channel = new ChannelInfo2();
        if (sourceType == 1
                || sourceType == 26) {
            channel.channelId = this.channel.channelId;
            String channelType = this.channel.type;
        } else if (sourceType == 4) {
            channel.name = keywords;
        } else if (sourceType == 22) {
            if (callback != null)
                callback.onComplete();
            return;
        }
        disableBookBtn();
        // The priority is 2 when the group from id is g90 and 3 otherwise; for example, a push
        // launch that filled in the tokens in parseIntent books with 2.
        int groupPriority = "g90".equals(currentGroupFromId) ? 2 : 3;
        // ChannelManager holds its listener weakly: the page keeps it till the answer comes
        ChannelManager.getInstance().addChannelToGroup(this.currentGroupId, channel,
                "channel_news_list", groupPriority, createListener = new ChannelManager.ChannelResultListener() {
                    @Override
                    public void onChannelResult(int result, ChannelInfo2 resultChannel) {
                        if (callback != null)
                            callback.onComplete();
                        bookListener.onChannelResult(result, resultChannel);
                    }
                });

        // A NewsItem is built only to carry the group ids into the book report.
        NewsItem doc = new NewsItem();
        doc.groupFromId = currentGroupFromId;
        doc.groupId = currentGroupId;
        ContentValues values = new ContentValues();
        int sourceCode;
        // Web-view launches take precedence over the floating bar, giving codes 300, 301 or 302
        // with the matching actionSrc.
        if (mbFromWebView) {
            values.put("actionSrc", "webViewDiscover");
            sourceCode = 300;
            AnalyticsLogger.reportEventPair(this,"createChannel","actionSrc","webViewDiscover");
        } else if (fromFloatFavorite) {
            values.put("actionSrc", "subFloatingBar");
            sourceCode = 301;
            AnalyticsLogger.reportEventPair(this,"createChannel","actionSrc","subFloatingBar");
        } else {
            values.put("actionSrc", "searchResultView");
            sourceCode = 302;
            AnalyticsLogger.reportEventPair(this,"createChannel","actionSrc","searchResultView");
        }
        ActionLogger.reportDocWord(getPageEnumid(), sourceCode,
                channel, doc, null, null, values);
    }

    /**
     * The share dialog. Confirming stores book_channel_share as true, which also keeps
     * shouldShowBookShareDialog false from then on; without a valid token or authorization it
     * opens the bind screen for a result, otherwise it shares at once.
     */
    public void showBookShareDialog() {
        ActionLogger.reportChannelAction(3057, channel);
        AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(), "book_channel_share_dialog_popup");
        SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder();
        builder.setMessage(getString(R.string.tip_favorite_share))
                .setLeftText(getString(R.string.tip_favorite_share_cancel))
                .setRightText(getString(R.string.tip_favorite_share_confirm))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog d) {
                        AppPrefs.putBoolean("book_channel_share", true);
                        if (!TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized()) {
                            Intent intent = new Intent(ContentListActivity.this, BindSocialActivity.class);
                            startActivityForResult(intent, REQUEST_BOOK_CHANNEL_SHARE);
                        } else {
                            shareToSocial(ContentListActivity.this, channel.name, true);
                        }
                        d.dismiss();
                        ActionLogger.reportChannelAction(3106, channel);
                        AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(), "book_channel_share_agree");
                    }
                });
        builder.build(this).show();
    }

    /**
     * Posts the channel's share text with a fixed thumbnail through DeviceUtils. The share is
     * counted only when shareToWeibo returns true; the callback shows a success toast for error
     * code 0 and logs any other code.
     */
    public static void shareToSocial(Context context, String channelName, boolean reportLog) {
        DeviceUtils.WeiboSendCallback weiboSendCallback = new DeviceUtils.WeiboSendCallback() {
            @Override
            public void onShareResult(int errorCode) {
                Application app = HipuApplication.getInstanceApplication();
                if (app != null) {
                    if (errorCode == 0)
                        AppToast.showToast(app.getBaseContext().getString(R.string.share_success), true);
                    else
                        Logger.e2("channel", "share channel to weibo failed");
                }
            }
        };
        String message = buildWeiboContent(channelName, 0);
        String thumb = "http://static.newsapp.example/img/app_share.jpg";
        if (DeviceUtils.shareToWeibo(message, thumb,weiboSendCallback)) {
            AnalyticsLogger.reportShareChannel(context, ShareChannel.WEIBO.id, reportLog);
        }

        HttpCallback listener = new HttpCallback() {
            @Override
            public void onResult(Object object) {
                Application app = HipuApplication.getInstanceApplication();
                if (app != null) {
                    ModelResult model = (ModelResult) object;

                    //检验授权凭证是否过期
                    if (!model.isExpires()) {
                        if (model.isSuccess()) {
                            AppToast.showToast(app.getBaseContext().getString(R.string.share_success), true);
                        } else {
                            Logger.e2("channel", "share channel to tencent weibo failed");
                        }
                    }

                }

            }
        };
    }

    /**
     * Formats the share_channel_message string with the channel name and its search URL from
     * ShareContentUtil; wordCount does not change the result.
     */
    public static String buildWeiboContent(String channelName, int wordCount) {
        String downloadLink = ShareContentUtil.getChannelSearchUrl(channelName);
        String shareMsg = HipuApplication.getInstanceApplication().getString(R.string.share_channel_message, channelName, downloadLink);

        return shareMsg;
    }

    /**
     * True only when sharing has never been answered, neither social account is authorized and
     * AppGroupManager still allows the book_share tip.
     */
    private boolean shouldShowBookShareDialog() {
        return !AppPrefs.contains("book_channel_share") && !TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized() && AppGroupManager.getInstance().shouldShowTip("book_share");
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * In float mode back only pauses the video and keeps the page. For a browser-opened page on
     * newer devices or any push page, it looks for another running task to bring to the front, or
     * else reports an app open and launches the home screen. The page then closes normally.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {
        if (VideoPlayerManager.getInstance().isFloatMode()) {
            VideoPlayerManager.getInstance().pauseCurrent();
            return;
        }

        // Because && binds before ||, the SDK check applies only to browser pages; sourceType 16
        // and 26 always enter this block.
        if (fromBrowser && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || sourceType == 16 || sourceType == 26) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
            ActivityManager.RunningTaskInfo info = null;

            if (taskInfo != null) {
                for (Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo.iterator(); iterator.hasNext(); ) {
                    info = iterator.next();

                    String packageName = info.baseActivity.getPackageName();
                    String clsName = info.baseActivity.getClassName();
                    // A task is kept only when its base activity's package is that SDK component
                    // package and either its class is not the home activity or it holds more than
                    // one activity; every other task clears info.
                    if (packageName != null
                            && packageName.equals("com.tencent.weibo.sdk.android.component"))
                        if(!clsName.endsWith("NavibarHomeActivity") || info.numActivities > 1)
                            break;
                    info = null;
                }

                if (info != null) {
                    am.moveTaskToFront(info.id, 0);
                } else {
                    new ActionLogger.ActionLogBuilder(1602).send();
                    AnalyticsLogger.onEvent(HipuApplication.getInstanceApplication(),"openApp");

                    if (sourceType == 16 || sourceType == 26) {
                        new ActionLogger.ActionLogBuilder(3124).send();
                        AnalyticsLogger.onEvent(this, "openByPushTopic");

                    } else if (sourceType == 12) {
                        new ActionLogger.ActionLogBuilder(3125).send();
                        AnalyticsLogger.onEvent(this, "openByBrowser");
                    }

                    NavibarHomeActivity.launchToGroup(this, null, null, false);
                }
            }
        }

        // If the normal back handling throws, the page is closed with finish instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        overridePendingTransition(0, R.anim.slide_out_right);
        if (sourceType == 16 || sourceType == 26) {
            // Marks in the shared cache that the user came back from a push page.
            GlobalDataCache.getInstance().backFromPush = true;
        }
    }

    /**
     * Each resume removes any mask, marks the button booked for a followed channel, refreshes the
     * title when the shared cache reports a channel name change, and refreshes the list while
     * needRefresh is set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        clearHooks();
        removeMask();
        boolean isFollowed = (channel != null) && (ChannelManager.getInstance().isChannelFollowed(channel));
        if (isFollowed) {
            setBookButtonToOrdered();
        }
        if (GlobalDataCache.getInstance().channelNameChanged && channel != null) {
            titleView.setText(channel.name);
        }

        if (needRefresh) {
            onRefresh(null);
        }
    }

    /**
     * Needs both the header helper and the status view, so nothing changes before
     * showContentFragment. The title-bar button loses its click listener and is disabled, so a
     * booked channel cannot be booked again from it.
     */
    public void setBookButtonToOrdered() {
        if(bookButtonHelper != null  && bookStatusView != null) {
            bookedState = true;
            bookButtonHelper.setBooked();
            Drawable icon = getResources().getDrawable(R.drawable.explore_ch_icon_added);
            if (bookButton != null) {
                bookButton.setOnClickListener(null);
                bookStatusView.setEnabled(false);
                bookStatusView.setText(getString(R.string.booked));
                bookStatusView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }

    }

    /**
     * Puts back bookClickListener and enables the title-bar button so the user can retry after a
     * failed book.
     */
    protected void setBookButtonToUnordered() {
        if(bookButtonHelper != null && bookStatusView != null) {
            bookedState = true;
            bookButtonHelper.setUnbooked();
            Drawable icon = getResources().getDrawable(R.drawable.explore_ch_icon_add);
            if (bookButton != null) {
                bookButton.setOnClickListener(bookClickListener);
                bookStatusView.setEnabled(true);
                bookStatusView.setText(getString(R.string.book));
                bookStatusView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
    }


    /**
     * Does nothing while the fragment is already refreshing; otherwise it starts a refresh with
     * true. contentFragment must already be set.
     */
    public void onRefresh(View v) {

        if (!contentFragment.isRefreshing()) {
            contentFragment.refresh(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only plain channel pages with an id hold a count on the cached channel; if it is no
        // longer in the cache, the method returns here.
        if (this.channel.channelId != null && this.sourceType == 1) {
            ChannelInfo2 ci = GlobalDataCache.getInstance()
                    .getChannel(this.channel.channelId, ChannelManager.getInstance().getCurrentChannelId());
            if (ci == null) return;
            ci.refCount--;
            ArrayList<NewsItem> items = null;
            // Cleans and saves the list only when the channel is still in the user's data, this
            // was the last page holding it and it has items.
            if (GlobalDataCache.getInstance()
                    .getUserData().findChannel(this.channel.channelId, ChannelManager.getInstance().getCurrentChannelId()) != null
                    && ci.refCount < 1
                    && (items = ci.items) != null && items.size() > 0) {
                // The recommendation at index 0 is removed first, so the second check looks at
                // what is then index 4; with 7 items and both slots recommended, 5 items remain.
                if (items.get(0).ctype.startsWith("recommend_channel")) {
                    items.remove(0);
                }
                if (items.size() > 5 && items.get(4).ctype.startsWith("recommend_channel")) {
                    items.remove(4);
                }

                ChannelCacheUtils.saveChannelList(channel.channelId, false);
            }
        }

        unregisterAccountReceiver();
    }

    /**
     * After the bind screen returns with accountChanged set, the book request is sent again
     * without a callback and the success toast is turned back on; sharing follows whenever the
     * share preference is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        if (requestCode == REQUEST_BOOK_CHANNEL_SHARE) {
            if (it != null ? it.getBooleanExtra("accountChanged", false) : false) {
                createChannel(false, null);
                mShouldShowBookSuccess = true;
            }
            if (AppPrefs.getBoolean("book_channel_share", false)) {
                shareToSocial(this, channel.name, false);
            }
        }
    }

    private CreateAccountReceiver createAccountReceiver;


    /**
     * Replaces any receiver already registered, so at most one listens for account creation at a
     * time.
     */
    private void registerAccountReceiver() {
        if (createAccountReceiver != null)
            unregisterAccountReceiver();

        createAccountReceiver = new CreateAccountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellatro.create_account");
        registerReceiver(createAccountReceiver, filter);
    }


    /**
     * Safe to call again because the field is cleared after unregistering.
     */
    private void unregisterAccountReceiver() {
        if (createAccountReceiver != null) {
            unregisterReceiver(createAccountReceiver);
            createAccountReceiver = null;
        }
    }

    /**
     * Comes from the actionSource extra or saved state and is passed to the fragment for keyword
     * lists.
     */
    private String actionSource = null;

    /**
     * Waits for the guest account started from a browser link: success refreshes the list, and
     * failure closes the page.
     */
    class CreateAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getBooleanExtra("success", false)) {
                    onRefresh(null);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Builds the intent for a push topic, which this page shows as sourceType 16.
     */
    public static Intent generateLaunchIntentForPushTopic(Context context, String topicId, String topicName) {
        Intent it = new Intent(context, ContentListActivity.class);
        it.putExtra("source_type", 16);
        it.putExtra("channelid", topicId);
        it.putExtra("channelname", topicName);
        return it;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ReportParams getPushMeta() {
        return pushMeta;
    }


    /**
     * Builds the intent for a pushed channel: an id starting with "m", such as "m123", opens the
     * channel's share URL in the web view, and any other id opens this page; both carry sourceType
     * 26.
     */
    public static Intent generateLaunchIntentForPushChannel(Context context, String channelId, String channelName) {
        Intent it;
        if (!TextUtils.isEmpty(channelId) && channelId.startsWith("m")) {
            it = new Intent(context, HipuWebViewActivity.class);
            it.putExtra("webview_toolbar_type", "transparent");
            ChannelInfo2 chi = new ChannelInfo2();
            chi.fromId = channelId;
            chi.channelId = channelId;
            chi.name = channelName;
            it.putExtra("url", ChannelCacheUtils.buildChannelShareUrl(chi));
        } else {
            it = new Intent(context, ContentListActivity.class);
            it.putExtra("channelid", channelId);
            it.putExtra("channelname", channelName);
        }
        it.putExtra("source_type", 26);
        return it;
    }

    private void clearHooks() {
    }

    /**
     * Takes the dim overlay off the window's decor view and forgets it, so calling it twice is
     * harmless.
     */
    public void removeMask() {

        if (maskView != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(maskView);
            maskView = null;
        }
    }

    /**
     * Removes any earlier mask first so only one overlay exists, then covers the window with a
     * view whose ARGB colour has alpha byte 0x5B, leaving the content partly visible.
     */
    public void showMask() {
        removeMask();
        maskView = new View(this);

        maskView.setBackgroundColor(0x5B000000);
        ((ViewGroup) getWindow().getDecorView()).addView(maskView);
    }

    /**
     * Pauses audio when the window loses focus and resumes it when focus comes back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (audioHost != null) {
            if (hasFocus) {
                audioHost.resumeAudio();
            } else {
                audioHost.pauseAudio();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Hands the item to the audio host, which plays it in this activity's fragment container.
     */
    public void playAudio(AudioItem audioItem) {
        if (audioHost != null) {
            audioHost.play(audioItem);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the video controller created in initViews every time the page is paused.
        videoController.detachFromActivity(this);
    }
}
