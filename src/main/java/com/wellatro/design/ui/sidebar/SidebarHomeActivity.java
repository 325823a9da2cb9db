/*
 * Runs the home screen: a ChannelFragment news list in the main area and a MenuFragment in a left
 * SlidingMenu, under a head bar with toggle, title, refresh and search controls. onCreate sets up
 * the window, both fragments, the menu, the head bar, background services and a loading broadcast
 * receiver. switchChannel turns a channel id into a source type, a title and a bundle for
 * ChannelFragment.loadChannel. onResume may restart the activity or jump to the user guide;
 * otherwise it handles reset-to-home, pending tips and the recommend dialog. channelId,
 * channelName and sourceType are shared state written to saved instance state and to the "lastPos"
 * preferences on exit, and onDestroy removes the tip window and receiver before starting cleanup
 * services.
 */
package com.wellatro.design.ui.sidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;
import com.wellatro.design.R;
import com.wellatro.design.ReportService;
import com.wellatro.design.ui.HipuSlideBaseFragementActivity;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.design.ui.search.XCategoryChannelListActivity;

import java.util.Date;
import java.util.UUID;

import unnamed.ExploreFragment;
import unnamed.SidebarRequestCallback;
import unnamed.RecommendFriendListener;
import unnamed.HidePopupTask;
import unnamed.NightModeListener;
import unnamed.OnMenuClosedListener;
import unnamed.OnMenuCloseListener;
import unnamed.OnMenuOpenedListener;
import unnamed.OnMenuOpenListener;
import unnamed.ExploreTipClickListener;
import unnamed.TipDismissTask;
import unnamed.TipFocusListener;
import unnamed.ExitCleanupTask;
import unnamed.LoadingReceiver;
import unnamed.MenuFragment;
import unnamed.ChannelFragment;
import unnamed.RecommendFriendDialog;
import unnamed.TipManager;
import unnamed.ConfigManager;
import unnamed.ConfigKey;
import unnamed.PrefsHelper;
import unnamed.UiManager;
import unnamed.RequestCodes;
import unnamed.AppFlags;
import unnamed.GlobalDataCache;
import unnamed.Analytics;
import unnamed.AppExitHelper;
import unnamed.ProcessState;
import unnamed.RequestCallback;
import unnamed.Logger;

public class SidebarHomeActivity extends HipuSlideBaseFragementActivity implements View.OnClickListener {
  public FrameLayout rootContainer;
  long lastBackTime = 0;
  boolean skipCacheClear = false;
  ExploreFragment tipHelper = null;

  public MenuFragment menuFragment = null;
  private ChannelFragment channelFragment;
  View headBar = null;
  ImageButton toggleButton = null;
  ImageView refreshButton = null;
  ImageView searchButton = null;
  TextView titleView = null;
  View centerSection = null;
  public SlidingMenu slidingMenu = null;
  boolean menuOpened = false;
  boolean tipShown = true;
  public boolean hasNewChannels = false;
  public View mask = null;
  private boolean searchClicked = false;
  RequestCallback newsListener = new SidebarRequestCallback(this);

  /**
   * The static trigger and getter methods let receivers, listeners and tasks held outside this
   * class reach its private helpers.
   */
  public static void triggerExploreTip(SidebarHomeActivity sidebar) {
    sidebar.showExploreTip();
  }

  public static void triggerDismissLoginTip(SidebarHomeActivity sidebar) {
    sidebar.dismissLoginTip();
  }

  public static void triggerRemoveTipView(SidebarHomeActivity sidebarActivity) {
    sidebarActivity.removeTipView();
  }

  public static void triggerLoginTip(SidebarHomeActivity sidebar) {
    sidebar.showLoginTip();
  }

  public static void triggerRefreshAnimation(SidebarHomeActivity sidebar) {
    sidebar.startRefreshAnimation();
  }

  public static void triggerStopRefresh(SidebarHomeActivity sidebar) {
    sidebar.stopRefreshAnimation();
  }

