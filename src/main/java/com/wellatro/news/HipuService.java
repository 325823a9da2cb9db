/*
 * Runs as a background Android service that turns start intents carrying an integer "service_type"
 * extra into work: showing incoming push messages as notifications, pulling push candidates and
 * hot news from the server, creating a guest account, clearing caches, downloading splash images
 * and checking hybrid app updates. onStartCommand translates most types into a Message for
 * ServiceHandler, which runs the work one message at a time on the thread created in onCreate.
 * Server responses come back through the shared pushResultListener, which picks documents not
 * already pushed or read and passes them to showPushNotification. Duplicates are blocked by the
 * "lastPushDocid" preference and by pushHistory, which is loaded in onCreate, written on each new
 * notification, and pruned to one week in onDestroy. The last shown push is serialized to files
 * that static readers load later.
 */
package com.wellatro.news;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.wellatro.news.util.DebugReportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AdActionHelper;
import unnamed.SplashAdUtils;
import unnamed.AppConfig;
import unnamed.ChannelNewsListRequest;
import unnamed.DocumentsRequest;
import unnamed.ClientPullPoolRequest;
import unnamed.PingRequest;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.PushPayload;
import unnamed.NewsItem;
import unnamed.NewsItem2;
import unnamed.ReportParams;
import unnamed.DocStore;
import unnamed.ImageCacheDb;
import unnamed.ImageCache;
import unnamed.PushNotificationHelper;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.BaseLoginHelper;
import unnamed.GuestLoginHelper;
import unnamed.DeviceIdentity;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.RefreshTimeUtil;
import unnamed.RefreshTimeUtil.RefreshType;
import unnamed.ObjectFileStore;
import unnamed.PrefsStore;
import unnamed.WebAppManager;

/**
 * This is the service that will start in background to deal with push, client ad and tasks that's taking long time
 */

public class HipuService extends Service {
  private static final String TAG = HipuService.class.getSimpleName();
  /**
   * Values of the "service_type" intent extra checked by onStartCommand; a missing extra reads as
   * 0 and matches no branch. Several values are also reused as Message.what codes for
   * ServiceHandler.
   */
  public static final int SERVICE_PUSH = 10;
  public static final int SERVICE_CLEAR = 20;
  public static final int UPDATE_SPLASH_SCREEN_IMAGE = 30;
  public static final int SERVICE_INIT_ACCOUNT = 40;
  public static final int SERVICE_INIT_PUSH = 50;
  public static final int SERVICE_APP_DOWNLOAD_CHECK = 60;
  public static final int SERVICE_SEND_LOG = 70;
  public static final int SERVICE_ALARM_INIT_PUSH = 80;
  /**
   * Has no branch in onStartCommand; it reaches ServiceHandler only through triggerFetchPush.
   */
  public static final int SERVICE_ALARM_PUSH = 90;
  public static final int UPDATE_HYBRID_APP = 100;
  public static final int SERVICE_ANTI_SPAM = 110;
  public static final int SERVICE_GET_HOT_NEWS_LIST = 120;
  public static final int SERVICE_SCREEN_OFF_HOT_NEWS = 130;
  /**
   * Start type that drops the "delete_id" extra from PushNotificationHelper.notifiedIds, so a
   * later image rebuild for that id is ignored by notificationListener.
   */
  public static final int SERVICE_REMOVE_DISMISSED_NOTIFICATION = 2000;
  /**
   * Broadcast action sent when a guest login attempt finishes, carrying a boolean "success" extra.
   */
  public static final String ACTION_CREATE_ACCOUNT = "com.wellatro.create_account";
  private NotificationManager notificationManager;
  /**
   * Notify id computed for the last notification shown with source type 6. notificationListener
   * compares rebuilt ids with it so the rebuilt version replaces TOP_NEWS_NOTIFICATION_ID; it is
   * reset to 0 after one use.
   */
  private int longStayNotifyId;
  /**
   * Same role as longStayNotifyId for source type 7 and SCREEN_ON_NEWS_NOTIFICATION_ID.
   */
  private int screenOnNotifyId;

  // ////////////////////
  //
  // push notifications
  //
  private List<PushPayload> localPushQueue;//only used by hipuservice
  /**
   * Maps a notify id, written as a decimal string, to the time in milliseconds it was shown. A
   * present key stops that id from being shown again. It stays null until loadPushHistory runs in
   * onCreate.
   */
  private HashMap<String, Long> pushHistory;
  // ////////////////////

