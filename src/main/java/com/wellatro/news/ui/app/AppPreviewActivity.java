/*
 * Shows one channel group as a preview, either as a web page or as a native channel list, and lets
 * the user add it to their own groups. onCreate and onNewIntent read the group ids from the intent
 * or saved state, look the group up in the cached user data and, if it is missing, load it with a
 * GroupPreloadRequest whose callback later fills currentGroup. refreshUi then sets the header and
 * toolbar colours and either starts a content fragment or reuses or replaces the one already
 * shown, with currentGroup and fragment as the shared state. Subscribing goes through
 * ChannelManager and updates the button when its listener answers. For web groups a weak-reference
 * handler rechecks every two seconds whether the page can go back, to show or hide the left
 * button.
 */
package com.wellatro.news.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.CommonBusinessModule;
import unnamed.GroupPreloadRequest;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.PayloadEvent;
import unnamed.ActionLogger;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.ContentFragment;
import unnamed.StatusBarUtil;
import unnamed.TypedItem;
import unnamed.ChannelManager;
import unnamed.NaviChannelFragment;
import unnamed.GroupCommonFragment;
import unnamed.GroupFakeFragment;
import unnamed.GroupWithoutTitleFragment;
import unnamed.AnimationUtil;
import unnamed.AppToast;
import unnamed.Logger;
import unnamed.DialogManager;
import unnamed.VideoPlayerManager;

public class AppPreviewActivity extends HipuBaseAppCompatActivity implements NaviChannelFragment.CallbackHost, GroupWithoutTitleFragment.OnBackListener {
    public static final String TAG = AppPreviewActivity.class.getSimpleName();
    /**
     * Only this message code makes the handler act; any other message is ignored.
     */
    private static final int MSG_CHECK_WEB_BACK = 1001;
    /**
     * Null until a group is known and a fragment type chosen; switchFragment compares its exact
     * class against a fresh choice to decide between reuse and replacement.
     */
    private ContentFragment fragment;
    /**
     * Null until found in the cached user data or loaded; refreshUi does nothing while it is null.
     */
    private ChannelGroup currentGroup;
    private ChannelManager.GroupResultListener subscribeListener; // ChannelManager holds it weakly: kept till the answer comes

    private String groupId;
    /**
     * Drives both the preset lookup in resolveGroup and the GroupPreloadRequest, and fills empty
     * ids of a loaded group.
     */
    private String groupFromId; // preset group from
    /**
     * Compared with SET_TO_CHANNEL in setupNativeFragment; after a state restore it stays null
     * because only the ids are saved.
     */
    private String action;
    private String channelId; // channel to display
    /**
     * When non-empty it takes priority over the first channel's url in both setup and update of
     * the web fragment.
     */
    private String webUrl; //url

    /**
     * Both default to 0 when the extras are absent and are only passed to the page report in
     * resolveGroup.
     */
    private int pageProtoc = 0; // indicate from which page and which position
    private int cardProtoc = 0;

