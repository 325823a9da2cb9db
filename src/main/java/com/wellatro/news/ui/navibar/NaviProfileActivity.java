/*
 * Shows the user's profile screen. On create it binds the views once. On each resume it binds to
 * the offline download service, refreshes the name, avatar and self-media row from the global
 * account cache, and re-evaluates the push, message, activity and feedback badges. One click
 * handler routes every row: most rows build an Intent that is started at the end with a slide-in
 * animation, while others launch their own screen and return early. Logins started here report
 * through a shared listener, which compares the new user id with lastUserId to decide whether push
 * state must be reset for a different account.
 */
package com.wellatro.news.ui.navibar;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.YdWebViewActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;
import com.wellatro.news.ui.offline.OfflineDownloadActivity;
import com.wellatro.news.ui.offline.OfflineDownloadService;
import com.wellatro.news.ui.settings.FavoriteSearchActivity;
import com.wellatro.news.ui.settings.FeedbackMessageActivity;
import com.wellatro.news.ui.settings.ProfilePageActivity;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;
import com.wellatro.news.ui.settings.SettingsActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.GlobalDataCache;
import unnamed.AppConfig;
import unnamed.BadgeState;
import unnamed.BaseLoginHelper;
import unnamed.UserInfo;
import unnamed.DisplayUtil;
import unnamed.ActivityState;
import unnamed.FeedbackMessagePoller;
import unnamed.HttpDnsManager;
import unnamed.Logger;
import unnamed.ProfileImageUtils;
import unnamed.PushBinder;
import unnamed.AppToast;
import unnamed.ThemeUtils;
import unnamed.XiaomiLoginTask;

@Deprecated
@NBSInstrumented
public class NaviProfileActivity extends HipuBaseAppCompatActivity implements View.OnClickListener, OfflineDownloadService.ProgressCallback {

  /**
   * Tag used for the log lines written when the activity row or self-media row is clicked.
   */
  private static final String logTag = NaviProfileActivity.class.getSimpleName();

  View headerView = null;
  ImageView avatarImage = null;
  TextView nameText = null;
  TextView progressText = null;
  ImageView nightIcon = null;
  ProgressBar downloadProgress = null;
  /**
   * Page identifier, assigned in onCreate before the views are built.
   */
  String pageTag = null;
  ProgressBar loadingProgress = null;
  /**
   * Most recent login helper; the listener treats status 0 as success only while this is non-null.
   */
  BaseLoginHelper loginTask = null;

  TextView messageBadge = null;
  TextView nightText = null;
  ImageView pushBadge = null;
  ImageView activityBadge = null;
  TextView activityNameText = null;
  RelativeLayout wemediaLayout = null;
  ImageView feedbackBadge = null;
  RelativeLayout feedbackLayout;

  /**
   * User id recorded when the profile is opened or a login succeeds; it starts at -1, so the first
   * successful login is compared against -1.
   */
  long lastUserId = -1;
  /**
   * Set when a login starts and cleared when it finishes, or on the next resume, so a spinner left
   * by an interrupted login is hidden.
   */
  boolean loginPending = false;

  private BaseLoginHelper.LoginListener loginListener = new BaseLoginHelper.LoginListener() {
    @Override
    public void onLoginFinished(int status) {
      loadingProgress.setVisibility(View.GONE);
      loginPending = false;
      if (loginTask != null && status == 0) {
        final UserInfo account = GlobalDataCache.getInstance().getAccount();
        // Push and cache state are reset only when the user id differs from the last one seen; a
        // re-login as the same user just refreshes the header.
        if (account.userId != lastUserId) {
          lastUserId = account.userId;

          HipuApplication.getInstance().mbAccountChannged = true;
          UserInfo.clearCache();
          PushBinder pushBinder = new PushBinder(null);
          pushBinder.start();
          HipuApplication.getInstance().startPushQuery();
        }
        refreshUserInfo();
      } else if (status != -2) {
        AppToast.showToastRes(R.string.operation_fail, false);
      }
    }
  };
  /**
   * Non-null only between onServiceConnected and onServiceDisconnected; onPause checks it before
   * replacing the callback.
   */
  private OfflineDownloadService downloadService = null;
  ServiceConnection downloadConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Casts the binder to the service's own binder type, then registers this activity to receive
      // progress, errors and completion.
      downloadService = ((OfflineDownloadService.ServiceBinder) service).getService();
      downloadService.setCallback(NaviProfileActivity.this);

