/*
 * Acts as the Tinker application delegate for the news app. The constructor stores the single
 * instance. onBaseContextAttached sets up multidex and the patch runtime, and onCreate wires image
 * loading, the shared AppConfig bus module, ads and request URLs; outside the ":loaddex" process
 * it then runs init, push setup and the startup services. The object then holds process-wide UI,
 * settings and session state in public fields that other code reaches through getInstance. A
 * connectivity receiver registered by moreInitJobs and one shared RequestCallback feed network
 * changes and server replies back into login prompts, pending-operation retries and push topic
 * subscription, while several alarms hand deferred work to HipuService, HipuReceiver and
 * OfflineDownloadService.
 */
package com.wellatro.news;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;
import com.wellatro.news.multidex.MultidexErector;
import com.wellatro.news.push.jpush.JpushDelegate;
import com.wellatro.news.tinker.TinkerService;
import com.wellatro.news.ui.offline.OfflineDownloadService;
import com.wellatro.news.util.NotifyService;
import com.wellatro.news.util.YdInitService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdConfigManager;
import unnamed.ApiLatencyReporter;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AdModuleContext;
import unnamed.AdDaoProvider;
import unnamed.AdResourceDownloadManager;
import unnamed.GlobalDataCache;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.ActivityRecycleManager;
import unnamed.AppChannelUtil;
import unnamed.AppGroupManager;
import unnamed.AppPrefs;
import unnamed.BaseRequest;
import unnamed.BeautyPromptManager;
import unnamed.BindingTokenRequest;
import unnamed.UserInfo;
import unnamed.DataSource;
import unnamed.ChannelManager;
import unnamed.ChannelGroup;
import unnamed.DataManager;
import unnamed.Permission;
import unnamed.CommunicationLogger;
import unnamed.NewsItem;
import unnamed.DateFormatter;
import unnamed.DebugConfig;
import unnamed.DensityUtil;
import unnamed.DeferredCallManager;
import unnamed.DeviceIdentity;
import unnamed.DownloadManager2;
import unnamed.ErrorLog;
import unnamed.ExperimentConfigManager;
import unnamed.FavoriteDbProvider;
import unnamed.FavoriteSyncTask;
import unnamed.FeedbackMessageDao;
import unnamed.HttpDnsManager;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import unnamed.ImageCache;
import unnamed.ImageLoader;
import unnamed.LikeStore;
import unnamed.LocationReporter;
import unnamed.Logger;
import unnamed.LoginRequest;
import unnamed.MessageDb;
import unnamed.NetworkUtil;
import unnamed.OfflineSettings;
import unnamed.OpenAppLogRequest;
import unnamed.OtherAccountLoginRequest;
import unnamed.PatchLoadReporter;
import unnamed.PatchResultReporter;
import unnamed.PendingOperation;
import unnamed.PendingOperationRequest;
import unnamed.PermissionUtils;
import unnamed.PluginDownloadManager;
import unnamed.PushBinder;
import unnamed.PushManager;
import unnamed.UserPreference;
import unnamed.Protocol;
import unnamed.ReloadEvent;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.VideoPlayerManager;
import unnamed.ServerAddress;
import unnamed.SessionTracker;
import unnamed.StaticImageManager;
import unnamed.ThemeUtils;
import unnamed.ConnectionHelper;
import unnamed.CommonBusinessModule;
import unnamed.DocStore;
import unnamed.RefreshTimeUtil;
import unnamed.OfflineLogger;
import unnamed.AppComponentInitializer;
import unnamed.StartupTaskRunner;
import unnamed.CommonBusDelegate;
import unnamed.ApiManager;
import unnamed.ImageDownloadListener;
import unnamed.CpuInfo;

@NBSInstrumented
public class HipuApplication extends DefaultApplicationLike {
    /**
     * Assigned in the constructor, so getInstance returns null, and getInstanceApplication cannot
     * be used, until the delegate has been constructed.
     */
    private static HipuApplication mApp;

    public HipuApplication(Application application, int tinkerFlags,
                           boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                           long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
        // Runs before mApp is assigned, so anything reached from this call still sees getInstance
        // return the earlier value, which is null on first construction.
        ThemeUtils.init(getApplication());
        mApp = this;
    }

    /**
     * A delegate is not itself an Application, so registration is forwarded to the wrapped
     * Application; init uses this to install its session and activity-tracking callbacks.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        String processName = MultidexErector.getCurrentProcessName(base);
        // Multidex setup and the patch runtime are skipped both in the ":loaddex" process and when
        // the process name comes back empty.
        if (!TextUtils.isEmpty(processName) && !processName.endsWith(":loaddex")) {
            // Secondary dex files are set up before any of the Tinker builder classes below are
            // touched.
            MultidexErector.erectDex(base);
            try{
                Tinker.Builder builder = new Tinker.Builder(getApplication());
                builder.patchReporter(new PatchResultReporter());
                builder.loadReport(new PatchLoadReporter());
                Tinker tinker = builder.build();
                // Tinker.create makes this instance the global one, and install then uses the
                // loader's result intent, with TinkerService as the result service and
                // UpgradePatch for applying new patches.
                Tinker.create(tinker);
                tinker.install(getTinkerResultIntent(), TinkerService.class, new UpgradePatch());
            }catch(TinkerRuntimeException e){
                //do nothing
            }
        }
    }

    public static HipuApplication getInstance() {
        return mApp;
    }

    public static Application getInstanceApplication() {
        return mApp.getApplication();
    }

    /**
     * Only asks HipuService to do the work: service type 40 with "create_now" set, launched
     * through HipuService.launchService.
     */
    public static void createGuestAccount(Context ctxt) {
        Logger.d2(TAG, "start service to create account");
        Intent i = new Intent(ctxt, HipuService.class);
        i.putExtra("service_type", 40);
        i.putExtra("create_now", true);
        HipuService.launchService(ctxt, i);
    }


    private static final String TAG = HipuApplication.class.getSimpleName();