  private volatile Looper handlerLooper;
  private volatile ServiceHandler serviceHandler;
  /**
   * Source types 6 and 7 post under these fixed ids, so each new notification of one kind replaces
   * the previous one instead of stacking.
   */
  public static final int TOP_NEWS_NOTIFICATION_ID = 8759;
  public static final int SCREEN_ON_NEWS_NOTIFICATION_ID = 26214;

  /**
   * Shared by DocumentsRequest, ClientPullPoolRequest and ChannelNewsListRequest, and branches on
   * the runtime type of the result. Only the DocumentsRequest branch stops the service.
   */
  RequestCallback pushResultListener = new RequestCallback() {

    @Override
    public void onResponse(RequestResult result) {
      if (result instanceof DocumentsRequest) {
        DocumentsRequest req = (DocumentsRequest) result;
        if (req.getStatus().isSuccess() && req.getResult().isSuccess()) {
          ArrayList<NewsItem> items = req.getDocuments();
          if (items != null && items.size() > 0) {
            NewsItem item = items.get(0);
            if (item instanceof NewsItem2) {
              NewsItem2 document = (NewsItem2) item;
              // The thumb state is saved for the first returned document unless its dtype is 4 or 5.
              if (document.dtype != 5 && document.dtype != 4) {
                DocStore.saveThumbState(item.docId, DocStore.ThumbState.fromValue(document.thumb));
              }
            }
          }
        }

        // Runs whether or not the request succeeded. stopSelf() with no start id stops the service
        // even if later start commands came in; onDestroy then saves the history.
        stopSelf();
      } else if (result instanceof ClientPullPoolRequest) {
        ClientPullPoolRequest clientPullRequest = (ClientPullPoolRequest) result;

        // Example: items [A, B, C], stored lastPushDocid A, B already in read history: A and B are
        // skipped, C is shown, and C becomes the new lastPushDocid.
        if (clientPullRequest.getStatus().isSuccess() && clientPullRequest.getResult().isSuccess()) {
          ArrayList<NewsItem> pushItems = clientPullRequest.getPullMessages();

          // only the first new item is shown
          String lastPushDocId = PrefsStore.getString("lastPushDocid");
          for (int index = 0; index < pushItems.size(); index++) {
            NewsItem pullItem = pushItems.get(index);
            if (pullItem != null
                && !TextUtils.equals(lastPushDocId, pullItem.docId)
                && !DocStore.isInHistory(pullItem.docId)) {

              PushPayload pushPayload = new PushPayload();
              pushPayload.params = new ReportParams();
              pushPayload.docId = pullItem.docId;
              pushPayload.summary = pullItem.title;
              pushPayload.title = pullItem.title;
              pushPayload.extra = pullItem.extra;
              // This field is the payload's style code, read later by isLargePicStyle and
              // isCustomImageStyle. The 3 passed to showPushNotification below is a separate
              // source code that selects the "client-pull" report.
              pushPayload.pushType = 4;
              pushPayload.params.resourceType = "normal";
              pushPayload.type = "news";

              showPushNotification(pushPayload, 3);
              // Stored even if showPushNotification returned early, for example when the title
              // used as summary is empty, so that item is not offered again.
              PrefsStore.putString("lastPushDocid", pullItem.docId);
              break;
            }
          }
          // Marked only after a successful response; this is the timestamp the
          // RefreshTimeUtil.isDue check in the alarm branch of onStartCommand relies on.
          RefreshTimeUtil.markRefreshed(RefreshType.RECV_PUSH);
        }
      } else if (result instanceof ChannelNewsListRequest) {
        // Unlike the pull branch, this queues every eligible item instead of stopping at the
        // first, then shows only one through showNextPush.
        ChannelNewsListRequest req = (ChannelNewsListRequest) result;

        if (req.getStatus().isSuccess() && req.getResult().isSuccess()) {
          List<NewsItem> pushItems = req.getNewsList();

          String lastPushDocId = PrefsStore.getString("lastPushDocid");
          for (int index = 0; index < pushItems.size(); index++) {
            NewsItem docid = pushItems.get(index);
            if (docid != null
                && !TextUtils.equals(lastPushDocId, docid.docId)
                && !DocStore.isInHistory(docid.docId)) {

              PushPayload lastPush = new PushPayload();
              lastPush.params = new ReportParams();
              lastPush.docId = docid.docId;
              lastPush.summary = docid.title;
              lastPush.title = docid.title;
              lastPush.extra = docid.extra;
              lastPush.imageUrl = docid.imageUrl;
              // map the request type to the notification style
              if (req.count == 7) {
                lastPush.pushType = 6;
              } else if (req.count == 6) {
                lastPush.pushType = 5;
              }
              lastPush.params.resourceType = "normal";
              lastPush.type = "news";

              // Items whose notify id is already in pushHistory are never queued, so they cannot
              // reach showPushNotification from this path.
              if (!hasPushHistory(PushNotificationHelper.getNotifyId(lastPush))) {
                localPushQueue.add(lastPush);
              }
            }
          }

          // localOnly is true, so an empty queue only logs and does not start another hot news
          // fetch from inside this response.
          showNextPush(true, req.count);
          RefreshTimeUtil.markRefreshed(RefreshType.RECV_PUSH);
        }
      }
    }

    @Override
    public void onCancel() {
    }
  };
  /**
   * Set while a guest login is in progress so that repeated account messages do not start a second
   * login; the login listener clears it.
   */
  boolean accountCreating = false;