  public static ChannelFragment getChannelFragment(SidebarHomeActivity sidebar) {
    return sidebar.channelFragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Menu request results go to menuFragment only when it exists. Request code 119 only hides the
    // mask, and every other code goes to the base class.
    if (RequestCodes.MENU_REQUEST == requestCode && menuFragment != null) {
      menuFragment.onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == 119) {
      if (mask != null)
        mask.setVisibility(View.GONE);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // A second back press within 10 seconds exits
    Date d = new Date();
    // lastBackTime of 0 means there was no earlier press. With a first press at 1000 ms, a press
    // at 9000 ms (8000 ≤ 10000) exits. A press at 12000 ms (11000 > 10000) is treated as a new
    // first press and re-stamps the time.
    if (lastBackTime != 0 && d.getTime() - lastBackTime <= 10000) {
      AppExitHelper.onExit(this, HipuApplication.getInstance().getCurrentUser());
      // The position is saved and the login popup dismissed before super.onBackPressed finishes
      // the activity; ExitCleanupTask starts afterwards.
      saveLastPosition();
      dismissLoginTip();
      super.onBackPressed();
      new ExitCleanupTask(this).execute();
    } else {
      lastBackTime = d.getTime();
      Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();

      // On a first press while a user channel is showing (sourceType 0), the fragment also gets
      // the back press for that channel.
      if (sourceType == 0) {
        channelFragment.handleBackPressed(channelId);
      }
    }
  }


  private String channelName = null;
  private String channelId = null;
  /**
   * sourceType is 1 for the "-999" main-page channel, 4 for "-998" and 0 for any other channel, as
   * set in switchChannel.
   */
  private int sourceType = 1;
  private int lastIndex = 0;

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.centerSection:
        channelFragment.refresh();
        return;
      case R.id.btnToggle:
        toggle();
        return;
      case R.id.btnSearch:
        // searchClicked makes onResume restore the plain search icon, replacing the red
        // new-channels icon. The current channel id reaches the search screen through
        // unregisterTopUiReceiver, which returns channelId.
        searchClicked = true;
        Intent intent = new Intent(this, XCategoryChannelListActivity.class);
        intent.putExtra("channel_id", unregisterTopUiReceiver());
        startActivity(intent);
        return;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Window window = getWindow();
    // Window features have to be requested before content is set, so these calls come before
    // super.onCreate and setContentView.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    super.onCreate(savedInstanceState);

    // Both branches pass false to setTranslucentStatus; only the content background color differs.
    if (nightMode) {
      if (HipuApplication.setTranslucentStatus(this, false))
        getWindow().getDecorView().findViewById(android.R.id.content)
                      .setBackgroundColor(getResources().getColor(R.color.topbar_bg_nt));
    } else {
      if (HipuApplication.setTranslucentStatus(this, false))
        getWindow().getDecorView().findViewById(android.R.id.content)
                      .setBackgroundColor(getResources().getColor(R.color.topbar_bg));
    }

    Analytics.onEvent(this, "viewPopularNewsList");
    sourceType = 1;
    lastIndex = 0;

    channelName = getString(R.string.main_page_channel);
    channelId = "-999";
    Bundle bundle = new Bundle();
    bundle.putString("channelid", channelId);
    bundle.putInt("source_type", sourceType);
    bundle.putString("channelname", channelName);
    bundle.putInt("lastIndex", lastIndex);

    // The null checks keep an existing fragment instance rather than creating a second one.
    if (channelFragment == null) {
      channelFragment = new ChannelFragment();
    }

    if (app.nightMode) {
      setContentView(R.layout.sidebar_content_night);
    } else {
      setContentView(R.layout.sidebar_content);
    }
    // The flags above let the layout extend under the status bar, so the content is padded down by
    // the status bar height to keep the head bar visible.
    int statusH = HipuApplication.getInstance().getStatusBarHeight();
    getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, statusH, 0, 0);
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, channelFragment)
                  .commitAllowingStateLoss();

    rootContainer = (FrameLayout) findViewById(R.id.root_container);

    setBehindContentView(R.layout.sidebar_menu);
    // NightModeListener is registered only when this instance creates its menu fragment.
    if (menuFragment == null) {
      menuFragment = new MenuFragment();
      UiManager.getInstance().addListener(new NightModeListener(this));
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment)
                  .commitAllowingStateLoss();

    slidingMenu = getSlidingMenu();
    slidingMenu.setMode(SlidingMenu.LEFT);
    Bundle bundle2 = new Bundle();
    bundle2.putInt("source_type", 1);
    // The channel fragment starts with source_type 1, which matches the main-page defaults set
    // above.
    channelFragment.setArguments(bundle2);

    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    if (nightMode) {
      slidingMenu.setShadowDrawable(R.drawable.shadow_night);
    } else {
      slidingMenu.setShadowDrawable(R.drawable.shadow);
    }

    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//侧边栏挤占屏幕的率
    slidingMenu.setSecondaryWidthOffsetRes(R.dimen.slidingmenu_right_offset);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    initHeadBar();
    mask = findViewById(R.id.mask);


    slidingMenu.setOnClosedListener(new OnMenuClosedListener(this));
    slidingMenu.setOnCloseListener(new OnMenuCloseListener(this));
    slidingMenu.setOnOpenedListener(new OnMenuOpenedListener(this));
    slidingMenu.setOnOpenListener(new OnMenuOpenListener(this));

    // The stored flag defaults to false, so the explore tip stays eligible until showExploreTip
    // records it as shown.
    tipShown = PrefsHelper.getBoolean("tip_explore_channels", false);

    // Background services are not started in test mode.
    if (!AppFlags.testMode)
      HipuApplication.getInstance().startServices();
    registerLoadingReceiver();

    TipManager tipManager = TipManager.getInstance();
    hasNewChannels = tipManager.hasNewChannelTip();
    // A pending new-channel tip switches the search icon to its red variant, and the flag is
    // cleared so the red icon appears only for this launch.
    if (hasNewChannels) {
      if (nightMode) {
        searchButton.setImageResource(R.drawable.selector_btn_explore_red_nt);
      } else {
        searchButton.setImageResource(R.drawable.selector_btn_explore_red);
      }
      tipManager.clearNewChannelTip();
    }

    Analytics.onEvent(this, "PageHomeActivity");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.log("SidebarHomeActivity", "*** on Destroy called");
    // skipCacheClear is set in onResume when leaving for the user guide, so the image cache
    // service is started only when the config enables it and the guide path was not taken.
    if (!skipCacheClear) {
      // Clear image cache
      if (ConfigManager.getBoolean(ConfigKey.CLEAR_IMAGE_CACHE, false)) {
        Intent intentService = new Intent(SidebarHomeActivity.this, HipuService.class);
        intentService.putExtra("service_type", 20);
        startService(intentService);
      }
    }

    Intent serviceIntent = new Intent(this, HipuService.class);
    serviceIntent.putExtra("service_type", 30);
    startService(serviceIntent);

    removeTipView();
    unregisterLoadingReceiver();
    TipManager.getInstance().setTipPending(false);
    HipuApplication.getInstance().updateChannels();
    HipuApplication.getInstance().cleanUp();

    // A non-empty stored "mid" is written back and logged. Otherwise the ReportService report
    // action is started.
    String mid = PrefsHelper.getString("mid");
    if (!TextUtils.isEmpty(mid)) {
      PrefsHelper.putString("mid", mid);
      Analytics.onEvent(this, "mid", mid);
    } else {
      Intent uploadIntent = new Intent(this, ReportService.class);
      uploadIntent.setAction(ReportService.REPORT_XIAOMI_ID_ACTION);
      startService(uploadIntent);
    }

    // clear status
    if (ProcessState.getInstance().state == 100 || !ProcessState.getInstance().isActive()) {
      ProcessState.getInstance().state = 0;
    }
  }

  public View tipView = null;

  public WindowManager windowManager = null;

  BroadcastReceiver loadingReceiver = null;

  /**
   * Shows a tip layout as a separate floating window near the top left. For example, with
   * scaledDensity 2.0 on a normal screen it sits at x=80, y=20 px, and on a large screen at x=130.
   * The window is not focusable, and TipDismissTask is posted to run after 5 seconds.
   */
  private void showTip(int layout, View.OnClickListener listener) {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

    DisplayMetrics dm = app.getDisplayMetrics();
    if (HipuApplication.getInstance().isLargeScreen()) {
      layoutParams.x = (int) (65 * dm.scaledDensity);
    } else {
      layoutParams.x = (int) (40 * dm.scaledDensity);
    }
    layoutParams.y = (int) (10 * dm.scaledDensity);
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    layoutParams.windowAnimations = 0;

    tipView = LayoutInflater.from(this).inflate(layout, null);

    tipView.postDelayed(new TipDismissTask(this), 5000);

    tipView.setOnFocusChangeListener(new TipFocusListener(this));
    // The inflated layout's root has to be a LinearLayout, or this cast throws.
    LinearLayout layoutTip = (LinearLayout) tipView;
    if (listener != null) {
      layoutTip.setOnClickListener(listener);
    }
    if (windowManager == null) {
      windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    }
    // A BadTokenException is swallowed, but tipView stays set; removeTipView tolerates a view that
    // was never added.
    try {
      windowManager.addView(tipView, layoutParams); // 创建view
    } catch (WindowManager.BadTokenException e) {
    }
  }

  private void setTitle(String myTitle) {
    titleView.setText(myTitle);
  }

  private void initHeadBar() {
    headBar = findViewById(R.id.headBar);
    toggleButton = (ImageButton) headBar.findViewById(R.id.btnToggle);
    refreshButton = (ImageView) headBar.findViewById(R.id.btnRefresh);
    searchButton = (ImageView) headBar.findViewById(R.id.btnSearch);
    titleView = (TextView) headBar.findViewById(R.id.txtTitle);
    centerSection = headBar.findViewById(R.id.centerSection);
    centerSection.setOnClickListener(this);
    toggleButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    // The title falls back to the main-page name when no channel name has been set yet.
    if (TextUtils.isEmpty(channelName)) {
      setTitle(getString(R.string.main_page_channel));
    } else {
      setTitle(channelName);
    }
  }

  private void saveLastPosition() {

    // "lastPos" uses the same keys as onSaveInstanceState. commit writes synchronously, and it
    // runs during exit.
    SharedPreferences posPref = getSharedPreferences("lastPos", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = posPref.edit();
    editor.putString("channelname", channelName);
    editor.putString("channelid", channelId);
    editor.putInt("source_type", sourceType);
    if (channelFragment != null) {
      editor.putInt("newsIndex", channelFragment.getNewsIndex());
    }
    editor.commit();
  }

  private void resetChannelState() {
  }


  private void removeTipView() {
    //关闭tip窗口
    if (tipView != null) {
      try {
        // Removal failures are ignored and the field is cleared either way, so repeated calls do
        // nothing.
        windowManager.removeView(tipView);
      } catch (Exception ignore) {
      }
      tipView = null;
    }
  }

  private void startRefreshAnimation() {
    if (refreshButton != null) {
      Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
      refreshButton.startAnimation(rotate);
    }
  }

  private void stopRefreshAnimation() {
    if (refreshButton != null) {
      refreshButton.clearAnimation();
    }
  }

  private void registerLoadingReceiver() {
    // A new receiver is created on each registration; unregisterLoadingReceiver in onDestroy pairs
    // with it and nulls the field.
    loadingReceiver = new LoadingReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.wellatro.design.newslist_loading");
    registerReceiver(loadingReceiver, filter);
  }

  private void unregisterLoadingReceiver() {
    if (loadingReceiver != null) {
      unregisterReceiver(loadingReceiver);
      loadingReceiver = null;
    }
  }

  private PopupWindow tipPopup;

  private void showRecommendFriendDialog() {
    Analytics.onEvent("recommend_friend_dialog_pop_up");
    new RecommendFriendDialog().setMessage(getString(R.string.recommend_friend_message))
                  .setCancelText(getString(R.string.recommend_cancel))
                  .setConfirmText(getString(R.string.recommend_confirm))
                  .setListener(new RecommendFriendListener(this))
                  .create(this).show();
  }

  private void showLoginTip() {
    // Any popup already showing is dismissed first, so at most one is held. The popup is sized to
    // the drawable's intrinsic size and placed at 68 and 88 times density; with density 3.0 that
    // is x=204, y=264 px. HidePopupTask runs 3 seconds later.
    dismissLoginTip();
    float scale = HipuApplication.getInstance().getDisplayMetrics().density;
    ImageView view = new ImageView(this);
    view.setImageResource(R.drawable.tips_left_login);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    view.setBackgroundColor(Color.TRANSPARENT);
    view.setLayoutParams(layoutParams);
    tipPopup = new PopupWindow(view, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
    tipPopup.setOutsideTouchable(true);
    tipPopup.showAtLocation(getWindow().getCurrentFocus(), Gravity.LEFT | Gravity.TOP, (int) (68 * scale), (int) (88 * scale));
    new Handler().postDelayed(new HidePopupTask(this), 3000);
  }

  private void dismissLoginTip() {
    if (tipPopup != null) {
      tipPopup.dismiss();
      tipPopup = null;
    }
  }

  private void showExploreTip() {
    // The tip shows only while both menus are closed and it has not been shown before. The flag is
    // saved to preferences, so later launches skip it too.
    if (!tipShown && !slidingMenu.isSecondaryMenuShowing() && !slidingMenu.isMenuShowing()
                  && !slidingMenu.isSecondaryMenuShowing() && !tipShown) {
      tipShown = true;
      PrefsHelper.putBoolean("tip_explore_channels", true);
      showTip(R.layout.tip_explore_channels, new ExploreTipClickListener(this));
    }
  }

  /**
   * Puts back the normal search icon for the current theme, replacing the red new-channels
   * variant.
   */
  public void registerTopUiReceiver() {
    if (nightMode) {
      searchButton.setImageResource(R.drawable.selector_btn_explore_nt);
    } else {
      searchButton.setImageResource(R.drawable.selector_btn_explore);
    }
  }

  public void switchChannel(String id, String name) {
    Bundle bundle = new Bundle();
    // Picking the channel already shown only closes the menu, with no reload. Otherwise "-999" and
    // "-998" map to fixed names and source types 1 and 4. Any other id, for example ("123",
    // "Tech"), becomes source type 0, and only that case puts the id in the bundle.
    if (channelId != null && channelId.equals(id)) {
      Logger.d("SidebarHomeActivity", "ChannelId not changed");
      getSlidingMenu().showContent();
    } else {
      startRefreshAnimation();
      if (id
                    .equals("-999")) {
        sourceType = 1;
        channelName = getString(R.string.main_page_channel);
        channelId = "-999";

        bundle.putInt("source_type", sourceType);
        bundle.putString("channelname", channelName);
        Analytics.onEvent(this, "viewPopularNewsList");
      } else if (id.equals("-998")) {
        sourceType = 4;
        channelName = getString(R.string.hot_news_channel);
        channelId = "-998";

        bundle.putInt("source_type", sourceType);
        bundle.putString("channelname", channelName);
        Analytics.onEvent(this, "viewHostNewsList");
      } else {
        sourceType = 0;
        channelName = name;
        channelId = id;
        bundle.putInt("source_type", sourceType);
        bundle.putString("channelid", id);
        bundle.putString("channelname", name);
        Analytics.onEvent(this, "viewUserChnNewsList");
      }
      channelFragment.loadChannel(bundle);

      resetChannelState();
      setTitle(channelName);
      getSlidingMenu().showContent();
    }
  }
  public String unregisterTopUiReceiver() {
    return channelId;
  }

  public void refreshNewsList() {
    if (channelFragment != null) {
      channelFragment.refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // needRestart relaunches a fresh instance with a new UUID. needShowGuide opens the guide and
    // sets skipCacheClear so onDestroy skips the cache clear. The normal resume work runs only
    // when neither flag applies.
    if (app.needRestart) {
      app.needRestart = false;
      Intent intent = new Intent(this, SidebarHomeActivity.class);
      String uuid = UUID.randomUUID().toString();
      HipuApplication.getInstance().setUuid(uuid);
      intent.putExtra("uuid", uuid);
      startActivity(intent);
      finish();
    } else if (app.needShowGuide()) {
      skipCacheClear = true;
      app.setNeedShowGuide(false);
      Intent intent = new Intent(this, UserGuideActivity.class);
      String uuid = UUID.randomUUID().toString();
      HipuApplication.getInstance().setUuid(uuid);
      intent.putExtra("uuid", uuid);
      startActivity(intent);
      finish();
    } else {
      if (GlobalDataCache.getInstance().exploreTipPending) {
        showExploreTip();
      }

      if (app.resetToHome) {
        app.resetToHome = false;
        sourceType = 1;
        channelName = getString(R.string.main_page_channel);
        // switchChannel does not reload when "-999" is already current, so the explicit refresh
        // below makes the list reload either way.
        switchChannel("-999", null);
        if (channelFragment != null) {
          channelFragment.refresh();
        }

        if (menuFragment != null)
          menuFragment.selectChannel("-999");
        GlobalDataCache.getInstance().exploreTipPending = true;
        HipuApplication.getInstance().homeResetCount++;
        // Channels are updated on every 15th reset to home, for example the 15th and 30th.
        if (HipuApplication.getInstance().homeResetCount % 15 == 0) {
          HipuApplication.getInstance().updateChannels();
        }
      }

      Analytics.onEvent(this, "enterHomePage");

      // TipManager tracks the recommend-friends tip, so the dialog is shown once it is needed and
      // then marked as shown.
      if (TipManager.getInstance().needShowTip("tip_recommend_friends")) {
        showRecommendFriendDialog();
        TipManager.getInstance().setTipShown("tip_recommend_friends");
      }

      if (searchClicked) {
        registerTopUiReceiver();
      }

      // UiManager is attached to the root container on every normal resume.
      UiManager.getInstance().attach(this, rootContainer);
      UiManager.getInstance().onActivityResume(this);

    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same keys as the "lastPos" preferences written in saveLastPosition.
    outState.putString("channelname", channelName);
    outState.putString("channelid", channelId);
    outState.putInt("source_type", sourceType);
    if (channelFragment != null) {
      outState.putInt("newsIndex", channelFragment.getNewsIndex());
    }
  }
}
