/*
 * Runs the reading page for a single document: an article, video, audio album, picture gallery or
 * pushed item. onCreate first inflates the layout and wires the toolbar. initFromBundle then turns
 * the launch intent into a doc id and a numeric source type, and initNewsData resolves the card
 * from the caller's shared list, then the local doc store, and then the network through a
 * DocumentsRequest. Finished requests come back through taskListener to the handle*Result methods.
 * The current card mCard is mirrored into its list copy cachedCard, and EventBus events keep other
 * screens' like, thumb-up and comment state in step. On back and destroy the page reports
 * foreground time and how far the article was scrolled. Paid audio albums skip the document
 * request and go through loadPaidAlbum, parsePaidAlbum and the audio player service.
 */
package com.wellatro.news.ui.content;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;
import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.guide.LightLoginActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.payfm.CashierActivity;
import com.wellatro.news.ui.settings.BindSocialActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.news.util.activityrecycle.ActivityType;
import com.wellatro.news.widget.WidgetContentProvide;
import com.wellatro.news.widget.YdNewsEmptyBackground;
import com.wellatro.video.view.FloatView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.ActionReporter;
import unnamed.ActivityCallback;
import unnamed.AdActionHelper;
import unnamed.CardItem;
import unnamed.AppConfig;
import unnamed.ArticleItem2;
import unnamed.AudioItem2;
import unnamed.AudioListItem;
import unnamed.CachedDoc;
import unnamed.CardActionHelper;
import unnamed.CardListBuilder;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ClearUnreadRequest;
import unnamed.Comment;
import unnamed.CommonBusinessModule;
import unnamed.CreateOrderRequest;
import unnamed.DataSource;
import unnamed.DeepLinkParser;
import unnamed.DeviceUtils;
import unnamed.DislikeNewsRequest;
import unnamed.DocStore;
import unnamed.DocumentParser;
import unnamed.DocumentsRequest;
import unnamed.EntityMapper;
import unnamed.ExperimentConfigManager;
import unnamed.FavoriteController;
import unnamed.LocalFavoriteDao;
import unnamed.FavoriteData;
import unnamed.FavoriteRefreshEvent;
import unnamed.FeedbackPopup;
import unnamed.FtueManager;
import unnamed.GalleryDoc;
import unnamed.GalleryItem;
import unnamed.GlobalDataCache;
import unnamed.GlobalPreference;
import unnamed.IdentifiedFlagEvent;
import unnamed.ImageCache;
import unnamed.ImageCacheDb;
import unnamed.ImageFormat;
import unnamed.ImageLoader;
import unnamed.IndexedEvent;
import unnamed.JsonHelper;
import unnamed.LabeledCountEvent;
import unnamed.LikeNewsRequest;
import unnamed.LikeUrlApiRequest;
import unnamed.LoginPosition;
import unnamed.LoginSuccessEvent;
import unnamed.LogUtils;
import unnamed.MessageEvent;
import unnamed.MiaopaiVideoParser;
import unnamed.NetworkUtils;
import unnamed.NewsItem;
import unnamed.NewsItem.ItemType;
import unnamed.NewsItem2;
import unnamed.Order;
import unnamed.OrderCallback;
import unnamed.PKItem;
import unnamed.PageLoadTimer;
import unnamed.PagedStateEvent;
import unnamed.PayResultEvent;
import unnamed.PermissionDeniedAnnotation;
import unnamed.PermissionGrantedAnnotation;
import unnamed.PictureDataSource;
import unnamed.PlainIdentifiedEvent;
import unnamed.PlayList;
import unnamed.PlayerEventBinder;
import unnamed.VideoPlayerReporter;
import unnamed.PopupTipManager;
import unnamed.PrefsStore;

import unnamed.PushNotificationHelper;
import unnamed.PushPayload;
import unnamed.ReportParams;
import unnamed.ReadDurationEvent;
import unnamed.CommentAdapter;
import unnamed.RefreshTimeUtil;
import unnamed.ReportTracker;
import unnamed.RequestResult;
import unnamed.ResourceCount;
import unnamed.ScreenUtil;
import unnamed.SearchChannelRequest;
import unnamed.SharePopup;
import unnamed.ShareChannel;
import unnamed.ShareRequest;
import unnamed.ShareTask;
import unnamed.StatusBarUtil;
import unnamed.SwipeNavigator;
import unnamed.RequestCallback;
import unnamed.TencentWeiboHelper;
import unnamed.ThemeManager;
import unnamed.TimeFormatter;
import unnamed.ToastUtils;
import unnamed.ToolbarDataProvider;
import unnamed.ToolbarInfo;
import unnamed.UserActionReporter;
import unnamed.UserInfo;
import unnamed.PlayerCallback;
import unnamed.VideoControllerFactory;
import unnamed.VideoControllerFactory.VideoType;
import unnamed.ContinuousPlayerCallback;
import unnamed.VideoInfo;
import unnamed.VideoItem;
import unnamed.VideoLiveItem;
import unnamed.VideoNewsFragment;
import unnamed.VideoPlayerManager;
import unnamed.ViewAnimHelper;
import unnamed.NewsWebCard;

@ActivityType(contentType = ActivityType.ActivityContentType.NEWS_CONTENT_ACTIVITY)
@NBSInstrumented
public class NewsActivity extends HipuBasedCommentActivity implements SwipeNavigator, DataSource.BaseCallback, ActivityCallback, SwipableViewSwitcher.OnSwipingListener {

    public static final String TAG = "NewsActivity";
    public static final boolean DEBUG = false;

    /**
     * Request code for BindSocialActivity, started from the favorite share dialog;
     * onActivityResult re-sends the like when the returned intent says the account changed.
     */
    public static final int REQUEST_FAVORITE_SHARE = 1001;
    /**
     * Request code whose result can ask either to delete the document (the "delete" extra) or to
     * reload the content after a font size change ("fontSizeChanged" equal to 1).
     */
    public static final int REQUEST_FONT = 203;

    /**
     * Taken from the "channelid" extra. If still empty, findCachedCardInList fills it from the
     * cached ArticleItem2. It is sent with like requests and like/unlike reports.
     */
    public String mChannelId;
    public String mKeyword;
    public ContentContainer mContentView;
    String sourceName;
    String currentChannel;
    String pushTitle = null;
    private ReportParams pushMeta = null;
    private String pushFromId = null;
    private JSONObject deepData = null;
    private boolean fromHot = false;
    /**
     * Read from the "displayType" extra with -1 as the default when the extra is absent.
     */
    private int displayType;
    private boolean fromChannelTab = false;
    /**
     * Read only for source type 10. onLikeClicked uses it as the unlike id when the card carries
     * no favoriteId of its own.
     */
    private String favoriteId;
    /**
     * Non-empty only for paid audio launches. When set, fetchDocContent loads the album instead of
     * a document, and like and share are refused with a toast.
     */
    private String paidFmColumnId;
    private int paidFmColumnPos;

    /**
     * Set once the reader opens comments, or when launched with scroll_to_comment. While true, the
     * web view scroll listener stops tracking read height and onDestroy skips the completion-rate
     * report.
     */
    private boolean scrollToComment;
    boolean pendingFavoriteReturn = true;

    /**
     * content view relevant
     */
    int currentIndex = 0;
    /**
     * Tip view added straight to the WindowManager rather than to the layout, so it must be
     * removed explicitly: on tap, in hideSwipeTip and in onDestroy.
     */
    View swipeTipView = null;
    View loginTipView = null;
    WindowManager windowManager = null;
    TextView commentCountView = null;
    ImageView likeButton = null;
    private ImageView buttonUp; //点赞按钮
    private TextView likeCountView; // 赞数量
    View forwardButton = null;
    View toolbarContainer = null;
    View bottomBar = null;
    private View addressBarContainer;
    YdNewsEmptyBackground emptyBackground = null;
    public SwipableViewSwitcher mSwitcher = null;
    FrameLayout videoContentFrame = null;

    ActionBar.Tab actionBarTab;
    private PopupWindow shareMenuPopup;
    PopupWindow sharePopup2 = null;
    private View overlayView;

    private PermissionCallback permissionCallback;


    ProgressBar progressBar = null;

    public ToolbarDataProvider mToolBarPresenter = null;
    PopupWindow loginTipPopup = null;

    PopupWindow morePopup2 = null;

    /**
     * Starts from the application-wide flag. When true, showSwipeBackTip does nothing. Browser
     * launches set it so the tip never appears over a deep-linked page.
     */
    boolean swipeBackTipShown = true;
    /**
     * Foreground milliseconds added up across pause/resume pairs. reportPageExit sends it and then
     * sets it back to zero.
     */
    long totalReadTime = 0;
    /**
     * Time of the last onResume or of the last exit report; the start point for the next increment
     * of totalReadTime.
     */
    long lastResumeTime = 0;


    /**
     * The shared list the caller left on the application object. It is registered for
     * onFetchComplete callbacks in parseIntent and unregistered in onDestroy.
     */
    DataSource tempDataSource = null;
    /**
     * removeDocsFromList removes an entry here for each doc id in a finished document request.
     */
    ArrayList<NewsItem> pendingDeletes = new ArrayList<>();
    /**
     * Flattened cards built from tempDataSource; currentIndex points into it.
     */
    private ArrayList<CardItem> dataList = new ArrayList<>();

    /**
     * When true, the favorite login tip is not anchored under the toolbar, and updateLikeIcon also
     * updates the action bar tab icon.
     */
    private boolean toolbarHidden = false;

    BroadcastReceiver fontSizeReceiver = null;
    public ItemType mPageType = ItemType.News;
    public int mSourceType;

    /**
     * Copied from the "scroll_to_comment" extra and used up once by initNewsData, which hands it
     * to the content container and then clears it.
     */
    private boolean scrollCommentPending = false;
    /**
     * Largest scroll position seen by the web view listener. It only grows, and onDestroy clamps
     * it to totalHeight before computing the read rate.
     */
    private int readHeight;
    /**
     * Latest positive content height from the web view; 0 means no height was ever seen, and then
     * onDestroy sends no read-rate report.
     */
    private int totalHeight;
    public String mImpid = null;
    public String mLogMeta = null;
    private boolean testMode = false;
    public boolean mIsPushVideo = false;
    private boolean testServerFlag = false;
    /**
     * The very object held in the caller's list, so writing like, thumb-up and comment state into
     * it updates the list the user returns to.
     */
    private NewsItem cachedCard = null;
    /**
     * True when the card was found in the caller's list. A later network result is then merged
     * into it through syncCardCounts and copyCardState instead of replacing it outright.
     */
    private boolean cardLoaded = false;
    /**
     * Set when redirectIfNeeded opened a web page instead. The next onResume backs out of this
     * activity.
     */
    private boolean redirectedToWeb = false;
    /**
     * Start time for the Beauty page duration report; reset by onResume and by
     * reportBeautyDuration.
     */
    private long pageStartTime = -1;
    public boolean isVideoTitleVisible = true;
    /**
     * From the "cmf_jump_info" extra; updateNewsData passes it to the container as the article key
     * when non-empty.
     */
    private String cmfJumpInfo = null;

    /**
     * With source type 10, refreshCardUi marks the card as liked while this is true instead of
     * asking the local favorite store.
     */
    public boolean isFirstUpdateIcon = true;
    public NewsItem favCard = null;

    //floating window
    FloatView floatVideoView;
    ServiceConnection audioServiceConnection;
    VideoNewsFragment videoFragment = null;
    /**
     * While true, onBackPressed clears web view focus and returns without leaving. onResume and
     * onShareClicked reset it.
     */
    private boolean backHandled = false;

