/*
 * Shows one news article at a time and lets the user swipe forward through the cards of a list
 * loader handed over in GlobalDataCache, with swipe back closing the screen. onCreate picks
 * between a bottom toolbar and action-bar tabs, then takes the article identity from saved state,
 * a browser link or intent extras, and loads content through the subclass hooks loadData,
 * showLoading and onContentReady. Like, dislike, share, comment and font actions open child
 * screens under request codes, and onActivityResult handles their results; like replies return
 * through requestCallback into the static helpers. readStartTime and readDuration are shared by
 * onResume, onPause, showNextNews and onBackPressed to measure reading time per article.
 */
package com.wellatro.design.ui.content;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.guide.CommentLoginActivity;
import com.wellatro.design.ui.share.ShareAppActivity;
import com.wellatro.design.ui.sidebar.SidebarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import unnamed.UserInfo;
import unnamed.ActionBarTabListener;
import unnamed.Analytics;
import unnamed.GlobalDataCache;
import unnamed.BaseRequest;
import unnamed.ChannelQuestion;
import unnamed.ContentHandler;
import unnamed.ContentRequestCallback;
import unnamed.ContentViewFactory;
import unnamed.DislikeRequest;
import unnamed.FavoriteShareDialogListener;
import unnamed.FavoriteStore;
import unnamed.FontSizeChangedReceiver;
import unnamed.LikeRequest;
import unnamed.ListLoaderListener;
import unnamed.Logger;
import unnamed.LoginTipClickListener;
import unnamed.LoginTipDismissRunnable;
import unnamed.NewsCache;
import unnamed.NewsCard;
import unnamed.NewsContentRequest;
import unnamed.NewsData;
import unnamed.NewsListLoader;
import unnamed.OnSwipingListener;
import unnamed.OpenPushRequest;
import unnamed.PageStateTracker;
import unnamed.Preferences;
import unnamed.QuestionAutoDismissRunnable;
import unnamed.QuestionCloseClickListener;
import unnamed.QuestionDismissListener;
import unnamed.QuestionOkClickListener;
import unnamed.QuestionTextHelper;
import unnamed.ReadTimeReportRequest;
import unnamed.RequestCallback;
import unnamed.ShareActionHelper;
import unnamed.ShareTarget;
import unnamed.SimpleDialogBuilder;
import unnamed.SinaWeiboHelper;
import unnamed.SmartBarHelper;
import unnamed.SourceTypeHelper;
import unnamed.SwipeBackTipClickListener;
import unnamed.TencentWeiboHelper;
import unnamed.TipManager;
import unnamed.ToastUtil;
import unnamed.ToolbarItem;
import unnamed.ToolbarItemClickListener;

/**
 * 新闻详情页基类, 负责详情页的UI创建和生命周期调度
 * 通过viewSwitcher支持详情页左右滑动
 */
public abstract class BaseContentActivity extends HipuBaseAppCompatActivity implements OnSwipingListener, ListLoaderListener {

    private static final String TAG = "BaseContentActivity";

    /**
     * Each key names a saved-state entry written by onSaveInstanceState; all but NEWS are also
     * read from the launching intent's extras.
     */
    private static final String DOC_ID = "docid";
    private static final String CHANNEL_ID = "channelid";
    private static final String KEYWORDS = "keywords";
    private static final String SOURCE_NAME = "sourcename";
    private static final String INDEX = "index";
    private static final String SOURCE_TYPE = "source_type";
    private static final String HAS_STICKY_DATE_HEADER = "has_sticky_date_header";
    private static final String NEWS = "news";
    private static final String PARAMS = "params";

    /**
     * Sent through handler from onResume with a 100 ms delay when the night mode flag flips; what
     * is done with it is decided in ContentHandler.
     */
    static final int MSG_NIGHT_MODE = 1000;

    /**
     * Built with this activity as its argument; onResume posts MSG_NIGHT_MODE through it.
     */
    Handler handler = new ContentHandler(this);
    /**
     * Id of the article currently shown; it changes on each forward swipe and on a new intent, and
     * is the id sent with the like, dislike, comment and read-time requests.
     */
    public String docId;
    /**
     * Replaced by the next card's data on a swipe, and null while handlePushNews is fetching an
     * article that was not prefetched.
     */
    public NewsData news;
    protected String sourceName;
    public String channelId;
    /**
     * Set only in the intent branch of onCreate: a fixed marker string for source types 1 and 4,
     * otherwise the channel id.
     */
    protected String sourceId;
    protected String keywords;

    protected int index = 0; // 当前新闻在新闻列表的位置
    /**
     * -1 when unknown. Type 10 marks an open from a notification and 11 an open from a browser
     * link; both change back navigation, and 10 or 6 also make onDislikeOption just close the
     * screen.
     */
    protected int sourceType = -1;

    // 跟swipe back有关的视图
    public SwipableViewSwitcher viewSwitcher = null;

    // 用户浏览的新闻列表ListLoader, 以及它的缓存newsList
    protected NewsListLoader listLoader = null;
    /**
     * Holds the NewsCard entries read by nextNews, so index is a position in this list, non-news
     * cards included.
     */
    protected ArrayList newsList = new ArrayList();
    protected boolean hasPendingUpdate = false;

    /**
     * Night mode the layout was inflated with; onResume compares it with the application setting
     * to detect a change.
     */
    public boolean nightMode = false;
    protected boolean refineView = false;

    // 用于控制左右滑动是否刷新新闻内容和新闻评论数
    protected boolean needReload = true;

    /**
     * -1 means the launch did not come from a notification, so handlePushNews clears nothing.
     */
    private int notifyId = -1; // 通知的id
    /**
     * Both this and likeIcon stay null in action-bar mode, since they are found only while toolbar
     * item views are built; each use checks for null.
     */
    private TextView commentCountView = null;
    private ImageView likeIcon = null;
    private Bundle params = null;

    // 判断SwipeBack是否显示过
    private boolean swipeBackTipShown = true;

    // 阅读时间相关成员变量
    private long readDuration = 0;
    /**
     * Wall-clock start of the current reading span, reset in onResume and on each forward swipe;
     * readDuration holds the spans already finished.
     */
    private long readStartTime = 0;

    // 新闻列表是否带有日期头信息
    private boolean hasStickyDateHeader = false;

    // 新闻详情页使用的工具条项
    private ToolbarItem[] tabItems = ToolbarItem.DEFAULT_ITEMS;	//载体在ActionBar上
    /**
     * Both arrays start as ToolbarItem.DEFAULT_ITEMS and are replaced in onCreate only when the
     * subclass returns a non-null array.
     */
    private ToolbarItem[] toolbarItems = ToolbarItem.DEFAULT_ITEMS;	//载体在工具条上

    // 蒙板View,给fontOption等dialog使用,以及在登录或者评论返回后使用
    private View maskView = null;

    /**
     * Shared by the like requests and the push content fetch, so their replies arrive through one
     * callback object bound to this activity.
     */
    private RequestCallback requestCallback = new ContentRequestCallback(this);