    /**
     * Called once from onCreate, and only outside the ":loaddex" process. The saved account is
     * restored first, so every later step that reads the account sees it.
     */
    private void init() {
        GlobalDataCache accountManager = GlobalDataCache.getInstance();
        accountManager.restoreAccount();
        AppGroupManager groupManager = AppGroupManager.getInstance();
        groupManager.init(41001);
        groupManager.loadGroups();
        // After this check, any later caller in this process sees isFirstLaunch as false.
        if (groupManager.isFirstLaunch()) {
            groupManager.setFirstLaunch(false);
        }
        // Startup DNS query
        AppConfig appConfig = AppConfig.getInstance();
        // In limited mode, both the HTTP DNS seed address and BeautyPromptManager are skipped.
        if (!appConfig.isLimitedMode()) {
            List<ServerAddress> initialAddressList = new ArrayList<>();
            // Seeds HttpDnsManager with a single HTTP/1.1 address on port 80 before any lookup is
            // made.
            initialAddressList.add(new ServerAddress("a1.newsapp.example", 80, -1L, Protocol.HTTP_1_1, true));
            HttpDnsManager.getInstance().setInitialAddresses(initialAddressList);
            BeautyPromptManager.getInstance().start();
        }
        // Settings must be loaded here because onCreate calls initUmengPush right after init, and
        // that method reads mbEnablePush, which readSettings fills.
        readSettings();

        ImageCache.prepare();
        readScreenInfo();
        // Until this runs, mScreenWidth and mScreenHeight hold their -1 defaults.
        initScreenSize();
        Date d = new Date();
        // onCreate already set the session start just before calling init; this second set moves
        // it to after the setup steps above.
        AppConfig.getInstance().setSessionStartTime(d.getTime());
        // Lifecycle callbacks need API 14. On older devices no foreground time is collected, and
        // getTotalUseTimeLength falls back to wall-clock time since the session start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
            final SessionTracker sessionTracker = new SessionTracker(getApplication()
                    .getApplicationContext());
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    ActivityRecycleManager.getInstance().recordActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sessionTracker.onResume();
                    long now = System.currentTimeMillis();
                    long umengPauseGap = mLastPauseTime - now;
                    if (umengPauseGap>0 && umengPauseGap<UMENG_SESSION_DURATION && mSessionUmengLength!=0) {
                        mSessionUmengLength = mSessionUmengLength + umengPauseGap;
                    }
                    ActivityRecycleManager.getInstance().onActivityResumed(activity);
                    // Marks the start of the foreground stretch that onActivityPaused measures.
                    mLastTimeShot = now;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    sessionTracker.onPause();
                    long now = System.currentTimeMillis();
                    mLastPauseTime = now;
                    // Time spent in the foreground since the last resume. For example, a resume at
                    // 10,000 ms and a pause at 70,000 ms add 60,000 to both counters; abs keeps
                    // the gap non-negative if the wall clock moved backwards.
                    long gap = Math.abs(now - mLastTimeShot);
                    mSessionLength += gap;
                    mSessionTotalLength += gap;
                    // Once the foreground time of the current session passes 1,200,000 ms (20
                    // minutes), the stored session start is moved by 1 ms and the per-session
                    // counter restarts; mSessionTotalLength keeps growing regardless.
                    if (mSessionLength > 1200000L) {
                        AppConfig.getInstance().setSessionStartTime(AppConfig.getInstance().getSessionStartTime() + 1 );
                        mSessionLength = 0;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityRecycleManager.getInstance().onActivityDestroyed(activity);
                }
            });
        }
        // Called last, so the settings and screen info loaded above are already in place.
        StaticImageManager.getInstance().startDownloadOnWiFi();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        Logger.v("AdvertisementLog", "HipuApplication onCreate");
        // Everything up to the ":loaddex" check runs in every process of the app; the heavier
        // startup further down runs only in the other processes.
        super.onCreate();
        AppChannelUtil.setAppVersion("4.1.0.1");
        AnalyticsLogger.configure(true, false);

        ImageLoader.init(getInstanceApplication());
        ImageLoader.getInstance().setDownloadListener(new ImageDownloadListener() {
            @Override
            public void onDownloadFinished(Request request, NetworkResponse response) {
                if (CommunicationLogger.getInstance().isEnabled()) {
                    CommunicationLogger.log(request, response);
                }
                // Sampling rule: a success is logged only on the 1-in-100 draw of 3 and only with
                // a measured network time, while any status other than 200 is always logged. For
                // example, a 404 is always recorded, but a 200 taking 120 ms is recorded about
                // once per hundred downloads.
                boolean logit = new Random(System.currentTimeMillis()).nextInt(100) == 3 && response.networkTimeMs > 0;
                logit |= response.statusCode != 200;
                if(logit) {
                    ContentValues values = new ContentValues();
                    values.put("api", "imageDownload");
                    values.put("latency", String.valueOf(response.networkTimeMs));
                    values.put("response", String.valueOf(response.statusCode));
                    // Logged as action 1801, with the API name, the latency in ms and the status
                    // code as strings.
                    ActionLogger.log(1801, values);
                }
            }
        }).setFlavorSuffix(".design");

        ApiManager.getInstance().init(getInstanceApplication());

        // The bus module must exist before GlobalDataCache.setBusModule and AdModuleContext.init
        // below, because both take it as an argument.
        mCommonBusModule = AppConfig.getInstance().createModule(getInstanceApplication(), false);
        // The delegate, channel and device hash are set before the module is passed to
        // GlobalDataCache and AdModuleContext below.
        mCommonBusModule.setDelegate(new CommonBusDelegate());
        mCommonBusModule.setAppChannel("design");
        mCommonBusModule.setDeviceId(DeviceIdentity.getDeviceHash());
        mCommonBusModule.setAccountListener(new ConnectionHelper.ConnectionListener() {
            @Override
            public void onConnected() {
                // Runs when the account connection changes. Likes, favorite sync times (kinds 1
                // and 10, reset to 0), reading history and feedback are wiped before ReloadEvent
                // is posted, so subscribers that reload on that event do not see the previous
                // user's data.
                LikeStore.clear();
                FavoriteSyncTask.setLastSyncTime(0L, 1);
                FavoriteSyncTask.setLastSyncTime(0L, 10);
                DocStore.clearReadingHistory();
                FeedbackMessageDao.clear();
                EventBus.getDefault().post(new ReloadEvent());

                // After the reload event, the channel list is marked dirty and message tables are
                // cleared, then likes and experiment config are fetched again for the new account.
                ChannelManager.getInstance().setDirty(true);
                MessageDb.clearAllTables();
                LikeStore.load();
                ExperimentConfigManager.getInstance().requestConfig();
                // forceBind true skips the BIND_XIAOMI_PUSH_TOKEN due check, so the token is
                // rebound right away for the new account.
                HipuApplication.getInstance().bindPushToken(true);
                HipuApplication.sFavoriteChanged = true;
                HipuApplication.getInstance().weMediaUpdated = true;
                HipuApplication.getInstance().bindJpushTokenForService();
            }
        });

        // The user info's "user_channels" (UserInfoRequest) are the same JSON array of groups that
        // DataManager keeps.
        CommonBusinessModule.getInstance().setDataListener(new Permission.DataListener() {
            @Override
            public void onDataSaved() {
            }

            @Override
            public LinkedList<ChannelGroup> parseChannelGroups(String json) {
                // The parsed groups are copied into a new LinkedList, so the caller owns the list
                // it gets back.
                return new LinkedList<ChannelGroup>(DataManager.parseGroups(json));
            }
        });

        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        // The same DebugConfig.isZixun flag also decides, together with limited mode, whether
        // initUmengPush runs further down.
        AdModuleContext.getInstance().init(mCommonBusModule, DebugConfig.isZixun);

        // Only the constructor's side effects are used; no reference is kept.
        new ApiLatencyReporter();

        // The base URL and API version are set before the process-gated block, and initBugsnag
        // builds its endpoint from BaseRequest.getApiBaseUrl.
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        BaseRequest.setApiVersion("010940");

        // As with ApiLatencyReporter, only the construction matters; the instance is dropped.
        new LocationReporter();

        // Skipped in the :loaddex process
        if (!MultidexErector.getCurrentProcessName(getApplication()).endsWith(":loaddex")) {
            AppContext.init(getApplication());
            DownloadManager2.getInstance().init(getApplication());
            AppComponentInitializer.init(getApplication());
            VideoPlayerManager.getInstance().init(getApplication());
            // The video-parse SDK; its client type, version and secret are nowhere in the code.
            ParseUrl2.init(getApplication(), null, null, null);
            // Runs before init, which is where GlobalDataCache.restoreAccount is called.
            initBugsnag();
            StartupTaskRunner.getInstance().run();
            Date d = new Date();
            // The session start is set here and set again inside init.
            AppConfig.getInstance().setSessionStartTime(d.getTime());
            init();

            // Push is skipped only when both isZixun and limited mode hold. For example, with
            // isZixun false it is always attempted; with isZixun true it is attempted only outside
            // limited mode.
            if (!DebugConfig.isZixun || !AppConfig.getInstance().isLimitedMode()) {
                initUmengPush();
            }
            AdConfigManager.getInstance().loadConfig();
            AdResourceDownloadManager.getInstance().start();
            PermissionUtils.checkPermissions();
            // YdInitService is started with "application_init" set to true, so it can tell this
            // launch apart from other starts.
            Intent intent = new Intent(getApplication(), YdInitService.class);
            intent.putExtra("application_init",true);
            getApplication().startService(intent);
            DeferredCallManager.getInstance().init(getApplication());
        }
    }

    /**
     * Error reports go to "debug/log-for-android" under the API base URL rather than the library
     * default. They carry the current account's id, email and username when an account exists, and
     * only the app's own package is treated as project code.
     */
    private void initBugsnag() {
        Context context = getInstanceApplication();

        Configuration configuration = new Configuration("design");
        configuration.setEndpoint(BaseRequest.getApiBaseUrl() + "debug/log-for-android");

        Bugsnag.init(context, configuration);
        Logger.d2(TAG, "bugsnag start");
        UserInfo config = GlobalDataCache.getInstance().getAccount();
        if (config == null) {
            Logger.d2(TAG, "account null");
        } else {
            Bugsnag.setUser(String.valueOf(config.userId), config.email, config.username);
        }
        Bugsnag.setProjectPackages(context.getPackageName());
    }

    /**
     * Second-stage startup, called from outside this class; in limited mode it does nothing. It is
     * the only caller here of registNetworkReceiver, so all connectivity handling depends on this
     * method having run.
     */
    public void moreInitJobs() {
        AppConfig appConfig = AppConfig.getInstance();
        if (!appConfig.isLimitedMode()) {
            registNetworkReceiver();
            startPushQuery();
            // Forced bind, so the push token is sent whatever the BIND_XIAOMI_PUSH_TOKEN schedule
            // says.
            bindPushToken(true);
            startAutoDownloadService();
            if (mCommonBusModule!=null) {
                mCommonBusModule.refreshNetworkType();
            }
            AnalyticsLogger.start(getApplication());
        }
    }

    /**
     * Lazy load with -1 meaning not yet loaded. When AppPrefs has no "font_size" either, 1 is
     * stored as the default, so later reads and later processes get 1 instead of -1.
     */
    public int getFontSize() {
        if (mFontSize < 0) {
            mFontSize = AppPrefs.getInt("font_size", -1);
        }
        if (mFontSize < 0) {
            mFontSize = 1;
            AppPrefs.putInt("font_size", mFontSize);
        }
        return mFontSize;
    }

    /**
     * Changes only the in-memory value; AppPrefs keeps the old "font_size" unless other code
     * writes it.
     */
    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    /**
     * -1 marks the value as not yet read from AppPrefs.
     */
    private int mFontSize = -1;
    public boolean mbTipSwipeBack = false;

    public boolean mbInternalReportEnabled = false;
    public boolean mbEnablePush = true;
    public boolean mbTipListFeedback = false;
    public boolean mbEnableSwipeDoc = true;
    public boolean mbPushRegisted = false;
    public boolean mbNeedCreateShortcut = true;
    public boolean mHasThumbUpChina = false;

    private long mLastPushDialogDismissTime = 0;
    public boolean mListenAudioEvenNoWifi = false;
    /**
     * Image loading mode: 0 always, 1 smart, 2 never, 3 Wi-Fi only, matching getShowImgInfo and
     * shouldDownloadImage.
     */
    public int mLoadingImage = 1;
    public boolean mbOfflineWithImage = false;
    public boolean mbOfflineAutoDownload = false;
    /**
     * "7:30" is also the fallback used by readSettings and startAutoDownloadService when the
     * stored time is empty.
     */
    public String mOfflineAutoStartTime = "7:30";
    public boolean mbMutePushSound = true;
    public float mDefaultBrightness = 0.5f;
    public long mOldUid = -1;
    public String preservedChannel;
    public int mLastNotificationId = 0;
    public boolean mbAccountChannged = false;
    public boolean mbUserChannelFetched = false;
    public String mLastDeletedDocId = null;
    public Boolean mNetworkWarningShowed = false;
    public int mEnterHomePageCount = 0;
    /**
     * Channel ids flagged as new. addNewChannel dedups ignoring case, isChannelNew matches
     * exactly, and removeNewChannel matches by suffix.
     */
    public LinkedList<String> mNewChannelList = new LinkedList<>();
    public boolean mbNewsActivityOpened = true;
    public boolean mbMessageFetched = false;
    public boolean mbCircleMsgFetched = false;
    public boolean mbNoticeFetched = false;
    public boolean mbHasNewsMessage = false;
    public boolean mbHasNewsNotice = false;
    public boolean mbHomePageMarkFlag = false;
    public volatile boolean mbAlreadyInitTingyun = false;

    public int mScreenWidth = -1;
    public int mScreenHeight = -1;
    public boolean mbHasNewUpdatedChannelFlag = false;
    public boolean mbHasNewUpdatedChannelFlagProcessed = false;
    public boolean mChannelEditBtnNeedFlag = false;
    public boolean mChannelEditBtnNeedFlagProcessed = false;
    public boolean mShouldDoEnterAnimation = true;
    public List<String> mListSearchExperienceCandidate = null;
    public long lastOpenAppTime = 0;
    public ChannelGroup tmpGuideChns = null;
    public NewsItem tmpDocCard = null;
    public boolean mLocationSwitched = false;
    public String mLastLocationSwitchedChannel = null;
    public volatile long mLastLocationSwitchedTime = 0;
    public volatile long mLastShimmerTs = 0;
    public volatile int mShimmerCount = 0;
    public String mForceDocId = null;
    public String mForceDocIdInChannelId = null;
    public static boolean isFirstRefresh = true;
    public String refreshParameters = null;
    public boolean weMediaUpdated = false;
    public boolean isInYidianhaoChannel = false;
    public long lastYidianhaoFetchContentApiTs = 0;
    public static boolean isBindSuccess = false;
    public boolean mNeedShowRefresh = false;
    public String mDeeplinkDoc = null;

    public boolean isZixun = DebugConfig.isZixun;
    public static volatile boolean sFavoriteChanged = true;
    public int visitNewsActivity = 0;

    public DataSource mTempDataSource = null;

    /**
     * 30,000 ms window checked in onActivityResumed.
     */
    private static final long UMENG_SESSION_DURATION = 30L * 1000L;

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final android.content.Context context, final Intent intent) {
            // Cached network state is refreshed first because every branch below reads
            // NetworkUtil.
            NetworkUtil.refresh();
            if (NetworkUtil.isConnected()) {
                int type = NetworkUtil.getNetworkType();
                // Leaving Wi-Fi (type 1) or WiMAX (type 9) for another network turns off
                // VideoPlayerManager. If the image mode is "smart" (1), it also asks the top UI to show
                // the image settings prompt.
                if ((NetworkUtil.getPreviousNetworkType() == 1 || NetworkUtil.getPreviousNetworkType() == 9) && type != 1 && type != 9) {
                    VideoPlayerManager.getInstance().setEnabled(false);
                    if (mLoadingImage == 1) {
                                    Intent i = new Intent("com.hipu.wellatro.show_in_top_ui");
                                    i.putExtra("action_type", "show_image_setting");
                                    getApplication().getApplicationContext().sendBroadcast(i);
                                }

                }
                // Type 1 is reported to the module directly as "WIFI"; for any other type the
                // module works out the type itself.
                if (type == 1) {
                    if (mCommonBusModule!=null) {
                        mCommonBusModule.setNetworkType("WIFI");
                    }
                } else {
                    if (mCommonBusModule!=null) {
                        mCommonBusModule.refreshNetworkType();
                    }
                }
                // On every connected broadcast, including the first one after registration, the
                // notify service is launched, pending operations are retried (subject to their own
                // rate limit) and the download managers are told the network changed.
                NotifyService.launch(context);
                handlePendingOperations();
                AdResourceDownloadManager.getInstance().onNetworkChanged();
                PluginDownloadManager.getInstance().onNetworkChanged();
                StaticImageManager.getInstance().startDownloadOnWiFi();
            } else {
                // A disconnect only informs the bus module; the managers above are not notified.
                if (mCommonBusModule!=null) {
                    mCommonBusModule.onNetworkDisconnected();
                }
            }
        }
    };

    /**
     * Set when a background login fails; read through needLogin and never cleared in this class.
     */
    private boolean mNeedLogin = false;
    private boolean mbSignOff = false;
    /**
     * Foreground time of the current session; onActivityPaused resets it after 20 minutes.
     */
    private long mSessionLength = 0;
    long mLastTimeShot = 0;
    /**
     * Foreground time since the last getTotalUseTimeLength call, which returns it and resets it to
     * 0.
     */
    private long mSessionTotalLength = 0;

    private String mPushToken = null;

    private Stack<String> mPvidStack = new Stack<>();
    /**
     * Guard so only one background login is in flight; set under the lock in loginInBackGround and
     * cleared by mListener or resetReloginStatus.
     */
    private boolean mbLogin = false;
    /**
     * True while a batch from executePendingOperations is outstanding; cleared on each
     * pending-operation response.
     */
    private boolean mbSendingPending  = false;

    public static HashSet<Long> mMonitorDownloadIdSet;

    /**
     * One callback shared by every request this class dispatches; results are routed by the
     * request's runtime type. Each response and each cancel clears mbLogin, whatever the request
     * type.
     */
    RequestCallback mListener = new RequestCallback() {
        @Override
        public void onResponse(RequestResult request) {
            mbLogin = false;
            if (request instanceof LoginRequest) {
                LoginRequest loginRequest = (LoginRequest)request;
                // A login counts as good only when the network call succeeds and the API code is
                // 0. Either failure drops the cookie, sets mNeedLogin and broadcasts the login
                // prompt.
                if (loginRequest.getNetworkResult().isSuccess()) {
                    if (loginRequest.getApiResult().getCode() == 0) {
                        RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.LOGIN);
                    } else {
                        GlobalDataCache.getInstance().setCookie(null);
                        mNeedLogin = true;
                        showLoginUI();
                    }
                } else {
                    GlobalDataCache.getInstance().setCookie(null);
                    mNeedLogin =true;
                    showLoginUI();
                }
            } else if (request instanceof OpenAppLogRequest) {
                OpenAppLogRequest openAppLogRequest = (OpenAppLogRequest)request;
                GlobalDataCache am = GlobalDataCache.getInstance();
                // Keeps the server time from the open-app log in GlobalDataCache.openAppResult.
                am.openAppResult = openAppLogRequest.getServerTime();
            }  else if (request instanceof OtherAccountLoginRequest) {
                OtherAccountLoginRequest otherAccountLoginRequest = (OtherAccountLoginRequest)request;
                // On success with a user, the account is replaced and offline settings are reset.
                // An API failure prompts for login only while connected, and a network failure
                // does nothing.
                if (otherAccountLoginRequest.getNetworkResult().isSuccess()) {
                    if (otherAccountLoginRequest.getApiResult().isSuccess()) {
                        UserInfo config = otherAccountLoginRequest.getUser();
                        if (config!=null) {
                            GlobalDataCache.getInstance().setAccount(config);
                            OfflineSettings.getInstance().reset();
                        }
                    } else if (NetworkUtil.isConnected()){
                        showLoginUI();
                    }
                }
            } else {
                if (request instanceof PendingOperationRequest) {
                    mbSendingPending = false;
                    PendingOperationRequest pendingOperation = (PendingOperationRequest)request;
                    // A successful send deletes the stored operation, and a failed one bumps its
                    // retry count, so it is sent again on a later pass.
                    if (pendingOperation.getNetworkResult().isSuccess()) {
                        DocStore.deletePendingOperation(pendingOperation.getOperation().id);
                    } else {
                        DocStore.incrementRetry(pendingOperation.getOperation().id);
                    }
                }
                if (request instanceof PushBinder) {
                    PushBinder pushBinder = (PushBinder) request;
                    // Topics are subscribed only when both the network call and the API result
                    // succeed.
                    if (pushBinder.getNetworkResult().isSuccess() && pushBinder.getApiResult().isSuccess()) {
                        final String[] topics =  pushBinder.getTopics();
                        registPushTopics(topics);
                    }
                }
            }

        }

        @Override
        public void onCancel() {
            mbLogin = false;
        }
    };

    public void resetReloginStatus() {
        synchronized (this) {
            mbLogin = false;
        }
    }

    /**
     * The check-and-set under the lock lets one background login run at a time. Account types 0
     * and 1 with a username log in by password, or, for names starting with "HG_" or "hg_", with
     * the username as the hashed credential; other cases prompt the user. A type 0 or 1 account
     * with a null username dispatches nothing, so mbLogin stays set until resetReloginStatus or a
     * request callback clears it.
     */
    public void loginInBackGround() {
        synchronized (this) {
            if (mbLogin) {
                return;
            }
            mbLogin = true;
        }
        UserInfo config = GlobalDataCache.getInstance().getAccount();
        // Assumes GlobalDataCache returns an account; a null account here would throw.
        if (config.accountType == 0 || config.accountType == 1) {
            if (config.username != null) {
                if (config.password!=null) {
                    Logger.v(TAG, "Login with name & credits");
                    LoginRequest r = new LoginRequest(mListener);
                    r.loginWithPassword(config.username, config.password, true);
                    r.dispatch();
                } else if (config.username.startsWith("HG_") || config.username.startsWith("hg_")) {
                    Logger.v(TAG, "Login with hide account");
                    LoginRequest r = new LoginRequest(mListener);
                    r.loginWithHashedPassword(config.username, config.username, true);
                    r.dispatch();
                } else {
                    showLoginUI();
                }
            }
        }  else if (config.accountType == 2) {
            showLoginUI();
        } else {
            showLoginUI();
        }
    }

    /**
     * The current user id is saved in mOldUid before prompting. The broadcast is sticky, so a
     * receiver registered later still gets the latest prompt.
     */
    private void showLoginUI() {
            Intent i = new Intent();
            i.setAction("com.hipu.wellatro.show_in_top_ui");
            i.putExtra("action_type", "login_again");
            mOldUid = GlobalDataCache.getInstance().getAccount().userId;
            getApplication().getApplicationContext().sendStickyBroadcast(i);
    }

    public boolean isSignOffHappened() {
        return mbSignOff;
    }

    /**
     * Setting the flag to true also unregisters the push service; setting it to false does not
     * register again.
     */
    public void setSignOffHappened(boolean v) {
        mbSignOff = v;
        if (mbSignOff) {
            unregistXiaomiPushService();
        }
    }

    public void sendOffLineLogFile() {
        OfflineLogger.flushNow();
    }

    /**
     * Cached after the first non-empty value; while it is null or empty, every call asks
     * DeviceIdentity again.
     */
    public String getPushToken() {
        if (TextUtils.isEmpty(mPushToken)) {
            mPushToken = DeviceIdentity.getPushToken();
        }
        return mPushToken;
    }

    public void reportOpenApp() {
        if (!AppConfig.getInstance().isLimitedMode()) {
            // The response goes to mListener, which stores the server time.
            new OpenAppLogRequest(mListener).dispatch();
        }
    }

    public void startPushQuery() {
        // Push registration happens only for a logged-in account (userId above 0).
        if (GlobalDataCache.getInstance().getAccount().userId > 0) {
            registXiaomiPushService();
        }
        if(DebugConfig.enablePreloadJob) {
            AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(getApplication(), HipuService.class);
            i.putExtra("service_type", 80);
            PendingIntent pi = PendingIntent.getService(getApplication(), 0, i, 0);
            // A repeating wake-up alarm for HipuService type 80, first firing after 5 hours and
            // then every 5 hours. Request code 0 and flags 0 reuse the same PendingIntent, so
            // repeated calls replace the alarm instead of adding more.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * AlarmManager.INTERVAL_HOUR, 5 * AlarmManager.INTERVAL_HOUR, pi);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public String getClientInfoJsonString() {
        // Returns an empty string until onCreate has created the bus module.
        return mCommonBusModule != null ? mCommonBusModule.getClientInfoJson() : "";
    }

    public String getClientInfoJsonString(String refreshType) {
        return mCommonBusModule != null ? mCommonBusModule.getClientInfoJson(refreshType) : "";
    }

    /**
     * Drains the accumulated use time and restarts the session clock. On API 14 and later it
     * returns the foreground time summed in onActivityPaused: for example, two visits of 60 s and
     * 30 s return 90,000, and an immediate second call returns 0. Older devices return the
     * wall-clock time since the session start.
     */
    public long getTotalUseTimeLength() {
        final Date d = new Date();
        final long total;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSessionTotalLength = d.getTime() - AppConfig.getInstance().getSessionStartTime();
            total = mSessionTotalLength;
            AppConfig.getInstance().setSessionStartTime(d.getTime());
        } else {
            total = mSessionTotalLength;
            mSessionTotalLength = 0;
            AppConfig.getInstance().setSessionStartTime(d.getTime());
        }
        return total;
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            // getSize on API 13 and later fills the point with the usable display size in pixels.
            display.getSize(point);
            mScreenWidth = point.x;
            mScreenHeight = point.y;
        } else {
            mScreenWidth = display.getHeight();
            mScreenHeight = display.getWidth();
        }
    }

    /**
     * Removes only the first entry that ends with the id; for example, with ["a_123", "b_9"] and
     * id "123", "a_123" is removed. The break right after the removal is required, since
     * continuing the for-each after remove would throw ConcurrentModificationException.
     */
    public void removeNewChannel(final String id) {
        if (!TextUtils.isEmpty(id)) {
            int index = 0;
            for (String newId : mNewChannelList) {
                if (!TextUtils.isEmpty(newId) && newId.endsWith(id)) {
                    mNewChannelList.remove(index);
                    break;
                }
                ++index;
            }
        }
    }

    /**
     * Exact, case-sensitive match, unlike the dedup in addNewChannel; a null channelId never
     * matches.
     */
    public boolean isChannelNew(final String channelId) {
        for (String id : mNewChannelList) {
            if (!TextUtils.isEmpty(id) && id.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive dedup, so "Tech" is not added when "tech" is already present; empty or null
     * ids are ignored.
     */
    public void addNewChannel(final String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            for (String id : mNewChannelList) {
                if (id.equalsIgnoreCase(channelId)) {
                    return;
                }
            }
            mNewChannelList.add(channelId);
        }
    }
    

    public void addNewChannel(int index, final String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            for (String id : mNewChannelList) {
                if (id.equalsIgnoreCase(channelId)) {
                    return;
                }
            }
            // An out-of-range index appends instead of throwing. For example, with 3 entries,
            // index 5 or -1 appends, and index 3 also lands at the end.
            if(index < 0 || index > mNewChannelList.size()){
                mNewChannelList.add(channelId);
            } else {
                mNewChannelList.add(index, channelId);
            }
        }
    }

    /**
     * Always posts through a new main-looper Handler, so even on the main thread r runs later
     * rather than immediately.
     */
    public void runOnUiThread(Runnable r) {
        Handler mHandler = new Handler(getApplication().getMainLooper());
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    /**
     * Null until onCreate creates it; volatile so other threads see it once set, and each reader
     * checks for null before use.
     */
    private volatile AppConfig mCommonBusModule;
    private Handler mHandler = new Handler();
    private boolean mIsLandscape = false;

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Acts only when the orientation actually flips, and then re-initializes DensityUtil for
        // the new dimensions.
        if (isLandscape != mIsLandscape) {
            mIsLandscape = isLandscape;
            readScreenInfo();
        }
    }

    public boolean isPadScreen() {
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // This receiver is registered only through registNetworkReceiver, which moreInitJobs calls
        // outside limited mode; a run that never got there has nothing to unregister.
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here.
            getApplication().unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
        }
        // Push is unregistered and the databases and the ad resource downloader are shut down
        // after the receiver is removed.
        unregistXiaomiPushService();
        DocStore.closeDatabases();
        AdDaoProvider.closeDatabase();
        FavoriteDbProvider.closeDatabase();
        AdResourceDownloadManager.getInstance().stop();
        // The terminate event is reported only when the device is inside the sample window.
        if (DeviceIdentity.isWithinSampleWindow()) {
            AnalyticsLogger.reportEvent(getApplication().getApplicationContext(), "app_terminate");
        }
    }

    public boolean needLogin() {
        return mNeedLogin;
    }

    public void registNetworkReceiver() {
        Application app = getApplication();
        app.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public String getOperatorName() {
        return mCommonBusModule != null ? mCommonBusModule.getOperatorName() : "Unknown";
    }

    boolean mbHighPerformanceCPU = false;
    boolean mbCpuDetected = false;

    /**
     * Computed once and cached. The result is true if there are more than 4 cores or CpuInfo
     * reports a maximum frequency above 1,600,000. For example, 4 cores at 1,800,000 gives true,
     * while 4 cores at 1,400,000 gives false.
     */
    public boolean isHighPerformanceCPU() {
        if (mbCpuDetected) {
            return mbHighPerformanceCPU;
        }
        mbCpuDetected = true;
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 4) {
            mbHighPerformanceCPU = true;
        }
        int freq = CpuInfo.getMaxFrequency();
        if (freq > 1600000) {
            mbHighPerformanceCPU = true;
        }
        return mbHighPerformanceCPU;
    }

    public float getListTextSize() {
        float textSize = 17.f;
        // Font size steps 0 to 3 map to 15, 17, 19 and 21; any other value keeps 17, the same as
        // the default step 1.
        switch (getFontSize()) {
            case 0:
                textSize = 15.f;
                break;
            case 1:
                textSize = 17.f;
                break;
            case 2:
                textSize = 19.f;
                break;
            case 3:
                textSize = 21.f;
                break;
        }
        return textSize;
    }


    /**
     * Labels for the mLoadingImage modes; an unknown value gives an empty string.
     */
    public String getShowImgInfo() {
        String showMode = "";
        switch (mLoadingImage) {
            case 0:
                showMode = "always";
                break;
            case 1:
                showMode = "smart";
                break;
            case 2:
                showMode = "never";
                break;
            case 3: // only wifi
                showMode = "only_wifi";
                break;
            default:
                break;
        }
        return showMode;
    }

    public boolean canShowDialog() {
        // Dialogs are allowed 180,000 ms (3 minutes) after the last recorded time; with the
        // initial 0 the first check passes.
        return  System.currentTimeMillis() - mLastPushDialogDismissTime > 180 * 1000;
    }

    public void saveLastShowDialogTime() {
        mLastPushDialogDismissTime = System.currentTimeMillis();
    }

    /**
     * Restores defaults in memory only; AppPrefs is not written. Push sound becomes unmuted here,
     * although the field's initial value is true.
     */
    public void resetSettings() {
        mbEnableSwipeDoc = true;
        mbEnablePush = true;
        mbMutePushSound = false;
        mHasThumbUpChina = false;
        isInYidianhaoChannel = false;
        lastYidianhaoFetchContentApiTs = 0;
        sFavoriteChanged = true;
    }

    /**
     * The push switch comes from UserPreference, not AppPrefs, and getFontSize may store the
     * default font size while loading.
     */
    public void readSettings() {
        mbTipSwipeBack = AppPrefs.getBoolean("tip_swipeback", false);
        getFontSize();

        mbInternalReportEnabled = AppPrefs.getBoolean("enableInternalReport", false);
        mbOfflineWithImage = AppPrefs.getBoolean("offline_with_image2", true);
        mbOfflineAutoDownload = AppPrefs.getBoolean("offline_auto_download", false);

        mOfflineAutoStartTime = AppPrefs.getString("offline_start_time");
        if (TextUtils.isEmpty(mOfflineAutoStartTime))
        {
            mOfflineAutoStartTime = "7:30";
        }

        mbEnablePush = UserPreference.getInstance().isEnablePush();
        mLoadingImage = AppPrefs.getInt("loading_image", 1);
        mbTipListFeedback = AppPrefs.getBoolean("tip_list_feedback", false);
        mbMutePushSound = AppPrefs.getBoolean("mute_push_sound", false);
        mbEnableSwipeDoc = AppPrefs.getBoolean("enable_swipe_doc", true);
        mbNeedCreateShortcut = AppPrefs.getBoolean("createShortcutAfterInstall", true);
        mHasThumbUpChina = AppPrefs.getBoolean("hasThumbUpChina", false);
    }

    private void readScreenInfo() {
        DensityUtil.init(getInstanceApplication());
    }

    volatile long mSessionUmengLength = 0;
    long mLastPauseTime = 0;

    /**
     * Modes 0 (always) and 1 (smart) both return true whatever the network; 2 returns false; 3
     * returns true only on Wi-Fi; any other value returns false.
     */
    public static boolean shouldDownloadImage() {
        final int loadingImage = HipuApplication.getInstance().mLoadingImage;
        boolean isWifi = false;
        switch (loadingImage) {
            case 0:
                isWifi = true;
                break;
            case 2:
                isWifi = false;
                break;
            case 1:
                isWifi = true;
                break;
            case 3:
                if (NetworkUtil.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                } else {
                    isWifi = false;
                }
                break;
            default:
                break;

        }
        return isWifi;
    }

    /**
     * False when the process name cannot be found, since getProcessName then returns null.
     */
    public boolean isMainProcess() {
        return getApplication().getPackageName().equals(getProcessName());
    }

    /**
     * Finds this pid among the running app processes; returns null when the list is null or has no
     * match.
     */
    private String getProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        if (l != null) {
            for (Object process : l) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) process;
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }

    /**
     * Returns null after logging the message if DeviceIdentity throws.
     */
    public String getDid() {
        String did = null;
        try {
            did = DeviceIdentity.getDeviceHash();
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
        return did;
    }

    /**
     * A one-shot alarm firing after 15 minutes, or 5 minutes while logs are pending. Since
     * sendOffLineLogFileByAlarm schedules the next one, the alarms form a chain, and the reused
     * PendingIntent means a new call replaces any alarm still pending.
     */
    public void scheduleSendOfflineLogAlarm() {
        Logger.v(TAG, "//// schedule a offline log alarm");
        AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getApplication(), HipuReceiver.class);
        i.setAction("com.hipu.wellatro.sendOfflineLog");
        PendingIntent pi = PendingIntent.getBroadcast(getApplication(), 0, i, 0);
        long interval = 15 * 60 * 1000l;
        if (OfflineLogger.hasPendingLogs()) {
            interval = 5 * 60 * 1000l;
        }
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
    }

    public void sendOffLineLogFileByAlarm() {
        // The next alarm is set before flushing, so an exception from the flush or the pending
        // operations does not break the chain.
        scheduleSendOfflineLogAlarm();

        sendOffLineLogFile();

        // send pending operations
        handlePendingOperations();
    }

    public void handlePendingOperations() {
        // Posted to the main thread, so the mbSendingPending check and set in
        // executePendingOperations run on one thread whether triggered by an alarm or by the
        // network receiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executePendingOperations();
            }
        });
    }

    private void executePendingOperations() {
        // Runs at most once per Analytics due period, and never while an earlier batch is still in
        // flight. It is marked refreshed before dispatching, so an empty list still uses up the
        // period; the in-flight flag is set only when a batch is sent.
        if (RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.EXECUTE_PENDING_OPERATION, true) && !mbSendingPending) {
            RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.EXECUTE_PENDING_OPERATION);
            ArrayList<PendingOperation> operations = DocStore.getPendingOperations();
            if (operations != null && operations.size() >= 1) {
                mbSendingPending = true;
                for (PendingOperation operation : operations) {
                    new PendingOperationRequest(operation, mListener).dispatch();
                }
            }
        }
    }

    /**
     * True only when this pid is listed under the package name, that is, in the main process; a
     * null or empty process list gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null || processInfos.size() == 0) {
            return false;
        }
        String mainProcessName = getApplication().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void initUmengPush() {
        // Requires the feature flag, push enabled and a logged-in user with an id above 0;
        // otherwise nothing happens.
        if (DebugConfig.enableUmengPush && mbEnablePush && UserInfo.getCurrent()!=null && UserInfo.getCurrent().userId>0) {
            new PushManager(getApplication().getApplicationContext()).initPush();
        }
    }

    public void initJpush() {
        if (DebugConfig.enableJpush && mbEnablePush && UserInfo.getCurrent()!=null && UserInfo.getCurrent().userId>0) {
            new JpushDelegate().init();
        }
    }

    public void bindJpushTokenForService() {
        if (DebugConfig.enableJpush) {
            UserInfo account = GlobalDataCache.getInstance().getAccount();
            // Unlike initJpush, a user id of 0 is accepted here. The callback is null, so the
            // result of the binding is not observed.
            if (account != null && account.userId >= 0 && mbEnablePush) {
                BindingTokenRequest r = new BindingTokenRequest(null, new JpushDelegate().getToken());
                r.dispatch();
            }
        }
    }

    /**
     * Without forceBind, the token is sent at most once per BIND_XIAOMI_PUSH_TOKEN period. The
     * period is marked even when push is disabled and nothing is sent, so a due check can be used
     * up without a request.
     */
    public void bindPushToken(boolean forceBind) {
        if (!DebugConfig.enableXiaomiPush) {
            return;
        }
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        if (account != null && account.userId >= 0) {
            Logger.v("****", "user id=" + account.userId);
            if (forceBind || RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.BIND_XIAOMI_PUSH_TOKEN, true)) {
                if (mbEnablePush) {
                    PushBinder pb = new PushBinder(mListener);
                    pb.dispatch();
                }
                RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.BIND_XIAOMI_PUSH_TOKEN);
            }
        }
    }

    public void registXiaomiPushService() {
        if (DebugConfig.enableXiaomiPush) {
            if (mbEnablePush && shouldInit()) {
                MiPushClient.registerPush(getApplication(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                // Reapplies the topics cached in "push_topic_list", stored as an object with a
                // "topics" array. A missing array or a parse error leaves subscriptions unchanged.
                String topicJson = AppPrefs.getString("push_topic_list");
                if (topicJson != null) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(topicJson);
                        JSONArray deviceArray = jsonObject.optJSONArray("topics");
                        if (deviceArray != null) {
                            String[] topicsArray = new String[deviceArray.length()];
                            for (int i = 0; i < deviceArray.length(); i++) {
                                topicsArray[i] = deviceArray.optString(i);
                            }
                            registPushTopics(topicsArray);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    public void pausePushService() {
        if (DebugConfig.enableXiaomiPush) {
            MiPushClient.pausePush(getApplication(), null);
        }
        if (DebugConfig.enableUmengPush) {
            new PushManager(getApplication().getApplicationContext()).disablePush();
        }
        if (DebugConfig.enableJpush) {
            new JpushDelegate().pausePushService();
        }
    }

    /**
     * Resuming also registers push again, which pausePushService does not undo.
     */
    public void resumePushService() {
        if (DebugConfig.enableXiaomiPush) {
            MiPushClient.resumePush(getApplication(), null);
            MiPushClient.registerPush(getApplication(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }
        if (DebugConfig.enableUmengPush) {
            new PushManager(getApplication().getApplicationContext()).enablePush();
        }
        if (DebugConfig.enableJpush) {
            new JpushDelegate().resumePushService();
        }
    }
    /**
     * Old topics missing from the new array are unsubscribed, but only when the client reports
     * more than one existing topic; then every topic in the array is subscribed, including ones
     * already held. A null or empty array changes nothing.
     */
    public void registPushTopics(final String [] topicsArray) {
        if (topicsArray == null || topicsArray.length < 1) {
            return;
        }
        List<String> oldList = MiPushClient.getAllTopic(getApplication());
        if (oldList != null && oldList.size() > 1) {
            for (String topic : oldList) {
                boolean isKeep = false;
                int length = topicsArray.length;
                for (int i = 0; i < length; i++) {
                    if (TextUtils.equals(topic, topicsArray[i])) {
                        isKeep = true;
                        break;
                    }
                }
                if (!isKeep) {
                    MiPushClient.unsubscribe(getApplication(), topic, null);
                }
            }
        }

        for (int j = 0; j < topicsArray.length; j++) {
            MiPushClient.subscribe(getApplication(), topicsArray[j], null);
        }
    }

    private void unregistXiaomiPushService() {
        if (DebugConfig.enableXiaomiPush) {
            MiPushClient.unregisterPush(getApplication().getApplicationContext());
        }
    }

    public boolean authorizeLocation() {
        boolean authorized = true;

        // Below API 23, permissions are granted at install, so the method returns true. Which
        // check is used depends on the app's targetSdkVersion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplication().getApplicationInfo().targetSdkVersion
                    >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                authorized = getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                authorized = PermissionChecker.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        return authorized;
    }

    /**
     * Replaces any earlier auto-download alarm with a daily repeating one at the next occurrence
     * of the configured time. For example, at 9:10 with a 7:30 start, hour becomes 31 and delta is
     * (22 × 60 + 20) minutes, which is 80,400,000 ms. At exactly 7:30 the delta is 0 and it fires
     * at once.
     */
    private void startAutoDownloadService() {
        if (!mbOfflineAutoDownload) {
            return;
        }
        Intent i = new Intent(getApplication(), OfflineDownloadService.class);
        i.putExtra("autoDownload", true);
        PendingIntent pi = PendingIntent.getService(getApplication(), 0, i, 0);
        AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        String timeText = mOfflineAutoStartTime;
        if (TextUtils.isEmpty(timeText)) {
            timeText = "7:30";
        }
        int hour = DateFormatter.parseHour(timeText);
        int minute = DateFormatter.parseMinute(timeText);

        Calendar calendar = Calendar.getInstance();
        int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteNow = calendar.get(Calendar.MINUTE);
        if (hourNow > hour || (hour == hourNow && minuteNow > minute)) {
            hour += 24;
        }
        int delta = hour - hourNow;
        // The delay is at most about 24 hours, which is 86,400,000 ms and fits in an int.
        delta = (delta * 60 + minute - minuteNow) * 60 * 1000;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP , SystemClock.elapsedRealtime() + delta, 24*AlarmManager.INTERVAL_HOUR, pi);
    }

    public void schedulePackageCheck(long downloadId, long delay) {
        Logger.v(TAG, "Enter schedulePackageCheck.");
        setAdCheckAlarm(downloadId, delay);
    }

    /**
     * A one-shot alarm for HipuService type 60 carrying the download id. The same action and
     * request code with FLAG_UPDATE_CURRENT mean a newer call replaces the pending alarm and its
     * id, so only one package check is pending at a time.
     */
    private void setAdCheckAlarm(long downloadId, long delay) {
        AlarmManager am = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getApplication(), HipuService.class);
        i.setAction("AD");
        i.putExtra("service_type", 60);
        i.putExtra("download_id", downloadId);
        PendingIntent pi = PendingIntent.getService(getApplication(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pi);
    }
}