  /**
   * The handler thread must exist before onStartCommand posts messages, and pushHistory must be
   * loaded before any notification is checked against it.
   */
  @Override
  public void onCreate() {
    LogUtils.v(TAG, "//////////// wellatro service onActivityCreate called //////////// ");
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    localPushQueue = new ArrayList<PushPayload>();

    // Background priority keeps network, file and cache work off the main thread; all handler
    // cases run one after another on this single thread.
    HandlerThread thread = new HandlerThread("wellatro service", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    handlerLooper = thread.getLooper();
    serviceHandler = new ServiceHandler(handlerLooper);
    DeviceIdentity.getImei();

    loadPushHistory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent makes getIntExtra throw; the catch turns that into type 0, which matches no
    // branch, so only the ad check below can run.
    int sType = 0;
    try {
      sType = intent.getIntExtra("service_type", 0);
    } catch (Exception e) {
      sType = 0;
    }

    LogUtils.d2("Push", "Hipu Service :" + String.valueOf(sType));

    if (sType == SERVICE_PUSH) {
      PushPayload pushdata = (PushPayload) intent.getSerializableExtra("pushdata");
      int platformType = intent.getIntExtra("push_platform", 0);
      // Payloads with neither title nor summary are dropped here. showPushNotification also needs
      // a non-empty summary, so a payload with only a title is queued but never shown.
      if (pushdata != null && (pushdata.title != null || pushdata.summary != null)) {
        Message msg = serviceHandler.obtainMessage(1002, pushdata);
        msg.arg1 = startId;
        // The handler reads only arg2, as the source code (1, 2, ...) that chooses the report
        // label in showPushNotification.
        msg.arg2 = platformType;
        serviceHandler.sendMessage(msg);
      }
    } else if (sType == SERVICE_CLEAR) {
      Message msg = serviceHandler.obtainMessage(1003);
      serviceHandler.sendMessage(msg);
    } else if (sType == UPDATE_SPLASH_SCREEN_IMAGE) {
      Message min = serviceHandler.obtainMessage(UPDATE_SPLASH_SCREEN_IMAGE);
      serviceHandler.sendMessage(min);
    } else if (sType == SERVICE_INIT_ACCOUNT) {
      boolean force = false;
      if (intent != null) {
        // "create_now" true sets arg1 to 1, which skips the three-day delay in
        // createGuestAccountIfNeeded.
        force = intent.getBooleanExtra("create_now", false);
      }
      Message msg = serviceHandler.obtainMessage(1004);
      msg.arg1 = force ? 1 : 0;
      serviceHandler.sendMessage(msg);
    } else if (sType == SERVICE_INIT_PUSH) {
      Message msg = serviceHandler.obtainMessage(1005);
      serviceHandler.sendMessage(msg);
    } else if (sType == SERVICE_APP_DOWNLOAD_CHECK) {
      // Runs directly on the calling thread instead of going through the handler.
      AdActionHelper.checkAdAppInstallation();
    } else if (sType == SERVICE_SEND_LOG) {
      Message msg = serviceHandler.obtainMessage(1006);
      serviceHandler.sendMessage(msg);
    } else if (sType == SERVICE_ALARM_INIT_PUSH) {
      LogUtils.v("****", "++++++++++ trigger fetch push");

      // Both the RECV_PUSH interval and the config switch must allow a fetch; otherwise this alarm
      // only re-registers the push services below.
      if (RefreshTimeUtil.isDue(RefreshType.RECV_PUSH, true) && AppConfig.pushEnabled) {

        // fetch push only with a logged-in account, otherwise create a guest account
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        // With no account, or a userId of 0 or less, a forced guest account creation is queued in
        // place of the fetch.
        if (account != null && account.userId > 0) {
          // do not send clientpull request if not within 9 a.m. to 9 pm
          int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
          // HOUR_OF_DAY runs from 0 to 23, so fetching is allowed from 9:00 through 20:59.
          // Example: 8:59 gives 8 and is rejected, 20:30 gives 20 and passes, 21:00 is rejected.
          if (hour > 8 && hour < 21) {
            if (HipuApplication.getInstance().mbEnablePush == true) {
              triggerFetchPush();
            }
          }
        } else {
          Message msg = serviceHandler.obtainMessage(1004);
          msg.arg1 = 1;
          serviceHandler.sendMessage(msg);
        }
      }

      // REGIST_PUSH
      HipuApplication.getInstance().registXiaomiPushService();
      HipuApplication.getInstance().initJpush();
    } else if (sType == SERVICE_REMOVE_DISMISSED_NOTIFICATION) {
      int id = intent.getIntExtra("delete_id", -1);
      // -1 marks a missing "delete_id" extra, in which case nothing is removed.
      if (id != -1) {
        if (PushNotificationHelper.notifiedIds != null && PushNotificationHelper.notifiedIds.size() > 0) {
          PushNotificationHelper.notifiedIds.remove(id);
        }
      }
    } else if (sType == UPDATE_HYBRID_APP) {
      String newAppUrl = intent.getStringExtra("download_url");
      String newAppMd5 = intent.getStringExtra("md5");
      Pair<String, String> updateInfo = new Pair<String, String>(newAppUrl, newAppMd5);
      LogUtils.i(TAG, "Prepare to start hybrid update....");
      Message ms = serviceHandler.obtainMessage(UPDATE_HYBRID_APP, updateInfo);
      ms.obj = updateInfo;
      // The Pair carries the download url and the md5 to doUpdateCheck. The check runs 5000 ms
      // later; if the service is destroyed first, quitting the looper drops it.
      serviceHandler.sendMessageDelayed(ms,5000);
    } else if (sType == SERVICE_ANTI_SPAM) {
      Message msg = serviceHandler.obtainMessage(SERVICE_ANTI_SPAM);
      serviceHandler.sendMessage(msg);
    } else if (sType == SERVICE_GET_HOT_NEWS_LIST) {
      Message msg = serviceHandler.obtainMessage(SERVICE_GET_HOT_NEWS_LIST);
      serviceHandler.sendMessage(msg);
    } else if (sType == SERVICE_SCREEN_OFF_HOT_NEWS) {
      Message msg = serviceHandler.obtainMessage(SERVICE_SCREEN_OFF_HOT_NEWS);
      serviceHandler.sendMessage(msg);
    }

    // A one-shot flag checked on every start command, whatever the type; it is cleared right after
    // the check so the check runs once each time the flag is set.
    if (PrefsStore.getBoolean("ad_service_type", Boolean.valueOf(false))) {
      LogUtils.e2(TAG, "Check ad app installation.");
      AdActionHelper.checkAdAppInstallation();
      PrefsStore.putBoolean("ad_service_type", false);
    }

    // The system does not recreate the service after killing it unless new start intents are
    // pending, so queued messages lost that way are not replayed.
    return START_NOT_STICKY;
  }

  /**
   * Handles both internal codes (1002 to 1006) and the reused public constants. Because it runs on
   * the single background looper, slow cases delay every later message.
   */
  final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void
    handleMessage(Message msg) {
      int sType = msg.what;
      switch (sType) {
        case 1004:
          createGuestAccountIfNeeded(msg.arg1 == 1);
          break;

        // Only news push types become notifications; "debug" starts the debug report service and
        // "ping" with a docId sends a PingRequest.
        case 1002:
          PushPayload pushData = (PushPayload) msg.obj;
          int platformType = msg.arg2;
          LogUtils.v(TAG, "** receive push message");
          LogUtils.v(TAG, "push type:" + pushData.type);
          if (pushData != null) {
            if (PushNotificationHelper.isNewsPushType(pushData.type)) {
              showPushNotification(pushData, platformType);
            }

            if ("debug".equals(pushData.type)) {
              DebugReportService.launchFromPush(HipuService.this);
            } else if ("ping".equals(pushData.type) && !TextUtils.isEmpty(pushData.docId)) {
              // report the push ping result
              new PingRequest(pushData.docId).execute();
            }
          } else {
            LogUtils.v(TAG, "**  push message date = null");
            stopSelf();
          }
          break;

        // clearCaches ends with stopSelf, so this message also stops the service.
        case 1003:
          clearCaches();
          break;

        case UPDATE_SPLASH_SCREEN_IMAGE:
          LogUtils.v("AdvertisementLog", "Download image in background service.");
          SplashAdUtils.downloadAdImages();
          break;

        case 1005:
          HipuApplication.getInstance().startPushQuery();
          break;

        case 1006:
          HipuApplication.getInstance().sendOffLineLogFileByAlarm();
          break;
        // No stopSelf here; the ClientPullPoolRequest response branch does not stop the service
        // either.
        case SERVICE_ALARM_PUSH:
          fetchPushFromServer();// no stop for this service
          break;
        case UPDATE_HYBRID_APP:
          Pair<String, String> info = (Pair<String, String>) msg.obj;
          WebAppManager.getInstance().doUpdateCheck(info.first, info.second);
          break;
        case SERVICE_ANTI_SPAM:
          UserActionReporter.reportAntiSpam(1803, (ContentValues) null);
          break;
        // 6 and 7 serve both as the source code of the shown notification and, if the queue is
        // empty, as the request count given to fetchHotNews, which the response branch maps back
        // to a style.
        case SERVICE_GET_HOT_NEWS_LIST:
          showNextPush(false, 6);
          break;
        case SERVICE_SCREEN_OFF_HOT_NEWS:
          showNextPush(false, 7);
          break;
        default:
          break;
      }
    }

  }