    // SwipeBack use
    public View swipeBackTipView = null;
    /**
     * Window-level view removed through windowManager both in onLikeClicked and in onDestroy, with
     * removal failures logged or ignored.
     */
    View likeTipView = null;
    public WindowManager windowManager = null;
    public PopupWindow questionPopup = null;
    View questionView = null;
    /**
     * Set to "ignore" each time showQuestionPopup shows a question.
     */
    public String questionState = "yes";
    /**
     * Source id of the question currently on screen, copied from the pending question.
     */
    public String questionSourceId = null;
    PopupWindow.OnDismissListener questionDismissListener = new QuestionDismissListener(this);

    /**
     * Non-null exactly while registered, so a second call to unregisterFontReceiver does nothing.
     */
    private BroadcastReceiver fontSizeReceiver = null;

    /**
     * True when the window requested the action bar feature; it stops like-icon updates and makes
     * the share screen carry the like button instead.
     */
    private boolean actionBarMode = false;
    /**
     * Set by a font dialog result on newer platforms and consumed in onResume, which then flips
     * nightMode and posts MSG_NIGHT_MODE.
     */
    private boolean nightModeChanged = false;

    /**
     * 根据喜欢状态更新喜欢图标
     * @param view
     * @param isLike
     */
    private void updateLikeIcon(ImageView view, boolean isLike) {
        // The view argument is only null-checked; the icon changed is the likeIcon field. Four
        // drawables cover liked and unliked by day and night, picked by the application's night
        // flag rather than this activity's nightMode.
        if (view != null && !actionBarMode && likeIcon != null) {
            if (isLike) {
                if (application.nightMode) {
                    likeIcon.setImageResource(R.drawable.selector_news_like_nt);
                } else {
                    likeIcon.setImageResource(R.drawable.selector_news_like);
                }
            } else {
                if (application.nightMode) {
                    likeIcon.setImageResource(R.drawable.selector_news_unlike_nt);
                } else {
                    likeIcon.setImageResource(R.drawable.selector_news_unlike);
                }
            }
        }
    }

    /**
     * Static entry points that take the activity explicitly, letting the separate listener and
     * callback classes reach this activity's methods, several of them private.
     */
    public static void dispatchResult(BaseContentActivity baseContentActivity,
                               BaseRequest baseRequest) {
        baseContentActivity.onRequestFinished(baseRequest);
    }

    public static ToolbarItem[] getTabItems(
            BaseContentActivity baseContentActivity) {
        return baseContentActivity.tabItems;
    }

    public static void dismissLoginTip(
            BaseContentActivity baseContentActivity) {
        baseContentActivity.dismissLoginPopup();
    }

    public static void onFavoriteResult(
            BaseContentActivity baseContentActivity,
            BaseRequest baseRequest) {
        baseContentActivity.onFavoriteSynced(baseRequest);

    }

    public static void shareFavorite(
            BaseContentActivity baseContentActivity) {
        baseContentActivity.shareFavoriteToWeibo();
    }

    /**
     * Routes a reply to onUnlikeSynced, which casts it to DislikeRequest.
     */
    public static void onUnfavoriteResult(
            BaseContentActivity baseContentActivity,
            BaseRequest baseRequest) {
        baseContentActivity.onUnlikeSynced(baseRequest);

    }

    private void onFavoriteSynced(BaseRequest baseRequest) {
        // The cast means only like replies may be passed in. Both the transport status and the
        // server result must succeed before anything changes.
        LikeRequest actionRequest = (LikeRequest) baseRequest;
        String id = actionRequest.getDocId();
        if (actionRequest.getStatus().isSuccessful()
                && actionRequest.getResult().isSuccessful()) {
            // When the reply is for the article on screen, the server's count replaces the local
            // one set in onLikeClicked; otherwise the user has swiped on, and the loader's cached
            // card gets the count instead.
            if (this.news != null && TextUtils.equals(this.news.docId, id)) {
                this.news.likeCount = actionRequest.getLikeCount();
            } else if (this.listLoader != null) {
                listLoader.updateLikeCount(id, actionRequest.getLikeCount(),
                        true);
            }

            // A pending channel question is shown only after a successful like and while the
            // activity is not finishing; showQuestionPopup clears it from the cache.
            if (GlobalDataCache.getInstance().pendingQuestion != null
                    && !isFinishing()) {
                showQuestionPopup();
            }
        }
    }

    private void onUnlikeSynced(BaseRequest baseRequest) {
        // Same success checks as onFavoriteSynced; only the isLiked flag of the article on screen
        // is cleared.
        DislikeRequest actionRequest = (DislikeRequest) baseRequest;
        String id = actionRequest.getDocId();
        if (actionRequest.getStatus().isSuccessful()
                && actionRequest.getResult().isSuccessful()) {
            if (this.news != null && TextUtils.equals(this.news.docId, id)) {
                this.news.isLiked = false;
            } else if (this.listLoader != null) {
            }
        }
    }

    private void refreshContent() {
        // The subclass loads the article, then the toolbar shows its comment count and like state;
        // that second step is skipped while news is null.
        loadData();
        updateCommentCount();
    }

    /**
     * 使用ActionBar导航功能
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupActionBarTabs() {
        View toolbar = findViewById(R.id.toolbar_container_frame);
        View content = findViewById(R.id.content_container);
        // Without either view, or without an action bar, the method returns before changing
        // anything.
        if (toolbar == null || content == null) {
            return;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Logger.verbose(TAG, "Smartbar not found.");
            return;
        }
        // 隐藏主工具条
        toolbar.setVisibility(View.GONE);
        // The content no longer needs room for the hidden toolbar, so its padding is cleared.
        content.setPadding(0, 0, 0, 0);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        ActionBar.TabListener tabListener = new ActionBarTabListener(this);
        // Each tab item becomes one tab sharing a single listener; an actionBarIconId of -1 falls
        // back to the item's normal icon.
        for (ToolbarItem item : tabItems) {
            int resId = item.actionBarIconId;
            if (resId == -1) {
                resId = item.iconId;
            }
            ActionBar.Tab tab = actionBar.newTab().setIcon(resId).setTabListener(tabListener);
            actionBar.addTab(tab);
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        SmartBarHelper.setEmbeddedTabs(actionBar, true);
    }

    /**
     * 处理推送过来的新闻
     */
    private void handlePushNews() {
        Logger.verbose(TAG, "handlePushNews");

        // Becomes true only when both the pushed summary and its body are in NewsCache.
        boolean prefetched = false;

        // clear notification
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When this id was also the last one notified, every notification is cleared; the id is
        // then recorded as the last one and its own notification is cancelled.
        if (notifyId != -1) {
            Logger.verbose(TAG, "clear push notification");
            if (HipuApplication.getInstance().lastNotifyId == notifyId) {
                nm.cancelAll();
            }
            HipuApplication.getInstance().lastNotifyId = notifyId;
            nm.cancel(notifyId);
        }

        // is the news fetched?
        news = NewsCache.getPushNews(docId);
        // A cached summary takes its body from the separately cached content; with no body it
        // still counts as not prefetched.
        if (news != null) {
            Logger.verbose(TAG, "push news read news content");
            NewsData cData = NewsCache.getNewsContent(docId);
            if (cData != null) {
                news.content = cData.content;
                prefetched = true;
            }
        }

        // 上报给服务器
        new OpenPushRequest(null).dispatch();

        // 上报给第三方
        Analytics.onReadNews(this, docId, "news", "baseContentView");
        ReadTimeReportRequest uploadReadRequest = new ReadTimeReportRequest(null);
        uploadReadRequest.setParams(docId, null, "newsContentView");
        uploadReadRequest.dispatch();

        // With the content cached, the loading view is shown and the cache entry removed so it is
        // not used again; no request is sent.
        if (prefetched) {
            Logger.verbose(TAG, "going to call set news data");
            showLoading(true);
            NewsCache.removePushNews(docId);
        } else {
            // When not prefetched, news is left null and a content request for this single id is
            // queued with addRequest and sent; its reply comes back through requestCallback.
            news = new NewsData();
            news.docId = docId;

            Logger.verbose(TAG, "push news not prefetched");
            showLoading(true);
            Logger.verbose(TAG, "going to prefetch push news");
            news = null;
            NewsContentRequest request = new NewsContentRequest(
                    requestCallback);
            request.setDocIds(new String[] { docId },
                    true, true);
            addRequest(request);
            request.dispatch();
        }
    }

