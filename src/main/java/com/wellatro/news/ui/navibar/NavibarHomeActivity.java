/*
 * Hosts a NaviChannelFragment, reusing one restored under FRAGMENT_TAG or adding a
 * HomeChannelFragment, above HomeBottomTabViewV2. Tab clicks, launch intents and the back-to-home
 * switch all go through showGroup. showGroup always sets the fragment's pending group and channel.
 * When the fragment is attached, it also switches the group and records the group id and fromId in
 * CommonBusinessModule's deviceToken and pushToken. Other code reads those fields to tell which
 * group is shown. The activity also adds a dimming mask over the root, passes audio on, and lets
 * full-screen video and the fragment handle the back key first.
 */
package com.wellatro.news.ui.navibar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Page;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.AudioItem;
import unnamed.BackInterceptor;
import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.ExperimentConfigManager;
import unnamed.InterestSplashManager;
import unnamed.NaviChannelFragment;
import unnamed.HomeChannelFragment;
import unnamed.RedPointManager;
import unnamed.RefreshTimeUtil;
import unnamed.VideoPlayerManager;

/**
 * The home screen: the channel strip and news pages of the current group (HomeChannelFragment)
 * above the bottom tabs of the groups (home, video, follow, me). Other screens open it on a
 * group or channel with launchToGroup and launchToChannel.
 */
public class NavibarHomeActivity extends HipuBaseAppCompatActivity implements NaviChannelFragment.CallbackHost {

    /**
     * Intent extras read by handleLaunchIntent: the group's fromId, a channel to open, and whether
     * the list should reload.
     */
    public static final String EXTRA_GROUP_FROM_ID = "group_from_id";
    public static final String EXTRA_CHANNEL_ID = "channelid";
    public static final String EXTRA_REFRESH = "refresh";
    public static final String EXTRA_SHOW_EDIT_BUTTON = "show_edit_btn";

    /** The home group; the back key elsewhere comes back to it. */
    public static final String HOME_GROUP = "g90";
    /** The group of followed media accounts. */
    public static final String WELLATRO_HAO_GROUP = "wellatro_hao";

    /**
     * Tag used to find a fragment the system restored, so recreating the activity does not add a
     * second one.
     */
    private static final String FRAGMENT_TAG = "navi_channel";

    private NaviChannelFragment naviFragment;
    private HomeBottomTabViewV2 bottomBar;
    private View mask;
    private boolean newHomePageFlag;

    public static void launchToChannel(Activity activity, String channelId, boolean refresh) {
        launchToChannel(activity, channelId, refresh, false);
    }