  /**
   * savePushHistory drops entries older than a week before writing. Quitting the looper afterwards
   * discards pending messages, including a delayed hybrid update.
   */
  @Override
  public void onDestroy() {
    LogUtils.d2(TAG, "//////////// wellatro service stopped //////////// ");
    savePushHistory();
    handlerLooper.quit();
  }

  /**
   * Started only; binding is not supported.
   */
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  /**
   * Checks run in order: a summary must be present, the docId must differ from lastPushDocid, and
   * the notify id must not be in pushHistory. The history is checked again after the notification
   * is built. Only then is it posted and recorded.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void showPushNotification(PushPayload pushpayload, int pushType) {
    // check for the duplications of the push message
    if (pushpayload == null || TextUtils.isEmpty(pushpayload.summary)) {
      return;
    }

    if (isLastPushed(pushpayload)) {
      return;
    }

    int id = PushNotificationHelper.getNotifyId(pushpayload);
    // Hash of the docId, or 0 without one; passed to addPushHistory along with the notify id.
    int pushedId = TextUtils.isEmpty(pushpayload.docId) ? 0 : pushpayload.docId.hashCode();
    LogUtils.i(TAG, "showing notification notifyId = " + id
        + "  isInPushHistory = " + hasPushHistory(id));
    if (hasPushHistory(id)) {
      return;
    }
    PushNotificationHelper.setNotificationListener(notificationListener);
    Notification notification = PushNotificationHelper.getNotification(getBaseContext(), pushpayload, pushpayload.title);
    if (notification == null || hasPushHistory(id)) {
      return;
    }
    String pushSource = null;
    // Source codes 1 and 2 are push platforms, 3 is client pull, 6 and 7 are the hot news kinds;
    // any other value, such as the default 0, leaves pushSource null and sends no report.
    if (pushType == 1) {
      pushSource = "Umeng";
    } else if (pushType == 2) {
      pushSource = "Xiaomi";
    } else if (pushType == 3) {
      pushSource = "client-pull";
    } else if (pushType == 6) {
      pushSource = "long-stay-notification";
      longStayNotifyId = id;
    } else if (pushType == 7) {
      pushSource = "screen-on-notification";
      screenOnNotifyId = id;
    }

    // Codes 1 to 3 report event 3027 with the source and params.pid, so params must be non-null
    // for them; screen-on only fires a tracker event, and long-stay reports nothing.
    if (pushSource != null
        && !("long-stay-notification".equalsIgnoreCase(pushSource) || "screen-on-notification".equalsIgnoreCase(pushSource))) {
      ContentValues args = new ContentValues();
      args.put("source", pushSource);
      args.put("PID", pushpayload.params.pid);
      UserActionReporter.reportValues(3027, args);
    } else if ("screen-on-notification".equalsIgnoreCase(pushSource)) {
      ReportTracker.onEvent(null, "Screen_On_Push_Show");
    }

    Log.d("Push", "notify id when notify" + id);
    // The history key stays the computed id even when the notification is posted under a fixed id,
    // so the same document is still blocked later.
    int notifyId = id;
    if (pushType == 6) {
      notifyId = TOP_NEWS_NOTIFICATION_ID;
    } else if (pushType == 7) {
      notifyId = SCREEN_ON_NEWS_NOTIFICATION_ID;
    }
    notificationManager.notify(notifyId, notification);
    addPushHistory(id, pushedId);

    // type must be non-null here. For news, a DocumentsRequest is sent; its response saves a thumb
    // state and stops the service.
    if (pushpayload.type.equals("news")) {
      requestTopNews(pushpayload.docId);

    }
    // large picture and custom image styles are kept as top news, the rest as last push
    if (PushNotificationHelper.isLargePicStyle(pushpayload.pushType)
        || PushNotificationHelper.isCustomImageStyle(pushpayload.pushType)) {
      saveLastTopNews(pushpayload);
    } else {
      saveLastPush(pushpayload);
    }
  }

  /**
   * TextUtils.equals treats two nulls as equal, so a payload without a docId counts as already
   * pushed whenever the stored value is also null.
   */
  private boolean isLastPushed(PushPayload push) {
    String lastPush = PrefsStore.getString("lastPushDocid");
    return TextUtils.equals(push.docId, lastPush);
  }