    /**
     * 显示登录提示popup
     */
    private void showLoginTip() {
        // Any earlier tip is dismissed first, so at most one login popup exists at a time.
        dismissLoginPopup();

        Analytics.onEvent("ShowLoginTips");

        // Sizes are in dp scaled by density; for example at density 2.0 the tip is 80 pixels tall
        // and overlaps the toolbar by 28 pixels.
        float density = HipuApplication.getInstance().getDisplayMetrics().density;
        TextView tipView = new TextView(this);
        tipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        tipView.setBackgroundResource(R.drawable.notice);
        tipView.setText(getText(R.string.tip_favorite_login));
        tipView.setTextColor(getResources().getColor(R.color.text_white));
        tipView.setTextSize(14);
        tipView.setGravity(Gravity.CENTER);

        tipView.setOnClickListener(new LoginTipClickListener(
                this));

        // The popup is the width of the decor view and 40 dp tall. It overlaps the toolbar by 14
        // dp, or sits at the top of the window when there is no toolbar, and dismisses itself
        // after 3 seconds.
        loginTipPopup = new PopupWindow(tipView, getWindow().getDecorView().getWidth(), (int) (40 * density));
        loginTipPopup.setOutsideTouchable(true);
        if (toolbarContainer != null) {
            loginTipPopup.showAsDropDown(toolbarContainer, 0, (int) (-14 * density));
        } else {
            loginTipPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }
        new Handler().postDelayed(new LoginTipDismissRunnable(this), 3000);
    }

    private PopupWindow loginTipPopup;

    /**
     * 隐藏登录提示popup
     */
    private void dismissLoginPopup() {
        // Nulling the field makes repeated calls, such as the one in onDestroy, do nothing.
        if (loginTipPopup != null) {
            loginTipPopup.dismiss();
            loginTipPopup = null;
        }
    }

    private PopupWindow shareTipPopup;

    /**
     * 显示分享选择对话框
     */
    private void showFavoriteShareDialog() {
        Analytics.onEvent(
                "favorite_share_dialog_popup");

        // Confirm and cancel choices are handled by FavoriteShareDialogListener bound to this
        // activity.
        SimpleDialogBuilder dialogFragment = new SimpleDialogBuilder();
        dialogFragment.setMessage(getString(R.string.tip_favorite_share))
                .setNegativeText(getString(R.string.tip_favorite_share_cancel))
                .setPositiveText(getString(R.string.tip_favorite_share_confirm))
                .setListener(new FavoriteShareDialogListener(this)).create(
                this).show();
    }

    /**
     * 分享微博逻辑
     */
    private void shareFavoriteToWeibo() {
        // Each helper returns whether it could share, and an analytics share event is sent only
        // for those that did; both targets are tried independently. news must be non-null, since
        // its doc id and log meta are read without a check.
        boolean sinaWeiboIsExist = SinaWeiboHelper.share(
                buildShareMessage(0),
                ShareActionHelper.getImageUrl(news.docId),
                null);
        if (sinaWeiboIsExist) {
            Analytics.onShare(this, news.docId,
                    channelId, null, ShareTarget.WEIBO.statName,
                    news.logMeta);
        }
        boolean tencentWeiboIsExist = TencentWeiboHelper.share(
                buildShareMessage(2),
                ShareActionHelper.getImageUrl(news.docId),
                null);
        if (tencentWeiboIsExist) {
            Analytics.onShare(this, news.docId,
                    channelId, null, ShareTarget.TENCENT_WEIBO.statName,
                    news.logMeta);
        }
    }

    /**
     * 创建分享message
     * @param type
     * @return
     */
    protected String buildShareMessage(int type) {
        // Type 0 builds the link tagged for one weibo package; any other value, such as the 2
        // passed by shareFavoriteToWeibo, uses the other. The title and link then fill the
        // share_favorite_message format.
        String shareUrl = type == 0 ? ShareActionHelper.buildShareUrl(news.docId,
                "com.sina.weibo", "weibo")
                :
                ShareActionHelper.buildShareUrl(news.docId,
                        "com.tencent.weibo", "weibo");
        return getString(R.string.share_favorite_message, news.title,
                shareUrl);
    }

    /**
     * 加载实际的详情页内容, 抽象方法,详情页实现类要负责实现此方法
     * @param inflater
     * @param container
     * @return
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * ListLoader回调方法, 用于更新新闻列表缓存信息
     * @param page
     * @param removable
     * @param validCount
     */
    @Override
    public void onPageChanged(int page, boolean removable, int validCount) {
        // The rebuild replaces newsList wholesale from the loader's current cards; index is not
        // adjusted.
        if (removable) {
            newsList = NewsListView.buildCardList(listLoader.getCards(),
                    hasStickyDateHeader, false);
        }
    }

