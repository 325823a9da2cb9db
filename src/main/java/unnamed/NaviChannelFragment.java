/*
 * An abstract host fragment that shows the channels of one channel group as a tab strip over a
 * ViewPager, and keeps that group in step with CommonBusinessModule, whose deviceToken holds the
 * group id and whose pushToken holds the group's fromId. Subclasses call initNaviViews to build
 * the pager, adapter, top bar and video players. Later onResume, which uses those views directly,
 * works out which group and channel to show and registers with EventBus; onPause unregisters. Page
 * and tab listeners then drive child-page scroll states, refresh checks and analytics. Around that
 * flow the fragment shows one tip bubble at a time, a location-switch dialog for local channels
 * and a recommend-friends dialog, and forwards lifecycle calls to an audio host.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.GroupChannelListEditActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.navibar.PagerSlidingTabStrip;
import com.wellatro.news.ui.navibar.TopInfoBar;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.settings.RecommendToFriendActivity;
import com.wellatro.news.ui.widgets.dialog.LocationSwitchSimpleDialog;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.video.view.FloatView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UserActionReporter.ActionLogBuilder;

/**
 * Subclasses supply shouldRefreshForGroup and getLogTag. They must call initNaviViews before the
 * first onResume, because onResume uses topInfoBar, channelAdapter and viewPager without checking
 * them.
 */