  private void requestTopNews(String docId) {
    // The response is handled in the DocumentsRequest branch of pushResultListener.
    new DocumentsRequest(pushResultListener).enableAllRelated().execute();
  }


  private void clearCaches() {
    // The image cache entries are always trimmed, while the hybrid web cache is cleared only when
    // its interval is due. Its cutoff is now minus that interval, so only entries older than one
    // interval are removed.
    ImageCacheDb.deleteOlderThan(4);
    ImageCache.clearExpired(4);
    RefreshTimeUtil.markRefreshed(RefreshType.CLEAR_IMAGE_CACHE);
    if (RefreshTimeUtil.isDue(RefreshType.CLEAR_HYBRID_REQUEST_CACHE, false)) {
      long timeBeforeWeek = System.currentTimeMillis() - RefreshType.CLEAR_HYBRID_REQUEST_CACHE.intervalMillis;
      DocStore.clearWebCache(timeBeforeWeek);
      RefreshTimeUtil.markRefreshed(RefreshType.CLEAR_HYBRID_REQUEST_CACHE);
    }

    stopSelf();
  }

  // / create account

  private void createGuestAccountIfNeeded(boolean force) {
    UserInfo acct = GlobalDataCache.getInstance().getAccount();
    // An existing account with a positive userId needs nothing, and the service stops in the else
    // branch.
    if (acct == null || acct.userId <= 0) {
      if (!force) {
        SharedPreferences sharedPref = HipuApplication.getInstanceApplication()
            .getSharedPreferences("hipu", MODE_PRIVATE);
        // Example: first boot recorded at time T. An unforced call at T plus 2 days returns, while
        // one at T plus 4 days goes on to create the account.
        long firstBootMillis = sharedPref.getLong("app_first_boot", 0);
        if (firstBootMillis < 1) {
          SharedPreferences.Editor editor = HipuApplication.getInstanceApplication()
              .getSharedPreferences("hipu", MODE_PRIVATE).edit();
          firstBootMillis = System.currentTimeMillis();
          editor.putLong("app_first_boot", firstBootMillis);
          // commit writes synchronously, so the recorded first boot time survives even if the
          // process dies right after.
          editor.commit();
        }
        // 259200000 ms is 3 days, so without a forced request no guest account is created in the
        // first three days after first boot. On the very first call firstBootMillis holds the time
        // just recorded, so this check returns.
        if (System.currentTimeMillis() - firstBootMillis < 259200000L) {
          return;
        }
      }
      // Without a network connection nothing happens and no retry is scheduled here.
      if (!accountCreating && NetworkUtils.isConnected()) {//delay to create account for first three days
        accountCreating = true;
        GuestLoginHelper helper = new GuestLoginHelper(null);
        helper.setLoginListener(new BaseLoginHelper.LoginListener() {
          @Override
          public void onLoginFinished(int error) {
            // Cleared before the broadcast so a new creation request can start afterwards. Only
            // error 0 sends success true; -4 and every other error send false.
            accountCreating = false;
            Intent intent = new Intent(ACTION_CREATE_ACCOUNT);
            if (error == 0) {
              intent.putExtra("success", true);
              // start to query push message
              HipuApplication.getInstance().startPushQuery();
              HipuApplication.getInstance().bindPushToken(true);
              // init umeng
              HipuApplication.getInstance().initUmengPush();
              // init jpush
              HipuApplication.getInstance().initJpush();
              HipuApplication.getInstance().bindJpushTokenForService();
            } else if (error == -4) {
              intent.putExtra("success", false);
            } else {
              intent.putExtra("success", false);
            }
            sendBroadcast(intent);
          }
        });
        helper.startGuestLogin(true);
        LogUtils.v(TAG, "going to create guest account");
      }
    } else {
      stopSelf();
    }
  }