    /**
     * 打开来源链接
     * @param url
     */
    public void openSourceLink(String url) {
        Log.v(TAG,
                "show source linkage:" + url);
        // Empty or null urls are only logged. Each opened screen gets a fresh random uuid
        // registered with the application before the intent is sent, the same pattern used for the
        // comment, share, dislike and home screens.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(
                    this,
                    HipuWebViewActivity.class);
            intent.putExtra("url", url);
            String uuid = UUID.randomUUID()
                    .toString();
            HipuApplication.getInstance().addUuid(uuid);
            intent.putExtra(
                    "uuid",
                    uuid);
            startActivity(intent);
        }
    }

    /**
     * Called with false while a browser-link article loads and with true for push articles.
     */
    protected abstract void showLoading(boolean isNotMask);

    /**
     * Called through refreshContent whenever docId is set at start or changes on a swipe.
     */
    protected abstract void loadData();

    /**
     * 踩一下
     *
     * @param optionId
     */
    public void onDislikeOption(int optionId) {
        // With no network a toast is shown, but the request is still built and dispatched below.
        if (!HipuApplication.getInstance().isNetworkAvailable()) {
            Toast.makeText(
                    this,
                    R.string.network_error,
                    Toast.LENGTH_SHORT)
                    .show();
        }

        DislikeRequest request = new DislikeRequest(null);
        request.setParams(docId, channelId,
                sourceType, optionId, true, null);
        addRequest(request);
        request.dispatch();
        // The article is marked disliked locally at once; the request carries no callback, so no
        // reply is awaited.
        GlobalDataCache.getInstance().addDislikedDoc(docId);
        Analytics.onDislike(this, docId,
                channelId, "baseContentView", optionId,
                news != null ? news.logMeta
                        : null);

        // Push opens (10) and source type 6 simply close the screen. Other sources record the list
        // index and doc id in shared state and drop the article from favorites first, which reads
        // news.contentType, so news must be set.
        if (sourceType == 10 || sourceType == 6) {
            onBackPressed();
        } else {
            GlobalDataCache.getInstance().dislikedIndex = index;
            HipuApplication.getInstance().dislikedDocId = docId;
            FavoriteStore.removeFavorite(docId, news.contentType);
            // back
            onBackPressed();
        }
    }

    /**
     * news内容准备完毕回调
     */
    protected abstract void onContentReady();

    public void setCommentCount(int commentCount) {
        // Unlike updateCommentCount, this shows the raw number with no 万 shortening; zero or
        // negative counts hide the view but still set its text.
        if (commentCountView != null) {
            if (commentCount > 0) {
                commentCountView.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
            }
            commentCountView.setText(String
                    .valueOf(commentCount));
        }
    }

    /**
     * Called from the font dialog result when the size changed.
     */
    public abstract void onFontSizeChanged();

    /**
     * 获取工具条上显示的操作项
     * @return
     */
    protected abstract ToolbarItem[] getPrimaryTabItems();

    /**
     * 获取ActionBar标签上显示的操作项
     * @return
     */
    protected abstract ToolbarItem[] getSecondaryTabItems();

    @Override
    public void onSwipeBackRequested() {

        // Swipe gestures do nothing when the application's swipeEnabled flag is off.
        if (HipuApplication.getInstance().swipeEnabled) {
            onBackPressed();
        }
    }

    @Override
    public void showNextNews() {
        // Order matters: the outgoing article's read time is reported with the old docId and news
        // before either is replaced.
        if (HipuApplication.getInstance().swipeEnabled) {
            Logger.debug(TAG, "current index:" + index);
            NewsData nextNews = nextNews();
            if (nextNews != null) {
                // The open span is closed and sent; for example a span started at 10,000 ms and
                // swiped at 25,000 ms adds 15,000 ms, then readDuration resets and the new span
                // starts at the swipe time.
                long curTime = System.currentTimeMillis();
                ReadTimeReportRequest uploadReadRequest = new ReadTimeReportRequest(
                        null);
                readDuration += (curTime - readStartTime);
                uploadReadRequest.setParams(docId,
                        channelId, "contentView", news != null ? news.logMeta
                                : null,
                        readDuration);
                uploadReadRequest.dispatch();
                readStartTime = curTime;
                readDuration = 0;

                docId = nextNews.docId;
                needReload = true;
                NewsData oldData = news;
                news = nextNews;
                // Slide animations are set before showNext so the new page enters from the right;
                // refreshContent then fills it for the new docId.
                viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_right));
                viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slide_out_left));
                viewSwitcher.showNext();
                refreshContent();

                // More cards are requested when fewer than ten remain past the current position
                // and no load is running; with 30 cards, any index of 21 or more triggers
                // loadMore.
                if (listLoader != null && index > newsList.size() - 10
                        && !listLoader.isLoading()) {
                    listLoader.loadMore();
                }

                onContentReady();
                reportNewsView();
                PageStateTracker.reset();
            } else {
                // Reached when no later news card exists; nextNews may still have moved index past
                // non-news cards.
                Toast.makeText(
                        this,
                        R.string.last_page_notice,
                        Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    /**
     * 跳转到新闻评论页
     * @param view
     */
    public void onCommentClicked(View view) {
        Intent commentIntent = new Intent(
                BaseContentActivity.this,
                NewsCommentsListActivity.class);
        // Nothing opens while news is null, since the comment list is given the serialized
        // article.
        if (news != null) {
            commentIntent.putExtra("news",
                    news);
            String uuid = UUID.randomUUID()
                    .toString();
            HipuApplication.getInstance().addUuid(uuid);
            commentIntent
                    .putExtra("uuid", uuid);
            startActivity(commentIntent);
            Analytics.onOpenComments(
                    BaseContentActivity.this,
                    docId, channelId, keywords);
        }
    }

    /**
     * 跳转到评论文章页
     */
    protected void openAddComment() {
        Analytics.onEvent(BaseContentActivity.this,
                "addComment");
        // The mask is shown only in day mode and hidden again in onResume when the child screen
        // returns.
        if (!nightMode) {
            maskView.setVisibility(View.VISIBLE);
        }
        Intent intent = new Intent(
                BaseContentActivity.this,
                AddCommentActivity.class);
        intent.putExtra("docid", docId);
        String uuid = UUID.randomUUID()
                .toString();
        HipuApplication.getInstance().addUuid(uuid);
        intent.putExtra("uuid", uuid);
        intent.putExtra("news", news);
        startActivityForResult(intent, 111);
        overridePendingTransition(
                R.anim.slide_in_from_bot, 0);
    }

    /**
     * 进入写评论页, 未登录时先进入登录页
     * @param view
     */
    public void onCommentWrite(View view) {
        // accountType 0 sends the user to the login screen under request code 113 first; any other
        // account type goes straight to the comment screen.
        if (GlobalDataCache.getInstance().getAccount().accountType == 0) {
            if (!nightMode) {
                maskView.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent(BaseContentActivity.this, CommentLoginActivity.class);
            startActivityForResult(intent, 113);
            overridePendingTransition(R.anim.slide_in_from_bot, 0);
        } else {
            openAddComment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Item arrays are chosen before the layout and toolbar are built, so the toolbar loop
        // below uses the subclass's items.
        ToolbarItem[] newToolbarItems = getPrimaryTabItems();
        if (newToolbarItems != null) {
            toolbarItems = newToolbarItems;
        }

        ToolbarItem[] newTabItems = getSecondaryTabItems();
        if (newTabItems != null) {
            tabItems = newTabItems;
        }

        // 判断是否需要支持ActionBar模式
        boolean supportActionBar = SmartBarHelper.hasSmartBar();

        // requestFeature has to run before setContentView, which is why the mode is decided before
        // the layout is inflated.
        if (supportActionBar) {
            // 请求ActionBar Tab模式
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            actionBarMode = true;
        } else {
            // 请求标准模式
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // 设置外观主题
        nightMode = HipuApplication.getInstance().nightMode;
        // The layout choice lasts for this instance; a later night mode change goes through
        // MSG_NIGHT_MODE or a relaunch.
        if (nightMode) {
            setContentView(R.layout.news_view_base_layout_night);
        } else {
            setContentView(R.layout.news_view_base_layout);
        }

        // A missing account or a negative userId triggers ensureAccount before any request is
        // built.
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account == null || account.userId < 0) {
            HipuApplication.ensureAccount(this);
        }

        PageStateTracker.reset();

        // 获取切换器对象
        viewSwitcher = (SwipableViewSwitcher) findViewById(R.id.viewSwitcher);

        // 设置页面工厂和滑动监听器
        viewSwitcher.setFactory(new ContentViewFactory(
                this));
        viewSwitcher.setOnSwipingListener(this);

        // Tabs are used only on platform 4.0 or newer with a smart bar; otherwise each toolbar
        // item view is inflated into toolbarContainer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                supportActionBar) {
            // 安卓4.0版本之上支持ActionBar
            setupActionBarTabs();
        } else {
            // 否则使用标准模式,显示工具条

            toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            LayoutInflater inflater = LayoutInflater.from(this);
            // 添加toolbar元素
            for (ToolbarItem item : toolbarItems) {
                View titem = item.createView(inflater, toolbarContainer, nightMode);

                // 获取icon view和comment view引用
                if (item == ToolbarItem.Like) {
                    likeIcon = (ImageView) titem.findViewById(R.id.actionIcon);
                } else if (item == ToolbarItem.CommentView || item == ToolbarItem.Comment) {
                    commentCountView = (TextView) titem.findViewById(R.id.actionText);
                }

                // 设置点击回调
                titem.setOnClickListener(new ToolbarItemClickListener(this, item));
            }
        }

        maskView = findViewById(R.id.mask);

        // swipeback support
        showSwipeBackTip();

        swipeBackTipShown = HipuApplication.getInstance().swipeBackTipShown;

        registerFontReceiver();

        // Restored state takes precedence over the launch intent. The list loader is not restored,
        // so newsList stays empty after recreation.
        if (savedInstanceState != null) {
            docId = savedInstanceState.getString(DOC_ID);
            news = (NewsData) savedInstanceState
                    .getSerializable(NEWS);
            index = savedInstanceState.getInt(
                    INDEX, 0);
            Logger.debug(TAG,
                    "initial index = " + index);
            sourceType = savedInstanceState
                    .getInt(SOURCE_TYPE, -1);
            channelId = savedInstanceState
                    .getString(CHANNEL_ID);
            keywords = savedInstanceState
                    .getString(KEYWORDS);

            sourceName = savedInstanceState
                    .getString(SOURCE_NAME);

            params = savedInstanceState
                    .getBundle(PARAMS);

            hasStickyDateHeader = savedInstanceState
                    .getBoolean(
                            HAS_STICKY_DATE_HEADER,
                            false);

            refreshContent();
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            // A VIEW action is a browser link that carries the article id in its docid query
            // parameter.
            String action = intent.getAction();
            if (action != null
                    && action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                // A link without data returns early without finishing, which also skips the
                // trailing refreshContent.
                if (uri == null) {
                    return;
                }
                docId = uri.getQueryParameter("docid");
                Logger.info(TAG,
                        "browser open app, docid = "
                                + docId);
                if (docId == null) {
                    finish();
                    return;
                }
                // Browser opens never show the swipe-back tip and are tagged source type 11, which
                // changes back navigation.
                swipeBackTipShown = true;
                sourceType = 11;

                showLoading(false);

                Preferences.putBoolean(
                        "Network_Connection_Warning",
                        true);

                Analytics.onEvent(this,
                        "open_news_from_browser");

                HipuApplication.getInstance().refreshActiveTime();

            } else {
                docId = intent
                        .getStringExtra(DOC_ID);
                Logger.info(TAG,
                        DOC_ID + "=" + docId);
                index = getIntent().getIntExtra(
                        INDEX, 0);
                Logger.debug(TAG,
                        "initial index = " + index);
                sourceType = getIntent()
                        .getIntExtra(SOURCE_TYPE,
                                -1);
                channelId = getIntent()
                        .getStringExtra(CHANNEL_ID);

                // For example source type 1 gives sourceId "-999", type 4 gives "-998", and any
                // other type uses channelId.
                if (sourceType == 1) {
                    sourceId = "-999";
                } else if (sourceType == 4) {
                    sourceId = "-998";
                } else {
                    sourceId = channelId;
                }

                keywords = getIntent()
                        .getStringExtra(KEYWORDS);

                sourceName = getIntent()
                        .getStringExtra(
                                SOURCE_NAME);

                params = getIntent()
                        .getBundleExtra(PARAMS);

                refineView = getIntent()
                        .getBooleanExtra(
                                "refineView",
                                false);
                hasStickyDateHeader = getIntent()
                        .getBooleanExtra(
                                HAS_STICKY_DATE_HEADER,
                                false);
                // The list loader is handed over once through GlobalDataCache and cleared right
                // away, so a later screen cannot pick up the same loader. This activity registers
                // as its listener and removes itself in onDestroy.
                listLoader = GlobalDataCache.getInstance().pendingListLoader;
                GlobalDataCache.getInstance().pendingListLoader = null;
                if (listLoader != null) {
                    newsList = NewsListView.buildCardList(
                            listLoader.getCards(),
                            hasStickyDateHeader,
                            false);

                    listLoader.addListener(this);
                }

                // Any news handed over through the cache is discarded for this screen.
                GlobalDataCache.getInstance().pendingNews = null;
                notifyId = getIntent()
                        .getIntExtra("notifyId",
                                -1);

                if (sourceType == 10) {// 从通知打开
                    Analytics.onViewNews(this, docId,
                            null, null, "push",
                            null, null, null,
                            null);

                    handlePushNews();

                    // The pushed id is stored in the shared cache after handlePushNews has started
                    // loading it.
                    GlobalDataCache.getInstance().pushDocId = docId;

                    HipuApplication.getInstance().refreshActiveTime();
                }

            }
        }

        // 推送新闻在handlePushNews中处理
        if (sourceType != 10) {
            refreshContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each window-level view and popup is removed and nulled. removeView failures are
        // swallowed since a view may never have been attached, as when addView threw
        // BadTokenException.
        if (listLoader != null) {
            listLoader.removeListener(this);
        }

        if (swipeBackTipView != null) {

            try {
                windowManager
                        .removeView(swipeBackTipView);
            } catch (Exception e) {
            }
            swipeBackTipView = null;
        }

        if (questionPopup != null) {
            questionPopup.dismiss();
            questionPopup = null;
        }

        if (likeTipView != null) {
            try {
                windowManager.removeView(likeTipView);
            } catch (Exception e) {
            }
            likeTipView = null;
        }

        unregisterFontReceiver();
        dismissLoginPopup();
        dismissSharePopup();
    }

    /**
     * Null in action-bar mode; showLoginTip then anchors its popup to the top of the decor view.
     */
    private ViewGroup toolbarContainer;	//the toolbar view

    private void dismissSharePopup() {
        if (shareTipPopup != null) {
            shareTipPopup.dismiss();
            shareTipPopup = null;
        }
    }

    /**
     * 踩
     *
     * @param view
     */
    public void onDislikeClicked(View view) {
        // The dialog returns its choice under request code 201, and onActivityResult passes any
        // positive option to onDislikeOption.
        if (news != null) {
            maskView.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this,
                    DislikeOptionDialog.class);
            String uuid = UUID.randomUUID()
                    .toString();
            HipuApplication.getInstance().addUuid(uuid);
            intent.putExtra("uuid", uuid);
            intent.putExtra("docId", docId);
            intent.putExtra("channelId",
                    channelId);
            startActivityForResult(intent, 201);
            overridePendingTransition(
                    R.anim.slide_in_from_bot, 0);
            Analytics.onEvent(this,
                    "clickDislikeInDoc");
        }
    }

    /**
     * 赞
     *
     * @param view
     */
    public void onLikeClicked(View view) {
        // Feedback
        boolean toast = true;

        // Any like tip on screen is removed before the like is handled.
        if (likeTipView != null) {
            try {
                windowManager.removeView(likeTipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            likeTipView = null;
        }

        if (news != null) {

            // The same request is sent whether liking or unliking. Local state below flips before
            // any reply arrives, and onFavoriteSynced later replaces the count with the server's.
            LikeRequest request = new LikeRequest(requestCallback);
            request.setParams(docId, channelId, news.contentType, sourceType, true, null);
            addRequest(request);
            request.dispatch();

            if (news.isLiked) {
                // unlike
                updateLikeIcon(likeIcon, false);
                Analytics.onUnlike(this, docId, channelId, "baseContentView", news != null ? news.logMeta : null);
                news.isLiked = false;
                news.likeCount -= 1;
                FavoriteStore.removeFavorite(docId, news.contentType);
            } else {
                // like
                Analytics.onLike(this, docId, channelId, "baseContentView", news != null ? news.logMeta : null);
                news.isLiked = true;
                news.likeCount += 1;
                FavoriteStore.addFavorite(news);

                // Show login tip
                if (GlobalDataCache.getInstance().getAccount().isAnonymous() && TipManager.getInstance().shouldShow("tip_login_when_favorite")) {
                    showLoginTip();
                    toast = false;
                }

                // Show share dialog
                if (!Preferences.contains("favorite_share")
                        || (!TencentWeiboHelper.isAuthorized() && !SinaWeiboHelper.isAuthorized())) {
                    if (TipManager.getInstance().shouldShow("favorite_share")) {
                        showFavoriteShareDialog();
                        TipManager.getInstance().markShown("favorite_share");
                        toast = false;
                    }
                }

                // The toast appears only when neither the login tip nor the share dialog was
                // shown.
                if (toast) {
                    ToastUtil.show(this, R.string.feedback_like_tip);
                }

                // With the favorite_share preference on, each new like is posted to the weibo
                // accounts at once.
                if (Preferences.getBoolean("favorite_share", Boolean.valueOf(false))) {
                    shareFavoriteToWeibo();
                }
            }

            updateLikeIcon(likeIcon, news.isLiked);
            // The clamp keeps an unlike from leaving a negative count; a cached count of 0 marked
            // as liked drops to -1 and is set back to 0.
            if (news.likeCount < 0) {
                news.likeCount = 0;
            }

            // The changed like state and count are written back to NewsCache.
            NewsCache.update(news);
        }
    }

    private void registerFontReceiver() {
        // Registered in onCreate and unregistered in onDestroy; the receiver is bound to this
        // activity.
        fontSizeReceiver = new FontSizeChangedReceiver(this);
        IntentFilter font_filter = new IntentFilter();
        font_filter.addAction("com.wellatro.design.news_activity.font_size_changed");
        registerReceiver(fontSizeReceiver, font_filter);
    }

    private void unregisterFontReceiver() {
        if (fontSizeReceiver != null) {
            unregisterReceiver(fontSizeReceiver);
            fontSizeReceiver = null;
        }
    }

    /**
     * 获取下一篇新闻
     *
     * @return
     */
    private NewsData nextNews() {
        // Index is advanced only when a next entry exists. For example, with index 4 and a size
        // of 5, index stays 4 and null is returned.
        if (index + 1 >= newsList.size()) {
            return null;
        }
        index++;

        NewsCard card = (NewsCard) newsList
                .get(index);
        // A card counts as news only if its cardType is 0, 2 or 14 and its data is a NewsData. Any
        // other non-null card is skipped by recursing with index already advanced, so a long run
        // of non-news cards recurses once per card. A null card stops the search and returns null.
        // When no news is found, index is left on the null card or the last card checked.
        if (card != null
                && (card.cardType == 0 || card.cardType == 2 || card.cardType == 14)
                && card.data instanceof NewsData) {
            return (NewsData) card.data;
        } else {
            if (card == null) {
                return null;
            } else {
                // 跳过不是新闻的卡片
                return nextNews();
            }
        }
    }

    /**
     * 上报新闻浏览统计
     */
    private void reportNewsView() {
        // channelType is derived from sourceType by SourceTypeHelper; this runs after each forward
        // swipe.
        String channelType = SourceTypeHelper.getChannelType(sourceType);

        Analytics.onViewNews(this, docId, channelId,
                keywords, channelType, null,
                news != null ? news.logMeta : null);
    }

    /**
     * 更新评论数目和喜欢状态
     */
    private void updateCommentCount() {
        // news may still be null while a push article is being fetched, so nothing is updated then.
        if (news == null) {
            return;
        }
        // Update comment count
        if (commentCountView != null) {
            if (news.commentCount > 0) {
                String countValue = String
                        .valueOf(news.commentCount);
                // Counts above 9999 use units of 万 with integer division; for example 123456
                // becomes "12万" and 10000 becomes "1万".
                if (news.commentCount > 9999) {
                    countValue = String.format(
                            "%d万", news.commentCount / 10000);
                }
                commentCountView.setText(countValue);
                commentCountView
                        .setVisibility(View.VISIBLE);
            } else {
                commentCountView
                        .setVisibility(View.GONE);
            }
        }

        // Update like status
        updateLikeIcon(likeIcon, news.isLiked);
    }

    /**
     * 显示滑动返回提示
     */
    private void showSwipeBackTip() {
        if (!swipeBackTipShown) {

            // The flags and preference are set before adding the view, so a failed addView is not
            // tried again later.
            swipeBackTipShown = true;
            HipuApplication.getInstance().swipeBackTipShown = true;
            Preferences.putBoolean("tip_swipeback", true);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.TOP;
            params.x = 0;
            params.y = 0;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The tip fills the screen in its own window without taking focus, so key events still
            // reach this activity.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.windowAnimations = 0;

            swipeBackTipView = LayoutInflater.from(BaseContentActivity.this)
                    .inflate(R.layout.tip_swipeback, null);
            swipeBackTipView.setOnClickListener(new SwipeBackTipClickListener(this));
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            try {
                // BadTokenException means the window token is not usable yet; the tip is then not
                // shown, and onDestroy still tries to remove it.
                windowManager.addView(swipeBackTipView, params);
            } catch (WindowManager.BadTokenException e) {

            }
        }
    }

    private void showQuestionPopup() {

        if (!isFinishing()) {
            if (questionPopup != null) {
                questionPopup.dismiss();
                questionPopup = null;
            }
            // The pending question is taken from the cache and cleared, so the same question is
            // not shown again. It must be non-null, since its sourceId is read without a check.
            final ChannelQuestion question = GlobalDataCache.getInstance().pendingQuestion;
            GlobalDataCache.getInstance().pendingQuestion = null;
            // The popup is 103 dp tall; at density 1.5 that is 154.5, truncated to 154 pixels.
            int height = (int) (103 * HipuApplication.getInstance().getDisplayMetrics().density);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            questionView = inflater.inflate(R.layout.channel_question_layout, null);

            Rect rect = new Rect();
            viewSwitcher.getWindowVisibleDisplayFrame(rect);

            // Width matches the visible display frame measured from the switcher.
            questionPopup = new PopupWindow(questionView, rect.width(), height);
            questionPopup.setAnimationStyle(R.style.PopupAnimation);
            questionPopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.question_bg));
            questionPopup.setFocusable(false);
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(false);

            TextView questionText = (TextView) questionView.findViewById(R.id.txtQuestion);
            questionText.setText(QuestionTextHelper.format(question));

            ImageButton closeButton = (ImageButton) questionView.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(new QuestionCloseClickListener(this));

            Button okButton = (Button) questionView.findViewById(R.id.btnOk);
            okButton.setOnClickListener(new QuestionOkClickListener(this));

            questionSourceId = question.sourceId;
            questionState = "ignore";

            questionPopup.setOnDismissListener(questionDismissListener);

            rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The popup sits one pixel below the top of the visible frame and is closed after 10
            // seconds by QuestionAutoDismissRunnable.
            int y = rect.top;
            try{
                questionPopup.showAtLocation(viewSwitcher, Gravity.TOP, 0, y + 1);
                viewSwitcher.postDelayed(new QuestionAutoDismissRunnable(this), 10 * 1000);
            }catch(WindowManager.BadTokenException e){
                questionPopup = null;
            }

            Analytics.onEvent(this, "showQuestion", "newsListView");
        }
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBackPressed() {
        // Push and browser opens may have no app screen behind them. Up to 100 running tasks are
        // scanned, and the first one rooted in this package counts unless its base is a
        // NewsActivity holding only one activity.
        if ((sourceType == 10 || sourceType == 11)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = manager
                    .getRunningTasks(100);

            if (list != null) {
                ActivityManager.RunningTaskInfo task = null;
                for (ActivityManager.RunningTaskInfo currentTask : list) {
                    ComponentName pkg = currentTask.baseActivity;
                    String pkgName = pkg.getPackageName();
                    String name = pkg.getClassName();
                    if (pkgName != null && pkgName.equals("com.wellatro.design")) {
                        if (!(name.endsWith("NewsActivity") && currentTask.numActivities <= 1)) {
                            task = currentTask;
                            break;
                        }
                    }
                }

                // Without such a task the home screen starts in a fresh task and this screen
                // finishes; the return also skips the read-time report below.
                if (task == null) {
                    Intent toPrimary = new Intent(this,
                            SidebarHomeActivity.class);
                    toPrimary
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String uuid = UUID.randomUUID().toString();
                    HipuApplication.getInstance().addUuid(uuid);
                    toPrimary.putExtra("uuid", uuid);
                    startActivity(toPrimary);
                    finish();
                    return;
                } else {
                    // Otherwise that task is brought to the front before the normal back handling
                    // closes this screen.
                    manager.moveTaskToFront(task.id, 0);
                }
            }

        } else {
            // For normal list sources, the current position is handed back through GlobalDataCache,
            // so the list screen can sync to the last article viewed.
            GlobalDataCache.getInstance().lastIndex = index;
            GlobalDataCache.getInstance().pendingNews = null;
        }
        super.onBackPressed();
        overridePendingTransition(0,
                R.anim.slide_out_right);
        Analytics.onEvent(this, "closeNewsContentUI",
                "action", "backKey");

        //用于统计阅读时间上传
        ReadTimeReportRequest uploadReadRequest = new ReadTimeReportRequest(null);
        // The report covers the spans already added by onPause or carried since the last swipe,
        // plus the span since the last onResume or swipe.
        readDuration += (System.currentTimeMillis() - readStartTime);
        uploadReadRequest.setParams(docId,
                channelId, "contentView", news != null ? news.logMeta : null,
                readDuration);
        uploadReadRequest.dispatch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Both branches reset the article identity on this same instance; the browser branch also
        // needs CATEGORY_BROWSABLE.
        super.onNewIntent(intent);

        Logger.debug(TAG, "** news activity onNewIntent called");

        Intent whichIntent = intent;
        String action = whichIntent.getAction();
        Set<String> categories = whichIntent.getCategories();
        // The new intent is checked for a browser link. The else branch reads the new intent too.
        if (Intent.ACTION_VIEW.equals(action)
                && categories != null
                && categories.contains(Intent.CATEGORY_BROWSABLE)) {
            Logger.debug(TAG, "on NewIntent called");
            Uri uri = whichIntent.getData();

            // uri is read without a null check, so a browsable VIEW intent must carry data.
            docId = uri.getQueryParameter("docid");
            if (docId == null) {
                finish();
                return;
            } else {
                sourceType = 11;

                showLoading(false);

                HipuApplication.getInstance().refreshActiveTime();
            }
        } else {
            Logger.info(TAG, "new activity get push news");
            docId = intent
                    .getStringExtra(DOC_ID);
            // Each field falls back to its default when the extra is absent, e.g. index 0 and
            // sourceType -1.
            index = intent.getIntExtra(INDEX, 0);
            sourceType = intent.getIntExtra(
                    SOURCE_TYPE, -1);
            channelId = intent
                    .getStringExtra(CHANNEL_ID);
            keywords = intent
                    .getStringExtra(KEYWORDS);

            sourceName = intent
                    .getStringExtra(SOURCE_NAME);

            notifyId = intent.getIntExtra(
                    "notifyId", -1);

            // A push opened through a new intent has no list to swipe through, so the old loader
            // is dropped after this activity is removed as its listener.
            if (listLoader != null) {
                listLoader.removeListener(this);
            }
            listLoader = null;

            Logger.info(TAG,
                    "going to handlePushNews");
            if (sourceType == 10) {// 应用在后台运行时从通知打开
                handlePushNews();

                HipuApplication.getInstance().refreshActiveTime();
            }

            // The doc id is recorded and a push view reported even when sourceType is not 10.
            GlobalDataCache.getInstance().pushDocId = docId;

            Analytics.onViewNews(this, docId, null,
                    null, "push", null, null,
                    null, null);

        }

    }

    @Override
    protected void onPause() {
        // Adding the span here and restarting it in onResume keeps background time out of
        // readDuration; reading 40 s, pausing 5 minutes, then reading 20 s totals 60 s.
        super.onPause();

        //当在后台挂起时，记录当前已经浏览的时间
        readDuration += (System.currentTimeMillis() - readStartTime);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();

        // Hides the mask that child screens and dialogs showed before starting, now that this
        // screen is visible again.
        maskView.setVisibility(View.GONE);

        //记录当前时间，用于暂停时计算浏览时间
        readStartTime = System.currentTimeMillis();

        // On newer platforms a mismatch with the application's night flag, or a flag set by the
        // font dialog result, flips nightMode and asks the handler to switch themes after 100 ms.
        if ((HipuApplication.getInstance().nightMode != nightMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) || nightModeChanged) {
            nightMode = !nightMode;
            nightModeChanged = false;

            Message message = handler.obtainMessage(MSG_NIGHT_MODE);
            handler.sendMessageDelayed(message, 100);
        }

        // Runs on every resume so the toolbar matches news after child screens return.
        updateCommentCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same fields onCreate restores; the list loader and newsList are not saved.
        outState.putString(DOC_ID, docId);
        outState.putString(SOURCE_NAME, sourceName);
        outState.putString(CHANNEL_ID, channelId);
        outState.putString(KEYWORDS, keywords);
        outState.putInt(SOURCE_TYPE, sourceType);
        outState.putInt(INDEX, index);
        outState.putSerializable(NEWS, news);
        outState.putBundle(PARAMS, params);
        outState.putBoolean(
                HAS_STICKY_DATE_HEADER,
                hasStickyDateHeader);
    }

    /**
     * 分享
     *
     * @param view
     */
    public void onShareClicked(View view) {
        maskView.setVisibility(View.VISIBLE);
        Intent myIntent = new Intent(
                BaseContentActivity.this,
                ShareAppActivity.class);
        myIntent.putExtra("newsData",
                news);
        myIntent.putExtra("channelId", channelId);
        String uuid = UUID.randomUUID()
                .toString();
        HipuApplication.getInstance().addUuid(uuid);
        myIntent.putExtra("uuid", uuid);

        // In action-bar mode the like button lives on the share screen, so the current like state
        // is passed; a like or unlike chosen there returns under request code 109.
        if (actionBarMode) {
            myIntent.putExtra("showLikeButton", true);
            myIntent.putExtra("isLike", news.isLiked);
        }

        ReadTimeReportRequest uploadReadRequest = new ReadTimeReportRequest(
                null);
        // A read-time report without a duration is sent each time the share screen opens.
        uploadReadRequest.setParams(docId, channelId,
                "newsContentView", news != null ? news.logMeta
                        : null);
        uploadReadRequest.dispatch();
        startActivityForResult(myIntent, 109);
        overridePendingTransition(
                R.anim.slide_in_from_bot, 0);
    }

    /**
     * 字体
     *
     * @param view
     */
    public void onMoreClicked(View view) {
        // The mask is shown even if the activity is finishing, though the dialog opens only
        // otherwise; font and night mode changes return under request code 203.
        maskView.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            Intent intent = new Intent(
                    BaseContentActivity.this,
                    FontOptionDialog.class);
            startActivityForResult(intent, 203);
            overridePendingTransition(
                    R.anim.slide_in_from_bot, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
        if (requestCode == 109
                && resultCode == RESULT_OK) {
            if (data != null) {
                String reqName = data
                        .getStringExtra("name");

                // SHARE_LIKE and SHARE_UNLIKE both call onLikeClicked, which toggles according to
                // news.isLiked.
                if (reqName != null
                        && (reqName
                        .equals(ShareTarget.SHARE_LIKE.actionName) || reqName
                        .equals(ShareTarget.SHARE_UNLIKE.actionName))) {
                    onLikeClicked(null);
                }
            }
        } else if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // set dislike data
                if (data != null) {
                    int dislikeOption = data
                            .getIntExtra("option", -1);
                    // Options of zero or below, including the -1 default, are ignored; option 1
                    // gets the dislike tip and other options a thanks tip.
                    if (dislikeOption > 0) {
                        onDislikeOption(dislikeOption);

                        // Show Tips
                        if (dislikeOption == 1) {
                            ToastUtil.show(this, R.string.feedback_dislike_tip);
                        } else {
                            ToastUtil.show(this, R.string.feedback_thanks_tip);
                        }
                    }
                }
            }
        } else if (requestCode == 203
                && resultCode == RESULT_OK
                && data != null) {
            // A font size change takes priority; the night mode flag is checked only when the size
            // did not change.
            if (data.getIntExtra(
                    "fontSizeChanged", 0) == 1) {
                onFontSizeChanged();
            } else if (data.getIntExtra(
                    "nightModeChanged", 0) == 1) {
                // Newer platforms switch theme in onResume; older ones relaunch this class with
                // the article identity in extras and finish this instance.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    nightModeChanged = true;
                } else {
                    Intent intent = new Intent(
                            BaseContentActivity.this,
                            getClass());
                    intent.putExtra(DOC_ID, docId);
                    intent.putExtra(INDEX, index);
                    intent.putExtra(SOURCE_TYPE,
                            sourceType);
                    intent.putExtra(CHANNEL_ID,
                            channelId);
                    intent.putExtra(KEYWORDS,
                            keywords);
                    intent.putExtra(SOURCE_NAME,
                            sourceName);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (requestCode == 1001
                && news != null) {
            // When request code 1001 reports a changed account, a like for the article on screen
            // is sent and applied locally, as in the like branch of onLikeClicked.
            boolean accountChanged = false;

            if (data != null) {
                accountChanged = data
                        .getBooleanExtra(
                                "accountChanged",
                                false);
            }

            if (accountChanged) {
                LikeRequest request = new LikeRequest(requestCallback);
                request.setParams(docId, channelId,
                        news.contentType, sourceType, true,
                        null);
                addRequest(request);
                request.dispatch();

                // like
                news.isLiked = true;
                news.likeCount += 1;

                // Update like icon
                updateLikeIcon(likeIcon, news.isLiked);
                if (news.likeCount < 0) {
                    news.likeCount = 0;
                }
            }

            // The weibo share runs for any 1001 result with the preference on, whether or not the
            // account changed.
            if (Preferences.getBoolean("favorite_share", Boolean.valueOf(false))) {
                shareFavoriteToWeibo();
            }
        }
    }

}