    public static void launchToChannel(Activity activity, String channelId, boolean refresh, boolean showEditButton) {
        Intent intent = new Intent(activity, NavibarHomeActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_REFRESH, refresh);
        intent.putExtra(EXTRA_SHOW_EDIT_BUTTON, showEditButton);
        // With both flags, an existing instance on top of the task receives onNewIntent instead of
        // a new instance starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** A null groupFromId opens the home group. */
    public static void launchToGroup(Activity activity, String groupFromId, String channelId, boolean refresh) {
        Intent intent = new Intent(activity, NavibarHomeActivity.class);
        // An empty or null id becomes HOME_GROUP.
        intent.putExtra(EXTRA_GROUP_FROM_ID, TextUtils.isEmpty(groupFromId) ? HOME_GROUP : groupFromId);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_REFRESH, refresh);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void launchWellaTroHaoGroup(Activity activity) {
        launchToGroup(activity, WELLATRO_HAO_GROUP, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navibar_home);

        bottomBar = (HomeBottomTabViewV2) findViewById(R.id.bottom_bar);
        bottomBar.setOnAppClickListener(new HomeBottomTabViewV2.OnAppClickListener() {
            @Override
            public boolean onAppClicked(ChannelGroup group, boolean fromSwipe) {
                // Tab clicks use the group's id and its fromId; no channel is named.
                showGroup(group.groupId, group.fromId, null);
                return true;
            }

            @Override
            public void onFollowClicked() {
                switchTabToWellaTroHao();
            }

            @Override
            public void onProfileClicked() {
                startActivity(new Intent(NavibarHomeActivity.this, NaviProfileActivity.class));
            }
        });

        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof NaviChannelFragment) {
            naviFragment = (NaviChannelFragment) existing;
        } else {
            // The commit runs later, so during the rest of onCreate isAdded() is false. The launch
            // intent then only sets pending ids, which the fragment applies on its resume.
            naviFragment = new HomeChannelFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frag_content, naviFragment, FRAGMENT_TAG)
                    .commit();
        }
        // the badges and the first tab's promotion rule that the tabs and lists read, when due
        if (RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.APPX_UPDATED_CONFIG, true)) {
            // The badge status is fetched only when RefreshTimeUtil reports the update as due.
            RedPointManager.getInstance().fetchBadgeStatus();
        }
        // the tabs of the user's groups; the selected one is visited through the listener above
        bottomBar.loadData();
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the interest question the experiment turns on, once (the config may come after the start)
        InterestSplashManager interest = InterestSplashManager.getInstance();
        if (ExperimentConfigManager.getInstance().isSplashInterestEnabled() && !interest.isInformationLoaded()
                && interest.isSplashInvalid()) {
            interest.showSplash(this);
        }
    }

    @Override
    protected void onDestroy() {
        bottomBar.release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent means later getIntent calls see the newest launch request.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    /** Opens the group and channel the intent names; the fragment takes them on its next resume. */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String groupFromId = intent.getStringExtra(EXTRA_GROUP_FROM_ID);
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        // An intent's group fromId serves as both id and fromId. A named group takes priority over
        // a lone channel id.
        if (!TextUtils.isEmpty(groupFromId)) {
            showGroup(groupFromId, groupFromId, channelId);
        } else if (!TextUtils.isEmpty(channelId)) {
            naviFragment.setPendingChannelId(channelId);
        }
        if (intent.getBooleanExtra(EXTRA_REFRESH, false)) {
            // Only sets a flag; the fragment reloads when it next uses it.
            naviFragment.setNeedsReload(true);
        }
    }

    private void showGroup(String groupId, String groupFromId, String channelId) {
        // Pending ids are set even for an attached fragment, so its next resume lands on the same
        // group.
        naviFragment.setPendingGroupId(groupId);
        if (!TextUtils.isEmpty(channelId)) {
            naviFragment.setPendingChannelId(channelId);
        }
        // Before the fragment is attached, the switch and the module's tokens are left to the
        // fragment's resume.
        if (naviFragment.isAdded()) {
            naviFragment.switchGroup(groupId, groupFromId);
            // the module's current group, as the fragment's resume sets it (back key, selected tab)
            CommonBusinessModule.getInstance().deviceToken = groupId;
            CommonBusinessModule.getInstance().pushToken = groupFromId;
        }
    }

    /** Back to the home group; false when it is already shown. */
    public boolean switchTabToHome() {
        // pushToken holds the fromId of the group shown (deviceToken its id).
        if (HOME_GROUP.equals(CommonBusinessModule.getInstance().pushToken)) {
            return false;
        }
        // HOME_GROUP passes as both id and fromId, matching what the check above reads.
        showGroup(HOME_GROUP, HOME_GROUP, null);
        return true;
    }

    public void switchTabToWellaTroHao() {
        showGroup(WELLATRO_HAO_GROUP, WELLATRO_HAO_GROUP, null);
    }

    /** Marks the home tab as having new content (set from the web pages). */
    public void showNewHomePageFlag() {
        newHomePageFlag = true;
    }

    public boolean hasNewHomePageFlag() {
        return newHomePageFlag;
    }

    /** Dims the screen under a guide shown on top of it. */
    public void showMask() {
        // Created once and reused. Being clickable, it takes touches so views under the guide do
        // not get them.
        if (mask == null) {
            mask = new View(this);
            mask.setBackgroundColor(getResources().getColor(R.color.home_mask));
            mask.setClickable(true);
        }
        // The parent check keeps repeated calls from adding the same view twice, which Android
        // rejects.
        if (mask.getParent() == null) {
            ((FrameLayout) findViewById(R.id.home_root)).addView(mask, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeMask() {
        // Does nothing when the mask was never created or is already detached.
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
    }

    /** Audio started from a card plays through the channel fragment's player. */
    public void playAudio(AudioItem item) {
        naviFragment.forwardEvent(item);
    }

    @Override
    public void showBottomBar(boolean visible) {
        // GONE also gives up the bar's layout space, unlike INVISIBLE.
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getBottomBarAsView() {
        return bottomBar;
    }

    @Override
    public void onBackPressed() {
        // a feed video shown full screen leaves it first
        if (VideoPlayerManager.getInstance().isFullscreen()) {
            VideoPlayerManager.getInstance().setExitFullscreen();
            return;
        }
        // An enabled BackInterceptor fragment takes the key; the activity neither finishes nor
        // goes back.
        if (naviFragment instanceof BackInterceptor && ((BackInterceptor) naviFragment).isEnabled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int getPageEnumid() {
        return Page.NavibarHomeActivity;
    }
}