  // / end account

  // //////////////////////////////////////////////////////////////////
  //
  // top news notification
  //
  private void saveLastTopNews(PushPayload push) {
    // Overwrites the single "top_news" file, so only the latest large picture or custom image push
    // is kept.
    if (push != null) {
      ObjectFileStore.save(push, getLastTopNewsCacheFilePath());
    }
  }


  /**
   * Removes the top news file if it exists.
   */
  public static void deleteLastTopNewsData(PushPayload push) {
    File file = new File(getLastTopNewsCacheFilePath());
    if (file.exists()) {
      file.delete();
    }
  }


  /**
   * Returns null when the file is missing or holds something other than a PushPayload; unlike
   * readLastPushData, there is no age limit.
   */
  public static PushPayload readLastTopNewsData() {
    Object push = ObjectFileStore.load(getLastTopNewsCacheFilePath());

    return push == null ? null : ((push instanceof PushPayload) ? (PushPayload) push : null);
  }

  // //////////////////////////////////////////////////////////////////

  private PushNotificationHelper.PushImageListener notificationListener = new PushNotificationHelper.PushImageListener() {

    // Runs when PushNotificationHelper delivers a rebuilt notification, for example one with an
    // image. It reposts only if the id is still in notifiedIds, and removing the id afterwards
    // makes each rebuild apply once.
    @Override
    public void onNotificationBuilt(int id, Notification notification) {
      LogUtils.d2("Push", "Update image");
      if (PushNotificationHelper.notifiedIds.contains(id)) {
        LogUtils.d2("Push", "SHOWN_NOTIFY_IDS contains id");
        if (longStayNotifyId == id) {
          longStayNotifyId = 0;
          // 如果当前的通知记录ID是长时间停留类型的ID，那么使用TOP_NEWS_NOTIFICATION_ID再次通知提示。
          notificationManager.notify(TOP_NEWS_NOTIFICATION_ID, notification);
        } else if (screenOnNotifyId == id) {
          // 如果当前的通知记录ID是屏幕提醒类型的ID，那么使用SCREEN_ON_NEWS_NOTIFICATION_ID再次通知提示。
          screenOnNotifyId = 0;
          notificationManager.notify(SCREEN_ON_NEWS_NOTIFICATION_ID, notification);
        } else {
          notificationManager.notify(id, notification);
        }
        PushNotificationHelper.notifiedIds.remove(id);
      }
    }
  };