      // When a download is already running, asks the service to resend its last progress so the
      // bar is filled in at once instead of waiting for the next update.
      if (downloadService.isRunning()) {
        downloadService.reportLastProgress(true);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      downloadService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pageTag = "uiNaviProfile";
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.navibar_profile_layout_new);

    bindViews();

    AnalyticsLogger.onEvent(this, "pageNaviProfile");
  }

  @Override
  protected int getToolbarLayoutId() {
    return R.layout.toolbar_main_bg_status_bar_layout;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Binds on every resume, paired with the unbind in onPause; BIND_AUTO_CREATE creates the
    // service if it does not exist.
    bindService(new Intent(this, OfflineDownloadService.class), downloadConnection, Context.BIND_AUTO_CREATE);

    // Header fields are refreshed only when an account is cached; otherwise they keep their
    // previous values.
    if (GlobalDataCache.getInstance().getAccount() != null) {
      refreshUserInfo();
    }

    if (pushBadge != null) {
      if (GlobalDataCache.getInstance().hasNewPush) {
        pushBadge.setVisibility(View.VISIBLE);
      } else {
        pushBadge.setVisibility(View.GONE);
      }
    }
    if (messageBadge != null) {
      // The message badge is considered when either app flag is set or the count is positive. A
      // count of 0 then hides it anyway, a count above 9999 shows "9999+", and any other count
      // shows the number, e.g. 12 shows "12".
      if (HipuApplication.getInstance().mbHasNewsMessage || HipuApplication.getInstance().mbHasNewsNotice ||
          BadgeState.getInstance().getNewMessageCount() > 0) {
        messageBadge.setVisibility(View.VISIBLE);
        int msgCnt = BadgeState.getInstance().getNewMessageCount();
        messageBadge.setTextSize(DisplayUtil.unscaleFont(9.0f));
        if (msgCnt > 9999) {
          messageBadge.setText("9999+");
        } else {
          if (msgCnt == 0) {
            messageBadge.setText("");
            messageBadge.setVisibility(View.GONE);
          } else {
            messageBadge.setText(String.valueOf(msgCnt));
          }
        }
      } else {
        messageBadge.setVisibility(View.GONE);
      }
    }
    // A positive activity count shows the badge and asks the activity state to fetch its data if
    // needed, so the page url is ready for a click.
    if (BadgeState.getInstance().getNewActivityCount() > 0) {
      activityBadge.setVisibility(View.VISIBLE);
      ActivityState.getInstance().fetchIfNeeded();
    } else {
      activityBadge.setVisibility(View.GONE);
    }
    // The activity name is shown whatever the count is.
    activityNameText.setText(BadgeState.getInstance().getNewActivityName());
    if (FeedbackMessagePoller.getInstance().hasUnread()) {
      feedbackBadge.setVisibility(View.VISIBLE);
    } else {
      feedbackBadge.setVisibility(View.GONE);
    }

    if (loginPending && loadingProgress != null) {
      loginPending = false;
      loadingProgress.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Swaps in a callback that ignores every report and asks for no total progress, so reports
    // arriving after pause no longer reach this activity's views.
    if (downloadService != null) {
      downloadService.setCallback(new OfflineDownloadService.ProgressCallback() {
        @Override
        public void onOperationProgress(String oper, String type, int status) {

        }

        @Override
        public void onError(int errorCode, String desc) {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public boolean needTotalProgress() {
          return false;
        }
      });
    }
    // Unbinds on every pause, matching the bind made in each onResume.
    unbindService(downloadConnection);
  }

  /**
   * Wires the fixed rows to onClick and caches the views that resume and refresh update; the
   * self-media row gets its listener later, in refreshUserInfo, and only when the account has
   * self-media.
   */
  private void bindViews() {
    findViewById(R.id.line_favorite).setOnClickListener(this);
    findViewById(R.id.line_push).setOnClickListener(this);
    findViewById(R.id.line_message).setOnClickListener(this);
    findViewById(R.id.line_history).setOnClickListener(this);
    findViewById(R.id.line_activity).setOnClickListener(this);
    findViewById(R.id.line_comment).setOnClickListener(this);
    findViewById(R.id.btn_offline).setOnClickListener(this);
    findViewById(R.id.btn_night).setOnClickListener(this);
    findViewById(R.id.btn_settings).setOnClickListener(this);

    feedbackLayout = (RelativeLayout) findViewById(R.id.btn_feedback);
    feedbackLayout.setOnClickListener(this);
    nightIcon = (ImageView) findViewById(R.id.icon_night);
    avatarImage = (ImageView) findViewById(R.id.img_profile);
    avatarImage.setOnClickListener(this);
    nameText = (TextView) findViewById(R.id.txt_name);
    nameText.setOnClickListener(this);
    loadingProgress = (ProgressBar) findViewById(R.id.progress);
    downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
    progressText = (TextView) findViewById(R.id.txtProgress);
    pushBadge = (ImageView) findViewById(R.id.flagPushIcon);
    messageBadge = (TextView) findViewById(R.id.flagMessageIcon);
    nightText = (TextView) findViewById(R.id.txt_night);
    activityBadge = (ImageView) findViewById(R.id.flagActivityIcon);
    activityNameText = (TextView) findViewById(R.id.activity_name);
    wemediaLayout = (RelativeLayout) findViewById(R.id.lineWemedia);
    feedbackBadge = (ImageView) findViewById(R.id.flagFeedbackIcon);

    SwipableVerticalLinearLayout swipableLayout = (SwipableVerticalLinearLayout) findViewById(R.id.rootContainer);
    // Swiping to the previous item leaves through onBackPressed, so it uses the same exit
    // animation as the back key; the other two gestures do nothing.
    swipableLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
      @Override
      public void showPreviousItem() {
        NaviProfileActivity.this.onBackPressed();
      }

      @Override
      public void showNextItem() {
      }

      @Override
      public void onDoubleClicked() {
      }
    });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // No enter animation for the screen below; this one slides out to the right.
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    Intent intent = null;
    int id = v.getId();
    if (id == R.id.line_favorite) {
      intent = new Intent(this, FavoriteSearchActivity.class);
      AnalyticsLogger.onEvent(this, "profileV2Favorite");
      ActionLogger.logPageEvent(3040, pageEnumId, 0);
    } else if (id != R.id.line_comment) {
      if (id == R.id.line_push) {
        pushBadge.setVisibility(View.GONE);
        intent = new Intent(this, PushNewsListActivity.class);
        new ActionLogger.ActionLogBuilder(3066).send();
        AnalyticsLogger.onEvent(this, "profileV2Push");
      } else if (id == R.id.line_message) {

        messageBadge.setVisibility(View.GONE);

        openMessageCenter();

      } else if (id == R.id.line_history) {
        intent = new Intent(this, ReadingHistoryActivity.class);
        AnalyticsLogger.onEvent(this, "profileV2History");
        new ActionLogger.ActionLogBuilder(3053).send();
      } else if (id == R.id.btn_night) {

        toggleNightMode();

      } else if (id == R.id.btn_offline) {
        openOfflineDownload();
      } else if (id == R.id.btn_settings) {
        intent = new Intent(this, SettingsActivity.class);
      } else if (id == R.id.img_profile || id == R.id.txt_name) {
        // Profile and name clicks are handled by openProfile, which chooses its own transition, so
        // this returns before the shared tail.
        openProfile();
        NBSEventTraceEngine.onClickEventExit();
        return;
      } else if (id == R.id.line_activity) {
        String url = ActivityState.getInstance().getPageUrl();
        // A url that is empty or shorter than 8 characters is rejected. The "no activity" toast
        // appears only when there is also no new activity count; otherwise only the log line is
        // written.
        if (TextUtils.isEmpty(url) || url.length() < 8) {
          Logger.e2(logTag, "Invalid activity page url");
          if (BadgeState.getInstance().getNewActivityCount() < 1) {
            AppToast.showToastRes(R.string.no_activity, false);
          }
          NBSEventTraceEngine.onClickEventExit();
          return;
        }
        YdWebViewActivity.launchActivity(this, R.string.activity_title,
                true, url);
        // Clear the new activity flag
        BadgeState.getInstance().setNewActivityCount(0);
        // After launching, the count is zeroed and the page id committed, so the badge stays
        // hidden on the next resume.
        ActivityState.getInstance().commitPageId();
      } else if (id == R.id.btn_feedback) {
        FeedbackMessageActivity.launch(this);
        // Opens the feedback screen and suppresses the poller's notifications.
        FeedbackMessagePoller.getInstance().suppressNotifications();
        NBSEventTraceEngine.onClickEventExit();
        return;
      } else if (id == R.id.lineWemedia) {
        String sid = GlobalDataCache.getInstance().getCookie();
        final String prefix = "JSESSIONID=";
        // Strips the cookie prefix when present, e.g. "JSESSIONID=abc" becomes "abc"; any other
        // cookie value is passed through unchanged.
        if (sid != null) {
          if (sid.startsWith(prefix)) {
            sid = sid.substring(prefix.length());
          }
        }
        StringBuilder urlBuilder = new StringBuilder();
        // the query carries the session id: never over cleartext
        urlBuilder.append("https://");
        // The test server switches both the host prefix and adds port 3090; production uses the
        // default https port.
        final boolean onTestServer = AppConfig.getInstance().isUsingTestServer();
        if (onTestServer) {
          urlBuilder.append("mptest.");
        } else {
          urlBuilder.append("www.");
        }
        urlBuilder.append("newsapp.example");
        if (onTestServer) {
          urlBuilder.append(":3090");
        }
        urlBuilder.append("/mp");
        urlBuilder.append("?sid=").append(sid).append("&f=android");
        String url = urlBuilder.toString();
        URL parsedUrl = null;
        // If the URL cannot be parsed, parsedUrl stays null and the unresolved string is used.
        // Otherwise the DNS manager's result replaces it, unless that result is null.
        try {
          parsedUrl = new URL(url);
          // process DNS
          parsedUrl = HttpDnsManager.getInstance().resolveUrl(parsedUrl);
        } catch (MalformedURLException e) {

        }
        if (parsedUrl != null) {
          url = parsedUrl.toString();
        }

        // The query carries the session id, so it is left out of the log
        int queryStart = url.indexOf('?');
        Logger.v(logTag, "url=" + (queryStart >= 0 ? url.substring(0, queryStart) : url));

        YdWebViewActivity.launchActivity(this, R.string.we_media,
                true, url);

        NBSEventTraceEngine.onClickEventExit();
        return;
      }
    }
    // Only branches that built an intent reach this start; they all share the slide-in animation.
    if (intent != null) {
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }
    NBSEventTraceEngine.onClickEventExit();
  }

  private void openMessageCenter() {
    startActivity(new Intent(this, MessageCenterFragmentActivity.class));
    AnalyticsLogger.onEvent(this, "profileV2Message");
    ActionLogger.logPageEvent(3047, pageEnumId, 0);
  }

  /**
   * Does nothing when no account is cached. A username starting with "HG_" shows the guest label
   * instead of the nickname. The self-media row, its click listener and its divider are shown
   * together only when the account has self-media.
   */
  private void refreshUserInfo() {
    UserInfo account = GlobalDataCache.getInstance().getAccount();
    if (account != null) {
      if (account.username != null && account.username.startsWith("HG_")) {
        nameText.setText(R.string.guest);
      } else {
        nameText.setText(account.nickname);
      }
      ProfileImageUtils.setProfileImage(avatarImage);

      if (account != null && account.hasWemedia()) {
        wemediaLayout.setVisibility(View.VISIBLE);
        wemediaLayout.setOnClickListener(this);
        findViewById(R.id.divider_mymedia).setVisibility(View.VISIBLE);
      } else {
        wemediaLayout.setVisibility(View.GONE);
        findViewById(R.id.divider_mymedia).setVisibility(View.GONE);
      }
    }
  }

  /**
   * Dereferences the cached account without a null check and records its id, so a later login can
   * tell whether the user changed. An empty username or one not starting with "HG_" opens the
   * profile page. On API 21 and above this uses a shared-element transition on the avatar named
   * "profile". Other usernames go to the login screen.
   */
  private void openProfile() {
    UserInfo account = GlobalDataCache.getInstance().getAccount();
    lastUserId = account.userId;

    if (TextUtils.isEmpty(account.username) || !account.username.startsWith("HG_")) {
      Intent intent = new Intent(this, ProfilePageActivity.class);
      intent.putExtra("hideExtraOption", true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ActivityOptions options = ActivityOptions
            .makeSceneTransitionAnimation(this, avatarImage, "profile");
        ActivityCompat.startActivity(this, intent, options.toBundle());
      } else {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
      }
    } else {
      openLogin();
    }
  }

  /**
   * Marks a login as pending so onResume can clear the spinner. It then registers the shared
   * listener and keeps the task in loginTask, so the listener's success check passes.
   */
  public void onXiaomiLogin() {
    loginPending = true;
    XiaomiLoginTask task = new XiaomiLoginTask(this);
    task.setLoginListener(loginListener);
    loginTask = task;
    task.startLogin();
  }

  private void openLogin() {
    Intent intent = new Intent(this, NormalLoginActivity.class);
    // Request code 101 is matched in onActivityResult.
    startActivityForResult(intent, 101);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only an OK result whose data reports AccountChanged refreshes the header and re-registers
    // push; a cancelled or unchanged login leaves state untouched.
    if (requestCode == 101 && resultCode == RESULT_OK) {
      if (data != null && data.getBooleanExtra("AccountChanged", false)) {
        refreshUserInfo();

        HipuApplication.getInstance().bindPushToken(false);
        HipuApplication.getInstance().startPushQuery();
        HipuApplication.getInstance().initUmengPush();
      }
    }
  }

  private void toggleNightMode() {
    // The theme switch reports whether the mode actually changed, and the two log events are sent
    // only in that case.
    boolean isChanged = ThemeUtils.switchNightMode();
    if (isChanged) {
      new ActionLogger.ActionLogBuilder(3063).send();
      AnalyticsLogger.onEvent(this, "nightModeSwitch");
    }
  }

  private void openOfflineDownload() {
    startActivity(new Intent(this, OfflineDownloadActivity.class));
    overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
  }

  @Override
  public void onOperationProgress(String oper, String type, int status) {
    // Only total-progress reports, type "tp" in any case, move the bar; needTotalProgress
    // returning true asks the service for them.
    if ("tp".equalsIgnoreCase(type)) {
      downloadProgress.setProgress(status);
    }
  }

  @Override
  public void onError(int errorCode, String desc) {
    // Shows the service's description text directly, without mapping the error code.
    AppToast.showToast(desc, false);
  }

  @Override
  public void onCompleted() {
    AppToast.showToast(getString(R.string.offline_download_complete), false);
  }

  @Override
  public boolean needTotalProgress() {
    return true;
  }
}
