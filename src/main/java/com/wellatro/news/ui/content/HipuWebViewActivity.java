/*
 * Hosts a web page inside a web-view fragment, configured from intent extras that the static
 * launchActivity helpers build. onCreate reads the extras and picks one of three toolbar layouts.
 * It passes the ad card, channel group and news item to the fragment, loads the URL and starts a
 * two-second poll that keeps the arrow buttons in step with the page history. For source types 26
 * and 34, back handling first brings another matching task forward or opens the home activity, and
 * finish can wait for the fragment's pending work. The top toolbar can show a title, a header
 * background and an ad logo, each image cached as a file before use.
 */
package com.wellatro.news.ui.content;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.util.activityrecycle.ActivityType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdActionHelper;
import unnamed.AdView;
import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.ImageCache;
import unnamed.ImageWriteRequest;
import unnamed.LogUtils;
import unnamed.WeMediaApplyLauncher;
import unnamed.LoginPosition;
import unnamed.MessageEvent;
import unnamed.NewsItem;
import unnamed.ReportParams;
import unnamed.ReportTracker;
import unnamed.BgMaskController;
import unnamed.StatusBarUtil;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;
import unnamed.ColorUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@ActivityType(contentType = ActivityType.ActivityContentType.NEWS_CONTENT_ACTIVITY)
public class HipuWebViewActivity extends HipuBaseAppCompatActivity implements
		BgMaskController, YdWebViewFragment.PageStateListener, YdWebViewFragment.PageEventListener {

	public static final String WEBVIEW_BAD_PAGE_WIDTH = "BadPageWidth";

	public static final String TOOLBAR_TYPE_BOTTOM = "bottom";
	public static final String TOOLBAR_TYPE_TOP = "top";
	public static final String TOOLBAR_TYPE_IMMERSIVE = "immersive";
	public static final String TOOLBAR_TYPE_TRANSPARENT = "transparent";

	public  ReportParams mPushMeta;

	/**
	 * Toolbar types accepted from the intent; TOOLBAR_TYPE_IMMERSIVE is absent, so
	 * validateToolbarType turns a request for it into bottom.
	 */
	public static final String[] SUPPORTED_TOOLBAR_TYPE = { TOOLBAR_TYPE_BOTTOM, TOOLBAR_TYPE_TOP, TOOLBAR_TYPE_TRANSPARENT };
	private String toolbarType = TOOLBAR_TYPE_BOTTOM;
	private static final String className = HipuWebViewActivity.class.getSimpleName();

	String url;
	String from;
	long cid;
	String docId;
	String logMeta;
	String impId;
	String title;
	String groupId;
	String groupFromId;

	// use a such id where we could check if back by push, 0 will be
	// default
	public int mSourceType;
	
    ImageButton prevButton = null;
    ImageButton nextButton = null;
    private View buttonPanel;
    ImageButton shareButton = null;
    ImageButton backButton;
    TextView adRightTextView;
    FrameLayout shareContainer = null;

	private boolean fromExternal;

	/**
	 * Set only when the launch bundle carries an ad card; it also enables the view-duration report
	 * in onPause.
	 */
	private AdView adCard = null;
	private long resumeTime = 0;

	View btnBackContainer;

	private View bgMaskView;
	private boolean finishing = false;

	private final HipuWebViewActivity.WeakActivityHandler handler = new HipuWebViewActivity.WeakActivityHandler(this);

	/**
	 * Holds the activity through a weak reference so a delayed refresh message still in the queue
	 * does not keep a destroyed activity reachable; once the activity is collected, messages are
	 * dropped.
	 */
	static class WeakActivityHandler extends Handler {
		private final WeakReference<HipuWebViewActivity> activityRef;

		public WeakActivityHandler(HipuWebViewActivity activity) {
			this.activityRef = new WeakReference<HipuWebViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HipuWebViewActivity activity = activityRef.get();
			if (activity != null) {
				super.handleMessage(msg);
				// 1001 is the only code this handler acts on, and scheduleButtonUpdate is what
				// sends it.
				if (msg.what == 1001) {
					activity.updateNavButtons();
				}
			}
		}
	}

	/**
	 * Mirrors the fragment's history into the arrow buttons. Polling continues only while back
	 * navigation is impossible: once the page has history, prev is enabled and no further message
	 * is queued. Example: first check at 2 s finds no history and reschedules for 4 s; if the user
	 * has followed a link by then, prev is enabled and the loop ends.
	 */
	private void updateNavButtons() {
		if (nextButton != null) {
			if (webFragment.canGoForward()) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}
		if (prevButton != null) {
			if (webFragment.canGoBack()) {
				prevButton.setEnabled(true);
			} else {
				prevButton.setEnabled(false);
                scheduleButtonUpdate();

            }
		}
	}

	/**
	 * Queues one refresh of the arrow buttons 2000 ms from now on the weak handler.
	 */
	private void scheduleButtonUpdate() {
        Message msg = handler.obtainMessage(1001);
        handler.sendMessageDelayed(msg, 2000);
    }

	TextView titleView;
	ImageView adLogoView;
	View headerView;
	View maskView;

	protected YdWebViewFragment webFragment;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pageTag and pageEnumId must be set before super.onCreate, which runs before any
		// reporting uses them.
		pageTag = "uiWebView";
		pageEnumId = 27;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Extras are read first because toolbarType, set here, decides the status-bar mode below
		// and which toolbar views hideToolbarViews keeps.
		readIntent(intent);

		setContentView(R.layout.hipu_web_view_layout);

		if (TOOLBAR_TYPE_BOTTOM.equals(toolbarType)) {
			StatusBarUtil.setStatusBarDarkMode(this);
		}

		webFragment = (YdWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);
		prevButton = (ImageButton) this.findViewById(R.id.webview_button_prev);
		nextButton = (ImageButton) this.findViewById(R.id.webview_button_next);
		// Both arrows start disabled; the poll started at the end of onCreate enables them once
		// the fragment has history.
		prevButton.setEnabled(false);
		nextButton.setEnabled(false);

		shareButton = (ImageButton) this.findViewById(R.id.webview_button_share);
		// Share stays hidden unless the ad card asks for it, and disabled until
		// onPageLoadFinished.
		shareButton.setVisibility(View.GONE);
		shareButton.setEnabled(false);
		shareContainer = (FrameLayout) findViewById(R.id.webview_button_share_container);
		shareContainer.setVisibility(View.GONE);

		buttonPanel = findViewById(R.id.buttonPanel);
		btnBackContainer = findViewById(R.id.btnBackContainer);
		maskView = findViewById(R.id.mask);
		// The mask view is looked up as optional, so it is only hidden when the layout has one.
		if (maskView != null) {
			maskView.setVisibility(View.GONE);
		}
		adLogoView = (ImageView) findViewById(R.id.adLogo);
		adRightTextView = (TextView) findViewById(R.id.adRightTextView);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		titleView = (TextView) findViewById(R.id.txtTitle);
		headerView = findViewById(R.id.webHeader);

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		// The fragment reports loading progress through the activity's bar.
		webFragment.setProgressBar(pb);
		hideToolbarViews();

		// Ad launches pass an AdView in the bundle extra: adFeatureFlag 1 turns the fragment's ad
		// feature off and showShare 1 reveals the share button. With a bundle but no card the
		// feature is off; with no bundle at all the activity is also locked to portrait.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			this.adCard = (AdView) bundle.getSerializable("ad_card");
			if (this.adCard != null) {
				webFragment.setAdCard(this.adCard, cid);
				if (this.adCard.getAdFeatureFlag() == 1) {
					webFragment.setAdFeatureEnabled(false);
				}
				if (this.adCard.getShowShare() == 1) {
					this.shareButton.setVisibility(View.VISIBLE);
					this.shareContainer.setVisibility(View.VISIBLE);
				}
			} else {
				webFragment.setAdFeatureEnabled(false);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			webFragment.setAdFeatureEnabled(false);
		}

		// Groups are looked up in the cached user data; an unknown id is ignored and the page
		// loads without group settings.
		if (!TextUtils.isEmpty(groupId)) {
			ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(groupId);
			if (group != null) {
				webFragment.setGroup(group);
				webFragment.applyGroup();
			}
		}

		// The news item arrives in the bundle2 extra that the NewsItem launchActivity overload
		// builds.
		Bundle cardBundle = intent.getBundleExtra("bundle2");
		if (null != cardBundle && cardBundle.getSerializable("card") != null) {
			NewsItem news = (NewsItem) cardBundle.getSerializable("card");
			if (news != null) {
				webFragment.setNewsItem(news);
			}
		}

		webFragment.setPageName("PageWebView");
		// Listeners and referrer are set before loadUrl so they are already in place when this
		// load starts.
		webFragment.setPageEventListener((YdWebViewFragment.PageEventListener) this);
		webFragment.setPageStateListener((YdWebViewFragment.PageStateListener) this);
		webFragment.setReferrer(this.from);
		webFragment.loadUrl(this.url);
		webFragment.setLogParams(this.docId, logMeta, this.impId);

		// The page view is reported here only when the business module cannot run.
		if (!CommonBusinessModule.getInstance().canRun()) {
			UserActionReporter.reportPageView(getPageEnumid(), (ContentValues) null);
		}

		applyTitleHeader();
		// Starts the history poll described at updateNavButtons.
		scheduleButtonUpdate();
	}

	/**
	 * Has an effect only for the top toolbar, because setHeader returns early otherwise; the null
	 * background and logo apply the default header style.
	 */
	private void applyTitleHeader() {
		if (!TextUtils.isEmpty(title)) {
			setHeader(title, null, null);
		}
	}

	/**
	 * The bottom button panel stays only for the bottom type and the floating back button only for
	 * transparent; the top type keeps neither.
	 */
	private void hideToolbarViews() {
		if (!TOOLBAR_TYPE_BOTTOM.equals(toolbarType)) {
			buttonPanel.setVisibility(View.GONE);
		}
		if (!TOOLBAR_TYPE_TRANSPARENT.equals(toolbarType)) {
			btnBackContainer.setVisibility(View.GONE);
		}
	}

	private void readIntent(Intent intent) {
		this.url = intent.getStringExtra("url");
		// cid defaults to -1 when absent and is passed on to the ad card and its duration report.
		this.cid = intent.getLongExtra("cid", -1);
		this.from = intent.getStringExtra("from");
		this.docId = intent.getStringExtra("docid");
		this.logMeta = intent.getStringExtra("logmeta");
		this.impId = intent.getStringExtra("impid");
		this.title = intent.getStringExtra("title");
		this.groupId = intent.getStringExtra("group_id");
		this.groupFromId = intent.getStringExtra("group_from_id");
		// Unknown or missing types collapse to bottom, so toolbarType is never null.
		this.toolbarType = validateToolbarType(intent.getStringExtra("webview_toolbar_type"));
		this.fromExternal = intent.getBooleanExtra("fromExternal", false);
		// External launches forward their deep message as a MessageEvent on the default EventBus.
		if (fromExternal) {
			MessageEvent messageEvent = new MessageEvent(intent.getStringExtra("deepMeassage"));
			EventBus.getDefault().post(messageEvent);
		}

		mSourceType = intent.getIntExtra("source_type", 0);
		// Source type 26 carries push report params; when neither device nor push token is set,
		// both tokens and the current group ids are filled with the same fixed value.
		if (mSourceType == 26) {
			if (intent.getSerializableExtra("push_meta") != null) {
				mPushMeta = (ReportParams) intent.getSerializableExtra("push_meta");
			}

			if (CommonBusinessModule.getInstance().deviceToken == null && CommonBusinessModule.getInstance().pushToken == null) {
				CommonBusinessModule.getInstance().pushToken = "g90";
				CommonBusinessModule.getInstance().deviceToken = "g90";
				currentGroupFromId = "g90";
				currentGroupId = "g90";
			}
		}
	}

	/**
	 * Returns the matching constant rather than the argument; a null or unlisted argument matches
	 * nothing and yields bottom.
	 */
	private String validateToolbarType(String toolbarType) {
		for (String type : SUPPORTED_TOOLBAR_TYPE) {
			if (type.equals(toolbarType)) {
				return type;
			}
		}
		return TOOLBAR_TYPE_BOTTOM; //default
	}

	@Override
	protected int getToolbarLayoutId() {
		// top uses the web-view toolbar layout, transparent the main status-bar layout, and bottom
		// the navibar status-bar layout.
		return TOOLBAR_TYPE_TOP.equals(toolbarType) ? R.layout.toolbar_webview_base_layout
				: TOOLBAR_TYPE_TRANSPARENT.equals(toolbarType) ? R.layout.toolbar_main_bg_status_bar_layout
						: R.layout.toolbar_navibar_bg_status_bar_layout;
	}

	@Override
	protected boolean isCustomToolbar() {
		// This and the translucent-bar override both return true for top and transparent, and
		// false only for bottom.
		return !TOOLBAR_TYPE_BOTTOM.equals(toolbarType);
	}

	@Override
	protected boolean implementTranslucentBarBaseOnBaseActivity() {
		return !TOOLBAR_TYPE_BOTTOM.equals(toolbarType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start of the visible interval that onPause measures.
		resumeTime = System.currentTimeMillis();
		maskView.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only ad pages report time on screen, and intervals of 100 ms or less are dropped;
		// resumed at 10,000 ms and paused at 10,080 ms gives 80 ms, which is not sent.
		if (adCard != null) {
			Long duration = System.currentTimeMillis() - resumeTime;
			if (duration > 100) {
				AdActionHelper.reportViewDuration(adCard, cid, url, duration);
			}
		}
	}

	/**
	 * Removes any previous mask first so at most one mask view sits on the decor view.
	 */
	@Override
	public void showBgMask() {
		removeBgMask();
		bgMaskView = new View(this);
		bgMaskView.setBackgroundColor(getResources().getColor(R.color.share_background));
		((ViewGroup)getWindow().getDecorView()).addView(bgMaskView);
	}

	@Override
	public void removeBgMask() {
		// Does nothing when no mask is shown, and clears the field so the next showBgMask starts
		// fresh.
		if (bgMaskView != null) {
			((ViewGroup)getWindow().getDecorView()).removeView(bgMaskView);
			bgMaskView = null;
		}
	}

	@Override
	public void onBack(View v) {
		// For source types 26 and 34, scans up to 100 running tasks for one whose base activity
		// has the package name checked below, skipping a NavibarHomeActivity-based task with at
		// most one activity. The first other match is brought to the front; with none, an action
		// log is sent and the home activity is launched. A null task list skips both.
		if (mSourceType == 26 ||  mSourceType == 34) {
			// check See if we have already activity in stack
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
			ActivityManager.RunningTaskInfo existingTask = null;
			if (runningTaskInfos != null) {
				Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos.iterator();
				while (iterator.hasNext()) {
					ActivityManager.RunningTaskInfo next = iterator.next();
					String packageName = next.baseActivity.getPackageName();
					String className = next.baseActivity.getClassName();
					if (packageName != null && packageName.equals("com.wellatro.news.ui.content")) {
						if (className.endsWith("NavibarHomeActivity") && next.numActivities <= 1) {
							continue;
						}
						existingTask = next;
						break;
					}
				}
				if (existingTask != null) { // we have some activity, show the top one
					activityManager.moveTaskToFront(existingTask.id, 0);
				} else {
					// need to start a new main activity?
					new UserActionReporter.ActionLogBuilder(3124).send();
					ReportTracker.onEvent(this, "openByPushTopic");
					NavibarHomeActivity.launchToGroup(this, null, null, false);
				}
			}
		}

		// Closes through the overridden finish, which may wait for the fragment's pending work;
		// the group action is reported only when the business module cannot run and a group id is
		// known.
		setResult(RESULT_OK);
        finish();
		overridePendingTransition(0, R.anim.slide_out_right);
		if (!CommonBusinessModule.getInstance().canRun()) {
			if (this.groupId != null || this.groupFromId != null) {
				UserActionReporter.reportGroupAction(1105, this.groupId, this.groupFromId, 27);
			}
		}

	}

	public void onRefresh(View v) {
		webFragment.reload();
	}

	public void goBack(View v) {
		webFragment.goBack();

		// The button state is checked right after goBack, and a refresh is scheduled so the next
		// button follows the forward history; with no history left, polling resumes so the
		// button re-enables when new history appears.
		if (!webFragment.canGoBack()) {
			prevButton.setEnabled(false);
		}
        scheduleButtonUpdate();
	}

	public void goForward(View v) {
		webFragment.goForward();
	}

	public void onShare(View v) {
		webFragment.prepareShare();
		webFragment.share();
	}

	@Override
	public void onBackPressed() {

		// Same task lookup as onBack; it runs on every back press, before the web history check
		// below, even when the press only steps back within the page.
		if (mSourceType == 26 ||  mSourceType == 34) {
			// check See if we have already activity in stack
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
			ActivityManager.RunningTaskInfo existingTask = null;
			if (runningTaskInfos != null) {
				Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos.iterator();
				while (iterator.hasNext()) {
					ActivityManager.RunningTaskInfo next = iterator.next();
					String packageName = next.baseActivity.getPackageName();
					String className = next.baseActivity.getClassName();
					if (packageName != null && packageName.equals("com.wellatro.news.ui.content")) {
						if (className.endsWith("NavibarHomeActivity") && next.numActivities <= 1) {
							continue;
						}
						existingTask = next;
						break;
					}
				}
				if (existingTask != null) { // we have some activity, show the top one
					activityManager.moveTaskToFront(existingTask.id, 0);
				} else {
					// need to start a new main activity?
					new UserActionReporter.ActionLogBuilder(3124).send();
					ReportTracker.onEvent(this, "openByPushTopic");
					NavibarHomeActivity.launchToGroup(this, null, null, false);
				}
			}
		}

		// Web history is used up first; the activity closes only when the page cannot go back.
		if (webFragment.canGoBack()) {
			webFragment.goBack();
		} else {
			setResult(RESULT_OK);
			// An IllegalStateException from the framework back handling is swallowed: the exit
			// transition is skipped but the group report below still runs.
			try {
				super.onBackPressed();
				overridePendingTransition(0, R.anim.slide_out_right);
			}catch (IllegalStateException e){

			}

			if (!CommonBusinessModule.getInstance().canRun()) {
				if (this.groupId != null || this.groupFromId != null) {
					UserActionReporter.reportGroupAction(1105, this.groupId, this.groupFromId, 27);
				}
			}
		}
	}

	/**
	 * Shorthand for a bottom-toolbar launch with no title and not marked external.
	 */
	public static void launchActivity(Context context, String url, String impId, String logmeta) {
		launchActivity(context, url, TOOLBAR_TYPE_BOTTOM, null, impId, logmeta, false, null);
	}

	public static void launchActivity(Context context, String url, String toolbarType,	String title, String impId, String logmeta) {
		launchActivity(context, url, toolbarType, title, impId, logmeta, false, null);
	}

	/**
	 * Returns without starting anything when the item or its url is missing. The item is placed in
	 * the bundle2 extra that onCreate reads, and also directly as card.
	 */
	public static void launchActivity(Context context, NewsItem item, String toolbarType, String title) {
		if (item == null || TextUtils.isEmpty(item.url)) {
			return;
		}
		Intent intent = new Intent(context, HipuWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", item);
		intent.putExtra("bundle2", bundle);
		intent.putExtra("card", item);
		intent.putExtra("url", item.url);
		intent.putExtra("webview_toolbar_type", toolbarType);
		intent.putExtra("impid", item.impId);
		intent.putExtra("title", title);
		intent.putExtra("logmeta", item.logMeta);
		context.startActivity(intent);
	}

	/**
	 * No source_type extra is set, so the activity reads the default 0 and skips the task lookup
	 * on back.
	 */
	public static void launchActivity(Context context, String url, String toolbarType,	String title, String impId, String logmeta, boolean fromExternal, String deepMeassage) {
		Intent intent = new Intent(context, HipuWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("webview_toolbar_type", toolbarType);
		intent.putExtra("impid", impId);
		intent.putExtra("title", title);
		intent.putExtra("logmeta", logmeta);
		intent.putExtra("fromExternal", fromExternal);
		intent.putExtra("deepMeassage", deepMeassage);
		context.startActivity(intent);
	}

	/**
	 * The only overload that sets source_type, which decides whether back runs the task lookup.
	 */
	public static void launchActivity(Context context, String url, String toolbarType,	String title, String impId, String logmeta, boolean fromExternal, String deepMeassage, int sourceType) {
		Intent intent = new Intent(context, HipuWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("webview_toolbar_type", toolbarType);
		intent.putExtra("impid", impId);
		intent.putExtra("title", title);
		intent.putExtra("logmeta", logmeta);
		intent.putExtra("fromExternal", fromExternal);
		intent.putExtra("deepMeassage", deepMeassage);
		intent.putExtra("deepMeassage", deepMeassage);
		intent.putExtra("source_type", sourceType);
		context.startActivity(intent);
	}


	/**
	 * No toolbar type is passed, so the page opens with the bottom toolbar; the ids drive the
	 * group lookup in onCreate and the group report on exit.
	 */
	public static void launchActivityFromGroup(Context context, String url, String groupId, String groupFromId) {
		Intent intent = new Intent(context, HipuWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_from_id", groupFromId);
		context.startActivity(intent);
	}

	/**
	 * Share becomes usable only after a page finishes loading.
	 */
	@Override
	public void onPageLoadFinished() {
		shareButton.setEnabled(true);
	}

	/**
	 * Worked values: API 19 gives 770 | 0x1000 = 4866; API 16 gives 770 | 1 = 771; API 14 gives 0
	 * | 1 = 1; API 11 to 13 keep 0, which clears all flags.
	 */
	public void hideNavigationBar() {
		int uiOptions = 0;

		// 770: layout stable, layout hide navigation, hide navigation; 0x1000: immersive sticky
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions = 770;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= 0x1000;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uiOptions |= 1;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Blanks the page on destroy; any failure is only printed.
			webFragment.loadUrl("about:blank");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (prevButton != null) {
	        prevButton.removeCallbacks(null);
        }
		
	}

	@Override
	public void onPagePreload(String url) {
		
	}

	/**
	 * With no pending fragment work the activity finishes at once and the page is unloaded;
	 * otherwise finishing is delayed 2500 ms and the page is not unloaded here.
	 */
	@Override
	public void finish() {
		if (!webFragment.hasPendingWork()) {
			super.finish();
			webFragment.unloadPage();
			return;
		}

		// The delayed close runs on a new Handler bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishSuper();
			}
		}, 2500);
	}

	/**
	 * Inside the anonymous Runnable, super would refer to Runnable's superclass, so this helper is
	 * needed to reach the activity's own finish and skip the override.
	 */
	private void finishSuper(){
		super.finish();
	}

	public void setHeader(String title, String headerBgUrl, String adLogoUrl) {
        // Only the top toolbar has a header to style; other types ignore every argument.
        if (!TOOLBAR_TYPE_TOP.equals(toolbarType)) {
            return;
        }

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		// With a background image the back icon is tinted with panel_bg and the title gets the
		// white text colour for the current theme; the image itself may arrive later from a
		// download.
		if (!TextUtils.isEmpty(headerBgUrl)) {
			// Adjust navigation button color according background header
			Drawable drawable = backButton.getDrawable().mutate();
			backButton.setImageDrawable(ColorUtils.tintDrawable(drawable, getResources().getColorStateList(R.color.panel_bg)));

			// Adjust title text color according background header
			loadHeaderBackground(headerBgUrl);
			int textColor = ThemeManager.getInstance().isNightMode() ? getResources().getColor(R.color.text_white_nt) : getResources().getColor(R.color.text_white);
			titleView.setTextColor(textColor);
		} else {
			applyDefaultHeaderStyle();
		}

		// A logo URL shows the logo view before its image loads; without one the logo is cleared
		// and hidden, and the right-side text appears only when the activity title equals the
		// we_media string.
		if (!TextUtils.isEmpty(adLogoUrl)) {
			adLogoView.setVisibility(View.VISIBLE);
			loadAdLogo(adLogoUrl);
		} else {
			adRightTextView.setVisibility(View.GONE);
			adLogoView.setImageDrawable(null);
			adLogoView.setVisibility(View.GONE);
			if(TextUtils.equals(this.title, getResources().getText(R.string.we_media))){
				adRightTextView.setVisibility(View.VISIBLE);
				setupWeMediaApply();
			}
		}
	}

	/**
	 * Turns the right-side text into the apply entry; the trace engine enter and exit calls
	 * bracket the handler body.
	 */
	private void setupWeMediaApply() {
		adRightTextView.setText(getResources().getText(R.string.apply_wedia));
		adRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				UserActionReporter.reportClick(0, LoginPosition.WEBVIEW_WEMEDIA.toString());
				new WeMediaApplyLauncher(HipuWebViewActivity.this).startWeMediaApply(LoginPosition.WEBVIEW_WEMEDIA);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	private void loadAdLogo(String adLogoUrl) {
        // Images are cached by URL at a fixed path; an existing file is used at once without a
        // request.
        final String path = ImageCache.getCachePath(adLogoUrl, 0);
        final File file = new File(path);

        if (file.exists()) {
        	setAdLogoDrawable(path);
        } else {
			// The request writes into path, and success is judged by the file's presence; a
			// missing file hides the logo. A request error only logs, and the logo view keeps the
			// visible state set in setHeader.
			new ImageWriteRequest(adLogoUrl, new Response.Listener<Void>() {
				@Override
				public void onResponse(Void response) {
					if (file.exists()) {
						setAdLogoDrawable(path);
					} else {
						//暂时不显示不显示，没有找到图片
						adLogoView.setVisibility(View.GONE);
						LogUtils.e2(className, "Download file error." + adLogoUrl);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.e2(className, "Download file error." + adLogoUrl);
				}
			}, path);
		} 
	}

	private void setAdLogoDrawable(String path) {
		try {
			Drawable drawable = null;
			if(!TextUtils.isEmpty(path)) {
				drawable = Drawable.createFromPath(path);
				// Scales by density squared over three: at density 3 scale is 1 and a 40 px tall
				// image becomes 120 px; at density 2 scale is about 0.667 and it becomes about 53
				// px.
				float density = getResources().getDisplayMetrics().density;
				float scale = density / 3;
				ViewGroup.LayoutParams params = adLogoView.getLayoutParams();
				params.height = (int) (drawable.getIntrinsicHeight() * scale * density);
				params.width = (int) (density * (scale * drawable.getIntrinsicWidth()));
				adLogoView.setLayoutParams(params);
			}
			// An empty path sets a null drawable, clearing the logo without touching its layout;
			// any failure is printed and logged.
			adLogoView.setImageDrawable(drawable);
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.e2(className, "Serious error occurred.");
		}
	}

	private void loadHeaderBackground(String headerBgUrl) {
        final String path = ImageCache.getCachePath(headerBgUrl, 0);
        final File file = new File(path);

        if (file.exists()) {
        	setHeaderBackgroundDrawable(path);
        } else {
			// A finished request with no file falls back to the default header style; a request
			// error only logs, leaving the tinted header without an image.
			new ImageWriteRequest(headerBgUrl, new Response.Listener<Void>() {
				@Override
				public void onResponse(Void response) {
					if (file.exists()) {
						setHeaderBackgroundDrawable(path);
					} else {
						applyDefaultHeaderStyle();
						LogUtils.e2(className, "Download file error." + headerBgUrl);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.e2(className, "Download file error." + headerBgUrl);
				}
			}, path);
		} 
	}

	private void setHeaderBackgroundDrawable(String path) {
		try {
			Drawable drawable = null;
			if(!TextUtils.isEmpty(path)) {
				drawable = Drawable.createFromPath(path);
			}
			// setBackground exists from API 16; older versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				headerView.setBackground(drawable);
			} else {
				headerView.setBackgroundDrawable(drawable);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.e2(className, "Serious error occurred.");
		}
	}

	/**
	 * Restores the theme's bar and title colours, hides the ad logo and resets the back icon to
	 * the black selector, undoing any tint from setHeader.
	 */
	private void applyDefaultHeaderStyle() {
		int navBarColor;
		int textColor;
		Resources res = getResources();
		if (ThemeManager.getInstance().isNightMode()) {
			navBarColor = res.getColor(R.color.navi_bar_bg_nt);
			textColor = res.getColor(R.color.title_text_nt);
		} else {
			navBarColor = res.getColor(R.color.navi_bar_bg);
			textColor = res.getColor(R.color.title_text);
		}
		headerView.setBackgroundColor(navBarColor);
		titleView.setTextColor(textColor);
		adLogoView.setVisibility(View.GONE);
		backButton.setImageResource(com.wellatro.news.R.drawable.selector_big_back_black_button);
	}

	/**
	 * Ignores empty titles and does nothing while titleView is still null.
	 */
	public void setWebViewTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			if (titleView != null) {
				titleView.setText(title);
			}
		}
	}
}