    // dispatches finished requests to their result handlers
    RequestCallback taskListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult task) {
            removeTaskFromList(task);
            try {
                // Dispatch goes by runtime type. A request type not named here, such as one
                // created with a null listener, is only removed from the list.
                if (task instanceof DocumentsRequest) {
                    handleFetchResult((DocumentsRequest) task);
                } else if (task instanceof LikeNewsRequest) {
                    handleLikeResult(task);
                } else if (task instanceof DislikeNewsRequest) {
                    handleUnlikeResult(task);
                } else if (task instanceof SearchChannelRequest) {
                    handleLabelResult(task);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Stored by requestStoragePermission and invoked when permission request 4013 is granted.
     */
    public static interface PermissionCallback {
        public void onPermissionGranted();
    }

    public ItemType getPageType() {
        return mPageType;
    }

    /**
     * Empty marker interface; an anonymous instance is handed to every content container the
     * switcher creates.
     */
    public static interface ArticleBottomListener {

    }

    /**
     * Passes this page's name to the comment-activity base class.
     */
    public NewsActivity() {
        super("uiNewsContentView");
    }

    /**
     * Replaces the stored intent so parseIntent reads the new extras. Passing null to
     * initFromBundle clears mCard and re-parses while reusing the existing views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.v(TAG, "** news activity onNewIntent called");
        setIntent(intent);
        initFromBundle(null);
    }


    /**
     * Shared by onCreate and onNewIntent. With restored state the intent is not re-parsed, because
     * onRestoreInstanceState has already filled the fields. A parse failure, such as a missing doc
     * id, finishes the activity at once.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        // Counter on the application that stops growing at 2, so it only tells first, second or
        // later visits apart.
        if (HipuApplication.getInstance().visitNewsActivity < 2) {
            ++HipuApplication.getInstance().visitNewsActivity;
        }
        if (savedInstanceState == null) {
            // Dropped so a card from an earlier intent cannot be merged into the newly requested
            // document.
            mCard = null;
            if (parseIntent(getIntent()) < 0) {
                finish();
                return;
            }
        }
        LogUtils.d2(TAG, "docid=" + mDocId);

        pictureGalleryInitDone = false;

        // Push sources 11 and 30 have already shown their content inside parsePushIntent through
        // handlePushNews, so loading again here would fetch twice.
        if (mSourceType != 11 && mSourceType != 30) {
            initNewsData();
        }
        showSwipeBackTip();
        registerFontReceiver();
        checkPushNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // webProfiler must exist before initFromBundle, because parseBrowserIntent and the push
        // path call reset on it while parsing the intent.
        pageTag = "uiNewsContent";
        pageEnumId = 34;
        webProfiler = new PageLoadTimer();
        super.onCreate(savedInstanceState);
        // Inflates the layout and looks up the views. This has to run before initFromBundle,
        // because the parsing and loading paths call straight into mContentView.
        isCommentLocked();
        scrollToComment = false;
        if (savedInstanceState != null) {
            // The framework delivers onRestoreInstanceState only after onStart, which is too late
            // for initFromBundle, so it is called here by hand first.
            onRestoreInstanceState(savedInstanceState);
        }
        initFromBundle(savedInstanceState);
        initVideoBar();
        setupVideoOrCard();

        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getBundleExtra("extra_info");
        if (bundle != null) {
            // A caller that passes extra_info with pop_write_comment_window equal to 1 gets the
            // comment composer opened 500 ms after creation.
            int showWriteCommentFlag = bundle.getInt("pop_write_comment_window", 0);
            if (showWriteCommentFlag == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onWriteComment(null);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // For devices reporting this manufacturer string, the system text-selection menu is left
        // as is; elsewhere a favorite item is inserted and the share item is reworked.
        if (Build.MANUFACTURER.equals("LeMobile")) {
            super.onActionModeStarted(mode);
        } else {
            reorderActionMenu(mode);
            addShareActionItem(mode);
            super.onActionModeStarted(mode);
        }
    }

    /*
     * rebuild the menu with a favorite item inserted at position 2
     */
    private void reorderActionMenu(final ActionMode actionMode) {
        if (mPageType == ItemType.News || mPageType == ItemType.Joke) {
            Menu menu = actionMode.getMenu();

            List<MenuItem> menuItems = new ArrayList<>();
            for (int i = 0; i < menu.size(); ++i) {
                menuItems.add(menu.getItem(i));
            }
            menu.clear();

            int _size = menuItems.size();
            for (int i = 0; i < _size + 1; ++i) {
                if (i <= 1) { // 0 1
                    menu.add(menuItems.get(i).getGroupId(),
                            menuItems.get(i).getItemId(),
                            i,
                            menuItems.get(i).getTitle());
                } else if (i == 2) { // add favorite action item
                    menu.add(0,
                            0,        // item 0
                            2,        // order 2
                            "收藏").setOnMenuItemClickListener( // title "收藏"
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The controller is kept in contextMenuPresenter so that
                                    // contextMenuFavourite can later submit the selected text
                                    // through it.
                                    contextMenuPresenter = new FavoriteController(NewsActivity.this);
                                    mContentView.onFavorite();
                                    actionMode.finish();
                                    return true;
                                }
                            });
                } else if (i > 2) { // 3 4
                    menu.add(menuItems.get(i - 1).getGroupId(),
                            menuItems.get(i - 1).getItemId(),
                            i,
                            menuItems.get(i - 1).getTitle());
                }
            }
        }
    }

    /**
     * Turns the selection menu's share entry into "share text". Both the localized title and the
     * English word "share" are matched. When neither is found, a new item is added at order 0.
     * NewsItem2 cards with display style 4 or 5 are left untouched.
     */
    private void addShareActionItem(ActionMode actionMode) {
        if (mCard instanceof NewsItem2) {
            NewsItem2 newsItem2 = (NewsItem2) mCard;

            if (newsItem2.displayStyle == 4 ||
                    newsItem2.displayStyle == 5) {
                return;
            }
        }
        // find the item with "Share" as title, replace with "Share Text"
        Menu menu = actionMode.getMenu();
        if (mPageType == ItemType.News || mPageType == ItemType.Joke) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getTitle().equals(getString(R.string.share)) ||
                        item.getTitle().toString().toLowerCase().equals("share")) {
                    item.setTitle(getString(R.string.share_text));
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The container sends the selected text back to ShareHandler as a
                            // message, and handleMessage then decides between sharing and showing
                            // the length dialog.
                            mContentView.attachHandler(mCard, new ShareHandler(NewsActivity.this));
                            return true;
                        }
                    });
                    return;
                }
            }
            // not found, add the item
            MenuItem menuItem = menu.add(0, 0, 0, getString(R.string.share_text));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mContentView.attachHandler(mCard, new ShareHandler(NewsActivity.this));
                    return true;
                }
            });
        }
    }

    @NBSInstrumented
    public static class ShareHandler extends Handler {

        ShareHandler(NewsActivity activity) {
            activityRef = new WeakReference<NewsActivity>(activity);
        }

        private WeakReference<NewsActivity> activityRef = null;
        ProgressDialog progressDialog = null;

        @Override
        public void handleMessage(Message msg) {
            NewsActivity activity = activityRef.get();
            if (activity != null) {
                // Turns literal backslash-n sequences into real line breaks and trims the text
                // before measuring it.
                String docText = ((String) msg.obj).replace("\\n", "\n").trim();
                if (activity.mCard.getItemType() == ItemType.News) {
                    // For News pages the first and last characters are dropped, so a 7-character
                    // string keeps its middle 5.
                    docText = docText.substring(1, docText.length() - 1);
                }
                // Text over 2000 characters shows the limit dialog instead of starting ShareTask.
                if (docText.toString().length() > 2000) {
                    activity.showShareTextLimitDialog();
                } else {
                    new ShareTask(this, activity).execute(docText);
                }
            }
        }

    }

    /**
     * Single-button notice: the left text is null and the right button only dismisses the dialog.
     */
    public void showShareTextLimitDialog() {
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.share_text_limit))
                .setLeftText(null)
                .setRightText(getString(R.string.ok))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build(this)
                .show();
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_layout;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after creation has finished and the views exist, so gallery styling and the
        // like/comment bar reflect whatever card initFromBundle resolved.
        super.onPostCreate(savedInstanceState);
        checkPictureGallery();
        refreshCardUi();
    }

    /**
     * parse input parameters
     *
     * @param intent input intent
     * @return 0 : ok; negative: failed
     */
    private int parseIntent(Intent intent) {
        int ret = 0;

        if (intent == null) {
            ret = -1;
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) { // 浏览器打开
            parseBrowserIntent(intent);
        } else {
            fromHot = intent.getBooleanExtra("fromhot", false);
            mDocId = intent.getStringExtra("docid");
            mTitle_sn = intent.getIntExtra("title_sn", 0);
            testMode = intent.getBooleanExtra("test", false);
            displayType = intent.getIntExtra("displayType", -1);
            testServerFlag = intent.getBooleanExtra("testOpenDocWithInternalServer", false);
            if (TextUtils.isEmpty(mDocId)) {
                ret = -1;
            } else {
                paidFmColumnId = intent.getStringExtra("paid_fm_column_id");
                if (!TextUtils.isEmpty(paidFmColumnId)) {
                    paidFmColumnPos = intent.getIntExtra("paid_fm_column_pos", 0);
                }

                mSourceType = intent.getIntExtra("source_type", 0);
                if (mSourceType == 11
                        || mSourceType == 17
                        || mSourceType == 26
                        || mSourceType == 16
                        || mSourceType == 30) {
                    mIsPushVideo = true;
                    parsePushIntent(intent);
                } else {
                    parseNormalIntent(intent);
                }

                // The caller leaves its card list on the application object before launching. With
                // it, swipe paging and the cached card lookup can work without a network request.
                tempDataSource = HipuApplication.getInstance().mTempDataSource;
                if (tempDataSource != null) {
                    if (mSourceType == 33) {
                        // Source type 33 gives a picture data source, whose picture items are used
                        // instead of the generic item list.
                        dataList = CardListBuilder.buildCardList(((PictureDataSource) tempDataSource).getPictureItems(), false);
                    } else {
                        dataList = CardListBuilder.buildCardList(tempDataSource.getItems(), false);
                    }
                    if (dataList != null) {
                        CardListBuilder.flattenCards(dataList);
                        // Normally the position comes from looking up the doc id. Source type 15
                        // trusts the caller's "index" extra instead, and defaults to -1 when it is
                        // missing.
                        if (mSourceType != 15) {
                            currentIndex = CardListBuilder.indexOfCardWithId(dataList, mDocId);
                        } else {
                            currentIndex = intent.getIntExtra("index", -1);
                        }
                    }
                    // After registering, onFetchComplete rebuilds dataList whenever the shared
                    // source loads more items.
                    tempDataSource.register(this);
                }
            }
        }

        return ret;
    }

    /**
     * Deep link from a web page. The doc id comes from the "docid" query parameter, and the
     * optional deep_data parameter is parsed into deepData for reporting. Source type is set to
     * 12, and the content fetch starts immediately instead of waiting for initNewsData.
     */
    private void parseBrowserIntent(Intent intent) {
        Uri data = intent.getData();
        if (null != data) {
            // 输出转发过来的参数
            LogUtils.d2(TAG, "browser open app, deep_uri = " + data.toString());
            // 文章ID
            mDocId = data.getQueryParameter("docid");
            LogUtils.d2(TAG, "browser open app, docid = " + mDocId);
            mTitle_sn = intent.getIntExtra("title_sn", 0);
            LogUtils.d2(TAG, "browser open app, title_sn = " + mTitle_sn);

            // deep scheme
            LogUtils.d2(TAG, "browser open app, deep_scheme = " + data.getQueryParameter("deep_data"));
            deepData = DeepLinkParser.parse(data.getQueryParameter("deep_data"));
            LogUtils.d2(TAG, "browser open app, deep_data = " + deepData);

            // 从浏览器过来的页面
            mSourceType = 12;
            webProfiler.reset();
            fetchDocContent();

            swipeBackTipShown = true;
            CommonBusinessModule.getInstance().setNetworkWarning(true);
            // report open news by browser
            String fromId = intent.getStringExtra("s");
            // The "s" extra names the referrer; "browser" is used when it is absent.
            if (TextUtils.isEmpty(fromId)) fromId = "browser";
            ReportTracker.reportEventPair(this, "co_open_news", "from", fromId);
            HipuApplication.getInstance().reportOpenApp();
            //report browser doc list
            NewsItem c = new NewsItem();
            c.docId = mDocId;
            c.logMeta = mLogMeta;
            c.impId = mImpid;
            c.groupId = CommonBusinessModule.getInstance().deviceToken;
            c.groupFromId = CommonBusinessModule.getInstance().pushToken;
            // The deep-link action report is sent only when deep_data parsed into a non-empty
            // object.
            if (null != deepData
                    && !TextUtils.isEmpty(deepData.toString())) {
                ActionReporter b = new ActionReporter(null);
                b.report(mDocId, c, mSourceType, mActionSrc, deepData);
                b.execute();
            }
            UserActionReporter.reportDocPosition(getPageEnumid(), c, mSourceType, null);
            ReportTracker.reportEvent(this, "clickDoc", "browser");
        }
    }

    /**
     * Source 17 is an H5 push, 11 and 30 are regular pushes, and the remaining push types (16 and
     * 26) only report the list click. The push report metadata supplies mSourceId when present.
     */
    private void parsePushIntent(Intent intent) {
        pushTitle = intent.getStringExtra("title");
        pushMeta = (ReportParams) intent.getSerializableExtra("push_meta");
        if (null != pushMeta) {
            mSourceId = pushMeta.pid;
        }
        if (mSourceType == 17) {
            handleH5PushNews();
        } else if (mSourceType == 11 || mSourceType == 30) {
            pushFromId = intent.getStringExtra("from_id");
            // A push without its own from_id is attributed to the device's push token.
            if (TextUtils.isEmpty(pushFromId)) {
                pushFromId = CommonBusinessModule.getInstance().pushToken;
            }
            handlePushNews();
        } else {
            reportPushListClick();
        }

        // When neither device nor push token is known yet, all four ids get the same fixed group
        // value. onBackPressed also falls back to that value when a group can't be found.
        if (CommonBusinessModule.getInstance().deviceToken == null && CommonBusinessModule.getInstance().pushToken == null) {
            CommonBusinessModule.getInstance().pushToken = "g90";
            CommonBusinessModule.getInstance().deviceToken = "g90";
            currentGroupFromId = "g90";
            currentGroupId = "g90";
        }

        HipuApplication.getInstance().reportOpenApp();
        // Counts this push open as the latest push receipt. checkPushNotification compares against
        // lastOpenAppTime with a ten-minute window.
        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.RECV_PUSH);
        HipuApplication.getInstance().lastOpenAppTime = System.currentTimeMillis();
    }

    /**
     * Source type 20 (desktop widget) rebuilds the card from the widget content provider. Every
     * other type reads channel, keywords, report ids and comment-scroll extras, plus favorite_id
     * for source 10.
     */
    private void parseNormalIntent(Intent intent) {
        if (mSourceType == 20) { // from desktop widget
            mCard = loadCardFromWidget(mDocId);
        } else {
            mChannelId = intent.getStringExtra("channelid");
            mKeyword = intent.getStringExtra("keywords");
            sourceName = intent.getStringExtra("sourcename");
            scrollCommentPending = intent.getBooleanExtra("scroll_to_comment", false);
            mImpid = intent.getStringExtra("impid");
            mLogMeta = intent.getStringExtra("logmeta");
            cmfJumpInfo = intent.getStringExtra("cmf_jump_info");
            scrollToComment = scrollCommentPending;
            // Pauses the web view when jumping straight to comments. The check is needed because
            // on first creation parsing can run before a container is assigned.
            if (scrollCommentPending && mContentView != null) {
                mContentView.pauseWebView();
            }
            if (mSourceType == 10) {
                favoriteId = intent.getStringExtra("favorite_id");
            }
        }
    }

    // find available views in activity
    private void isCommentLocked() {
        setContentView(R.layout.news_view_layout);
        swipeBackTipShown = HipuApplication.getInstance().mbTipSwipeBack;
        UserInfo user = GlobalDataCache.getInstance().getAccount();
        // A missing account or a negative user id means no registered user, so a guest account is
        // created before any request needs one.
        if (user == null || user.userId < 0) {
            // off-line or first-time user loading, create us a temp account
            HipuApplication.createGuestAccount(this);
        }
        ContentValues values = new ContentValues();
        values.put("page", "news");
        UserActionReporter.reportValues3001(getPageEnumid(), values);
        ReportTracker.reportEventPair(this, "enterPage", "page", "news");

        if (AppConfig.enableTalkingData) {
            TalkingDataAppCpa.onCustEvent2();
        }

        addressBarContainer = findViewById(R.id.addressBar_container);
        bottomBar = findViewById(R.id.toolbar_container_frame);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mSwitcher = (SwipableViewSwitcher) findViewById(R.id.viewSwitcher);
        floatVideoView = (FloatView) findViewById(R.id.float_video_view);

        Intent intent = getIntent();
        if (null != intent) {
            ItemType type = (ItemType) intent.getSerializableExtra("pageType");
            if (null != type) {
                mPageType = type;
            }
        }

        // External launches pass a message that is posted sticky, so a subscriber registered later
        // still receives it.
        if (null != intent && intent.getBooleanExtra("fromExternal", false)) {
            String message = intent.getStringExtra("deepMeassage");
            EventBus.getDefault().postSticky(new MessageEvent(message));
        }

        emptyBackground = (YdNewsEmptyBackground) findViewById(R.id.news_empty_tip);
        emptyBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty placeholder acts as a retry button, but only while the network is
                // connected; otherwise the tap does nothing.
                if (NetworkUtils.isConnected()) {
                    fetchDocContent();
                    if (emptyBackground != null) {
                        emptyBackground.setVisibility(View.GONE);
                    }
                }
            }
        });

        commentCountView = (TextView) findViewById(R.id.text_comment);
        likeButton = (ImageView) findViewById(R.id.button_like);
        buttonUp = (ImageView) findViewById(R.id.button_up);
        toolbarContainer = findViewById(R.id.toolbar_container);
        forwardButton = findViewById(R.id.button_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(v, mCard);
            }
        });

        maskView = findViewById(R.id.mask);
        mToolBarPresenter = new ToolbarDataProvider(this);
        mToolBarPresenter.register();

        // setFactory creates the switcher's containers right away. That happens before parseIntent
        // has set testMode and scrollCommentPending, so a pending comment scroll is applied later
        // by initNewsData.
        mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ContentContainer container = (ContentContainer) LayoutInflater.from(NewsActivity.this)
                        .inflate(R.layout.news_view_content_layout,
                                mSwitcher, false);
                container.setActivity(NewsActivity.this);
                container.setProgressBar(progressBar);
                container.setUseTestData(testMode);
                container.setShouldScrollToComment(scrollCommentPending);
                container.setOnSlideDownListener(slideDownListener);
                container.setArticleBottomListener(new ArticleBottomListener() {

                });
                return container;
            }
        });
        mSwitcher.setOnSwipingListener(this);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked(v);
            }
        });
        buttonUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onThumbUpClicked(v);
            }
        });
        // Valid immediately, because setFactory has already created the switcher's children.
        mContentView = (ContentContainer) mSwitcher.getCurrentView();

        // Registers the visible container with the comment base class as the target for comment
        // list updates.
        setCommentListView(mContentView);
    }

    /**
     * Starts the floating player hidden and ties it to the article's scroll view and recycler, so
     * it can follow the content. Controllers for continuous and normal video are registered with
     * the player manager. Both players are then bound to the parser and event listeners.
     */
    private void initVideoBar() {
        floatVideoView.setVisibility(View.GONE);
        NewsContentView newsContentView = mContentView.getNewsContentView();
        if (newsContentView != null) {
            floatVideoView.bindScrollContent(newsContentView);
            YdRecyclerView ydRecyclerView = newsContentView.getRecyclerView();
            floatVideoView.bindRecyclerView(ydRecyclerView);
        }

        VideoPlayerManager.getInstance()
                .attachViewToActivity(this, floatVideoView,
                        VideoControllerFactory.create(VideoType.CONTINUOUS_VIDEO,
                                VideoPlayerReporter.newVideoPlayerListener(pageEnumId), PlayerEventBinder.createPlaybackListener()),
                        VideoControllerFactory.create(VideoType.NORMAL_VIDEO,
                                VideoPlayerReporter.newVideoPlayerListener(pageEnumId), PlayerEventBinder.createPlaybackListener())
                );
        PlayerEventBinder.bindVideoParser(this, VideoPlayerManager.getInstance().createPlayer(VideoType.CONTINUOUS_VIDEO));
        PlayerEventBinder.bindPlayer(this, VideoPlayerManager.getInstance().createPlayer(VideoType.NORMAL_VIDEO));

        // The address bar and toolbar go to addVisibleView and the bottom bar to addHiddenView;
        // the toolbar wrapper is only added when the base class provides one.
        VideoPlayerManager.getInstance().addVisibleView(this, addressBarContainer);
        VideoPlayerManager.getInstance().addHiddenView(this, bottomBar);
        if (getToolbarWrapper() != null) {
            VideoPlayerManager.getInstance().addVisibleView(this, getToolbarWrapper());
        }
    }

    /**
     * Looks up the widget's stored row by doc id and parses its "more" JSON column into a card.
     * Bad JSON, or a parser returning null, falls back to a bare card holding only the doc id. No
     * matching row returns null. The cursor is closed on both paths.
     */
    private NewsItem loadCardFromWidget(String docId) {
        //read from local DB
        ContentResolver cr = getContentResolver();
        String sel = "docId = ?";
        Cursor cursor = cr.query(WidgetContentProvide.CONTENT_URI, null, sel, new String[]{docId}, null);

        NewsItem card = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String newsInfo = cursor.getString(cursor
                    .getColumnIndex("more"));
            cursor.close();
            JSONObject jsonObj = null;
            try {
                jsonObj = NBSJSONObjectInstrumentation.init(newsInfo);
                card = DocumentParser.parse(jsonObj);
            } catch (JSONException e) {
            }
            if (card == null) {
                card = new NewsItem();
                card.docId = docId;
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return card;
    }

    /**
     * Keys match the launch extras so that onRestoreInstanceState can read them back the same way.
     * The whole card is serialized; push metadata only when present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("docid", mDocId);
        outState.putInt("title_sn", mTitle_sn);
        outState.putString("sourcename", sourceName);
        outState.putString("channelid", mChannelId);
        outState.putString("keywords", mKeyword);
        outState.putInt("source_type", mSourceType);
        outState.putInt("index", currentIndex);
        outState.putSerializable("card", mCard);
        if (pushMeta != null) {
            outState.putSerializable("push_meta", pushMeta);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Makes gallery setup run once per loaded document. initFromBundle resets it so that a new
     * intent can restyle the page.
     */
    private boolean pictureGalleryInitDone = false;

    /**
     * Triggered by either the page type or the card's ctype "picture_gallery". Swiping is turned
     * off, presumably because horizontal gestures belong to the gallery.
     */
    private void checkPictureGallery() {
        if (!pictureGalleryInitDone && mCard != null) {
            if (mPageType == ItemType.PictureGallery || (mCard != null && "picture_gallery".equals(mCard.ctype))) {
                enableSwipe(false);
                setupPictureGalleryLayout();
                setupPictureGalleryBars();
                pictureGalleryInitDone = true;
            }
        }
    }

    /**
     * Hands the bars to the container so it can show and hide them. Restyling happens only in day
     * mode, where the gallery background, like state icon, comment box and divider get gallery
     * drawables; night mode keeps the theme's look.
     */
    private void setupPictureGalleryBars() {
        // Bars init
        mContentView.setBottomBar(bottomBar);
        mContentView.setTopBar(mToolBarPresenter, false);

        if (!ThemeManager.getInstance().isNightMode()) {
            // Bottom bar restyle
            bottomBar.setBackgroundColor(getResources().getColor(R.color.picture_gallery_bottombar_background));

            ((ImageView) findViewById(R.id.button_more)).setImageResource(R.drawable.selector_news_more);
            ((ImageView) forwardButton).setImageResource(R.drawable.selector_news_share);

            if (mCard.isLike) {
                likeButton.setImageResource(R.drawable.selector_news_like_nt);
            } else {
                likeButton.setImageResource(R.drawable.selector_picture_gallery_unlike);
            }
            ((ImageView) findViewById(R.id.imgComment)).setImageResource(R.drawable.selector_news_comment_button);
            findViewById(R.id.article_comment_box).setBackgroundResource(R.drawable.article_comment_box_nt);
            ((TextView) findViewById(R.id.article_comment)).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.selector_picture_gallery_comment_icon, 0, 0, 0
            );
            findViewById(R.id.divider_line).setBackgroundColor(
                    getResources().getColor(R.color.picture_gallery_bottombar_background)
            );

            // Toolbar restyle
            mToolBarPresenter.setViewType(1);
        }
    }

    /**
     * Clears the switcher margins so pictures reach the edges, and paints the container and
     * switcher with the gallery background color.
     */
    private void setupPictureGalleryLayout() {
        StatusBarUtil.setStatusBarLightMode(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwitcher.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mSwitcher.setLayoutParams(params);
        int colorBlack = getResources().getColor(R.color.picture_gallery_background);
        findViewById(R.id.content_container).setBackgroundColor(colorBlack);
        mSwitcher.setBackgroundColor(colorBlack);
    }

    /**
     * Toggles the thumb-up locally and reports it without waiting for a server reply. The count is
     * never shown below zero: upCount 0 with a stale isUp of true becomes -1 and is then clamped
     * to 0. The new state goes to the list card and, through PagedStateEvent, to other screens
     * showing this doc.
     */
    private void onThumbUpClicked(View view) {
        if (mCard != null && mCard.docId != null) {
            if (mCard.isUp) { //取消点赞
                mCard.isUp = false;
                mCard.upCount -= 1;
                UserActionReporter.reportDocActionId(3080,
                        null, mCard);
                ReportTracker.cancelThumbUpArticle(view.getContext());
            } else { //添加点赞
                mCard.isUp = true;
                mCard.upCount += 1;
                // Live video items report type 98; every other card reports 0.
                int videoType = (mCard instanceof VideoLiveItem) ? 98 : 0;
                UserActionReporter.reportDocIds(pageEnumId,
                        CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken,
                        mCard.docId,
                        mChannelId,
                        mCard.logMeta,
                        mCard.impId, mCard.channelFromId, null, videoType);

            }
            if (mCard.upCount < 0) {
                mCard.upCount = 0;
            }

            // update card in card recycler
            if (null != cachedCard) {
                cachedCard.isUp = mCard.isUp;
                cachedCard.upCount = mCard.upCount;
            }
            // send event bus to update other cards
            PagedStateEvent event = new PagedStateEvent(mCard.docId,
                    mCard.isUp, false, mCard.upCount, mCard.downCount);
            EventBus.getDefault().post(event);
            //update icon
            updateThumbUpIcon(view, mCard.isUp);
        }
    }

    /**
     * 修改点赞按钮
     *
     * @param like -true:已点赞
     */
    private void updateThumbUpIcon(View v, boolean like) {
        if (v != null && v instanceof ImageView) {
            ImageView btnUp = (ImageView) v;
            if (likeCountView != null) {
                if (mCard.upCount > 0) {
                    likeCountView.setVisibility(View.VISIBLE);
                    CardActionHelper.setCountText(likeCountView, mCard.upCount);
                } else {
                    likeCountView.setVisibility(View.GONE);
                }
            }
            boolean isNight = ThemeManager.getInstance().isNightMode();
            if (like) {
                if (isNight) {
                    btnUp.setImageResource(R.drawable.toolbar_thmubup_h);
                } else {
                    btnUp.setImageResource(R.drawable.toolbar_thmubup_h);
                }
            } else {
                if (isNight) {
                    btnUp.setImageResource(R.drawable.toolbar_thmubup_nt);
                } else {
                    btnUp.setImageResource(R.drawable.toolbar_thmubup);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the keys written by onSaveInstanceState, using 0 as the default for the
        // integer values.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mDocId = savedInstanceState.getString("docid");
            mTitle_sn = savedInstanceState.getInt("title_sn", 0);
            sourceName = savedInstanceState.getString("sourcename");
            mChannelId = savedInstanceState.getString("channelid");
            mKeyword = savedInstanceState.getString("keywords");
            mSourceType = savedInstanceState.getInt("source_type", 0);
            currentIndex = savedInstanceState.getInt("index", 0);
            mCard = (NewsItem) savedInstanceState.getSerializable("card");
            pushMeta = (ReportParams) savedInstanceState.getSerializable("push_meta");
        }
    }

    @Override
    protected void onDestroy() {
        // The load timing is sent first, while the content view and card are still intact.
        webProfiler.sendMeasure(mContentView, mCard);
        mToolBarPresenter.unregister();
        super.onDestroy();
        // unregister data source callback
        if (tempDataSource != null) {
            tempDataSource.unregister(this);
        }
        //delete swipe tip
        if (swipeTipView != null) {
            try {
                // The view was added through WindowManager, not to the layout, so it has to be
                // removed here or it stays on screen after the activity ends; a failure because it
                // is already gone is ignored.
                windowManager.removeView(swipeTipView);
            } catch (Exception e) {
                // TODO: handle exception
            }
            swipeTipView = null;
        }
        //delete login tip
        if (loginTipView != null) {
            try {
                windowManager.removeView(loginTipView);
            } catch (Exception e) {
                // TODO: handle exception
            }
            loginTipView = null;
        }

        // Frees the container's content, but only when a card was loaded into it.
        if (mCard != null && mContentView != null) {
            mContentView.releaseContent();
        }
        mToolBarPresenter.unregister();
        unregisterFontReceiver();
        dismissLoginTip();
        dismissSharePopup();
        dismissMorePopup();
        dismissOverlays();
        EventBus.getDefault().unregister(this);

        //Video Destroy
        VideoPlayerManager.getInstance().releaseActivity(this);
        // The service connection only sets audioServiceBound after it connects, so a bind that
        // never connected is not unbound here.
        if (audioServiceBound && audioServiceConnection != null) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
        }

        // The read-completion report is limited to non-video News pages that weren't left for the
        // comments and whose content height was measured.
        if (mCard != null && !scrollToComment && !("video".equalsIgnoreCase(mCard.ctype)) && mPageType == ItemType.News && totalHeight > 0) {
            // The scroll listener accepts heights up to newHeight+1, so readHeight can go one past
            // the total; clamping keeps the rate at or below 1. With 3001 read of 3000 the rate
            // becomes 1.0, and with 1500 of 3000 it is 0.5.
            if (readHeight > totalHeight) readHeight = totalHeight;
            double rate = readHeight * 1.0 / totalHeight;
            // Push opens send action 32 with the push context, and the action id depends on
            // whether the push came from a channel (26) or a list. All other opens send action 31
            // with the plain rate.
            if (pushMeta != null && (mSourceType == 11 || mSourceType == 30 || mSourceType == 26 || mSourceType == 16)) {
                ContentValues context = new ContentValues();
                context.put("PT", pushMeta.pageType);
                context.put("PID", pushMeta.pid);
                context.put("log", pushMeta.log);
                context.put("rstype", pushMeta.resourceType);
                context.put("date", TimeFormatter.now());
                String actionId = mSourceType == 26 ? "clickPushChannelSubDoc" : "clickPushListSubDoc";
                UserActionReporter.ActionSender sender = new UserActionReporter.ActionSender(32)
                        .setPage(pageEnumId)
                        .setDocId(mDocId)
                        .setCtype(mCard.ctype)
                        .setCompleteRate(readHeight, totalHeight, rate)
                        .setActionId(actionId)
                        .setContext(context);
                if (!TextUtils.isEmpty(pushMeta.sourceDocId)) {
                    sender.setSourceDocId(pushMeta.sourceDocId);
                }
                sender.send();
                ActionReporter b = new ActionReporter(null);
                b.report(mDocId, mCard.ctype, true, readHeight, totalHeight, pushMeta);
                b.execute();
            } else {
                new UserActionReporter.ActionSender(31)
                        .setPage(pageEnumId)
                        .setDocId(mDocId)
                        .setCtype(mCard.ctype)
                        .setCompleteRate(readHeight, totalHeight, rate)
                        .send();

                ActionReporter b = new ActionReporter(null);
                b.report(mDocId, mCard.ctype, false, readHeight, totalHeight, null);
                b.execute();
            }
        }
    }


    /**
     * Takes the card stored at currentIndex in the caller's list. When that slot is an audio list,
     * the item with the matching doc id is picked from inside it. A slot holding anything other
     * than a NewsItem fails the cast, the exception is caught, and nothing is adopted.
     */
    private void findCachedCardInList() {
        NewsItem card = null;
        Object o;
        if (dataList != null && currentIndex >= 0) {
            try {
                o = dataList.get(currentIndex).data;
                if (o instanceof AudioListItem) {
                    AudioListItem audioListItem = (AudioListItem) o;
                    boolean exist = false;
                    if (audioListItem != null) {
                        for (AudioItem2 audioItem2 : audioListItem.items) {
                            if (TextUtils.equals(audioItem2.docId, mDocId)) {
                                exist = true;
                                o = audioItem2;
                                break;
                            }
                        }
                    }
                    // An audio list without the current doc yields no card, instead of the list
                    // object itself.
                    if (!exist) o = null;
                }
                card = (NewsItem) o;
                // cachedCard is set to whatever sits at the index before the doc id check below.
                cachedCard = card;
            } catch (Exception e) {
                // nothing
            }
        }
        // Only a card whose doc id matches is adopted as mCard. This also marks cardLoaded, so a
        // later fetch result is merged into it.
        if (card != null && TextUtils.equals(card.docId, mDocId)) {
            cardLoaded = true;
            mCard = card;
            if (TextUtils.isEmpty(mChannelId) && card instanceof ArticleItem2) {
                mChannelId = ((ArticleItem2) card).channelId;
            }
        }
    }

    /**
     * Consulted only when the current card has no content. Source types 0 and 7 take the stored
     * document as is. Other types keep their list or intent state by having copyCardState write it
     * onto the stored document.
     */
    private void loadCardFromCache() {
        if (!mCard.hasContent()) {
            // no content in previous passed in object, try read from DB
            CachedDoc cachedDoc = DocStore.getDocContent(mDocId);
            if (null != cachedDoc) {
                NewsItem2 card = cachedDoc.toItem();
                if (null != card) {
                    card.prefetchTime = cachedDoc.cacheTime;  // prefetch time
                    if (mSourceType == 0
                            || mSourceType == 7) {
                        mCard = card;
                    } else {
                        mCard = copyCardState(card, mCard, mSourceType);
                    }
                }
            }
        }
    }

    /**
     * Copies state from target onto source and returns source; source is the fresh document and
     * target the card already on screen. Source type 15 keeps the fresh document's own vote, like
     * and comment values. ArticleItem2 pairs also carry display fields, with a display style of -1
     * counting as unset. PK and gallery docs are switched to open mode 2 with a URL built from the
     * doc id.
     */
    private NewsItem copyCardState(NewsItem source, NewsItem target, int sourceType) {
        if (sourceType != 15) {
            source.isUp = target.isUp;
            source.isDown = target.isDown;
            source.likeCount = target.likeCount;
            source.isLike = target.isLike;
            source.commentCount = target.commentCount;
        }

        source.impId = target.impId;
        source.logMeta = target.logMeta;
        source.reportInfo = target.reportInfo;
        source.groupFromId = target.groupFromId;
        source.groupId = target.groupId;
        source.channelFromId = target.channelFromId;
        source.channelId = target.channelId;
        source.sourceInfo = target.sourceInfo;
        source.imageUrl = target.imageUrl;
        source.extraMeta = target.extraMeta;

        if (target instanceof ArticleItem2 && source instanceof ArticleItem2) {
            if (((ArticleItem2) target).displayStyle != -1){
                ((ArticleItem2) source).displayStyle = ((ArticleItem2) target).displayStyle;
            }
            ((ArticleItem2) source).subtitle = ((ArticleItem2) target).subtitle;
            ((ArticleItem2) source).author = ((ArticleItem2) target).author;
            ((ArticleItem2) source).mediaId = ((ArticleItem2) target).mediaId;
            ((ArticleItem2) source).relatedId = ((ArticleItem2) target).relatedId;
            // Only audio items take their image list from the earlier card.
            if (source instanceof AudioItem2) {
                ((ArticleItem2) source).images = ((ArticleItem2) target).images;
            }
        } else if (source instanceof PKItem || source instanceof GalleryDoc) {
            source.openMode = 2;
            source.url = "http://news.example/n/" + mDocId + "/?s=android";
        }

        // for video
        if (target instanceof VideoItem && source instanceof VideoItem) {
            ((VideoItem) source).videoUrl = ((VideoItem) target).videoUrl;
            ((VideoItem) source).pushMeta = pushMeta;
        }

        return source;
    }

    /**
     * Ensures a card exists for mDocId, fills it from the list and doc store and, unless it must
     * open as a web page, shows the container. For News pages it hooks read-depth tracking before
     * updateNewsData decides between local content and a network fetch.
     */
    public void initNewsData() {
        if (mDocId != null) {
            if (mCard == null) {
                mCard = new NewsItem();
            }
            mCard.docId = mDocId;
            if (mPageType == ItemType.PictureGallery) {
                mCard.ctype = "picture_gallery";
            }
            loadDataFormCache();
            if (!redirectIfNeeded(mCard)) {
                // The comment scroll flag is handed to the container once and then cleared, so a
                // later reload doesn't jump to comments again.
                if (scrollCommentPending) {
                    mContentView.setShouldScrollToComment(true);
                    scrollCommentPending = false;
                }
                mContentView.showContentFor(mCard);
                // news article, need report doc read complete rate
                if (mPageType == ItemType.News) {
                    if (mContentView.getNewsContentView() != null
                            && mContentView.getNewsContentView().getWebView() != null) {
                        mContentView.getNewsContentView().getWebView().
                                setOnWebviewVerticalScrollListener(
                                        new ObservableWebView.VerticalScrollListener() {
                                            @Override
                                            public void onVerticalScroll(int l, int t, int newHeight) {
                                                // The read height is the sum of the first two values
                                                // reported. It only grows and is capped at
                                                // newHeight+1. With 1000 and 800 on a 3000-high
                                                // page, readHeight becomes 1800. Tracking stops once
                                                // the reader has opened the comments.
                                                if (!scrollToComment && newHeight > 0) {
                                                    totalHeight = newHeight;
                                                    int height = l + t;
                                                    if (height > readHeight && height <= newHeight + 1) {
                                                        readHeight = height;
                                                        LogUtils.i(TAG, "current read height:" + height + "   total height:" + newHeight);
                                                    }
                                                }
                                            }
                                        });
                    }
                }
                updateNewsData(mCard);
            }
        }
    }

    /**
     * Refreshes the comment count and the favorite state. Tweet cards show the thumb-up button
     * instead of the like (favorite) button.
     */
    private void refreshCardUi() {
        if (null != mCard) {
            refreshCommentCount();
            // Pages opened from the favorites list (source type 10) are marked liked without
            // checking the local favorite store while isFirstUpdateIcon is true.
            if (mSourceType == 10 && isFirstUpdateIcon) {
                favCard = mCard;
                mCard.isLike = true;
            } else {
                mCard.isLike = LocalFavoriteDao.isFavorite(mCard);
            }
            if (TextUtils.equals(mCard.ctype, "tweet")) {
                updateThumbUpIcon(buttonUp, mCard.isUp);
                buttonUp.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.GONE);
            } else {
                buttonUp.setVisibility(View.GONE);
                likeButton.setVisibility(View.VISIBLE);
                updateLikeIcon(likeButton, mCard.isLike);
            }
        }
    }

    /**
     * Marks the doc clicked, then either loads a paid album or issues a DocumentsRequest whose
     * extra sections depend on the card. Audio gets recommended audio; display style 20, video
     * cards and Video pages get bottom channels and wemedia; other articles get the full related
     * set. Cards that are not ArticleItem2 get none.
     */
    public void fetchDocContent() {
        markDocClicked(mDocId);
        boolean isPaidFm = !TextUtils.isEmpty(paidFmColumnId);
        if (!isPaidFm) {
            DocumentsRequest request = new DocumentsRequest(taskListener);
            if (testServerFlag) {
                request.setupServerHost();
            }
            request.setDocId(mDocId);
            if (mCard instanceof ArticleItem2) {
                ArticleItem2 articleItem = (ArticleItem2) mCard;
                if (mCard instanceof AudioItem2) {
                    request.setBottomChannels(true).setRelatedWemedia(true).setRecommendAudio(true);
                } else if (articleItem.displayStyle == 20 ||
                        mCard instanceof VideoItem || mPageType == ItemType.Video) {
                    request.setBottomChannels(true).setRelatedWemedia(true);
                } else {
                    request.setBottomChannels(true).setRelatedDocs(true).setRelatedWemedia(true).setRelatedNavigations(true).setVerticalCard(true);
                }
            }
            // Tracked so that taskListener can drop the request from the list when its response
            // arrives.
            addTaskToList(request);
            request.execute();
        } else {
            loadPaidAlbum(paidFmColumnId, paidFmColumnPos);
        }
    }

    /**
     * Returns true when the card must be fetched from the network. Expired and wemedia NewsItem2
     * content is thrown away first, locally and in the doc store, so those always refetch.
     */
    private boolean resolveShareUrl(NewsItem card) {
        clearCachedCardIfNeeded(card);
        return !card.hasContent();
    }

    private void clearCachedCardIfNeeded(NewsItem card) {
        if (card instanceof NewsItem2) {
            NewsItem2 c = (NewsItem2) card;
            if (c.isExpired() || c.isWemedia()) {
                c.content = null;
                DocStore.deleteDocContent(c.docId);
            }
        }
    }

    // back button listener
    public void onBackClicked(View v) {
        onBackPressed();
    }

    public String getDocId() {
        return mDocId;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {
        // In floating video mode, back only pauses the player and the page stays open.
        if (VideoPlayerManager.getInstance().isFloatMode()) {
            VideoPlayerManager.getInstance().pauseCurrent();
        } else {
            if (mContentView != null) {
                if (mPageType == ItemType.Audio) {
                    mContentView.onStart();
                }
                if (mContentView.getNewsContentView() != null
                        && mContentView.getNewsContentView().getWebView() != null) {
                    mContentView.getNewsContentView().getWebView().clearFocus();
                }
            }
            if (backHandled) {
                return;
            }
            hideSwipeTip();
            // Pages entered from outside the app (push 11, browser 12, widget 20 or type 23) look
            // for one of the app's tasks to return to, instead of simply closing.
            if ((mSourceType == 11
                    || mSourceType == 12
                    || mSourceType == 20
                    || mSourceType == 23) && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                boolean startNew = false;
                ActivityManager am = (ActivityManager) getSystemService(
                        Context.ACTIVITY_SERVICE);
                // Searches up to 100 running tasks for one whose base activity belongs to the
                // app's package.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
                if (tasks != null) {
                    ActivityManager.RunningTaskInfo taskToBeMoved = null;
                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        String base = task.baseActivity.getPackageName();
                        String shortName = task.baseActivity.getClassName();
                        if ((base != null) && base.equals("com.wellatro.design")) {   //The package name you gave
                            if (mSourceType == 11 &&
                                    (shortName.endsWith("NavibarHomeActivity"))) {
                                // For a push opened over the home screen, an empty from id, one
                                // not starting with "g" or one equal to the push token ends the
                                // search and just closes this page.
                                if (TextUtils.isEmpty(pushFromId) || !pushFromId.startsWith("g")
                                        || pushFromId.equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)) {
                                    startNew = true;
                                    break;
                                }
                                // Any index other than 0 or 1 (including -1 for unknown) is
                                // replaced by 0. For example, an index of 3 picks the group at
                                // position 0. A group with a non-empty from id replaces pushFromId
                                // and ends the search without moving a task.
                                int groupIndex = GlobalDataCache.getInstance().getUserData().indexOfGroup(pushFromId);
                                if (groupIndex > 1 || groupIndex == -1)
                                    groupIndex = 0;
                                ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getGroupAt(groupIndex, "g90");
                                if (channelGroup != null && !TextUtils.isEmpty(channelGroup.fromId)) {
                                    pushFromId = channelGroup.fromId;
                                    break;
                                }
                            }

                            // A task holding only this page is skipped, since bringing it forward
                            // would show this same screen again.
                            if (shortName.endsWith("NewsActivity") && task.numActivities <= 1) { //The class name of the activity
                                continue;
                            }
                            taskToBeMoved = task;
                            break;
                        }
                    }
                    // An existing app task is brought to the front. Otherwise the open is reported
                    // and either the page closes normally (startNew) or the home screen is
                    // launched on the push's group.
                    if (taskToBeMoved != null) {
                        am.moveTaskToFront(taskToBeMoved.id, 0);
                    } else {
                        if (mSourceType == 11) {
                            new UserActionReporter.ActionSender(3018)
                                    .send();
                            ReportTracker.onEvent(this, "openByPush");
                        } else if (mSourceType == 12) {
                            ReportTracker.onEvent(this, "openByBrowser");
                        }
                        new UserActionReporter.ActionSender(1602).send();
                        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "openApp");
                        if (startNew) {
                            try {
                                super.onBackPressed();
                            } catch (Exception e) {
                                finish();
                            }
                            overridePendingTransition(0, 0);
                        } else {
                            // An id with no matching user group falls back to the fixed default
                            // group.
                            if (GlobalDataCache.getInstance().getUserData().getGroup(pushFromId) == null) pushFromId = "g90";
                            NavibarHomeActivity.launchToGroup(this, pushFromId, null, false);
                        }
                    }
                }
            }
            // Every path that gets here also finishes the page with RESULT_OK, reports the exit
            // and records the last doc id for the rest of the app.
            setResult(RESULT_OK);
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
            overridePendingTransition(0, R.anim.slide_out_right);
            new UserActionReporter.ActionSender(3003).send();
            ReportTracker.reportEventPair(this,
                    "closeNewsContentUI",
                    "action",
                    "backKey");
            reportPageExit();

            GlobalDataCache.getInstance().lastDocId = mDocId;
            if (mSourceType == 11)
                GlobalDataCache.getInstance().lastOpenedFromPush = true;

            // Lets the opening channel list update this doc's count when the page was entered from
            // a channel tab.
            if (fromChannelTab)
                EventBus.getDefault().post(new LabeledCountEvent(mChannelId, mDocId, mSourceType));

            // Leaving the page may show a feedback guide for this doc.
            FeedbackPopup.showGuideIfMatch(mDocId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            // A like or unlike chosen in the share sheet toggles the favorite here.
            if (requestCode == REQUEST_SHARE && null != data) {
                String shareCompleteName = data.getStringExtra("name");
                if (null != shareCompleteName && (shareCompleteName.equals(ShareChannel.SHARE_LIKE.id) || shareCompleteName.equals(ShareChannel.SHARE_UNLIKE.id))) {
                    onLikeClicked(null);
                }
            } else if (requestCode == REQUEST_FONT) {
                if (data != null) {
                    boolean needDelete = data.getBooleanExtra("delete", false);
                    if (needDelete) {
                        // Push, widget and source 7 pages have no list behind them to remove the
                        // doc from, so a delete just closes the page. Otherwise
                        // PlainIdentifiedEvent tells the lists to drop it.
                        if ((mSourceType == 11)
                                || (mSourceType == 30)
                                || (mSourceType == 20)
                                || (mSourceType == 7))
                            onBackPressed(); //no channel available to show
                        else
                            EventBus.getDefault().post(new PlainIdentifiedEvent(mDocId));
                    } else {
                        int changeFontSize = data.getIntExtra("fontSizeChanged", 0);
                        // A value of 1 means the font size changed; destroying the content makes
                        // it rebuild with the new size.
                        if (changeFontSize == 1) { // font changed, restart web
                            mContentView.onDestroy();
                        }
                    }
                }
            } else if (requestCode == REQUEST_FAVORITE_SHARE) {
                if (mCard != null) {
                    // A missing result intent counts as no account change, so no like is sent.
                    boolean logined = data != null ? data.getBooleanExtra("accountChanged", false) : false;
                    if (logined) {
                        LikeNewsRequest request = new LikeNewsRequest(taskListener);
                        request.setLikeNewsDoc(mCard, mChannelId, mSourceType, true, null, mCard.extra);
                        addTaskToList(request);
                        request.execute();
                        mCard.isLike = true;
                        if (null != cachedCard) {
                            cachedCard.isLike = mCard.isLike;
                        }
                        mCard.likeCount++;
                        updateLikeIcon(likeButton, true);
                        updateThumbUpIcon(forwardButton, true);
                        if (mCard.likeCount < 0) {
                            mCard.likeCount = 0;
                        }
                    }
                    if (PrefsStore.getBoolean("favorite_share", false))
                        showFavoriteLoginTip();
                }
            } else if (requestCode == REQUEST_CODE_COMMENT && null != data) { // comment result
                // A comment from the native composer (no web_requestId) bumps the bottom-bar
                // count. Either way the new comment is shown in the container.
                Comment comment = (Comment) data.getSerializableExtra("comment");
                String requestId = data.getStringExtra("web_requestId");
                if (requestId == null) {
                    if (mCard != null) {
                        if (mCard.commentCount < 0) mCard.commentCount += 2;
                        else mCard.commentCount++;
                        // update bottom bar comment count
                        refreshCardUi();
                    }
                } else {
                    View view = mSwitcher.getCurrentView();
                }

                mContentView.showComment(comment);
            } else if (requestCode == REQUEST_CODE_COMMENT_ACTIVITY) {
                // update comment count
                if (mCard != null) {
                    if (cachedCard != null) {
                        mCard.commentCount = cachedCard.commentCount;
                    }
                    refreshCardUi();
                }
            } else if (requestCode == 102) {
                // Result code 102 asks favorite lists to refresh.
                EventBus.getDefault().post(new FavoriteRefreshEvent());
            }
        }
    }

    /**
     * Copies the count in the opposite direction to the comment-activity branch: the current
     * card's count is pushed into the list card before refreshing the bar.
     */
    @Override
    protected void onCommentResult(Intent data) {
        super.onCommentResult(data);
        Comment comment = (Comment) data.getSerializableExtra("comment");
        if (cachedCard != null) {
            cachedCard.commentCount = mCard.commentCount;
        }
        refreshCardUi();
    }

    /**
     * Toggles the favorite (like) state of the current document. The local state changes right
     * away, and the server reply later corrects likeCount and favoriteId in handleLikeResult. Paid
     * audio refuses the action. Doc ids that are URLs go through the URL like API, which is sent
     * whatever the current state.
     */
    public void onLikeClicked(View v) {
        boolean isPaidFm = !TextUtils.isEmpty(paidFmColumnId);
        if (isPaidFm) {
            ToastUtils.showToastRes(R.string.paid_fm_unsupport_like, false);
        } else {
            // Any login tip still on screen is removed before the state changes.
            if (loginTipView != null) { // dismiss tip
                try {
                    windowManager.removeView(loginTipView);
                } catch (Exception e) {
                    // TODO: handle exception
                }
                loginTipView = null;
            }

            if (mCard != null && mCard.docId != null) {
                boolean isLike = mCard.isLike;

                if (!mCard.docId.startsWith("http")) {
                    if (isLike) {
                        DislikeNewsRequest request = new DislikeNewsRequest(taskListener);
                        // Unliking needs the favorite record id: the card's own if the server
                        // returned one, otherwise the favorite_id extra given for source type 10.
                        String docIds = !TextUtils.isEmpty(mCard.favoriteId) ? mCard.favoriteId : favoriteId;
                        request.dislikeUsers(docIds, mCard.extra);
                        request.execute();
                    } else {
                        LikeNewsRequest request = new LikeNewsRequest(taskListener);
                        request.setLikeNewsDoc(mCard, mChannelId, mSourceType, true, null, mCard.extra);
                        addTaskToList(request);
                        request.execute();

                    }
                } else {
                    // for url doc id
                    LikeUrlApiRequest request = new LikeUrlApiRequest(null);
                    request.setUrlAndTitle(mCard.url, mCard.title);
                    addTaskToList(request);
                    request.execute();
                }
                String source = mActionSrc;
                // Likes made while video plays in floating mode are reported under a fixed source
                // name instead of the page's action source.
                if (VideoPlayerManager.getInstance().isFloatMode()) {
                    source = "relatedVideoFullScreen";
                }
                if (isLike) {
                    int page = getPageEnumid();
                    ContentValues values = new ContentValues();
                    values.put("channelid", mChannelId);
                    values.put("actionSrc", source);
                    UserActionReporter.reportDocValues22(page,
                            mCard, values, 0);
                    ReportTracker.onEvent(this, "disLikeNews");
                    mCard.isLike = false;
                    mCard.likeCount--;
                    if (null != cachedCard) {
                        cachedCard.isLike = mCard.isLike;
                        cachedCard.likeCount = mCard.likeCount;
                    }

                    // The local favorite store is kept in step with the toggle, and refreshCardUi
                    // reads it on later loads.
                    LocalFavoriteDao.deleteItem(mCard);
                } else {
                    int page = getPageEnumid();
                    ContentValues values = new ContentValues();
                    values.put("channelid", mChannelId);
                    values.put("actionSrc", source);
                    UserActionReporter
                            .reportDocValues21(page, mCard, values, 0);
                    ReportTracker.onEvent(this, "likeNews");
                    mCard.isLike = true;
                    mCard.likeCount++;
                    if (null != cachedCard) {
                        cachedCard.isLike = mCard.isLike;
                        cachedCard.likeCount = mCard.likeCount;
                    }
                    LocalFavoriteDao.save(mCard);

                    UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
                    userInfo.sync();
                    String TAG2 = "NewsActivityCollection";
                    if (LogUtils.getLevel() <= Log.VERBOSE) {
                        Log.d(TAG2, String.valueOf(userInfo.getLikeCount()));
                    }

                    // At most one prompt follows a like, chosen in this order: the one-time
                    // favorite login tip, then the share dialog when no social account is bound
                    // and the first-use gate allows it, else a plain toast.
                    boolean needShowTip = true;

                    if (PopupTipManager.getInstance().shouldShowFavoriteTip()) {
                        showFavoriteLoginTip();
                        PopupTipManager.getInstance().markFavoriteTipShown();
                        needShowTip = false;
                    }
                    // if account not bind social, try popup favorite share dialog
                    if (!(PrefsStore.contains("favorite_share") && (TencentWeiboHelper.isTokenValid() || DeviceUtils.isWeiboAuthorized()))) {
                        if (FtueManager.getInstance().shouldShowTip("favorite_share")) {
                            showFavoriteShareDialog();
                            FtueManager.getInstance().updateLastOptTime("favorite_share");
                            needShowTip = false;
                        }
                    }
                    if (needShowTip) {
                        ToastUtils.showToastRes(R.string.feedback_like_tip, true);
                    }
                    if (PrefsStore.getBoolean("favorite_share", false)) {
                        showFavoriteLoginTip();
                    }
                }

                EventBus.getDefault().post(new IdentifiedFlagEvent(mCard.docId, mCard.isLike));

                updateLikeIcon(likeButton, mCard.isLike);
                // likeCount is clamped to zero after the decrement, so a stale count of 0 stays at
                // 0.
                if (mCard.likeCount < 0)
                    mCard.likeCount = 0;
            }
        }
    }

    /**
     * Full-width popup of 50 dp (150 px at density 3) anchored under the toolbar; tapping it opens
     * the light login screen. It is dismissed after three seconds. While the toolbar is hidden it
     * is created but not shown.
     */
    private void showFavoriteLoginTip() {
        dismissLoginTip();
        UserActionReporter.reportEntityPage(3045, 34, EntityMapper.buildEntity(null, mCard));
        ReportTracker.onEvent(this, "ShowLoginTips");

        float density = ScreenUtil.getDensity();
        View v = LayoutInflater.from(this).inflate(R.layout.tip_favorite_login_layout, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightLoginActivity.launch(
                        NewsActivity.this, LoginPosition.REQUEST_POSITION_COLLECT, 1, null);
                new UserActionReporter.ActionSender(803).setPage(34).send();
                ReportTracker.onEvent(v.getContext(), "LoginTipsUserClick");
            }
        });
        loginTipPopup = new PopupWindow(v, getWindow().getDecorView().getWidth(), (int) (50f * density));
        loginTipPopup.setOutsideTouchable(true);
        if (!toolbarHidden) {
            loginTipPopup.showAsDropDown(toolbarContainer, 0, 0);
        }

        // dismiss after 3 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoginTip();
            }
        }, 3000);
    }

    private void dismissLoginTip() {
        if (loginTipPopup != null) {
            loginTipPopup.dismiss();
            loginTipPopup = null;
        }
    }


    /**
     * The confirm button stores the favorite_share preference. Without a bound social account it
     * opens BindSocialActivity for REQUEST_FAVORITE_SHARE; otherwise it shows the login tip at
     * once.
     */
    private void showFavoriteShareDialog() {
        new UserActionReporter.ActionSender(3064).send();
        ReportTracker.onEvent(this, "favorite_share_dialog_popup");
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getString(R.string.tip_favorite_share))
                .setLeftText(getString(R.string.tip_favorite_share_cancel))
                .setRightText(getString(R.string.tip_favorite_share_confirm))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        PrefsStore.setBoolean("favorite_share", true);
                        if (!(TencentWeiboHelper.isTokenValid() || DeviceUtils.isWeiboAuthorized())) {
                            Intent intent = new Intent(NewsActivity.this, BindSocialActivity.class);
                            startActivityForResult(intent, REQUEST_FAVORITE_SHARE);
                        } else {
                            showFavoriteLoginTip();
                        }
                        ReportTracker.onEvent(dialog.getContext(), "favorite_share_agree");
                        dialog.dismiss();
                    }
                })
                .build(this)
                .show();
    }


    public void onCommentClicked(View v) {
        if (mContentView != null) {
            mContentView.openComments();
            // Opening comments stops read-depth tracking and cancels the completion-rate report in
            // onDestroy, so comment scrolling is not counted as reading.
            scrollToComment = true;
            mContentView.pauseWebView();
        }
        //report comment
        ReportTracker.onEvent(this, "readComment");
        UserActionReporter.reportDocActionDetail(904,
                pageEnumId,
                mCard,
                null,
                null,
                0, null, 0);
    }


    /**
     * Handles a finished document request in two layers. HTTP failures show a toast when they
     * concern the current doc, and the status is passed to the matching container. A result code
     * of 0 delivers documents. Code 102 means the doc was deleted and shows a placeholder. Other
     * codes are shown on the current doc, or the empty background appears when the request carried
     * no ids.
     */
    private void handleFetchResult(DocumentsRequest r) {
        if (testServerFlag) {
            r.restoreServerHost();
        }
        if (!r.getHttpStatus().isSuccess()) {
            int statusCode = r.getHttpStatus().getCode();
            if (statusCode == 4 || statusCode == 3) {
                String[] docIds = r.getDocIds();
                if (docIds != null && docIds.length > 0 && docIds[0].equalsIgnoreCase(mDocId)) {
                    if (r.getHttpStatus().getCode() > 699) {
                        ToastUtils.showErrorToast(statusCode);
                    } else {
                        ToastUtils.showNetworkError();
                    }
                }
            }
            // show the error on the current doc
            String[] docIds = r.getDocIds();
            if (docIds != null) {
                for (int i = 0; i < docIds.length; ++i) {
                    if (docIds[i] != null && docIds[i].equals(mDocId)) {
                        if (mContentView != null) {
                            mContentView.setContentFontSize(statusCode);
                        }
                        break;
                    }
                }
            }
        }

        if (r.getResult().getResultCode() == 0) {
            removeDocsFromList(r.getDocIds());
            // deliver data to current views
            ArrayList<NewsItem> newDocs = r.getDocuments();
            if (newDocs != null) {
                for (int i = 0; i < newDocs.size(); ++i) {
                    NewsItem newDoc = newDocs.get(i);
                    if (newDoc.docId.equals(mDocId)) {
                        // A card that came from the list is merged: syncCardCounts first fixes the
                        // server counts, then copyCardState keeps the list's vote and report
                        // state. Otherwise the fetched doc replaces the card.
                        if (cardLoaded) {
                            syncCardCounts(newDoc, mCard);
                            mCard = copyCardState(newDoc, mCard, mSourceType);
                        } else {
                            mCard = newDoc;
                        }
                        mCard.setContentFetched(true);
                        // A doc that must open as a web page stops processing here; the web
                        // activity has already been started.
                        if (redirectIfNeeded(mCard)) return;
                        mContentView.setNewsData(mCard, mChannelId, this, mSourceType, mSourceId, fromHot);
                        setupVideoOrCard();
                        checkPictureGallery();
                        refreshCardUi(); // doc may use cached card, need update state

                        // Docs with mode -1 and source type 15 opens are not written to the local
                        // doc cache.
                        if (mCard != null && mCard.mode != -1
                                && mSourceType != 15) {
                            DocumentParser.cache(mCard);
                        }
                        webProfiler.markFetchEnd();
                    } else {
                        // sync latest content
                        if (tempDataSource != null) {
                            List<NewsItem> cards = tempDataSource.getItems();
                            if (cards != null) {
                                for (NewsItem c : cards) {
                                    if (c.docId.equals(newDoc.docId)) {
                                        c.update(newDoc, false);
                                        c.setContentFetched(true);
                                        if (!TextUtils.isEmpty(newDoc.url)) {
                                            c.url = newDoc.url;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                AdActionHelper.reportDocView(this, mCard);
            }
        } else {
            String[] docIds = r.getDocIds();
            // Result code 102 treats the doc as deleted: lists are told through
            // PlainIdentifiedEvent, the id is recorded for the favorites list, and an empty
            // NewsItem2 with only the doc id is shown.
            if (r.getResult().getResultCode() == 102
                    && docIds != null && docIds.length > 0) {
                // notify other card readed
                EventBus.getDefault().post(new PlainIdentifiedEvent(docIds[0]));
                // notify favorite source list
                HipuApplication.getInstance().mLastDeletedDocId = mDocId;

                //set title as prompt
                NewsItem2 deleteItem = new NewsItem2();
                deleteItem.docId = mCard.docId;
                mContentView.setNewsData(deleteItem, mChannelId, this, mSourceType, mSourceId, fromHot);
                mCard.setContentFetched(true);
            }
            if (null != docIds) {
                // show the error on the current doc
                for (String docId : docIds) {
                    if (docId != null && docId.equals(mDocId)) {
                        if (mContentView != null) {
                            mContentView.setContentFontSize(r.getResult().getResultCode());
                        }
                        break;
                    }
                }
            } else if (emptyBackground != null) {
                if (mCard instanceof GalleryItem) {
                    emptyBackground.setNotUseNightMode();
                    emptyBackground.setEmptyBackgroundColor(R.color.picture_gallery_background);
                }
                emptyBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adjusts the server counts in src to the local vote state in dest before copyCardState copies
     * dest's flags over. Example: server upCount 10 with isUp true, but the local card is not up,
     * gives 9; local up but server not gives 11. Counts never drop below zero.
     */
    private void syncCardCounts(NewsItem src, NewsItem dest) {
        if (src.isUp && !dest.isUp) {
            src.upCount--;
            if (src.upCount < 0) {
                src.upCount = 0;
            }
        }

        if (dest.isUp && !src.isUp) {
            src.upCount++;
        }

        if (src.isDown && !dest.isDown) {
            src.downCount--;
            if (src.downCount < 0) {
                src.downCount = 0;
            }
        }
        if (dest.isDown && !src.isDown) {
            src.downCount++;
        }
    }

    /**
     * True only for a VideoItem whose isLive reports true.
     */
    private boolean isVideoCard(NewsItem card) {
        return card instanceof VideoItem && ((VideoItem) card).isLive();
    }

    /**
     * Chooses the page layout by card type. Live video drops the video fragment and plays in the
     * floating view without autoplay. Other video reserves a top frame, pushes the content below
     * it and hosts a VideoNewsFragment. Every other card removes any fragment and resets the
     * margins.
     */
    private void setupVideoOrCard() {
        if (mCard instanceof VideoItem || isVideoCard(mCard)) { // video
            mToolBarPresenter.setViewType(4);
            ImageView backButton = (ImageView) findViewById(R.id.video_back);
            backButton.setVisibility(View.VISIBLE);
            floatVideoView.setVisibility(View.VISIBLE);
            if (isVideoCard(mCard)) {
                removeVideoFragment();
                if (videoContentFrame != null) {
                    videoContentFrame.setVisibility(View.GONE);
                }
                VideoPlayerManager.getInstance().attachView(this, floatVideoView);
                mContentView.setOnRecommendVideosFetchedListener(null);
                if (mContentView.getNewsContentView() != null) {
                    floatVideoView.bindRecyclerView(mContentView.getNewsContentView().getRecyclerView());
                }
                PlayerCallback player = VideoPlayerManager.getInstance().createPlayer(VideoType.CONTINUOUS_VIDEO);
                if (player instanceof ContinuousPlayerCallback) {
                    ((ContinuousPlayerCallback) player).setAutoPlay(false);

                    player.setOnReadyListener(new PlayerCallback.OnReadyListener() {
                        @Override
                        public void onReady(VideoInfo factory) {
                            // The ready callback reports a click only when the card is still a
                            // live video at the moment playback is ready.
                            if (mCard instanceof VideoItem && ((VideoItem) mCard).isLive()) {
                                new ShareRequest(null).report(((VideoItem) mCard).videoId, "EVENT_CLICK", NetworkUtils.getNetworkName());
                            }
                        }
                    });
                }

            } else {//Video
                if (mContentView.getNewsContentView() != null) {
                    floatVideoView.unbindRecyclerView(mContentView.getNewsContentView().getRecyclerView());
                }
                // Frame height is 0.5636 of the shorter screen side, so 1080 px gives 608 px
                // (608.688 truncated).
                int videoFrameHeight = (int) (getDeviceWidth() * 0.5636);
                if (videoContentFrame == null) {
                    videoContentFrame = (FrameLayout) findViewById(R.id.videoContent);
                }

                videoContentFrame.setVisibility(View.VISIBLE);

                setViewHeight(videoContentFrame, videoFrameHeight);
                buildThumbUpShareMessage(videoFrameHeight);
                if (!TextUtils.isEmpty(mImpid)) {
                    mCard.impId = mImpid;
                }
                // The fragment is created once. Later video cards, such as recommended ones, are
                // rebound into the same fragment instead of being added again.
                if (videoFragment == null) {
                    videoFragment = VideoNewsFragment.newInstance(mSourceType, mCard);
                    videoFragment.setFloatView(floatVideoView);
                    videoFragment.setNextView(backButton);
                    // When related videos arrive for the container, they become the fragment's
                    // playlist.
                    mContentView.setOnRecommendVideosFetchedListener(new CommentAdapter.RecommendListener() {
                        @Override
                        public void onRecommendVideosFetched(ArrayList<NewsItem> videos) {
                            if (videoFragment != null) {
                                videoFragment.setPlaylist(mContentView.getRelatedVideo());
                            }
                        }
                    });
                    // Added under the tag removeVideoFragment looks up, so a fragment restored by
                    // the framework is found too.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.videoContent, videoFragment, "videoNewsFragment")
                            .commit();
                } else {
                    videoFragment.setVideoCard(mCard);
                    videoFragment.bindVideoCard();
                }
            }

        } else {
            removeVideoFragment();
        }
    }

    /**
     * Looks up the fragment by tag rather than trusting the field, and removes it with commitNow
     * so it is gone before the margins are reset to zero. The player manager is then attached back
     * to the activity.
     */
    private void removeVideoFragment() {
        videoFragment = (VideoNewsFragment) getSupportFragmentManager().findFragmentByTag("videoNewsFragment");
        if (videoFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(videoFragment).commitNow();
        }
        videoFragment = null;
        buildThumbUpShareMessage(0);
        VideoPlayerManager.getInstance().attachToActivity(this);
    }

    /**
     * Moves the current content container and the empty placeholder down by the video frame
     * height; 0 puts them back at the top, and negative values are treated as 0.
     */
    private void buildThumbUpShareMessage(int videoFrameHeight) {
        View addressView = mSwitcher.getCurrentView();
        FrameLayout.LayoutParams ptp = (FrameLayout.LayoutParams) addressView
                .getLayoutParams();
        ptp.topMargin = Math.max(videoFrameHeight, 0);
        addressView.setLayoutParams(ptp);

        if (emptyBackground != null) {
            ptp = (FrameLayout.LayoutParams) emptyBackground
                    .getLayoutParams();
            ptp.topMargin = Math.max(videoFrameHeight, 0);
            emptyBackground.setLayoutParams(ptp);
        }
    }

    /**
     * Width comes from the screen width stored on the application, height from the argument.
     */
    private void setViewHeight(View toView, int videoFrameHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toView
                .getLayoutParams();
        params.height = videoFrameHeight;
        params.width = HipuApplication.getInstance().mScreenWidth;
        toView.setLayoutParams(params);
    }

    /**
     * Returns the shorter of the two display sides, so landscape still gives the portrait width:
     * 1920x1080 returns 1080.
     */
    public int getDeviceWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Open mode 3 with a URL is shown in the in-app web view instead. The flag makes the next
     * onResume close this page, so back from the web page doesn't land on an empty reader.
     */
    private boolean redirectIfNeeded(final NewsItem card) {
        if (card != null) {
            if (card.openMode == 3 && !TextUtils.isEmpty(card.url)) {
                Intent intent = new Intent(this, HipuWebViewActivity.class);
                intent.putExtra("url", card.url);
                startActivity(intent);
                redirectedToWeb = true;
                return true;
            }
        }

        return false;
    }

    /**
     * On success the server's like count and favorite uid replace the local values; that uid is
     * later used to unlike. A reply for another doc updates the shared list instead.
     */
    private void handleLikeResult(RequestResult r) {
        LikeNewsRequest req = (LikeNewsRequest) r;
        String docId = req.getDocId();
        if (req.getHttpStatus().isSuccess() && req.getResult().isSuccess()) {
            if (mCard != null && TextUtils.equals(mCard.docId, docId)) {
                mCard.likeCount = req.getLikeCount();
                mCard.favoriteId = req.getUid();
            } else if (tempDataSource != null) {
                tempDataSource.updateLikeCount(docId, req.getUid(), req.getLikeCount(), true);
            }
        }
    }

    /**
     * A confirmed unlike clears isLike on both cards. Inside the favorites list (source 10) a
     * global flag records that favorites changed.
     */
    private void handleUnlikeResult(RequestResult r) {
        DislikeNewsRequest req = (DislikeNewsRequest) r;
        if (req.getHttpStatus().isSuccess() && req.getResult().isSuccess()) {
            if (null != mCard) {
                mCard.isLike = false;
                if (mSourceType == 10) {
                    HipuApplication.sFavoriteChanged = true;
                }
                if (null != cachedCard) {
                    cachedCard.isLike = mCard.isLike;
                }
            }
        }

    }

    /**
     * Runs after updateNewsData searched for the card's related channel. The result entry whose
     * name equals the related id, ignoring special channels, becomes the toolbar channel. It is
     * marked flagged, with the local id, when it already exists in the user's current channel
     * group.
     */
    private void handleLabelResult(RequestResult result) {
        SearchChannelRequest req = (SearchChannelRequest) result;
        String relatedId;
        try {
            relatedId = ((ArticleItem2) mCard).relatedId;
        } catch (NullPointerException e) {
            relatedId = null;
        }
        if (!TextUtils.isEmpty(relatedId) && req.getHttpStatus().isSuccess() && req.getResult().isSuccess()) {
            CopyOnWriteArrayList<ChannelInfo2> channels = req.getChannels();
            if (channels != null && channels.size() > 0) {
                for (ChannelInfo2 channelInfo : channels) {
                    if (ChannelInfo2.isSpecialChannel(channelInfo)) {
                        continue;
                    }
                    if (TextUtils.equals(channelInfo.name, relatedId)) {
                        ChannelInfo relatedChannelInfo = new ChannelInfo();
                        relatedChannelInfo.bookCount = channelInfo.bookCount;
                        relatedChannelInfo.name = relatedId;
                        relatedChannelInfo.image = channelInfo.image;
                        ChannelInfo2 local = GlobalDataCache.getInstance().getUserData().findChannelInGroup(
                                relatedId, ChannelManager.getInstance().getCurrentChannelId());
                        if (local == null) {
                            relatedChannelInfo.flagged = false;
                            relatedChannelInfo.fromId = channelInfo.fromId;
                        } else {
                            relatedChannelInfo.flagged = true;
                            relatedChannelInfo.id = local.channelId;
                            relatedChannelInfo.fromId = local.fromId;
                        }
                        mToolBarPresenter.setViewType(0);
                        mToolBarPresenter.bind(relatedChannelInfo, mCard.docId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A swipe back closes the page, except on Audio pages, where the gesture is ignored.
     */
    @Override
    public void showPreviousItem() {
        if (mPageType != ItemType.Audio) {
            onBackPressed();
        }
    }

    /**
     * Adds the time since the last resume and sends the read duration with the container's load
     * timing. Success defaults to true and the times to 0 when no timing exists. With 5000 ms
     * already counted, a resume at 10000 and exit at 25000 send 20000. Gallery items post
     * ReadDurationEvent instead.
     */
    private void reportPageExit() {
        long currentTimeMillis = System.currentTimeMillis();
        totalReadTime += currentTimeMillis - lastResumeTime;
        ActionReporter reporter = new ActionReporter(null);
        boolean loadSuccess = true;
        long fetchTime = 0L;
        long renderTime = 0L;
        if (mContentView != null) {
            NewsWebCard.LoadTiming loadData = mContentView.getWebPageLoadData();
            if (loadData != null) {
                loadSuccess = loadData.finished;
                fetchTime = loadData.loadTime;
                renderTime = loadData.idleTime;
            }
        }
        if (mCard instanceof GalleryItem) {
            EventBus.getDefault().post(new ReadDurationEvent(mDocId, mSourceType, "contentView", totalReadTime));
        } else {
            // Push sources 16 and 26 skip the detailed report, though the reporter is still
            // executed below.
            if (mSourceType != 16 && mSourceType != 26) {
                reporter.report(mDocId, mCard, mSourceType, "contentView", totalReadTime, loadSuccess, fetchTime, renderTime, deepData, mTitle_sn);
                // The impression id from the intent is attached when it differs from the card's
                // own.
                if (!TextUtils.equals(mImpid, mCard.impId)) {
                    reporter.setImpId(mImpid);
                }
            }
            if (mCard instanceof NewsItem2) {
                NewsItem2 newsItem = (NewsItem2) mCard;
                if (newsItem.mediaId == 1) {
                    reporter.setIndex(newsItem.mediaId, currentIndex);
                }
            }
            reporter.execute();
        }
        // Totals restart from now, so a later pause/resume cycle isn't counted twice.
        lastResumeTime = currentTimeMillis;
        reportBeautyDuration();
        totalReadTime = 0L;
    }

    @Override
    public void showNextItem() {
        // nothing to do
    }

    /**
     * Only valid once setupVideoOrCard has created the video fragment. The card's impression id
     * replaces mImpid so reports match the video now playing.
     */
    public void loadRecommendedVideo(ArticleItem2 video, String source) {
        mImpid = video.impId; // save current card's impid.
        videoFragment.playCard(video, source);
    }

    /**
     * Makes card the page's document and decides how to show it. A URL-open card redirects. A card
     * without usable local content (or any card in test server mode) is fetched; otherwise it is
     * shown directly and its cover image preloaded. It then marks the doc or its wemedia account
     * visited, caches it, and searches for the related channel.
     */
    public void updateNewsData(NewsItem card) {
        mCard = card;
        mDocId = mCard.docId;
        mImpid = mCard.impId;
        if (mPageType == ItemType.PictureGallery) {
            mCard.ctype = "picture_gallery";
        }
        if (redirectIfNeeded(mCard))
            return;
        refreshCardUi();
        // Test-server mode always goes to the network, even when content is cached.
        boolean needFetchFromNetwork = testServerFlag
                || resolveShareUrl(mCard);
        if (needFetchFromNetwork) {
            // no local content, fetch from network
            webProfiler.reset();
            fetchDocContent();
        } else {
            // set original news data
            if (tempDataSource == null) {
                tempDataSource = HipuApplication.getInstance().mTempDataSource;
            }
            mContentView.setNewsData(mCard, mChannelId, this, mSourceType, pushFromId, fromHot);
            if (mCard instanceof NewsItem2) {
                preloadCoverImage();
            }

            AdActionHelper.reportDocView(this, mCard);
        }
        // update current doc status
        if (mCard != null && mCard.isWemedia()
                && mDocId.equalsIgnoreCase(mCard.docId)) {
            GlobalDataCache.getInstance()
                    .markVisited(mCard.getWemediaId(), currentChannel);
        } else {
            GlobalDataCache.getInstance().markVisited(mDocId, currentChannel);
        }

        // cache docs
        if (mCard != null && mCard.mode != -1 && mSourceType != 15) {
            DocumentParser.cache(mCard);
        }

        // search for recommended channel
        if ((mCard instanceof ArticleItem2) && !TextUtils.isEmpty(((ArticleItem2) mCard).relatedId)) {
            SearchChannelRequest request = new SearchChannelRequest(taskListener);
            request.requestSearch(((ArticleItem2) mCard).relatedId,
                    CommonBusinessModule.getInstance().deviceToken,
                    CommonBusinessModule.getInstance().pushToken);
            addTaskToList(request);
            request.execute();
        }

        if (!TextUtils.isEmpty(cmfJumpInfo)){
            mContentView.setArticleKey(cmfJumpInfo);
        }

    }

    /**
     * The caller's list is read first, so the doc store is only consulted when the list card
     * carries no content.
     */
    public void loadDataFormCache() {
        // first load corresponding card in passed in data source
        if (tempDataSource != null) {
            findCachedCardInList();
        }
        loadCardFromCache();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, "onResume: ");
        }
        super.onResume();
        VideoPlayerManager.getInstance().attachToActivity(this);
        webProfiler.markFetchStart();
        // A new resume re-enables back handling that a share sheet or other flow may have blocked.
        backHandled = false;
        // Returning from a redirect web page closes this page instead of showing an empty reader.
        if (redirectedToWeb) {
            onBackPressed();
        } else {
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }

            // Restarts the foreground timer that onPause and reportPageExit add into
            // totalReadTime.
            lastResumeTime = System.currentTimeMillis();
            if (mContentView != null) {
                mContentView.onPause();
            }

            if (mPageType == ItemType.Beauty) {
                pageStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onPause() {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, "onPause: ");
        }
        super.onPause();
        // Adds this foreground stretch; resumed at 10000 and paused at 16000 adds 6000 ms.
        totalReadTime += (System.currentTimeMillis() - lastResumeTime);

        if (mContentView != null) {
            mContentView.onResume();
        }

        VideoPlayerManager.getInstance().detachFromActivity(this);

    }

    /**
     * Beauty pages report whole seconds since pageStartTime, rounded to nearest: the cast applies
     * before the division, so 2499 ms gives 2 and 2500 ms gives 3. The start is then moved to now.
     */
    private void reportBeautyDuration() {
        if (mPageType == ItemType.Beauty) {
            long now = System.currentTimeMillis();
            int duration = (int) (now - pageStartTime + 500) / 1000;
            LogUtils.v("PictureLog", (now - pageStartTime) + ", page duration = " + duration);
            ContentValues values = new ContentValues();
            values.put("count", String.valueOf(duration));
            UserActionReporter.reportValues(3023, values);
            pageStartTime = now;
        }
    }

    /**
     * Builds the card from the doc id and the local cache, clears unread push docs and reports the
     * click by push resource type (topic or normal). It shows the container, then either fetches
     * when no content is cached or hands the cached content to it.
     */
    private void handlePushNews() {
        LogUtils.e2(TAG, "handlePushNews");

        mCard = new NewsItem();
        mCard.docId = mDocId;
        loadCardFromCache();

        //clear unread push docs
        new ClearUnreadRequest(null).execute();

        //report action of clicking push doc
        ActionReporter b = new ActionReporter(null);
        if (null != pushMeta) {
            if ("topic".equals(pushMeta.resourceType)) {
                b.report(mDocId, pushMeta, "clickPushTopicDoc", null);
                b.execute();
                UserActionReporter.reportPushLog(pageEnumId, mDocId, "clickPushTopicDoc", pushMeta, null, null);
            } else if ("normal".equals(pushMeta.resourceType)) {
                b.report(mDocId, pushMeta, "clickPushNormalDoc", pushFromId);
                b.execute();
                UserActionReporter.reportPushLog(pageEnumId, mDocId, "clickPushNormalDoc", pushMeta, pushFromId, null);
            }
            ReportTracker.onEvent(this, "clickPushDoc");
        }

        mContentView.showContentFor(mCard);

        if (resolveShareUrl(mCard)) {
            LogUtils.v(TAG, "going to call set news data");
            webProfiler.reset();
            fetchDocContent();
        } else {
            LogUtils.v(TAG, "push news not prefetched");
            LogUtils.v(TAG, "going to prefetch push news");
            mContentView.setNewsData(mCard, mChannelId, this, mSourceType, mSourceId, fromHot);
        }
    }

    /**
     * H5 pushes are never fetched as documents: the card opens in mode 2 with a URL built from the
     * doc id and the push title, and goes straight to the container.
     */
    private void handleH5PushNews() {
        LogUtils.e2(TAG, "handlePushNews");
        //clear unread push docs
        new ClearUnreadRequest(null).execute();

        //report action of clicking push doc
        ActionReporter b = new ActionReporter(null);
        if (null != pushMeta) {
            if ("h5".equals(pushMeta.resourceType)) {
                b.report(mDocId, pushMeta, "clickPushNormalDoc", pushFromId, null);
                b.execute();
                UserActionReporter.reportPushLog(pageEnumId, mDocId, "clickPushNormalDoc", pushMeta, pushFromId, null);
            }
            ReportTracker.onEvent(this, "clickPushDoc");
        }
        mCard = new NewsItem();
        mCard.docId = mDocId;
        mCard.title = pushTitle;
        mCard.openMode = 2;
        mCard.url = "http://news.example/n/" + mDocId + "/?=android";
        LogUtils.e2(TAG, "push news not prefetched");
        mContentView.showContentFor(mCard);
        mContentView.setNewsData(mCard, mChannelId, this, mSourceType, mSourceId, fromHot);
        LogUtils.e2(TAG, "going to prefetch push news");
    }

    /**
     * Channel pushes (26) report with the page id. Other list pushes report with page 5 and also
     * send the push's source doc id.
     */
    private void reportPushListClick() {
        if (null != pushMeta) {
            String actionId = "clickPushListSubDoc";
            if (mSourceType == 26) {
                actionId = "clickPushChannelSubDoc";
            }
            ActionReporter b = new ActionReporter(null);
            if (mSourceType == 26) {
                b.report(mDocId, pushMeta, actionId, null);
                UserActionReporter.reportPushLog(pageEnumId, mDocId, actionId, pushMeta, null, null);
            } else {
                b.report(mDocId, pushMeta, actionId, null, pushMeta.sourceDocId);
                UserActionReporter.reportPushLog(5, mDocId, actionId, pushMeta, null, pushMeta.sourceDocId);
            }
            ReportTracker.onEvent(this, "clickPushDoc");
            b.execute();
        }
    }

    /**
     * Called by the shared data source after it loads. With more items, the list is rebuilt and
     * the current doc located again, except for sources 10 and 15, which keep their index; a
     * missing doc falls back to 0. Without more items, the list is emptied and the index reset.
     */
    @Override
    public void onFetchComplete(int action, boolean more, int status) {
        if (more && tempDataSource != null) {
            dataList = CardListBuilder.buildCardList(tempDataSource.getItems(), false);
            CardListBuilder.flattenCards(dataList);
            if (mSourceType != 10 && mSourceType != 15) {
                currentIndex = CardListBuilder.indexOfCardWithId(dataList, mDocId);
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
            }
        } else {
            dataList = new ArrayList<>();
            currentIndex = 0;
        }
    }

    /**
     * Removes at most one pending entry per id. The break after remove is required because the
     * loop iterates the same list it changes.
     */
    private void removeDocsFromList(String[] did) {
        if (did != null) {
            for (String d : did) {
                if (d != null) {
                    for (NewsItem c : pendingDeletes) {
                        if (c.docId.equals(d)) {
                            pendingDeletes.remove(c);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The count label is shown only for a positive count; zero or negative hides it.
     */
    private void refreshCommentCount() {
        if (null != mCard && mCard.commentCount > 0) {
            CardActionHelper.setCountText(commentCountView, mCard.commentCount);
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the swipe-back tip once per install. When it is due, the tip is recorded and both the
     * app and preference flags set before the full-screen, non-focusable, translucent overlay is
     * added to the window. A tap removes it. If the window token is not ready yet, no tip is kept.
     */
    private void showSwipeBackTip() {
        if (swipeBackTipShown) return;
        if (PopupTipManager.getInstance().isNewsTipDue()) {
            PopupTipManager.getInstance().recordNewsTip();
            swipeBackTipShown = true;
            HipuApplication.getInstance().mbTipSwipeBack = true;
            PrefsStore.setBoolean("tip_swipeback", true);

            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.gravity = Gravity.TOP;
            lp.x = 0;
            lp.y = 0;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            lp.format = PixelFormat.TRANSLUCENT;
            lp.windowAnimations = 0;

            // add tip
            swipeTipView = LayoutInflater.from(this).inflate(
                    R.layout.tip_swipeback, null);
            swipeTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        windowManager.removeView(swipeTipView);
                    } catch (Exception e) {
                        // TODO: handle exception
                    }
                    swipeTipView = null;
                }
            });

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.addView(swipeTipView, lp);
            } catch (WindowManager.BadTokenException e) {
                // if show tip crashed, we don't worry
                swipeTipView = null;
            }
        }
    }

    /**
     * Called on back so the tip overlay never outlives the page's content.
     */
    private void hideSwipeTip() {
        if (swipeTipView != null) {
            windowManager.removeView(swipeTipView);
            swipeTipView = null;
        }
    }

    /**
     * Picks the filled or outline like icon by theme, mirrors it on the action bar tab while the
     * toolbar is hidden, and passes the like state to the video fragment's autoplay setting.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateLikeIcon(ImageView likeButton, boolean isLike) {
        if (likeButton != null) {
            boolean isNight = ThemeManager.getInstance().isNightMode();
            if (isLike) {
                if (isNight) {
                    this.likeButton.setImageResource(R.drawable.article_like_h_nt);
                } else {
                    this.likeButton.setImageResource(R.drawable.article_like_h);
                }

                if (toolbarHidden && actionBarTab != null) {
                    actionBarTab.setIcon(R.drawable.like_mz_hl);
                }
            } else {
                if (isNight) {
                    this.likeButton.setImageResource(R.drawable.article_like_nt);
                } else {
                    this.likeButton.setImageResource(R.drawable.article_like);
                }
                if (toolbarHidden && actionBarTab != null) {
                    actionBarTab.setIcon(R.drawable.like_mz);
                }
            }

            if (videoFragment != null) {
                videoFragment.setAutoPlay(mCard.isLike);
            }
        }
    }

    /**
     * Warms the image cache with the card's cover at size 3. It is skipped when image download is
     * off or a file with that size's name is already cached.
     */
    private void preloadCoverImage() {
        if (mCard != null) {
            String url = mCard.imageUrl;
            if (!TextUtils.isEmpty(url)) {
                boolean downloadImage = HipuApplication.shouldDownloadImage();
                if (downloadImage) {
                    int size = 3;
                    String fileName = ImageCache.buildFileName(url, size);
                    if (!ImageCacheDb.hasImage(fileName)) {
                        ImageLoader.getInstance().load(url, ImageFormat.JPEG, size, null, false);
                    }
                }
            }
        }
    }

    @Override
    public void onMoreClicked(View view) {
        super.onMoreClicked(view);
    }

    /**
     * Videos the parser recognizes as that provider's, and paid audio, refuse sharing with a
     * toast. For views other than the dedicated share button, a ShareCallback tag makes the share
     * sheet's like action toggle the favorite here.
     */
    @Override
    public void onShareClicked(View v, Object card) {
        if (null != card && card instanceof VideoItem
                && MiaopaiVideoParser.isMiaopaiVideo((VideoItem) card)) {
            ToastUtils.showToastRes(R.string.renren_sdk_provider_unsupport_share, false);
        } else if (!TextUtils.isEmpty(paidFmColumnId)) {
            ToastUtils.showToastRes(R.string.paid_fm_unsupport_share, false);
        } else {
            if ((v != null && v.getId() == R.id.shareBtn) || v == null) {
            } else {
                v.setTag(new SharePopup.ShareCallback() {
                    @Override
                    public void onShareAction() {
                        onLikeClicked(null);
                    }
                });
            }
            super.onShareClicked(v, card);
            backHandled = false;
        }
    }

    public int getSourceType() {
        return mSourceType;
    }

    /**
     * Toolbar mode 3 shows a name, logo and slogan header.
     */
    public void setHeader(String name, String logo, String slogan) {
        if (mToolBarPresenter != null) {
            mToolBarPresenter.setViewType(3);
            ToolbarInfo toolbarInfo = new ToolbarInfo(name, logo, slogan);
            mToolBarPresenter.setToolbarInfo(toolbarInfo, null);
        }
    }

    /**
     * Toolbar mode 0 shows a channel header for this doc and makes the popup tips visible.
     */
    public void setHeader(final ChannelInfo switchChannel) {
        if (mToolBarPresenter != null) {
            mToolBarPresenter.setViewType(0);
            mToolBarPresenter.bind(switchChannel, getDocId());
            PopupTipManager.getInstance().setVisible(true);
        }
    }


    private void dismissSharePopup() {
        if (sharePopup2 != null) {
            sharePopup2.dismiss();
            sharePopup2 = null;
        }
    }

    private void dismissMorePopup() {
        if (morePopup2 != null) {
            morePopup2.dismiss();
            morePopup2 = null;
        }
    }

    // listen to font size changing
    private void registerFontReceiver() {
        fontSizeReceiver = new FontSizeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hipu.wellatro.news_activity.font_size_changed");
        registerReceiver(fontSizeReceiver, filter);
    }

    private void unregisterFontReceiver() {
        if (fontSizeReceiver != null) {
            unregisterReceiver(fontSizeReceiver);
            fontSizeReceiver = null;
        }
    }

    class FontSizeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (mContentView != null) {
                    mContentView.onDestroy();
                }
            }
        }
    }

    public void enableSwipe(boolean enable) {
        if (mSwitcher != null) {
            mSwitcher.setSwipeEnabled(enable);
        }
    }

    public ReportParams getPushMeta() {
        return pushMeta;
    }

    /**
     * Opening a page more than ten minutes (600000 ms) after the last app open counts as a push
     * refresh. A stored last push for this doc is deleted. A stored top-news notification, when
     * the setting and the notification experiment allow, makes the service refresh the
     * notification (service type 120).
     */
    private void checkPushNotification() {
        if ((System.currentTimeMillis() - HipuApplication.getInstance().lastOpenAppTime) > 10 * 60 * 1000) {
            RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.RECV_PUSH);
            HipuApplication.getInstance().lastOpenAppTime = System.currentTimeMillis();
        }
        if (!TextUtils.isEmpty(mDocId)) {  // handle top news clicked
            PushPayload lastPush = HipuService.readLastPushData();
            if (lastPush != null && mDocId.equals(lastPush.docId)) {
                HipuService.deleteLastPushData();
            }
            PushPayload topNewsData = HipuService.readLastTopNewsData();
            if (topNewsData != null && PushNotificationHelper.isNewsPushType(topNewsData.type)
                    && GlobalPreference.getInstance().isTopNewsSettingEnable()
                    && ExperimentConfigManager.getInstance().getNotificationTest() == 1) {
                Intent intent = new Intent(this, HipuService.class);
                intent.putExtra("service_type", 120);
                HipuService.launchService(this, intent);
                new UserActionReporter.ActionSender(3168)
                        .setDocId(mDocId)
                        .send();
                ReportTracker.onEvent(this, "ClickStatusBarTopNews");
                LogUtils.i(TAG, "update new notification");
                HipuService.deleteLastTopNewsData(topNewsData);
            } else if (topNewsData != null && PushNotificationHelper.isScreenOnPushType(topNewsData.type)) {
                ReportTracker.onEvent(this, "Screen_On_Push_Click");
            }

        }
    }

    /**
     * Removes the overlay view from the decor and dismisses the share menu popup; both are nulled
     * so repeated calls are harmless.
     */
    private void dismissOverlays() {
        removeOverlayView();
        if (shareMenuPopup != null) {
            shareMenuPopup.dismiss();
            shareMenuPopup = null;
        }
    }

    private void removeOverlayView() {
        if (overlayView != null) {
            ViewGroup content = (ViewGroup) getWindow().getDecorView();
            content.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Puts every extra parseIntent and parseNormalIntent read; "index" is only used for source
     * type 15. A null activity starts nothing.
     */
    public static void launchActivity(final Activity activity, final String did,
                                      final int index,
                                      int sourceType,
                                      final String source,
                                      String channelId, String keywords,
                                      String logMeta, String impId, ItemType type,
                                      int displayType, int titleSn) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.putExtra("docid", did);
            intent.putExtra("index", index);
            intent.putExtra("pageType", type);
            intent.putExtra("source_type", sourceType);
            intent.putExtra("channelid", channelId);
            intent.putExtra("keywords", keywords);
            intent.putExtra("sourcename", source);
            intent.putExtra("logmeta", logMeta);
            intent.putExtra("impid", impId);
            intent.putExtra("displayType", displayType);
            intent.putExtra("title_sn", titleSn);
            activity.startActivity(intent);
        }
    }

    /**
     * launch activity with extra info, e.g. to popup the write comment window
     */
    public static void launchActivity(final Activity activity, final String did,
                                      final int index,
                                      int sourceType,
                                      final String source,
                                      String channelId, String keywords,
                                      String logMeta, String impId, ItemType type,
                                      int displayType, int titleSn, Bundle b) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.putExtra("docid", did);
            intent.putExtra("index", index);
            intent.putExtra("pageType", type);
            intent.putExtra("source_type", sourceType);
            intent.putExtra("channelid", channelId);
            intent.putExtra("keywords", keywords);
            intent.putExtra("sourcename", source);
            intent.putExtra("logmeta", logMeta);
            intent.putExtra("impid", impId);
            intent.putExtra("displayType", displayType);
            intent.putExtra("title_sn", titleSn);
            intent.putExtra("extra_info", b);
            activity.startActivity(intent);
        }
    }

    /**
     * Source type 11 sends the doc through parsePushIntent and handlePushNews, with from_id
     * deciding the group onBackPressed returns to.
     */
    public static Intent generateLaunchIntentForPushNews(Context context, String docId,
                                                         String pushTitle, String pushFromId, int titleSn) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("source_type", 11);
        intent.putExtra("docid", docId);
        intent.putExtra("title", pushTitle);
        intent.putExtra("from_id", pushFromId);
        intent.putExtra("title_sn", titleSn);
        return intent;
    }

    /**
     * Source type 17 sends the doc through handleH5PushNews, which opens it by URL.
     */
    public static Intent generateLaunchIntentForH5(Context context, String docId, String pushTitle, int tile_sn) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("source_type", 17);
        intent.putExtra("docid", docId);
        intent.putExtra("title", pushTitle);
        intent.putExtra("title_sn", tile_sn);
        return intent;
    }

    private void markDocClicked(String legacyDocId) {
        // Remembers doc ids fetched by this page; repeated fetches of one doc keep a single entry.
        clickedDocIds.put(legacyDocId, 1);
    }

    @Override
    protected void onThemeChanged(boolean nightMode) {
        super.onThemeChanged(nightMode);
        // Video cards keep the dark address bar and light status bar in both themes.
        if (mCard instanceof VideoItem) {
            addressBarContainer.setBackgroundColor(
                    getResources().getColor(R.color.picture_gallery_background)
            );
            StatusBarUtil.setStatusBarLightMode(this);
        }

        // Switching to day mode re-applies the gallery styling for gallery items; the like icon is
        // then redrawn for the new theme.
        if (!nightMode) {
            if (mCard instanceof GalleryItem) {
                setupPictureGalleryLayout();
                setupPictureGalleryBars();
            }
        }
        updateLikeIcon(likeButton, mCard.isLike);
    }

    /**
     * Doc ids this page has requested, each mapped to 1.
     */
    HashMap<String, Integer> clickedDocIds = new HashMap<String, Integer>(10);
    /**
     * Sliding the content down reports action 3176 with the card's channel and group ids, then
     * closes the page with a slide-down animation instead of the usual slide to the right.
     */
    private ContentContainer.OnSlideDownListener slideDownListener = new ContentContainer.OnSlideDownListener() {
        @Override
        public void onSlideDown() {
            new UserActionReporter.ActionSender(3176)
                    .setPage(getPageEnumid())
                    .setChannelId(mCard.channelId)
                    .setChannelFromId(mCard.channelFromId)
                    .setDocId(mCard.docId)
                    .setCtype(mCard.ctype)
                    .setGroupId(mCard.groupId)
                    .setGroupFromId(mCard.groupFromId)
                    .send();
            onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    };

    public PageLoadTimer getWebProfiler() {
        return webProfiler;
    }

    private PageLoadTimer webProfiler;

    /**
     * Turning to landscape dismisses every popup this page or its base class may show.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sharePopup2 != null) {
                sharePopup2.dismiss();
            }
            if (loginTipPopup != null) {
                loginTipPopup.dismiss();
            }
            if (morePopup2 != null) {
                morePopup2.dismiss();
            }

            if (sharePopup != null) {
                sharePopup.dismiss();
            }
            if (morePopup != null){
                morePopup.dismiss();
            }
        }
    }

    protected boolean isContentPage() {
        return true;
    }

    /**
     * update comment count
     *
     * @param indexedEvent index event
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexedEvent indexedEvent) {
        if (indexedEvent != null && mCard != null && commentCountView != null) {
            if (TextUtils.equals(mCard.docId, indexedEvent.getIdentifier())) {
                final int startCount = mCard.commentCount;
                int endCount = indexedEvent.getIndex();
                if (endCount > 0) {
                    commentCountView.setVisibility(View.VISIBLE);
                    animateCommentCount(commentCountView, startCount, endCount);
                } else {
                    ViewAnimHelper.fadeOutGone(commentCountView, -1, null);
                }
                mCard.commentCount = endCount;
                if (null != cachedCard) {
                    cachedCard.commentCount = endCount;
                }
            }
        }
    }

    /**
     * Counts over 500 ms from the old value to the new one, writing each step into the comment
     * count label field.
     */
    private void animateCommentCount(final TextView view, int from, int to) {
        if (view != null) {
            final ValueAnimator a = ValueAnimator.ofInt(from, to);
            a.setDuration(500);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int r = (Integer) a.getAnimatedValue();
                    CardActionHelper.setCountText(commentCountView, r);
                }
            });
            a.start();
        }
    }

    /**
     * Submits selected text as a favorite. It returns false when the content is empty or not JSON,
     * or when no favorite menu click has created the controller yet. The "text" field of the JSON
     * becomes the favorite content.
     */
    public boolean contextMenuFavourite(String content) {
        boolean bret = false;
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = NBSJSONObjectInstrumentation.init(content);
            } catch (JSONException e) {
                // nothing
            }
            if (json != null && contextMenuPresenter != null) {
                FavoriteData fv = new FavoriteData();
                fv.channelId = content;
                fv.docId = mDocId;
                fv.content = JsonHelper.getJsonString(json, "text");
                contextMenuPresenter.submitFavorite(fv);
                bret = true;
            }
        }
        return bret;
    }

    private FavoriteController contextMenuPresenter;

    /**
     * Runs the callback stored by requestStoragePermission once request 4013 is granted.
     */
    @PermissionGrantedAnnotation(requestCode = 4013)
    public void onRequestPermissionSuccess() {
        if (null != permissionCallback) {
            permissionCallback.onPermissionGranted();
        }
    }

    @PermissionDeniedAnnotation(requestCode = 4013)
    public void onRequestPermissionFailed() {
        dialog.show();
    }

    /**
     * The callback is stored before the request, so it is in place when the grant arrives.
     */
    public void requestStoragePermission(PermissionCallback callback) {
        permissionCallback = callback;
        requestPermissionWithDialog(4013,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                R.string.request_storage_msg,
                storagePermissionListener);
    }

    private BaseActivity.OnPermissionResultListener storagePermissionListener = new BaseActivity.OnPermissionResultListener() {
        @Override
        public void onDenied() {
            ToastUtils.showToastRes(R.string.user_need_turn_on_storage_permission, false);
        }

        @Override
        public void onGranted() {
            ToastUtils.showToastRes(R.string.request_storage_msg, false);
        }
    };

    /**
     * The album id doubles as the doc id, so parseIntent accepts the launch. paid_fm_column_id
     * then routes fetching to the album loader.
     */
    public static void launchActivityForPaidFM(Activity activity, NewsItem card, String impId, String album, int position) {
        Intent intent = new Intent(activity, NewsActivity.class);
        if (card != null) {
            intent.putExtra("logmeta", card.logMeta);
        }
        intent.putExtra("paid_fm_column_id", album);
        intent.putExtra("paid_fm_column_pos", position);
        intent.putExtra("docid", album);

        activity.startActivity(intent);
    }

    /**
     * A zero status with a body is parsed; every other outcome shows a load-failure toast.
     */
    private void loadPaidAlbum(String albumId, final int position) {
        AccountApi.loadAlbum(albumId, new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                if (statusCode == 0 && jsonObj != null) {
                    parsePaidAlbum(jsonObj, position);
                } else {
                    ToastUtils.showToast("获取内容失败", false);
                }
            }

            @Override
            public void onError(int statusCode) {
                ToastUtils.showToast("获取内容失败", false);
            }
        });
    }

    /**
     * Set only in onServiceConnected, and checked by onDestroy before unbinding.
     */
    boolean audioServiceBound = false;
    /**
     * Blocks a second order while one is outstanding; both order callbacks clear it.
     */
    private boolean buyInProgress = false; // 重复下单

    /**
     * programName and periodDesc both come from the album data, and toBuy refuses to order until
     * both are set.
     */
    private String programName = null;
    private String periodDesc = null;

    /**
     * Turns each sub_info entry into an audio entry with its first file, its free and purchased
     * flags, and a price only when neither applies. The first entry supplies the card's id and
     * title. expectResNum is optional; any other missing field drops the whole album with a toast.
     * The album then becomes the card, and a position other than -1 starts playback through the
     * audio service.
     */
    private void parsePaidAlbum(JSONObject jsonObj, final int position) {
        AudioItem2 audioItem2 = new AudioItem2();
        audioItem2.relatedAudios = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObj.getJSONObject("info").getJSONArray("sub_info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String albumName = jsonObject.getString("title");
                JSONObject fileInfo = jsonObject.getJSONArray("audiolist").getJSONObject(0);
                String audioUrl = fileInfo.getString("filePath");
                String globalId = jsonObject.getString("global_id");
                boolean isFreeRes = jsonObject.getBoolean("is_resource_free");
                boolean isBought = !jsonObject.getBoolean("is_user_need_buy");
                AudioItem2.AudioEntry audioEntry = new AudioItem2.AudioEntry(
                        albumName, audioUrl, i, "ifeng", "fake_for_pay_content");
                audioEntry.docId = globalId;
                audioEntry.free = isFreeRes;
                audioEntry.purchased = isBought;
                audioEntry.rid = jsonObj.getJSONObject("info").getString("rid");
                if (!(isFreeRes || isBought)) {
                    audioEntry.amount = BigDecimal.valueOf(jsonObj.getJSONObject("info").getDouble("price"));
                }
                audioItem2.relatedAudios.add(audioEntry);
            }
            AudioItem2.AudioEntry e = audioItem2.relatedAudios.get(0);
            audioItem2.docId = e.docId;
            audioItem2.title = e.title;
            audioItem2.images = new ArrayList<>();

            audioItem2.imageUrl = jsonObj.getJSONObject("info").getString("img640_640");
            audioItem2.images.add(audioItem2.imageUrl);
            programName = jsonObj.getJSONObject("info").getString("programName");
            int width = 0;
            try {
                width = jsonObj.getJSONObject("info").getInt("expectResNum");
            } catch (JSONException ex) {
            }

            // Without a positive expected count, periodDesc stays unset and toBuy will not place
            // an order.
            if (width > 0) {
                periodDesc = String.format(getResources().getString(R.string.payfm_albumdetail_pay_desc), width);
            }
        } catch (JSONException e) {
            audioItem2 = null;
        }

        if (audioItem2 == null) {
            ToastUtils.showToast("付费内容解析失败", false);
        } else {
            if (cardLoaded) {
                syncCardCounts(audioItem2, mCard);
                mCard = copyCardState(audioItem2, mCard, mSourceType);
            } else {
                mCard = audioItem2;
            }
            mCard.setContentFetched(true);
            mContentView.setNewsData(mCard, mChannelId, this, mSourceType, null, fromHot);
            setupVideoOrCard();
            checkPictureGallery();
            refreshCardUi(); // doc may use cached card, need update state

            if (position != -1) {
                ArrayList<AudioItem2> listItems = new ArrayList<>();
                listItems.add(audioItem2);
                final PlayList playList = new PlayList(listItems, position);
                audioServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        AudioPlayerService audioPlayerService = ((AudioPlayerService.LocalBinder) iBinder).getService();
                        if (audioPlayerService != null) {
                            // Any current playback is stopped before the album's playlist is
                            // loaded at the requested position.
                            audioPlayerService.stop(true);
                            audioPlayerService.setPlayList(playList);
                        }
                        audioServiceBound = true;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };

                // The service is both bound, to hand it the playlist, and started, so it keeps
                // running after unbinding.
                this.bindService(new Intent(this, AudioPlayerService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
                startService(new Intent(this, AudioPlayerService.class));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvLoginSuccess(LoginSuccessEvent event) {
        // Reloads the document after a login.
        fetchDocContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvPayResult(PayResultEvent event) {
        // A successful payment reloads the document.
        if (event.success) {
            fetchDocContent();
        }
    }


    @Override
    public void toBuy(final String docId, String referId, final String title) {
        // Orders one unit of the given doc. It needs no order in flight, a doc id, and the album
        // name and period text from parsePaidAlbum. A created order opens the cashier with name,
        // price, order number and period. Failure code 817 reloads the document instead.
        if (!buyInProgress && !TextUtils.isEmpty(docId)
                && !TextUtils.isEmpty(programName) && !TextUtils.isEmpty(periodDesc)) {
            final ResourceCount resource = new ResourceCount(docId, 1);
            final List<ResourceCount> resources = new ArrayList<>();
            resources.add(resource);
            final CreateOrderRequest request = new CreateOrderRequest(resources,
                    new OrderCallback<CreateOrderRequest>() {

                        @Override
                        public void onSuccess(CreateOrderRequest request, JSONObject jsonObject) {
                            Order order = request.getOrderInfo();
                            if (null != order) {
                                Intent seqIntent = new Intent(NewsActivity.this, CashierActivity.class);
                                seqIntent.putExtra("key_programme",
                                        programName);
                                seqIntent.putExtra("key_price",
                                        order.totalCost);
                                seqIntent.putExtra("key_ordernum",
                                        order.orderNo);
                                seqIntent.putExtra("key_period",
                                        periodDesc);
                                startActivity(seqIntent);
                            }

                            buyInProgress = false;
                            new UserActionReporter.ActionSender(3171).setPage(34).setDocId(docId).send();
                        }

                        @Override
                        public void onFailure(CreateOrderRequest request, int code, String jsonString) {
                            buyInProgress = false;
                            if (code == 817) {
                                fetchDocContent();
                            }
                        }
                    });
            request.execute();
            buyInProgress = true;
        }
    }
}