    private Toolbar toolbar;
    private FrameLayout toolbarContainer;
    private TextView titleView;
    private ImageView leftButton;
    private FrameLayout subscribeHint;
    private FrameLayout subscribeBtn;
    private TextView subscribeTv;
    private ProgressBar progressBar;
    /**
     * Written by parseBarColor and read by isDarkBar, so parseBarColor has to run first, as
     * updateToolbarStyle does.
     */
    private boolean useDefaultBarColor = true;
    private View loadingView = null;
    private View emptyTip = null;
    /**
     * The handler holds the activity through a WeakReference, so a check queued two seconds ahead
     * does not keep a closed activity alive.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the ids and currentGroup are already set before any
        // base-class code runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        logDebug("onActivityCreate: ");

        setContentView(R.layout.activity_app_preview);
        pageEnumId = 67;

        // Views must be bound before ensureGroup, because fetchGroup fades in loadingView and the
        // later callbacks touch subscribeHint and emptyTip.
        bindViews();
        ensureGroup();
        refreshUi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that readIntentExtras, called through restoreState(null),
        // reads the new extras.
        setIntent(intent);
        logDebug("onNewIntent: ");

        // Passing null forces the intent path; the existing fragment is kept and refreshUi will
        // switch or update it.
        restoreState(null);
        ensureGroup();
        refreshUi();
    }

    /**
     * A bundle holds only the two ids, so after recreation action, channelId, webUrl and the
     * protoc values keep their initial null or 0.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            readIntentExtras();
        } else {
            restoreFromBundle(savedInstanceState);
        }
        currentGroup = resolveGroup(groupId, groupFromId);
    }

    /**
     * If the group is not cached the load is asynchronous; updateForceDocId does nothing while
     * currentGroup is null and runs again in onTaskFinished.
     */
    private void ensureGroup() {
        if (currentGroup == null) {
            fetchGroup();
        }
        updateForceDocId();
    }

    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("group_id");
        groupFromId = getIntent().getStringExtra("group_from_id");
        action = getIntent().getAction();
        channelId = getIntent().getStringExtra("channelid");
        webUrl = getIntent().getStringExtra("web_app_url");
        pageProtoc = getIntent().getIntExtra("page_protoc", 0);
        cardProtoc = getIntent().getIntExtra("card_protoc", 0);
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        groupId = savedInstanceState.getString("group_id");
        groupFromId = savedInstanceState.getString("group_from_id");
    }

    /**
     * With an empty fromId the group is looked up by groupId among the user's groups and 1101 is
     * reported. Otherwise fromId is tried among the user's groups (1101), then among preset groups
     * (1106, reported whether or not a preset is found). The report reads the fields, which equal
     * the arguments at the single call in restoreState.
     */
    private ChannelGroup resolveGroup(String groupId, String groupFromId) {
        ChannelGroup result;
        if (TextUtils.isEmpty(groupFromId)) {
            result = GlobalDataCache.getInstance().getUserData().findGroup(groupId);
            ActionLogger.reportGroupPageValues(1101, pageProtoc, cardProtoc, this.groupId, this.groupFromId, null);
        } else {
            result = GlobalDataCache.getInstance().getUserData().findGroup(groupFromId);
            if (result == null) {
                result = GlobalDataCache.getInstance().getUserData().findPresetGroup(groupFromId);
                ActionLogger.reportGroupPageValues(1106, pageProtoc, cardProtoc, this.groupId, this.groupFromId, null);
            } else {
                ActionLogger.reportGroupPageValues(1101, pageProtoc, cardProtoc, this.groupId, this.groupFromId, null);
            }
        }
        return result;
    }

    /**
     * Shows the loading view over 300 ms, asks for the group by fromId with the preset flag set,
     * and registers the task with the base class so onTaskFinished can remove it; results come
     * back through onTaskFinished or onFetchCancelled.
     */
    private void fetchGroup() {
        AnimationUtil.fadeIn(loadingView, 300, null);
        GroupPreloadRequest task = new GroupPreloadRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult task) {
                AppPreviewActivity.this.onTaskFinished(task);
            }

            @Override
            public void onCancel() {
                AppPreviewActivity.this.onFetchCancelled();
            }
        });
        task.setGroupIdAndPreset(groupFromId, true);
        this.addTaskToList(task);
        task.dispatch();
    }

    private void onTaskFinished(RequestResult task) {
        // A result arriving after finish() is dropped so no views of a closing screen are touched.
        if (isFinishing()) {
            return;
        }
        this.removeTaskFromList(task);
        AnimationUtil.fadeOutGone(loadingView, 300, null);
        // Safe cast, since this callback is only given to the GroupPreloadRequest built in
        // fetchGroup.
        GroupPreloadRequest preloadTask = (GroupPreloadRequest) task;
        // The loaded group is taken only when both the result and the status report success;
        // otherwise currentGroup keeps its value, null on this path.
        if (preloadTask.getResult().isSuccessful() && preloadTask.getStatus().isSuccessful()) {
            currentGroup = preloadTask.getChannelGroup();
        }
        // A missing group or one with no channels shows the empty tip and hides the subscribe hint
        // instead of building a fragment.
        if (currentGroup == null || currentGroup.channels == null || currentGroup.channels.size() == 0) {
            subscribeHint.setVisibility(View.GONE);
            emptyTip.setVisibility(View.VISIBLE);
            return;
        }
        // Empty ids are filled from groupFromId so isSubscribed, the reports and
        // onSaveInstanceState have an id to use.
        if (TextUtils.isEmpty(currentGroup.fromId)) {
            currentGroup.fromId = groupFromId;
        }
        if (TextUtils.isEmpty(currentGroup.groupId)) {
            currentGroup.groupId = groupFromId;
        }
        updateForceDocId();
        refreshUi();
    }

    /**
     * A cancelled load ends in the same empty state as a failed one.
     */
    private void onFetchCancelled() {
        if (isFinishing()) {
            return;
        }
        subscribeHint.setVisibility(View.GONE);
        emptyTip.setVisibility(View.VISIBLE);
    }

    /**
     * Only when mForceDocId is set, mForceDocIdInChannelId gets the channelId of the first channel
     * ChannelManager lists for this group; a null or empty list, or a null first entry, changes
     * nothing.
     */
    private void updateForceDocId() {
        if (currentGroup != null) {
            List<ChannelInfo2> ch = ChannelManager.getInstance().getGroupChannels(currentGroup.groupId);
            if (ch != null && !ch.isEmpty() && ch.get(0) != null && HipuApplication.getInstance().mForceDocId != null) {
                HipuApplication.getInstance().mForceDocIdInChannelId = ch.get(0).channelId;
            }
        }
    }

    /**
     * leftButton, toolbar and subscribeBtn are null-checked, but subscribeHint, subscribeTv,
     * progressBar, loadingView and emptyTip are used later without checks, so the layout has to
     * contain them.
     */
    private void bindViews() {
        leftButton = (ImageView) findViewById(R.id.left_button);
        titleView = (TextView) findViewById(R.id.title_view);
        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        subscribeHint = (FrameLayout) findViewById(R.id.subscribe_hint);
        subscribeBtn = (FrameLayout) findViewById(R.id.subscribeBtn);
        subscribeTv = (TextView) findViewById(R.id.subscribeTv);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingView = findViewById(R.id.loading);
        emptyTip = findViewById(R.id.emptyTip);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reports the exit with the group's ids before closing the screen.
                    ActionLogger.reportGroupPage(1105,
                            67, currentGroup.groupId, currentGroup.fromId, 0);
                    finish();
                }
            });
        }

        if (subscribeBtn != null) {
            subscribeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribe();
                }
            });
        }

        if (toolbar != null) {
            // The default action bar title is turned off because titleView shows the group name.
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            // Attach a click listener to the toolbar's "up" button
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack(v);
                    }
                });
            }
            // Sets a first status bar style before any group is known; updateToolbarStyle may
            // change it once the group is shown.
            applyLightStatusBar();
        }
    }

    /**
     * The button is disabled and the progress shown until the listener answers, so a second tap
     * cannot start another request. The group is added by name and fromId, and 1100 is reported
     * right away, before the result is known.
     */
    private void subscribe() {
        if (currentGroup != null) {
            subscribeBtn.setEnabled(false);
            subscribeTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ChannelManager.getInstance().modifyChannels(currentGroup.name, currentGroup.fromId, null, null, subscribeListener = new ChannelManager.GroupResultListener() {
                @Override
                public void onGroupChanged(int result, ChannelGroup group) {
                    onSubscribeResult(result, group);
                }
            });
            ActionLogger.reportGroupPage(1100,
                    67, currentGroup.groupId, currentGroup.fromId, 0);
        }
    }

    /**
     * A result of 0 counts as success; on any other value the button is enabled again for a retry.
     * In both cases a non-null group is posted on the EventBus as a PayloadEvent.
     */
    private void onSubscribeResult(int result, ChannelGroup group) {
        subscribeTv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (result == 0) {
            onSubscribeSuccess(group);
        } else {
            showAddFailToast();
            subscribeBtn.setEnabled(true);
        }
        if (group != null) {
            EventBus.getDefault().post(new PayloadEvent(group));
        }
    }

    /**
     * The button stays disabled and turns grey with the added text and no icon, so the group
     * cannot be added twice; the hint slides out over 500 ms.
     */
    private void onSubscribeSuccess(ChannelGroup group) {
        subscribeBtn.setBackgroundResource(R.drawable.black_grey_bt);
        subscribeTv.setText(getResources().getText(R.string.app_added));
        subscribeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        AnimationUtil.animateHide(subscribeHint, 500, R.anim.slide_out_to_bottom, null);

        // The guide is shown when isDisabledTip is true and then marked shown.
        if (DialogManager.getInstance().isDisabledTip()) {
            showAddGroupGuide();
            DialogManager.getInstance().markAddGroupTipShown();
        }

        EventBus.getDefault().post(TypedItem.createNormal(group));
    }

    private void showAddGroupGuide() {
        // Inflated without a parent and added on top of the whole window through the decor view;
        // it starts GONE so the fade-in is visible.
        View v = LayoutInflater.from(this).inflate(R.layout.popup_add_group_guide, null);
        v.setVisibility(View.GONE);
        ((ViewGroup) getWindow().getDecorView()).addView(v);

        AnimationUtil.fadeIn(v, 500, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only fades the overlay out to GONE; it stays attached to the decor view.
                AnimationUtil.fadeOutGone(v, 500, null);
            }
        });
    }

    private void showAddFailToast() {
        AppToast.showToastRes(R.string.app_add_fail, false);
    }

    /**
     * Does nothing until currentGroup exists; the first call starts a fragment, later calls reuse
     * or replace it.
     */
    private void refreshUi() {
        if (currentGroup != null) {
            updateHeader();
            if (fragment == null) {
                startFragment();
            } else {
                switchFragment();
            }
        }
    }

    private void updateHeader() {
        loadingView.setVisibility(View.GONE);
        if (leftButton != null) {
            leftButton.setVisibility(View.GONE);
        }
        // Only groups not yet in the user's own list get the green add button and its hint.
        if (!isSubscribed(currentGroup)) {
            subscribeHint.setVisibility(View.VISIBLE);
            subscribeTv.setText(getResources().getString(R.string.app_recommend_add_to_homepage));
            subscribeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explore_ch_icon_add, 0, 0, 0);
            subscribeBtn.setBackgroundResource(R.drawable.green_bt);
        } else {
            subscribeHint.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setText(currentGroup.name);
        }
        updateToolbarStyle();
    }

    private void updateToolbarStyle() {
        // Without these three views the whole colouring is skipped.
        if (toolbar == null || toolbarContainer == null || titleView == null) {
            return;
        }
        // Must run before isDarkBar because it sets useDefaultBarColor. Trace: bgColor "#FF0000"
        // gives red with the flag false, so a red bar with white icon and text; empty or "null"
        // returns navi_bar_bg with the flag false, so the white style on that colour; an
        // unparsable string throws IllegalArgumentException, sets the flag true and picks the
        // dark-text branch.
        int color = parseBarColor(currentGroup);
        if (isDarkBar(currentGroup)) {
            toolbarContainer.setBackgroundColor(getResources().getColor(R.color.navi_bar_bg));
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.selector_big_back_black_button));
            titleView.setTextColor(getResources().getColor(R.color.text_black));
            applyLightStatusBar();
        } else {
            toolbarContainer.setBackgroundColor(color);
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.selector_big_back_white_button));
            titleView.setTextColor(getResources().getColor(R.color.text_white));
            applyDarkStatusBar();
        }
    }

    private void applyDarkStatusBar() {
        // Where supportsDarkStatusBar is true this asks StatusBarUtil for light mode, otherwise
        // for dark mode.
        if (StatusBarUtil.supportsDarkStatusBar()) {
            StatusBarUtil.setStatusBarLightMode(this);
        } else {
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    private void applyLightStatusBar() {
        if (StatusBarUtil.supportsDarkStatusBar()) {
            StatusBarUtil.setStatusBarDarkMode(this);
        } else {
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    /** A group in the user's own group list counts as subscribed; a preset or preloaded one does not. */
    private static boolean isSubscribed(ChannelGroup group) {
        // Matches on both groupId and fromId, so a loaded group whose ids were filled in by
        // onTaskFinished is matched by those values.
        return GlobalDataCache.getInstance().getUserData().hasGroup(group.groupId, group.fromId);
    }

    private boolean isDarkBar(ChannelGroup group) {
        // Web groups always get the light bar with dark text, whatever their bgColor.
        return useDefaultBarColor || isWebGroup(group);
    }

    private int parseBarColor(ChannelGroup group) {
        int color;
        try {
            // The literal text "null", in any case, is treated like a missing colour.
            if (TextUtils.isEmpty(group.bgColor) || "null".equalsIgnoreCase(group.bgColor)) {
                color = getResources().getColor(R.color.navi_bar_bg);
            } else {
                color = Color.parseColor(currentGroup.bgColor);
            }
            useDefaultBarColor = false;
        } catch (IllegalArgumentException | NullPointerException e) {
            color = getResources().getColor(R.color.navi_bar_bg);
            useDefaultBarColor = true;
        }
        return color;
    }

    /**
     * chooseFragment can leave fragment null, for example for a web group with no channels. In
     * that case no fragment is started.
     */
    private void startFragment() {
        // chooseFragment reports its choice by setting this.fragment, not by returning it.
        chooseFragment(currentGroup);
        if (fragment == null) {
            return;
        }
        logDebug("startFragment: " + fragment.getClass());
        // Arguments and group are set before the commit, so the fragment has them when it is
        // added.
        attachFragment(currentGroup, fragment);
        commitFragment(this.fragment);
    }

    private void chooseFragment(ChannelGroup group) {
        // A group counts as web only with type groupurl and a non-null channel list.
        if (isWebGroup(group)) {
            createWebFragment(group);
        } else {
            createNativeFragment(group);
        }
    }

    private void createWebFragment(ChannelGroup group) {
        // With no channels no web fragment is made and this.fragment keeps its previous value.
        if (group.channels.size() > 0) {
            this.fragment = new YdWebViewFragment();
            // Starts the back-button check two seconds after the web fragment is created.
            scheduleBackCheck();
        }
    }

    /**
     * A null group falls back to the first of the user's groups; nothing is created when that list
     * is empty or when that first group has fromId g90 and no channels.
     */
    public void createNativeFragment(ChannelGroup group) {
        ChannelGroup g = group;
        if (g == null) {
            List<ChannelGroup> list = GlobalDataCache.getInstance().getUserData().getGroups();
            if (list == null || list.size() == 0) {
                return;
            }
            g = list.get(0);
            if (TextUtils.equals("g90", g.fromId) && g.channels == null) {
                return;
            }
        }
        if (g != null) {
            this.fragment = createFragmentFor(g);
        }
    }

    private NaviChannelFragment createFragmentFor(ChannelGroup group) {
        // A group not in the user's list always gets GroupCommonFragment, whatever its type.
        if (!isSubscribed(group)) {
            return new GroupCommonFragment();
        }
        // Types are compared case-insensitively; any other type gets GroupCommonFragment.
        if ("groupext5".equalsIgnoreCase(group.groupType)) {
            return new GroupWithoutTitleFragment();
        } else if ("group_fake".equalsIgnoreCase(group.groupType)) {
            return new GroupFakeFragment();
        } else {
            return new GroupCommonFragment();
        }
    }

    private void attachFragment(ChannelGroup group, ContentFragment f) {
        // The casts in the setup methods hold because chooseFragment picked the fragment type with
        // the same isWebGroup test.
        if (isWebGroup(group)) {
            setupWebFragment(group, f);
        } else {
            setupNativeFragment(group, f);
        }
    }

    private void setupWebFragment(ChannelGroup group, ContentFragment f) {
        YdWebViewFragment webFragment = (YdWebViewFragment) f;
        Bundle bundle = new Bundle();
        // The page is told the combined height of the status bar and toolbar, for example 72 px
        // plus 168 px gives 240.
        int toolbarHeight = StatusBarUtil.getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        bundle.putInt("toolbar_height", toolbarHeight);
        // Relies on at least one channel, which createWebFragment checks before making the
        // fragment.
        if (TextUtils.isEmpty(webUrl)) {
            bundle.putString("url", group.channels.get(0).url);
        } else {
            bundle.putString("url", webUrl);
        }
        webFragment.setArguments(bundle);
        webFragment.setGroup(group);
    }

    private void setupNativeFragment(ChannelGroup group, ContentFragment f) {
        NaviChannelFragment innerFragment = (NaviChannelFragment) f;
        // The current group ids are set before switchGroup, which lets code reading
        // them see the previewed group.
        CommonBusinessModule.getInstance().deviceToken = group.groupId;
        CommonBusinessModule.getInstance().pushToken = group.fromId;
        innerFragment.switchGroup(group.groupId, group.fromId);
        // The pending channel id is only passed on when the activity was opened with the
        // SET_TO_CHANNEL action.
        if ("com.wellatro.action.SET_TO_CHANNEL".equals(action)) {
            innerFragment.setPendingChannelId(channelId);
        }
    }

    private void commitFragment(ContentFragment frag) {
        if (frag == null) {
            return;
        }

        // The title is hidden for GroupWithoutTitleFragment and GroupFakeFragment and shown for
        // all others.
        boolean showTitle = !(frag instanceof GroupWithoutTitleFragment || frag instanceof GroupFakeFragment);
        if (titleView != null) {
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        // commit
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_content, frag).commitNowAllowingStateLoss();
    }

    /**
     * chooseFragment overwrites this.fragment, so the old instance is kept in tempFragment first.
     * If the new choice has the same exact class, the new instance is dropped and the old one is
     * updated in place; otherwise the new one is set up and replaces it. Example: a subscribed
     * groupext5 group replacing a GroupCommonFragment gets a new GroupWithoutTitleFragment. A web
     * group with no channels leaves this.fragment unchanged, so the classes match and the update
     * path runs.
     */
    private void switchFragment() {
        // reuse the current fragment when the group needs the same fragment type
        ContentFragment tempFragment = this.fragment;
        chooseFragment(currentGroup);
        if (tempFragment.getClass() == this.fragment.getClass()) {
            this.fragment = tempFragment;
            updateFragment(currentGroup, this.fragment);
        } else {
            attachFragment(currentGroup, this.fragment);
            commitFragment(this.fragment);
        }
    }

    private void updateFragment(ChannelGroup group, ContentFragment f) {
        if (isWebGroup(group)) {
            updateWebFragment(group, f);
        } else {
            updateNativeFragment(group, f);
        }
    }

    private void updateWebFragment(ChannelGroup group, ContentFragment f) {
        YdWebViewFragment webFragment = (YdWebViewFragment) f;
        // Same url priority as setupWebFragment; reload shows the new page in the existing
        // fragment.
        if (!TextUtils.isEmpty(webUrl)) {
            webFragment.setPageUrl(webUrl);
        } else if (group.channels.size() > 0) {
            webFragment.setPageUrl(group.channels.get(0).url);
        }
        webFragment.setGroup(currentGroup);
        webFragment.reload();
    }

    private void updateNativeFragment(ChannelGroup group, ContentFragment f) {
        // Native fragments are updated by running the full setup again, which switches them to the
        // new group ids.
        setupNativeFragment(group, f);
    }

    private boolean isWebGroup(ChannelGroup group) {
        // Null-safe, so it can be called before any group is loaded.
        return group != null && group.channels != null && "groupurl".equalsIgnoreCase(group.groupType);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the ids of the group as shown, including ids filled in after loading, for
        // restoreFromBundle to read.
        if (currentGroup != null) {
            outState.putString("group_id", currentGroup.groupId);
            outState.putString("group_from_id", currentGroup.fromId);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        if (currentGroup == null || isSubscribed(currentGroup)) {
            return R.layout.toolbar_left_image_layout;
        } else {
            return R.layout.toolbar_left_image_layout;
        }
    }

    @Override
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        // groupext5 and group_fake groups opt out of the base class's translucent bar; every other
        // case, including no group, uses the base behaviour.
        if (currentGroup == null || (!"groupext5".equalsIgnoreCase(currentGroup.groupType) && !"group_fake".equalsIgnoreCase(currentGroup.groupType))) {
            return super.implementTranslucentBarBaseOnBaseActivity();
        }
        return false;
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * Checked in order: with no fragment the activity closes; a floating video is paused instead
     * of leaving; in a web group a page with history steps back, and once its history is used up
     * the left button is hidden and the two-second check restarts; otherwise the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (this.fragment == null) {
            super.onBackPressed();
        } else if (VideoPlayerManager.getInstance().isFloatMode()) {
            VideoPlayerManager.getInstance().pauseCurrent();
        } else if (isWebGroup(currentGroup) && this.fragment instanceof YdWebViewFragment) {
            YdWebViewFragment webFragment = (YdWebViewFragment) this.fragment;
            if (webFragment.canGoBack()) {
                webFragment.goBack();
                if (!webFragment.canGoBack()) {
                    scheduleBackCheck();
                    if (leftButton != null) {
                        leftButton.setVisibility(View.GONE);
                    }
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Passes only the group ids, so the protoc values stay 0 and no url or action is set.
     */
    public static void launchActivity(Context context, ChannelGroup group) {
        Intent intent = new Intent(context, AppPreviewActivity.class);
        intent.putExtra("group_id", group.groupId);
        intent.putExtra("group_from_id", group.fromId);
        context.startActivity(intent);
    }

    public static void launchActivity(Context context, int pageProtoc, int cardProtoc, String groupId, String groupFromId) {
        Intent intent = new Intent(context, AppPreviewActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_from_id", groupFromId);
        intent.putExtra("page_protoc", pageProtoc);
        intent.putExtra("card_protoc", cardProtoc);
        context.startActivity(intent);
    }

    /**
     * Sets no group_id, so resolveGroup looks the group up by fromId, and the given url takes
     * priority over the group's first channel.
     */
    public static void launchWebActivity(Context context, int pageProtoc, String groupFromId, String webUrl) {
        Intent intent = new Intent(context, AppPreviewActivity.class);
        intent.putExtra("group_from_id", groupFromId);
        intent.putExtra("page_protoc", pageProtoc);
        intent.putExtra("web_app_url", webUrl);
        context.startActivity(intent);
    }

    @Override
    public void showBottomBar(boolean show) {
    }

    @Override
    public View getBottomBarAsView() {
        return null;
    }

    private void logDebug(String message) {
        // Logs only when the app's Logger level is VERBOSE or lower.
        if (Logger.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, message);
        }
    }

    /**
     * For a web fragment that can go back, the left button is shown and no further check is
     * queued; otherwise the button is hidden and another check runs in two seconds. Non-web
     * fragments end the loop.
     */
    private void updateBackButton() {
        if (fragment instanceof YdWebViewFragment) {
            if (((YdWebViewFragment) fragment).canGoBack()) {
                if (leftButton != null) {
                    leftButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (leftButton != null) {
                    leftButton.setVisibility(View.GONE);
                }
                scheduleBackCheck();
            }
        }
    }

    private void scheduleBackCheck() {
        // Each call queues one delayed check, which the handler turns into an updateBackButton
        // call.
        Message msg = handler.obtainMessage(MSG_CHECK_WEB_BACK);
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void onNightModeChanged(boolean newMode) {
        super.onNightModeChanged(newMode);
        // Recolours the toolbar and status bar for the new mode.
        updateToolbarStyle();
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * Static so it holds no implicit reference to the activity, only the weak one.
     */
    static class WeakActivityHandler extends Handler {
        private final WeakReference<AppPreviewActivity> activityRef;

        public WeakActivityHandler(AppPreviewActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            AppPreviewActivity activity = activityRef.get();
            // A message that arrives after the activity has been collected is ignored.
            if (activity != null) {
                super.handleMessage(msg);
                if (msg.what == MSG_CHECK_WEB_BACK) {
                    activity.updateBackButton();
                }
            }
        }
    }

}