  /**
   * Resetting "last_push_time" to 0 makes readLastPushData treat any later read as expired.
   */
  public static void deleteLastPushData() {
    File file = new File(getLastPushCacheFilePath());

    if (file.exists()) {
      file.delete();
    }

    PrefsStore.putLong("last_push_time", 0L);
  }

  /**
   * 28800000 ms is 8 hours. Example: saved at 10:00, a read at 17:59 loads the file, while a read
   * at 18:01 deletes it and returns null. A time of 0 always counts as expired.
   */
  public static PushPayload readLastPushData() {
    long time = PrefsStore.getLong("last_push_time");
    if (System.currentTimeMillis() - time > 28800000L) {
      deleteLastPushData();
      return null;
    }
    Object push = ObjectFileStore.load(getLastPushCacheFilePath());

    return push == null ? null : ((push instanceof PushPayload) ? (PushPayload) push : null);
  }

  /**
   * Only news payloads are cached, and the save time is recorded for the 8-hour expiry in
   * readLastPushData.
   */
  private void saveLastPush(PushPayload push) {
    if (push != null && push.type.equals("news")) {
      ObjectFileStore.save(push, getLastPushCacheFilePath());
      // 保存账户最近一条有效推送消息的时间
      PrefsStore.putLong("last_push_time", System.currentTimeMillis());
    }
  }

  /**
   * All three files sit in the ImageCache internal directory and are read and written through
   * ObjectFileStore.
   */
  public static String getLastTopNewsCacheFilePath() {
    return ImageCache.getInternalDir() + "/top_news";
  }

  public static String getLastPushCacheFilePath() {
    return ImageCache.getInternalDir() + "/last_push";
  }

  public static String getPushHistoryFilePath() {
    return ImageCache.getInternalDir() + "/push_history";
  }