public abstract class NaviChannelFragment extends ContentFragment implements BackInterceptor,
    ChannelManager.GroupListener, TopInfoBar.OnColorChangeListener {

    /**
     * The host activity must implement this; onAttach throws ClassCastException otherwise.
     * showBubble uses it to reveal the bottom bar and to anchor each bubble just above it.
     */
    public interface CallbackHost {
        void showBottomBar(boolean visible);

        View getBottomBarAsView();
    }

    /**
     * animateImageToTarget calls this when the flying image ends, or at once when the platform is
     * too old to animate.
     */
    public interface AnimationFinishedCallback {
        void onAnimationFinished();
    }

    /**
     * viewPager, tabStrip and channelAdapter stay null until initNaviViews runs, so the public
     * getters check them before use.
     */
    protected ViewPager viewPager;
    protected LinearLayout container;
    protected PagerSlidingTabStrip tabStrip;
    protected GroupChannelPagerAdapter channelAdapter;
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    protected CallbackHost callbackHost;
    protected TopInfoBar topInfoBar;

    protected FrameLayout toolbarContainer;

    protected View baseToolbarContainer;//基础toolbar
    /**
     * Resolved by switchGroup from groupId; it is null when the cache has no group with that id.
     */
    protected ChannelGroup currentGroup;
    /**
     * All delayed work goes through this Handler: bubble display and dismissal, channel refresh
     * checks and page recording. It is bound to the looper of the thread that creates the
     * fragment.
     */
    protected Handler handler = new Handler();

    /**
     * Time of the last accepted channel-edit click, used by onChannelEditClick to drop repeat
     * clicks within one second.
     */
    protected long lastClickTime;
    int defaultTabLimit = 3;
    /**
     * Both pending ids are read and then cleared in the next onResume, so a value set while the
     * fragment is paused takes effect when it comes back.
     */
    protected String pendingGroupId;
    protected String pendingChannelId;
    /**
     * Written only by onEventMainThread from RefreshStateEvent and read through isPullRefreshing.
     */
    private boolean pullRefreshing = false;

    /**
     * Null until switchGroup or the delayed fallback in onResume sets it; an empty groupId makes
     * onResume choose a group itself.
     */
    protected String groupId = null;
    protected String groupFromId = null;

    /**
     * 标记是否需要重置tabStrip的滚动
     */
    public boolean scrollResetPending = false;

    /**
     * 标记是否需要在其他条件不满足的情况下仍需要重新加载
     */
    protected boolean needsReload = false;

    /**
     * Copied from the StyleConfig given to initNaviViews; it keeps its default of true when that
     * config is null.
     */
    private boolean topBarVisible = true;

    /**
     * Filters the group updates delivered to onGroupResult; only groups accepted here can trigger
     * a channel refresh.
     */
    public abstract boolean shouldRefreshForGroup(ChannelGroup group);

    /**
     * Returns null when the views are not built yet or the adapter has no channel at the current
     * index.
     */
    public String getCurrentChannelId() {
        String result = null;
        if (viewPager != null && channelAdapter != null) {
            int index = viewPager.getCurrentItem();
            ChannelInfo2 channel = channelAdapter.getChannel(index);
            if (channel != null) {
                result = channel.channelId;
            }
        }
        return result;
    }

    /**
     * Same lookup as getCurrentChannelId but returns the whole channel; null under the same
     * conditions.
     */
    public ChannelInfo2 getCurrentChannel() {
        ChannelInfo2 channel = null;
        if (viewPager != null && channelAdapter != null) {
            int index = viewPager.getCurrentItem();
            channel = channelAdapter.getChannel(index);
        }
        return channel;
    }

    /**
     * for ChannelManager.GroupListener
     * {@inheritDoc}
     */
    @Override
    public final void onGroupResult(int resultCode, ChannelGroup group) {
        // Only result code 0 is acted on. Any other code, or a null group, leaves the channels
        // unchanged.
        if (resultCode == 0) {
            if (group != null && shouldRefreshForGroup(group)) {
                // refreshIfSameGroup adds a further check: the group's fromId must equal this
                // fragment's token before the adapter reloads.
                refreshIfSameGroup(group);
            }
        }
    }

    /**
     * The ids are stored before the adapter is told, so later reads of groupId and groupFromId
     * match what the adapter shows. The HomeChannelFragment hooks are chosen by whether the new
     * fromId is g90, compared case-insensitively.
     */
    public void switchGroup(String groupId, String groupFromId) {
        this.groupId = groupId;
        this.groupFromId = groupFromId;
        // currentGroup can be null here when the id is unknown; updateHighlightColor then does
        // nothing.
        currentGroup = GlobalDataCache.getInstance().getUserData().getGroupById(this.groupId);
        if (topInfoBar != null) {
            topInfoBar.setGroup(currentGroup);
        }

        updateHighlightColor(currentGroup);
        if (channelAdapter != null) {
            channelAdapter.setGroup(this.groupId, this.groupFromId);
        }

        if (this instanceof HomeChannelFragment) {
            if ("g90".equalsIgnoreCase(groupFromId)) {
                ((HomeChannelFragment) this).onEnterHomeGroup();
            } else {
                ((HomeChannelFragment) this).onEnterOtherGroup();
            }
        }
    }

    /**
     * Groups whose fromId is groupKeyW, groupKeyY or g90 use the preloader's highlight colour
     * resource; any other group uses getTabTextColor. Nothing happens while group or tabStrip is
     * null.
     */
    private void updateHighlightColor(ChannelGroup group) {
        if (group != null && tabStrip != null) {
            int textColor = -1;
            if (ChannelGroup.groupKeyW.equalsIgnoreCase(group.fromId)
                || ChannelGroup.groupKeyY.equalsIgnoreCase(group.fromId)
                || "g90".equalsIgnoreCase(group.fromId)) {
                textColor = getResources().getColor(FeedPreloader.getHighlightColorRes());
            } else {
                textColor = getTabTextColor(group);
            }
            // -1 marks that no colour was found, for example when getTabTextColor runs before the
            // fragment is added. The strip's current highlight is then kept.
            if (textColor != -1) {
                tabStrip.setHighLightTextColor(textColor);
            }
        }
    }

    /**
     * The event's contents are not read. The decision rests only on the module's current
     * pushToken: when it is g90 or g184, every registered group listener is told about that group
     * with code 0, which brings this fragment back into onGroupResult. A group the cache cannot
     * find arrives as null and is ignored there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChannelForSpecifiedGroup(GroupSwitchEvent event) {
        boolean showYG = "g90"
            .equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken);
        boolean showYP = "g184"
            .equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken);
        if ((showYG || showYP) && !TextUtils.isEmpty(CommonBusinessModule.getInstance().pushToken)) {
            ChannelManager.getInstance().notifyGroupListeners(0,
                GlobalDataCache.getInstance().getUserData().findGroup(CommonBusinessModule.getInstance().pushToken));
        }
    }

    /**
     * @param imageUrl  图片URL
     * @param clickRawX X坐标
     * @param clickRawY Y坐标
     * @param toX       目标位置X
     * @param toY       目标位置Y
     * @param callback  动画结束后同步回调
     */
    @SuppressLint("NewApi")
    public void animateImageToTarget(
        String imageUrl, int clickRawX, int clickRawY, int toX, int toY,
        final AnimationFinishedCallback callback) {
        // On platforms older than Honeycomb no image is added; the callback runs at once, so
        // callers go on as if the animation had finished.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (callback != null) {
                callback.onAnimationFinished();
            }
            return;
        }
        // The image goes into the window's decor view so it can travel over every other view. The
        // raw click coordinates become its top-left margins.
        final FrameLayout decorView = (FrameLayout) getActivity().getWindow()
            .getDecorView();
        final YdNetworkImageView imageView = new YdNetworkImageView(getActivity());

        // With an empty URL nothing is added and the callback is not called.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(clickRawX, clickRawY, 0, 0);
        imageView.setImageUrl(imageUrl, 3, (imageUrl.startsWith("http:")));
        decorView.addView(imageView, params);
        // Short trips take 400 ms and long ones 800 ms. On a 1920 px tall screen, moving from y
        // 1500 to 600 gives 900 * 2 = 1800 ≤ 1920, so 400 ms; moving from 1800 to 100 gives 3400,
        // so 800 ms.
        boolean shortDistance = Math.abs(toY - clickRawY) * 2 <= ScreenUtil.getScreenHeight();
        // The image fades to half opacity and shrinks to 40% while it is translated by the
        // distance from the click point to the target, so it ends near (toX, toY) measured from
        // its starting margin.
        imageView
            .animate()
            .alpha(0.5f)
            .scaleX(0.4f)
            .scaleY(0.4f)
            .setDuration(shortDistance ? 400 : 800)
            .translationX(toX - clickRawX)
            .translationY(toY - clickRawY)
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    // The callback runs before the image is removed, so it can still rely on the
                    // image being in the decor view.
                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        if (callback != null) {
                            callback.onAnimationFinished();
                        }
                        decorView.removeView(imageView); // remove from window
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                }).start();
    }

    /**
     * When the video tip is due, it is shown 2 seconds later and the PopupTipManager is then
     * disabled. Otherwise the manager is disabled at once. onEventMainThread repeats this logic
     * when a ConfigUpdateEvent arrives.
     */
    protected void scheduleBubbleCheck() {
        if (PopupTipManager.getInstance().shouldShowVideoTip()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    showGotoVideoTip();
                    PopupTipManager.getInstance().enabled = false;
                }
            }, 2000);
        } else {
            PopupTipManager.getInstance().enabled = false;
        }
    }

    /**
     * Holds the single bubble. While it is non-null, showBubble refuses to build another;
     * dismissBubble resets it to null.
     */
    PopupWindow bubblePopup;

    /**
     * 显示指定类型的气泡，避免重复显示若干条气泡
     */
    protected boolean showBubble(
        ImageCacheManager.TipBubbleType bubbleType) {
        boolean result = false;
        String bubbleTypeStr = null;
        if (bubblePopup == null) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return result;
            }

            ImageView arrowImg = new ImageView(activity);
            Bitmap bitmap = ImageCacheManager.getInstance().getBubbleBitmap(bubbleType);
            if (bitmap != null) {
                arrowImg.setImageBitmap(bitmap);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                arrowImg.setBackgroundColor(Color.TRANSPARENT);
                arrowImg.setLayoutParams(layoutParams);

                int width = arrowImg.getDrawable().getIntrinsicWidth();
                int height = arrowImg.getDrawable().getIntrinsicHeight();
                // The bitmap is scaled by density / 3. At density 3.0 a 300x150 bitmap stays
                // 300x150; at density 2.0 it becomes 200x100.
                float scale = (float) (ScreenUtil.getDensity() / 3.0);
                bubblePopup = new PopupWindow(arrowImg, (int) (width * scale), (int) (height * scale));
                bubblePopup.setOutsideTouchable(false);
                bubblePopup.setFocusable(false);
                View target = null;
                // The bottom bar is shown before its position is read, so the bubble is anchored
                // to where the bar actually sits.
                if (callbackHost != null) {
                    callbackHost.showBottomBar(true);
                    target = callbackHost.getBottomBarAsView();
                }
                // Without an anchor view the half-built popup is dropped, so a later call can try
                // again.
                if (target == null) {
                    bubblePopup = null;
                } else {
                    int xOffset = 0;
                    ContentValues cv = new ContentValues();
                    int[] location = new int[2];
                    target.getLocationOnScreen(location);
                    // The bubble's top is placed one bubble height above the anchor's top, so its
                    // bottom edge touches the bar. An anchor at y 1800 with a 100 px bubble gives
                    // 1700.
                    int yBottomPositionOfParent = location[1] - bubblePopup.getHeight();

                    // For devices of one brand the status bar height is added to the y position,
                    // and only when that height is known (above 0).
                    if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                        int statusBarHeight = getStatusBarHeight();
                        if (statusBarHeight > 0) {
                            yBottomPositionOfParent += statusBarHeight;
                        }
                    }

                    // The refresh bubble is placed against the left edge. width / 10 * 0 evaluates
                    // to 0, so there is no horizontal offset.
                    if (ImageCacheManager.TipBubbleType.PressHomeToRefresh == bubbleType) {
                        bubbleTypeStr = "REFRESH_BUBBLE";
                        xOffset = bubblePopup.getWidth() / 10 * 0;
                        bubblePopup.showAtLocation(container, Gravity.LEFT | Gravity.TOP, xOffset,
                            yBottomPositionOfParent);
                    } else if (ImageCacheManager.TipBubbleType.InterestsFolderMovedHere == bubbleType
                        ||
                        ImageCacheManager.TipBubbleType.LongPressToManage == bubbleType) {
                        if (bubbleType == ImageCacheManager.TipBubbleType.LongPressToManage) {
                            bubbleTypeStr = "MANAGEMANT_BUBBLE";
                        } else {
                            bubbleTypeStr = "CHANNELGROUP_BUBBLE";
                        }
                        bubblePopup.showAtLocation(container, Gravity.CENTER_HORIZONTAL
                            | Gravity.TOP, 0, yBottomPositionOfParent);
                    } else if (ImageCacheManager.TipBubbleType.AddMoreApps == bubbleType) {
                        bubbleTypeStr = "GROUPCENTER_BUBBLE";
                        xOffset = bubblePopup.getWidth() / 5 * 0;
                        bubblePopup.showAtLocation(container, Gravity.RIGHT | Gravity.TOP, xOffset,
                            yBottomPositionOfParent);
                    } else if (ImageCacheManager.TipBubbleType.GotoVideoAppTip == bubbleType) {
                        xOffset = 0 - Math.min(HipuApplication.getInstance().mScreenWidth,
                            HipuApplication.getInstance().mScreenHeight) / 8;
                        bubblePopup.showAtLocation(container, Gravity.CENTER_HORIZONTAL
                            | Gravity.TOP, xOffset, yBottomPositionOfParent);
                        bubbleTypeStr = "VIDEO_BUBBLE";
                    } else if (ImageCacheManager.TipBubbleType.AppsMovedHere == bubbleType) {
                        xOffset = bubblePopup.getWidth() / 5 + 0;
                        bubblePopup.showAtLocation(container, Gravity.CENTER_HORIZONTAL
                            | Gravity.TOP, xOffset, yBottomPositionOfParent);
                    } else {
                        bubblePopup = null;
                        return result;
                    }

                    // The action log carries the bubble type under bubbles_type. It is sent only
                    // for types that set bubbleTypeStr.
                    if (!TextUtils.isEmpty(bubbleTypeStr)) {
                        cv.put("bubbles_type", bubbleTypeStr);
                        new ActionLogBuilder(1901).setPageId(17).setExtras(cv).send();
                    }

                    // Every bubble dismisses itself after 5 seconds, which also frees the slot for
                    // the next bubble.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dismissBubble();
                        }
                    }, 5 * 1000);

                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The popup is dismissed only while the activity is alive. Any exception is printed rather
     * than thrown, and the finally block always clears the reference, so showBubble can run again
     * even after a failure.
     */
    public void dismissBubble() {
        try {
            if (bubblePopup != null && !(getActivity() == null || getActivity().isFinishing())) {
                bubblePopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bubblePopup = null;
        }
    }

    /**
     * The condition is checked again because this runs after a delay. The tip is marked as shown
     * only when showBubble reports that it really appeared.
     */
    private void showGotoVideoTip() {
        if (PopupTipManager.getInstance().shouldShowVideoTip()) {
            if (showBubble(ImageCacheManager.TipBubbleType.GotoVideoAppTip)) {
                PopupTipManager.getInstance().markVideoAppTipShown(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar and tab strip are registered with the video manager as this fragment's
        // visible views before the player is attached to the fragment below.
        VideoPlayerManager.getInstance().addFragmentVisibleView(this, baseToolbarContainer);
        VideoPlayerManager.getInstance().addFragmentVisibleView(this, tabStrip);
        applyStatusBarMode(NightModeManager.getInstance().isNightMode());
        // A host activity that tracks the selected fragment is told this one is now selected.
        if (getActivity() instanceof FragmentSelectionListener) {
            FragmentSelectionListener listener = (FragmentSelectionListener) getActivity();
            listener.setSelectedFragment(this);
        }
        VideoPlayerManager.getInstance().attachToFragment(this);
        ChannelManager.getInstance().ensureChannelsLoaded(false);
        // The group is looked up by the module's deviceToken, then by g90. If neither is cached,
        // g90 is looked up again after one second, for the case where the channels are still
        // loading.
        ChannelGroup group = GlobalDataCache
            .getInstance()
            .getUserData()
            .findGroup(
                CommonBusinessModule.getInstance().deviceToken);
        if (group == null) {
            group =
                GlobalDataCache.getInstance().getUserData().findGroup("g90");
            if (group == null) {
                // This delayed path sets only the ids, the adapter and the top bar. Unlike
                // switchGroup, it leaves currentGroup and the tab highlight colour as they were.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChannelGroup group = GlobalDataCache
                            .getInstance()
                            .getUserData()
                            .findGroup(
                                "g90");
                        if (group != null) {
                            groupId = group.groupId;
                            groupFromId = group.fromId;
                            if (channelAdapter != null) {
                                channelAdapter.setGroup(groupId, groupFromId);
                            }
                            if (topInfoBar != null) {
                                topInfoBar.setGroup(group);
                            }
                        }
                    }
                }, 1000);
            }
        }

        // A first start names no group: the fragment shows the current one (the module's token, else
        // g90) and makes it the module's current group.
        if (group != null && TextUtils.isEmpty(groupId)) {
            switchGroup(group.groupId, group.fromId);
            CommonBusinessModule.getInstance().deviceToken = group.groupId;
            CommonBusinessModule.getInstance().pushToken = group.fromId;
        }

        // group may still be null here when neither lookup found anything; setGroup then receives
        // null.
        topInfoBar.refreshTextSize();
        topInfoBar.setGroup(group);
        // The recommend-friends dialog shows when FtueManager says the tip is due, and the tip's
        // time is updated straight after so it is not shown again on the next resume.
        if (FtueManager.getInstance().shouldShowTip("tip_recommend_friends")) {
            showRecommendFriendsDialog();
            FtueManager.getInstance().updateLastOptTime("tip_recommend_friends");
        }

        // A pending group replaces the current one and updates both module tokens, falling back to
        // g90 when its id is unknown. The pending id is cleared even when neither group is found.
        if (!TextUtils.isEmpty(pendingGroupId)) {
            ChannelGroup pendingGroup = GlobalDataCache
                .getInstance()
                .getUserData()
                .findGroup(pendingGroupId);
            if (pendingGroup == null) {
                pendingGroup =
                    GlobalDataCache.getInstance().getUserData().findGroup("g90");
            }
            if (pendingGroup != null) {
                switchGroup(pendingGroup.groupId, pendingGroup.fromId);
                CommonBusinessModule.getInstance().deviceToken = pendingGroup.groupId;
                CommonBusinessModule.getInstance().pushToken = pendingGroup.fromId;
            }
            pendingGroupId = null;
        }

        // Without a pending channel, the current channel is used, so every resume re-checks the
        // visible page for a refresh. The id is cleared right after use.
        if (pendingChannelId == null) {
            pendingChannelId = getCurrentChannelId();
        }
        if (pendingChannelId != null) {
            int indexOfPendingChannel = channelAdapter
                .indexOfChannel(pendingChannelId);
            viewPager.setCurrentItem(indexOfPendingChannel);
            pendingChannelId = null;

            ChannelInfo2 channel = channelAdapter.getChannel(indexOfPendingChannel);
            refreshChannelIfNeeded(channel);
            // The flag set here is overridden just below whenever the current group's fromId is
            // not g90.
            HipuApplication.getInstance().isInYidianhaoChannel = ChannelInfo2
                .isYidianhaoChannel(channel);
        }

        if (!TextUtils.equals(CommonBusinessModule.getInstance().pushToken, "g90")) {
            HipuApplication.getInstance().isInYidianhaoChannel = false;
        }

        // The adapter is reloaded when the manager holds more channels for the current group than
        // the adapter shows. For example, 8 tabs against 10 cached channels triggers
        // refreshChannels.
        if (!TextUtils.isEmpty(CommonBusinessModule.getInstance().deviceToken)) {
            List<ChannelInfo2> list = ChannelManager.getInstance().getGroupChannels(
                CommonBusinessModule
                    .getInstance().deviceToken);
            if (list != null && channelAdapter.getCount() < list.size()) {
                channelAdapter.refreshChannels();
            }
        }

        // Recording of the current page starts one second after resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecordCurrentPage();
            }
        }, 1000);
        scheduleBubbleCheck();
        removeNewChannelMark(getCurrentTabIndex());
        // EventBus refuses to register the same subscriber twice, so this must stay paired with
        // the unregister in onPause.
        EventBus.getDefault().register(this);
        if (audioRunHost != null) {
            audioRunHost.onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        VideoPlayerManager.getInstance().detachFromFragment(this);
    }

    /**
     * Receives any IBaseEvent on the main thread. ConfigUpdateEvent re-runs the video-tip
     * scheduling, and RefreshStateEvent updates pullRefreshing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent baseEvent) {
        if (baseEvent != null) {
            if (baseEvent instanceof ConfigUpdateEvent) {
                if (PopupTipManager.getInstance().shouldShowVideoTip()) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showGotoVideoTip();
                            PopupTipManager.getInstance().enabled = false;
                        }
                    }, 2000);
                } else {
                    PopupTipManager.getInstance().enabled = false;
                }

            } else if (baseEvent instanceof RefreshStateEvent) {
                // pullRefreshing becomes false only when the state is RESET and nothing is
                // loading. Any other state, or RESET while loading, sets it true.
                if (((RefreshStateEvent) baseEvent).getState() == PullToRefreshBase.State.RESET
                    && !((RefreshStateEvent) baseEvent).isLoading()) {
                    pullRefreshing = false;
                } else {
                    pullRefreshing = true;
                }
            }
        }
    }

    /**
     * Read and cleared by the next onResume, which switches to this group or to g90 when the id is
     * unknown.
     */
    public void setPendingGroupId(String pendingGroupId) {
        this.pendingGroupId = pendingGroupId;
    }

    /**
     * Read by the next onResume, which selects this channel's page and then clears the value.
     */
    public void setPendingChannelId(String pendingChannelId) {
        this.pendingChannelId = pendingChannelId;
    }

    /**
     * Used only for local channels in refreshChannelIfNeeded, which clears it once it has caused a
     * refresh.
     */
    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Returns 0 before initNaviViews has built the pager and adapter.
     */
    public int getCurrentTabIndex() {
        if (viewPager == null || channelAdapter == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Forwards visibility to the child page at the current index. Tab re-clicks pass false and
     * scheduled refreshes pass true.
     */
    public void setCurrentPageVisible(boolean visible) {
        if (viewPager != null && channelAdapter != null) {
            final int index = viewPager.getCurrentItem();
            ListStatusCallback callback = channelAdapter.getChannelFragment(index);
            if (callback != null) {
                callback.setVisibleState(visible);
            }
        }
    }

    /**
     * The adapter is attached to the pager before tabStrip.setViewPager, so the strip builds its
     * tabs from a populated pager. The page change listener is registered under getLogTag as its
     * key.
     */
    protected void initNaviViews(LinearLayout container, TopInfoBar.StyleConfig config) {
        if (config != null) {
            topBarVisible = config.isTopBarVisible();
        }
        this.container = container;
        viewPager =
            (ViewPager) this.container.findViewById(R.id.navi_pager);
        tabStrip =
            (PagerSlidingTabStrip) this.container.findViewById(R.id.navi_tabs);
        tabStrip.setOnTabClickListener(tabClickListener);
        tabStrip.addOnPageChangeListener(getLogTag(), pageChangeListener);
        channelAdapter = new GroupChannelPagerAdapter(getChildFragmentManager(), getActivity(), this);
        channelAdapter.setGroup(groupId, groupFromId);
        viewPager.setAdapter(channelAdapter);
        tabStrip.setViewPager(viewPager);
        // Each time the adapter reloads its channels, the tabs are rebuilt so titles and count
        // match.
        channelAdapter.setRefreshCallback(new GroupChannelPagerAdapter.RefreshCallback() {
            @Override
            public void onChannelsRefreshed() {
                if (tabStrip != null) {
                    tabStrip.populateTabStrip();
                }
            }
        });
        // A group change always returns the pager to its first page.
        channelAdapter.setSelectionListener(new GroupChannelPagerAdapter.SelectionListener() {
            @Override
            public void onGroupChanged() {
                viewPager.setCurrentItem(0);
            }
        });
        toolbarContainer =
            (FrameLayout) this.container.findViewById(com.wellatro.ad.R.id.toolbar_container);
        baseToolbarContainer =  this.container.findViewById(com.wellatro.ad.R.id.base_toolbar_container);
        topInfoBar = (TopInfoBar) this.container.findViewById(R.id.top_search_bar);
        // config may be null; applyConfig receives it as is, and topBarVisible keeps its previous
        // value.
        topInfoBar.applyConfig(config);
        topInfoBar.setGroupTopbarBgChangeListener(this);

        // The float video view also follows page changes through the tab strip and is bound to the
        // pager, so it can react to swipes.
        FloatView floatView = (FloatView) container.findViewById(R.id.float_video_view);
        if (tabStrip != null) {
            tabStrip.addOnPageChangeListener(FloatView.TAG, floatView.getOnPageChangeListener());
        }
        floatView.bindViewPager(viewPager);
        // The page enum id stays 0 unless the activity is a HipuBaseAppCompatActivity; it tags the
        // video reporter listeners.
        int pageEnumId = 0;
        if (getActivity() instanceof HipuBaseAppCompatActivity) {
            pageEnumId = ((HipuBaseAppCompatActivity) getActivity()).getPageEnumid();
        }
        // The float view gets one controller for normal video and one for VR video. Each has its
        // own reporter listener and playback listener.
        VideoPlayerManager.getInstance().attachViewToFragment(this, floatView,
            VideoControllerFactory.create(
                VideoControllerFactory.VideoType.NORMAL_VIDEO, VideoPlayerReporter.newVideoPlayerListener(
                    pageEnumId), PlayerEventBinder.createPlaybackListener()),
            VideoControllerFactory.create(
                VideoControllerFactory.VideoType.VR_VIDEO, VideoPlayerReporter.newVideoPlayerListener(pageEnumId),
                PlayerEventBinder.createPlaybackListener()));
        // Both player types are bound to the activity, but only the normal player gets the video
        // parser.
        PlayerCallback normalPlayer = VideoPlayerManager.getInstance()
            .createPlayer(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        PlayerEventBinder.bindPlayer(getActivity(), normalPlayer);
        PlayerCallback vrPlayer = VideoPlayerManager.getInstance()
            .createPlayer(VideoControllerFactory.VideoType.VR_VIDEO);
        PlayerEventBinder.bindPlayer(getActivity(), vrPlayer);
        PlayerEventBinder.bindVideoParser(getActivity(), normalPlayer);
        bindVideoCallbacks();
        // The colour is applied again here because a switchGroup call made before tabStrip existed
        // could not set it.
        updateHighlightColor(currentGroup);
    }

    /**
     * When the normal player moves to a new item, related videos are requested with the item's
     * source doc id and doc id. An empty result or an error ends in onNoRelatedVideos; otherwise
     * the parsed list is shown.
     */
    private void bindVideoCallbacks() {
        final PlayerCallback normalPlayer = VideoPlayerManager.getInstance()
            .createPlayer(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        normalPlayer.setControllerListener(new PlayerCallback.VideoControllerListener() {
            @Override
            public void onItemChanged(VideoInfo videoInfo) {
                // The stream is cast straight to VideoItem; a null stream skips the request.
                final VideoItem videoItem = (VideoItem) videoInfo.getStream();
                if (videoItem != null) {
                    AccountApi.requestRecommendVideos(videoItem.sourceDocId,
                        videoItem.docId, false, new AccountApi.DnsCallback() {
                            @Override
                            public void onSuccess(int totalCount, JSONObject data) {
                                ArrayList<NewsItem> newsList = parseRecommendVideos(data,
                                    videoItem);
                                if (newsList.size() == 0) {
                                    normalPlayer.onNoRelatedVideos();
                                    return;
                                }
                                normalPlayer.showRelatedVideos(NewsListFactory.create(newsList));
                            }

                            @Override
                            public void onError(int result) {
                                normalPlayer.onNoRelatedVideos();
                            }
                        }, videoItem.requestSource);
                }
            }

            @Override
            public void onItemClick(VideoInfo videoInfo) {
                // A click opens the detail screen only for VideoItem streams. The action source is
                // set first, so the launch and the report both carry relatedNewsInline.
                NewsItem newsItem = videoInfo.getStream();
                if (newsItem instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) newsItem;
                    videoItem.actionSource = "relatedNewsInline";
                    NewsActivity.launchActivity(getActivity(), newsItem.docId, 0, 0, null, null, null,
                        null, newsItem.impressionId, NewsItem.ItemType.Video, 21, newsItem.displayType);
                    ActionReporter actionReporter = new ActionReporter(null);
                    actionReporter.setup(videoItem.sourceDocId, videoItem, 0, "relatedNewsInline", "video_live");
                    actionReporter.dispatch();
                }
            }
        });
    }

    /**
     * Reads the recommend_video array and skips entries that are not objects or that
     * DocumentParser cannot parse. Each parsed item is cast to VideoItem and given the parent's
     * docId as sourceDocId. A missing array gives an empty list, which the caller treats as no
     * related videos; an array of three with one null entry gives two items.
     */
    private ArrayList<NewsItem> parseRecommendVideos(JSONObject data, NewsItem parentNewsItem) {
        ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
        JSONArray relatedVideos = data.optJSONArray("recommend_video");
        if (relatedVideos != null) {
            for (int i = 0; i < relatedVideos.length(); i++) {
                JSONObject json = relatedVideos.optJSONObject(i);
                if (json != null) {
                    NewsItem newsItem = DocumentParser.parse(json);
                    if (newsItem != null) {
                        ((VideoItem) newsItem).sourceDocId = parentNewsItem.docId;
                        newsList.add(newsItem);
                    }
                }
            }
        }
        return newsList;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    /**
     * Calls onRefreshRequested on the current child page. It runs one second after resume and
     * three seconds after a page is selected, and only while views and adapter exist.
     */
    protected void startRecordCurrentPage() {
        if (viewPager != null && channelAdapter != null) {
            int index = viewPager.getCurrentItem();
            ListStatusCallback callback = channelAdapter.getChannelFragment(index);
            if (callback != null) {
                LogUtils.debug(getLogTag(), "startToRecord " + index);
                callback.onRefreshRequested();
            }
        }
    }

    /**
     * Audio items go to the audio host; with no host the item is dropped.
     */
    public void forwardEvent(AudioItem item) {
        if (audioRunHost != null) {
            audioRunHost.handleAudioItem(item);
        }
    }

    /**
     * Throws when the context is not a CallbackHost. The attached flag set here is what
     * showLocationSwitchDialog checks before showing anything.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallbackHost) {
            callbackHost = (CallbackHost) context;
        } else {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        attached = true;
        if (audioRunHost != null) {
            audioRunHost.onHostAttach();
        }
    }

    /**
     * After detach callbackHost is null, so showBubble can no longer find an anchor and returns
     * false.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbackHost = null;
        attached = false;
        if (audioRunHost != null) {
            audioRunHost.onHostDetach();
        }
    }

    /**
     * Used as the key for the page change listener and as the tag for debug logs.
     */
    protected abstract String getLogTag();

    /**
     * Each tab click is reported with the channel and with accountName and token in a NewsItem.
     * Tapping the tab that is already selected also calls setCurrentPageVisible(false) on that
     * page.
     */
    private PagerSlidingTabStrip.OnTabClickListener tabClickListener = new PagerSlidingTabStrip
        .OnTabClickListener() {
        @Override
        public void onTabClick(int index) {
            ChannelInfo2 channel = channelAdapter.getChannel(index);
            if (channel != null) {
                NewsItem item = new NewsItem();
                item.refAccountName = accountName;
                item.refToken = token;
                UserActionReporter.reportSearchItemSource(
                    17, 52,
                    channel, item, null, null, null);
                ReportTracker.onEvent(getActivity(), "navi_click_channel");

                if (index == viewPager.getCurrentItem()) {
                    setCurrentPageVisible(false);
                }
            }
        }
    };

    /**
     * Written on attach and detach and read inside the synchronized dialog method, hence volatile.
     */
    private volatile boolean attached = false;

    /**
     * Shows the dialog only while attached and only if the current channel id equals channelId,
     * ignoring case. It is also skipped when the city is already followed as a local channel or
     * less than 30 minutes have passed since the last dialog. "No" calls resetCity(false, …) and
     * "Yes" calls resetCity(true, …).
     */
    private synchronized void showLocationSwitchDialog(final String city, final String cityEn, final
    String channelName, final String channelId) {
        if (!attached || getCurrentChannelId() == null || !getCurrentChannelId().equalsIgnoreCase(channelId)) {
            return;
        }

        // A temporary local channel named after the city is built only to ask whether that city is
        // already followed.
        ChannelInfo2 channel = new ChannelInfo2();
        channel.name = city;
        channel.type = "local";
        if (ChannelManager.getInstance().isChannelFollowed(channel) || !canShowLocationSwitch()) {
            return;
        }
        Resources resources = HipuApplication.getInstanceApplication().getResources();
        LocationSwitchSimpleDialog.LocationSwitchBuilder builder =
            new LocationSwitchSimpleDialog.LocationSwitchBuilder();
        LocationSwitchSimpleDialog alert = builder.setMessages(resources.getString(R.string
            .new_location_tip_line1), getString(R.string.new_location_tip_line2, city))
            .setLeftText(resources.getString(R.string.no)).setRightText(resources.getString(R.string.yes))
            .setListener(new LocationSwitchSimpleDialog.ButtonListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    resetCity(false, channelName, channelId, city, cityEn);
                    ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "locationSwitchNo");
                    ActionLogBuilder builder = new ActionLogBuilder(3084);
                    builder.send();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    resetCity(true, channelName, channelId, city, cityEn);
                    ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "locationSwitchYes");
                    ActionLogBuilder builder = new ActionLogBuilder(3082);
                    builder.send();
                }
            }).build(getActivity());

        alert.show();
        // The show time is recorded here, and canShowLocationSwitch reads it to space dialogs at
        // least 30 minutes apart.
        HipuApplication.getInstance().mLastLocationSwitchedTime = System.currentTimeMillis();
        ActionLogBuilder logBuilder = new ActionLogBuilder(3101);
        logBuilder.send();
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "locationSwitchDialog");
    }

    /**
     * A stored time below 100 counts as never shown. Otherwise more than 1,800,000 ms (30 minutes)
     * must have passed; a dialog shown 29 minutes ago blocks, one shown 31 minutes ago does not.
     */
    private boolean canShowLocationSwitch() {
        return HipuApplication.getInstance().mLastLocationSwitchedTime < 100 ||
            (System.currentTimeMillis() - HipuApplication.getInstance().mLastLocationSwitchedTime >
                30 * 60 * 1000);
    }

    /**
     * 重新定位
     */
    private void resetCity(final boolean switchCity, final String channelName, final String channelId,
                           final String city, final String language) {
        // The response is ignored after detach and whenever switchCity is false, so declining only
        // sends the freeze request.
        SwitchLocationRequest request = new SwitchLocationRequest(new RequestCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onResponse(RequestResult result) {
                if (isDetached()) {
                    return;
                }
                if (!switchCity) {
                    return;
                }
                SwitchLocationRequest request = (SwitchLocationRequest) result;
                // On success, the matching channel in the current group is renamed to the city,
                // takes the language argument as its fromId, loses its items and gets status 2.
                // Its cache is deleted, listeners are notified and a forced reload starts. The
                // cache is deleted under the new fromId because fromId is set first.
                if (request.getStatus().isSuccess()) {
                    ChannelGroup group = GlobalDataCache.getInstance().getUserData().findGroup(
                        groupId);
                    List<ChannelInfo2> orderedChannels = null;
                    if (group != null) {
                        orderedChannels = group.channels;
                    }
                    // Success is logged and the activity is relaunched to the channel whenever the
                    // group has a channel list, even when no channel id matched.
                    if (orderedChannels != null) {
                        for (int i = 0; i < orderedChannels.size(); i++) {
                            ChannelInfo2 channel = orderedChannels.get(i);
                            if (channel.channelId.equals(channelId)) {
                                channel.name = city;
                                channel.fromId = language;
                                channel.items.clear();
                                channel.status = 2;
                                ChannelCacheUtils.deleteChannelList(channel.fromId);
                                ChannelManager.getInstance().notifyGroupListeners(0, group);
                                ChannelManager.getInstance().ensureChannelsLoaded(true);
                                break;
                            }
                        }
                        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "resetCitySuccess");
                        ActionLogBuilder builder = new ActionLogBuilder(3075);
                        builder.send();

                        NavibarHomeActivity.launchToChannel(getActivity(), channelId, true);
                    }
                } else {
                    // On failure a network-error toast is shown, whatever the switchCity value.
                    ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "resetCityFailed");
                    ToastUtils.showToast(getString(R.string.network_error), false);
                }
            }
        });
        // Accepting sends a location switch with the city and language; declining freezes the
        // channel instead.
        if (switchCity) {
            request.switchLocation(channelId, city, language, true);
        } else {
            request.freezeChannel(channelId);
        }
        request.dispatch();
    }


    /**
     * For -999 and -998 the refresh depends only on the popular and hot refresh timers. Any other
     * channel needs a non-empty id and a cached copy in the deviceToken group. A local channel
     * refreshes when its name differs from the cached one, when its timer is due, or once while
     * needsReload is set. Other channels refresh when due, or when their type is url_channel and
     * their fromId is not u25582.
     */
    protected void refreshChannelIfNeeded(final ChannelInfo2 channel) {
        if (channel == null) {
            return;
        }
        if (channel.channelId.equals("-999")) {// 热门频道
            if (RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.POPULAR_NEWS, false)) {
                scheduleChannelRefresh(channel);
            }
            return;
        } else if (channel.channelId.equals("-998")) {
            if (RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.HOT_NEWS, false)) {
                scheduleChannelRefresh(channel);
            }
        } else {
            if (TextUtils.isEmpty(channel.channelId)) {
                return;
            }
            ChannelInfo2 cachedChannel = GlobalDataCache.getInstance().getChannel(
                channel.channelId, CommonBusinessModule.getInstance().deviceToken);
            if (cachedChannel == null) {
                return;
            }
            if (TextUtils.equals(channel.type, "local")) {
                if (!TextUtils.isEmpty(channel.name) && !TextUtils.equals(channel.name, cachedChannel.name)) {
                    scheduleChannelRefresh(channel);
                } else if (RefreshTimeUtil.isChannelDue(cachedChannel.channelId, false)) {
                    scheduleChannelRefresh(channel);
                } else if (needsReload) {
                    scheduleChannelRefresh(channel);
                    needsReload = false;
                }
            } else if (RefreshTimeUtil.isChannelDue(cachedChannel.channelId, false)
                || ("url_channel".equals(channel.type) && !"u25582".equals(channel.fromId))) {
                scheduleChannelRefresh(channel);
            }
        }
    }

    /**
     * After 200 ms, the page is made visible again only if the channel is still the current page.
     * If the user has moved on, or the views are gone, nothing happens.
     */
    private void scheduleChannelRefresh(final ChannelInfo2 channel) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (channelAdapter == null || viewPager == null) {
                    return;
                }
                int index = channelAdapter.indexOfChannel(channel.channelId);
                if (index == viewPager.getCurrentItem()) {
                    setCurrentPageVisible(true);
                }
            }
        }, 200);
    }

    /**
     * Clears the new-channel mark for the channel at index and redraws the tabs so the marker
     * disappears. channelAdapter must already exist.
     */
    protected void removeNewChannelMark(int index) {
        ChannelInfo2 channel = channelAdapter.getChannel(index);
        if (channel != null && HipuApplication.getInstance().isChannelNew(channel.channelId)) {
            HipuApplication.getInstance().removeNewChannel(channel.channelId);
            if (tabStrip != null) {
                tabStrip.populateTabStrip();
            }
        }
    }

    /**
     * Only a group whose fromId equals this fragment's token reloads the adapter.
     */
    private void refreshIfSameGroup(ChannelGroup group) {
        if (TextUtils.equals(group.fromId, token)) {
            if (channelAdapter != null) {
                channelAdapter.refreshChannels();
            }
        }
    }

    /**
     * The toolbar always takes the new colour. The status bar is re-applied only when dark status
     * bars are supported and this fragment is visible.
     */
    @Override
    public void onColorChanged(int color) {
        toolbarContainer.setBackgroundColor(color);
        if (StatusBarUtil.supportsDarkStatusBar() && isFragmentVisible()) {
            applyStatusBarMode(NightModeManager.getInstance().isNightMode());
        }
    }

    /**
     * Groups with fromId groupKeyV always get a light status bar, whatever the night mode; others
     * use the base behaviour.
     */
    @Override
    protected void applyStatusBarMode(boolean isNightMode) {
        if (ChannelGroup.groupKeyV.equalsIgnoreCase(groupFromId)) {
            StatusBarUtil.setStatusBarLightMode(getActivity());
        } else {
            super.applyStatusBarMode(isNightMode);
        }
    }

    /**
     * The pop-up is logged before the dialog is built. Only the confirm button opens
     * RecommendToFriendActivity and logs agreement.
     */
    private void showRecommendFriendsDialog() {
        ActionLogBuilder builder = new ActionLogBuilder(3037);
        builder.send();
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "recommend_friend_dialog_pop_up");
        SimpleDialog.SimpleDialogBuilder simpleBuilder = new SimpleDialog.SimpleDialogBuilder();
        SimpleDialog alert = simpleBuilder.setMessage(getString(R.string.recommend_friend_message))
                .setLeftText(getString(R.string.recommend_cancel)).setRightText(getString(R.string.recommend_confirm))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        Intent intent = new Intent(getActivity(), RecommendToFriendActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        ActionLogBuilder logBuilder = new ActionLogBuilder(3108);
                        logBuilder.send();
                        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "recommend_friend_agree");
                    }
                }).build(getActivity());
        alert.show();
    }

    /**
     * Returns -1 when the fragment is not added, because its resources are not available then.
     * Otherwise the default is navi_tab_color_h. A groupKeyV group gets highlight_yellow, and any
     * other group with a bgColor uses it parsed, so #FF3366 becomes that colour. An unparsable
     * value such as "red1" makes Color.parseColor throw, and the default is kept.
     */
    protected int getTabTextColor(ChannelGroup group) {
        int textColor = -1;
        if (!isAdded()) {
            return textColor;
        }
        textColor = getResources().getColor(R.color.navi_tab_color_h);
        if (group == null || TextUtils.isEmpty(group.bgColor)) {
            return textColor;
        } else {
            if (ChannelGroup.groupKeyV.equalsIgnoreCase(group.fromId)) {
                textColor = getResources().getColor(R.color.highlight_yellow);
            } else {
                try {
                    textColor = Color.parseColor(group.bgColor);
                } catch (IllegalArgumentException e) {
                    //do nothing
                }
            }
        }
        return textColor;
    }

    /**
     * Clicks within 1000 ms of the last accepted one are dropped: an accepted click at t=5000
     * blocks a click at t=5800, while one at t=6100 goes through. Pending new-channel flags are
     * marked processed before the editor opens with the group ids and the current channel id.
     */
    protected void onChannelEditClick(View v) {
        if(!this.isAdded())
            return;
        long cur = System.currentTimeMillis();
        if (cur - lastClickTime < 1000) {
            return;
        }
        lastClickTime = cur;
        if (HipuApplication.getInstance().mbHasNewUpdatedChannelFlag) {
            HipuApplication.getInstance().mbHasNewUpdatedChannelFlagProcessed = true;
        }
        if (HipuApplication.getInstance().mChannelEditBtnNeedFlag) {
            HipuApplication.getInstance().mChannelEditBtnNeedFlagProcessed = true;
        }
        Intent it = new Intent(getActivity(), GroupChannelListEditActivity.class);
        String uId = null;
        // A missing channel at the current index surfaces here as NullPointerException. The
        // exception is printed, uId stays null, and the method returns below without opening the
        // editor.
        try {
            uId = channelAdapter
                    .getChannel(viewPager.getCurrentItem()).channelId;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uId)) {
            return;
        }
        it.putExtra("group_id", groupId);
        it.putExtra("group_from_id", groupFromId);
        it.putExtra("channelid", uId);
        startActivity(it);
        getActivity().overridePendingTransition(com.wellatro.ad.R.anim.fade, com.wellatro.ad.R.anim.stay);
        ActionLogBuilder builder = new ActionLogBuilder(3097);
        builder.send();
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "channel_edit_click");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When back is pressed in NavibarHomeActivity while the current group's fromId is not g90, the
     * home tab is selected and true is returned, so the press is consumed. Otherwise the press is
     * left to others.
     */
    @Override
    public boolean isEnabled() {
        if (getActivity() instanceof NavibarHomeActivity) {
            NavibarHomeActivity naviActivity = (NavibarHomeActivity) getActivity();
            boolean show = !"g90".equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken);
            if (show) {
                naviActivity.switchTabToHome();
                return true;
            }
        }
        return false;
    }

    /**
     * The video player is released before the view hierarchy goes, and the adapter's channel
     * listener and any bubble are cleared afterwards.
     */
    @Override
    public void onDestroyView() {
        VideoPlayerManager.getInstance().releaseFragment(this);
        super.onDestroyView();
        if (channelAdapter != null) {
            channelAdapter.unregisterChannelListener();
        }
        dismissBubble();
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * True from the first refresh event that is not an idle RESET until a RESET with no loading
     * arrives.
     */
    public boolean isPullRefreshing() {
        return pullRefreshing;
    }

    /**
     * targetPage is the page a swipe is heading to, computed in onPageScrolled and read by the
     * dragging and settling branches.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int targetPage;

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the current page gets state 0 and the pages two away on either
            // side get -1. A pending tab-strip reset is applied once and then cleared.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (viewPager == null) return;
                if (channelAdapter == null) return;
                int cur = viewPager.getCurrentItem();
                ListStatusCallback callback = channelAdapter.getChannelFragment(cur);
                if (callback != null) {
                    callback.setScrollState(0);
                }
                callback = channelAdapter.getChannelFragment(cur + 2);
                if (callback != null) {
                    callback.setScrollState(-1);
                }
                callback = channelAdapter.getChannelFragment(cur - 2);
                if (callback != null) {
                    callback.setScrollState(-1);
                }
                if (scrollResetPending) {
                    tabStrip.scrollTo(0, 0);
                    scrollResetPending = false;
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (channelAdapter == null) return;
                ListStatusCallback callback = channelAdapter.getChannelFragment(targetPage);
                if (callback != null) {
                    callback.setScrollState(0);
                }
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                if (channelAdapter == null) return;
                ListStatusCallback callback = channelAdapter.getChannelFragment(targetPage);
                if (callback != null) {
                    callback.setScrollState(1);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int
            positionOffsetPixels) {
            // ViewPager reports the left page of the pair being shown. With current tab 3,
            // position 2 means a swipe toward page 2, so the target is 2; position 3 means a swipe
            // toward page 4.
            if (position < getCurrentTabIndex()) {
                targetPage = position;
            } else {
                targetPage = position + 1;
            }
            if (targetPage < channelAdapter.getCount() && targetPage < 0) {
            }
        }

        // Calls from the tracing engine wrap the handler. Pages after the first are marked visible
        // at once. Recording starts after 3 seconds, and only if the page is still selected then.
        @Override
        public void onPageSelected(final int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position,this);
            final ListStatusCallback callback = channelAdapter.getChannelFragment(position);
            if (callback != null && position > 0) {
                callback.setVisibleState(true);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null && position == viewPager.getCurrentItem()) {
                        NaviChannelFragment.this.startRecordCurrentPage();
                    }
                }
            }, 3000);
            // For a found channel, the tap count is raised and the audio and yidianhao entry
            // reports and flag are set from the channel's name and type.
            ChannelInfo2 channel = channelAdapter.getChannel(position);
            ContentValues cv = new ContentValues();
            if (channel != null) {
                PopupTipManager.getInstance().incrementTapCount();
                if ("\u7535\u53f0".equalsIgnoreCase(channel.name)) {
                    AudioStatsReporter.reportEnterRadio();
                    ReportTracker.reportEvent(null, "enterChannel", "diantai");
                }
                if (ChannelInfo2.isYidianhaoChannel(channel)) {
                    HipuApplication.getInstance().isInYidianhaoChannel = true;
                    ReportTracker.reportEvent(null, "enterChannel", "yidianhao");
                } else {
                    HipuApplication.getInstance().isInYidianhaoChannel = false;
                }
                // Channel ids g0 and g1 report switchToEmptyGroup. A picture channel whose name
                // equals the beauty string logs action 3030.
                if ("g0".equals(channel.channelId) || "g1".equals(channel.channelId)) {
                    ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "switchToEmptyGroup");
                } else if (channel != null && "picture".equals(channel.type)) {
                    String explicitTitle = getString(R.string.beauty);
                    if (!TextUtils.isEmpty(explicitTitle)
                        && explicitTitle.equals(channel.name)) {
                        ActionLogBuilder logBuilder = new ActionLogBuilder(3030);
                        logBuilder.send();
                        ReportTracker
                            .onEvent(HipuApplication.getInstanceApplication(),
                                "switchToBeautyChannel");
                    }
                } else if (position != 0) {
                    boolean visible = true;
                    Activity activity = NaviChannelFragment.this.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        visible = false;
                    }
                    if (visible && !activity.hasWindowFocus()) {
                        visible = false;
                    }
                    if (visible) {
                        if (PopupTipManager.getInstance().isDisabled()) {
                        }
                    }
                }
                // For local channels the child NewsListFragment gets a listener that offers the
                // location-switch dialog, except when the channel name equals the escaped literal.
                if ("local".equalsIgnoreCase(channel.type)) {
                    if (callback instanceof NewsListFragment) {
                        final ChannelInfo2 finalChannel = channel;
                        ((NewsListFragment) callback).setLocationSwitchListener(new NewsListView.LocationSwitchListener() {
                            @Override
                            public void onLocationSwitched(final String cityName, final String language) {
                                if (!TextUtils.equals("\u672c\u5730", finalChannel.name)) {
                                    showLocationSwitchDialog(cityName, language, finalChannel.name, finalChannel.channelId);
                                }
                            }
                        });
                    }
                }
                cv.put("from_id", channel.fromId);
                cv.put("type", channel.type);
            }

            cv.put("groupId", groupId);
            cv.put("groupFromId", groupFromId);
            if (cv.size() > 0) {
                ReportTracker.onEvent(getActivity(), "navi_switch_channel");
            } else {
                ReportTracker.onEvent(getActivity(), "navi_switch_channel");
            }
            // The new-channel mark is cleared and the refresh rules are applied for the selected
            // page. A channel switch event is then posted on EventBus.
            removeNewChannelMark(position);

            refreshChannelIfNeeded(channel);

            EventBus.getDefault().post(ChannelSwitchEvent.getFactory().create(true));
            if (topInfoBar != null && channel != null) {
                // The channel id is passed only when a channel was found for this page.
                topInfoBar.setChannel(channel.channelId);
            }

            // The editor topic event is posted only when the add-group tip is due, the current
            // fromId is g90, a floating ad may be shown, and this channel has not shown one today
            // in this group.
            if (DialogManager.getInstance().isAddGroupTipDue()
                && "g90".equals(CommonBusinessModule.getInstance().pushToken)) {
                if (AdImpressionManager.getInstance().canShowFloating()
                    && !AdImpressionManager.getInstance().isChannelShownToday(
                    getCurrentChannelId(), groupId)) {
                    EventBus.getDefault().post(new EditorTopicEvent());
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    };

    /**
     * Gives the audio player the activity and the frag_content container. askForMoney does
     * nothing. onResume, onAttach and onDetach forward their lifecycle steps to this host.
     */
    private AudioPlayerHost audioRunHost = new AudioPlayerHost() {
        @Override
        public void askForMoney(String title, String message, BigDecimal suggestMoney,
                                String popMessage) {

        }

        @Override
        public Context getHostContext() {
            return getActivity();
        }

        @Override
        public Activity getAudioRunActivity() {
            return getActivity();
        }

        @Override
        public int getContainerId() {
            return R.id.frag_content;
        }
    };
}