  /**
   * Runs only while pushHistory is null. Entries that are not String to Long are skipped, and a
   * missing or unreadable file leaves an empty map, so later calls never see null.
   */
  @SuppressWarnings("unchecked")
  private void loadPushHistory() {
    if (pushHistory == null) {
      Object loaded = ObjectFileStore.load(getPushHistoryFilePath());
      if (loaded instanceof HashMap) {
        HashMap<Object, Object> inner = (HashMap<Object, Object>) loaded;
        Iterator<Map.Entry<Object, Object>> iter = inner.entrySet().iterator();
        pushHistory = new HashMap<String, Long>(inner.size());
        while (iter.hasNext()) {
          Map.Entry<Object, Object> entry = iter.next();
          if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof Long)) {
            continue;
          }
          pushHistory.put((String) entry.getKey(), (Long) entry.getValue());
        }
      }

      if (pushHistory == null) {
        pushHistory = new HashMap<String, Long>();
      }
    }
  }

  /**
   * 604800000 ms is 7 days; for example, an entry shown 8 days ago is dropped. Keys are copied
   * before the loop so the map is not read while it is rewritten. If a
   * ConcurrentModificationException is thrown, nothing is saved on that call.
   */
  private void savePushHistory() {
    if (pushHistory != null) {
      final long now = System.currentTimeMillis();
      HashMap<String, Long> filtered = new HashMap<String, Long>();
      Set<String> keys = new HashSet<String>();
      try {
        keys.addAll(pushHistory.keySet());

        for (String key : keys) {
          long time = pushHistory.get(key);
          if (now - time < 604800000L) {
            filtered.put(key, time);
          }
        }

        // keep only the entries of the last week
        pushHistory.clear();
        pushHistory.putAll(filtered);

        ObjectFileStore.save(pushHistory, getPushHistoryFilePath());
      } catch (ConcurrentModificationException ignore) {
      }
    }
  }

  /**
   * Keys use Integer.toString, so an id of -12 is looked up as "-12".
   */
  private boolean hasPushHistory(int id) {
    return pushHistory != null && pushHistory.containsKey(Integer.toString(id));
  }

  private void addPushHistory(int id, int docId) {
    if (pushHistory != null) {
      if (pushHistory.containsKey(docId)) {
        pushHistory.remove(docId);
      }
      // The whole map is written to disk on every add, so the history survives even if onDestroy
      // never runs.
      pushHistory.put(Integer.toString(id), System.currentTimeMillis());
      ObjectFileStore.save(pushHistory, getPushHistoryFilePath());
    }
  }

  // PULL

  private void triggerFetchPush() {
    // Posts to the handler so the pull request is started from the background thread.
    Message msg = serviceHandler.obtainMessage(SERVICE_ALARM_PUSH);
    serviceHandler.sendMessage(msg);
  }

  private void fetchPushFromServer() {
    new ClientPullPoolRequest(pushResultListener).execute();
    LogUtils.v("****", "++++++++++ fetch push api called");
  }

  // end PULL

  // HOT

  private void fetchHotNews(int requestCountPerTime) {
    // count carries the source type 6 or 7; the ChannelNewsListRequest branch reads it back to
    // choose the style and source.
    ChannelNewsListRequest channelNewsRequest = new ChannelNewsListRequest(pushResultListener);
    channelNewsRequest.count = requestCountPerTime;
    channelNewsRequest.execute();
    LogUtils.i(TAG, "handleGetHotNews");
  }

  // end HOT

  private void showNextPush(boolean localOnly, int pushType) {
    // only when push is enabled, we will show up the top news
    if (!HipuApplication.getInstance().mbEnablePush) {
      return;
    }

    // Push must be enabled first. The queue is served oldest first, and the shown docId becomes
    // lastPushDocid. When the queue is empty, a server fetch happens only if localOnly is false,
    // which breaks the loop from the response branch.
    if (localPushQueue.size() > 0) {
      PushPayload pushPayload = localPushQueue.remove(0);
      LogUtils.i(TAG, "picked from local, cache items left:" + localPushQueue.size());
      showPushNotification(pushPayload, pushType);
      PrefsStore.putString("lastPushDocid", pushPayload.docId);
    } else if (!localOnly) {
        fetchHotNews(pushType);
        LogUtils.i(TAG, "try to fetch from server");

    } else {
      LogUtils.i(TAG, "no more top news");
    }
  }


  // common function
  public static void launchService(Context context, Intent intent) {
    // A null context is ignored and a SecurityException from startService is swallowed; other
    // exceptions reach the caller.
    if (context != null) {
      try {
        context.startService(intent);
      } catch (SecurityException e) {
      }
    }
  }


}
