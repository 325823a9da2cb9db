/*
 * Draws the home screen's bottom tab bar: up to two channel-group tabs taken from the user's
 * cached group list (or two built-in defaults when that list is empty), then a follow tab and a
 * profile tab. loadGroups fills the groups list, updateAppViewHolderList keeps one AppViewHolder
 * per entry, and resetAppTabViews puts their views into the app_tab layout. Taps and programmatic
 * visits both go through handleItemClick, which clears red dots, reports to OnAppClickListener and
 * moves the highlight with fade and text-color animations. ChannelManager updates and EventBus
 * events rerun refreshGroups or rebind the holders, and release undoes the registrations made in
 * init.
 */
package com.wellatro.news.ui.navibar;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.GroupSwitchEvent;
import unnamed.ColorEvent;
import unnamed.ReloadEvent;
import unnamed.RefreshStateEvent;
import unnamed.GlobalPreference;
import unnamed.ChannelManager;
import unnamed.SkinResource;
import unnamed.FeedPreloader;
import unnamed.ViewAnimHelper;
import unnamed.LogUtils;
import unnamed.RedPointManager;
import unnamed.TimeFormatter;
import unnamed.ThemeManager;
import unnamed.ThemeAware;

/**
 * Registers itself with ChannelManager as an update listener and with EventBus as a subscriber
 * while it is being built.
 */
public class HomeBottomTabViewV2 extends LinearLayout implements ChannelManager.UpdateListener, ThemeAware {

    public static final String TAG = HomeBottomTabViewV2.class.getSimpleName();

    /**
     * Both are looked up in the inflated container layout. appTabLayout receives every tab item
     * view, first from init and later from resetAppTabViews.
     */
    private LinearLayout appTabLayout, groupTabLayout;
    /**
     * Set in inflateViews, which init runs before any tab is built, because every holder is
     * inflated from this id.
     */
    private int itemLayoutId;
    /**
     * Written only by doAppClickEvent. bindFollowTab and bindProfileTab read it to choose the icon
     * they show, and showBar and hideBar do not animate while it is 2 or 3.
     */
    private int selectedTabType = 0; // tab click type (group,follow,profile)(0,3,2)
    /**
     * Built once in init. loadGroups appends them after the channel groups, so they are always the
     * last two entries of groups.
     */
    private ChannelGroup followGroup;
    private ChannelGroup profileGroup;
    /**
     * The last two holders mirror the follow and profile tabs; updateHolderStates and the red-dot
     * methods reach them at size - 2 and size - 1.
     */
    private List<AppViewHolder> appViewHolders; // one holder per entry in groups
    /**
     * Created in inflateViews and bound in init, separately from the list holders.
     * updateHolderStates therefore sets the selection on both copies.
     */
    private AppViewHolder followHolder;
    private AppViewHolder profileHolder;
    /**
     * Set by updateHolderStates. For the standalone follow or profile holder it stores the
     * matching list holder instead.
     */
    private AppViewHolder currentHolder;
    /**
     * A quarter of the shorter screen side, so four tabs fill a portrait width. For example, 1080
     * x 1920 gives 270 px. The AppViewHolder constructor applies it.
     */
    private int itemWidth;
    /**
     * While this is null, doAppClickEvent clears currentGroup instead of selecting anything.
     */
    private OnAppClickListener clickListener;

    /**
     * Ordered as up to two cached channel groups, then followGroup, then profileGroup. For
     * example, three cached groups give [c0, c1, follow, profile].
     */
    public List<ChannelGroup> groups;

    private ChannelGroup currentGroup;

    private boolean tabsAdded = false;

    /**
     * When true, the next refreshGroups ends by visiting currentGroup and then resets this to
     * false. loadData, checkGroupChanged and a ReloadEvent set it.
     */
    private boolean dataDirty;
    /**
     * Tracks whether the bar is slid in, so showBar and hideBar start an animation only when the
     * state actually changes.
     */
    private boolean visible = true;


    /**
     * Bit mask tested by isAttrStable.
     */
    private long attrFlags = 0;

    /**
     * Every constructor ends in init, so the default tabs and the registrations exist as soon as
     * the view is built.
     */
    public HomeBottomTabViewV2(Context context) {
        super(context);
        init(context);
    }

    public HomeBottomTabViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeBottomTabViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeBottomTabViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Marks the data dirty so that refreshGroups finishes by visiting the selected group. When the
     * cached group list is null or empty, it first asks ChannelManager to load channels.
     */
    public void loadData() {
        dataDirty = true;
        if (groups == null) {
            groups = new LinkedList<ChannelGroup>();
        }
        if (appViewHolders == null) {
            appViewHolders = new ArrayList<AppViewHolder>();
        }
        if (isDataCacheNull()) {
            ChannelManager.getInstance().ensureChannelsLoaded(true);
        } else {
            LogUtils.d2(TAG, "initData : " + GlobalDataCache.getInstance().getUserData().getGroups().toString());
        }
        refreshGroups();
    }

    /**
     * itemWidth must be computed before any holder is constructed, because the AppViewHolder
     * constructor reads it. The initial views are added as two defaults, then profile, then
     * follow. resetAppTabViews later replaces them in groups order.
     */
    public void init(Context context) {
        int w = Math.min(HipuApplication.getInstance().mScreenWidth,HipuApplication.getInstance().mScreenHeight);
        itemWidth = w / 4;
        inflateViews(context);
        addDefaultGroups();
        addProfileTab();
        addFollowTab();

        // These registrations last until release is called.
        ChannelManager.getInstance().addUpdateListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Builds two placeholder tabs straight into appTabLayout. Their holders are not kept in
     * appViewHolders, so the first resetAppTabViews removes them. The icon fields hold resource
     * ids as strings, which bindAppTab parses when they don't start with "http".
     */
    public void addDefaultGroups() {
        tabsAdded = true;

        ChannelGroup group1 = new ChannelGroup();
        group1.groupId = "g90";
        group1.fromId = "g90";
        group1.name = "创意设计";
        group1.icon = String.valueOf(R.drawable.tab_home);
        group1.iconHighlight = String.valueOf(R.drawable.tab_home_h);

        AppViewHolder holder1 = new AppViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false));
        bindTab(holder1, group1);
        appTabLayout.addView(holder1.itemView);

        ChannelGroup group2 = new ChannelGroup();
        group2.groupId = "g184";
        group2.fromId = "g184";
        group2.name = "视频";
        group2.icon = String.valueOf(R.drawable.tab_video);
        group2.iconHighlight = String.valueOf(R.drawable.tab_video_h);
        AppViewHolder holder2 = new AppViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false));
        bindTab(holder2, group2);
        appTabLayout.addView(holder2.itemView);
    }

    /**
     * The container is inflated with attachToRoot true, so its children become children of this
     * view. Items are inflated against this view with attachToRoot false, which gives them layout
     * params without attaching them; the AppViewHolder constructor needs those params to set the
     * width.
     */
    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_bottom_tab_view_2, this, true);
        itemLayoutId = R.layout.home_bottom_tab_app_item;
        groupTabLayout = (LinearLayout) findViewById(R.id.group_tab);
        appTabLayout = (LinearLayout) findViewById(R.id.app_tab);
        followHolder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false));
        profileHolder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false));
    }

    /**
     * The groupId "wellatro_hao" is how bindTab, doAppClickEvent and updateHolderStates recognise
     * the follow tab. No icons are set here because bindFollowTab takes them from the skin.
     */
    private void addFollowTab() {
        followGroup = new ChannelGroup();
        followGroup.groupId = "wellatro_hao";
        followGroup.fromId = "wellatro_hao";
        followGroup.name = "关注";

        bindTab(followHolder, followGroup);
        appTabLayout.addView(followHolder.itemView);
    }

    /**
     * The groupId "profile" is the key the same methods use to recognise this tab.
     */
    private void addProfileTab() {
        profileGroup = new ChannelGroup();
        profileGroup.groupId = "profile";
        profileGroup.fromId = "profile";
        profileGroup.name = "我";

        bindTab(profileHolder, profileGroup);
        appTabLayout.addView(profileHolder.itemView);
    }

    /**
     * Takes both icons from the current skin and tints the selected one with the skin's text
     * color. Which icon is visible depends on selectedTabType being 3, not on holder.selected.
     */
    private void bindFollowTab(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            SkinResource about = FeedPreloader.getCurrentSkin().getResources();
            holder.nameView.setText(group.name);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            holder.icon.setImageResource(about.getFollowIcon());
            holder.highlightIcon.setImageResource(about.getFollowIconSelected());
            holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.highlightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.group = group;

            if (selectedTabType == 3) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.highlightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.highlightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Works like bindFollowTab, keyed on selectedTabType 2, and also shows the red dot when
     * RedPointManager reports one for this group.
     */
    private void bindProfileTab(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            SkinResource about = FeedPreloader.getCurrentSkin().getResources();
            holder.nameView.setText(group.name);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            holder.icon.setImageResource(about.getProfileIcon());
            holder.highlightIcon.setImageResource(about.getProfileIconSelected());
            holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.highlightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.group = group;
            if (selectedTabType == 2) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.highlightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.highlightIcon.setVisibility(View.INVISIBLE);
            }

            if (RedPointManager.getInstance().shouldShow(group)) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an ordinary channel tab. An empty name leaves the previous text in place, which
     * matters because holders are rebound to different groups. For ids g90 and g184 the label and
     * both icons come from fixed text and the skin. Other groups load an http icon by URL or parse
     * the string as a resource id; Integer.valueOf throws on any other text. Visibility follows
     * holder.selected. holder.group is assigned last.
     */
    private void bindAppTab(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            SkinResource about = FeedPreloader.getCurrentSkin().getResources();
            LogUtils.d2(TAG, "bindApp " + group.toString());

            if (!TextUtils.isEmpty(group.name)) {
                TextView nameView = holder.nameView;
                // Names longer than six characters are shrunk. For example, a 7-character name
                // gets 7dip and a 6-character name gets 9dip.
                if (group.name.length() > 6) {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                } else {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }

                if ("g90".equals(group.fromId)) {
                    nameView.setText("首页");
                    if (HipuApplication.getInstance().mNeedShowRefresh) {
                        // This overwrites the shared group object's highlight icon, so it persists
                        // after the bind.
                        group.iconHighlight = group.iconRefresh;
                    }

                } else if ("g184".equals(group.fromId)) {
                    nameView.setText("视频");
                } else {
                    nameView.setText(group.name);
                }
            }

            // normal icon
            if ("g90".equals(group.fromId)) {
                holder.icon.setImageResource(about.getHomeIcon());
            } else if ("g184".equals(group.fromId)) {
                holder.icon.setImageResource(about.getVideoIcon());
            } else {
                if (!TextUtils.isEmpty(group.icon)) {
                    if (group.icon.startsWith("http")) {
                        holder.icon.setImageUrl(group.icon, 8, true);
                    } else {
                        holder.icon.setImageResource(Integer.valueOf(group.icon));
                    }
                } else {
                    if ("g90".equals(group.fromId)) {
                        holder.icon.setImageResource(R.drawable.tab_home);
                    } else if ("g184".equals(group.fromId)) {
                        holder.icon.setImageResource(R.drawable.tab_video);
                    }
                }
            }

            // highlight icon
            if ("g90".equals(group.fromId)) {
                if (HipuApplication.getInstance().mNeedShowRefresh) {
                    holder.highlightIcon.setImageResource(about.getRefreshIconSelected());
                    holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
                } else {
                    holder.highlightIcon.setImageResource(about.getHomeIconSelected());
                    holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
                }
            } else if ("g184".equals(group.fromId)) {
                holder.highlightIcon.setImageResource(about.getVideoIconSelected());
                holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
            } else {
                if (!TextUtils.isEmpty(group.iconHighlight)) {
                    if (group.iconHighlight.startsWith("http")) {
                        holder.highlightIcon.setImageUrl(group.iconHighlight, 8, true);
                    } else {
                        holder.highlightIcon.setImageResource(Integer.valueOf(group.iconHighlight));
                        holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
                    }
                } else {
                    if ("g90".equals(group.fromId)) {
                        holder.icon.setImageResource(R.drawable.tab_home_h);
                    } else if ("g184".equals(group.fromId)) {
                        holder.icon.setImageResource(R.drawable.tab_video_h);
                    }
                }
            }

            // selected state
            if (holder.selected) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.highlightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.highlightIcon.setVisibility(View.INVISIBLE);
            }

            // red dot handler
            if (RedPointManager.getInstance().shouldShow(group)) {
                holder.redDot.setVisibility(View.VISIBLE);

            } else {
                holder.redDot.setVisibility(View.GONE);
            }

            holder.group = group;
        }
    }

    /**
     * Dispatches on groupId. It then replaces the click listener so the listener's closure refers
     * to the group just bound rather than the holder's earlier group.
     */
    private void bindTab(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            if ("wellatro_hao".equals(group.groupId)) {
                bindFollowTab(holder, group);
            } else if ("profile".equals(group.groupId)) {
                bindProfileTab(holder, group);
            } else {
                bindAppTab(holder, group);
            }
            setItemClickListener(holder, group);
        }
    }

    /**
     * Goes through visitGroup, so it is subject to the fast-click guard in handleItemClick. If
     * followGroup is not found in groups, it acts on index 0.
     */
    public void showFollowGroup() {
        visitGroup(followGroup);
    }

    /**
     * Needs at least as many holders as groups. updateAppViewHolderList resizes the list before
     * calling this.
     */
    private void updateAppViews() {
        for (int i = 0; i < groups.size(); i++) {
            bindTab(appViewHolders.get(i), groups.get(i));
        }
    }

    /**
     * Rebuilds groups from scratch and keeps at most the first two cached groups. For example,
     * five cached groups still yield [c0, c1, follow, profile]. In the layout editor, or when the
     * cache is empty, the two built-in defaults are used instead, and ChannelManager is asked to
     * load, create default groups and notify listeners.
     */
    private void loadGroups() {
        if (groups == null) {
            groups = new LinkedList<>();
        }
        groups.clear();

        boolean needInsertDefaultGroups = true;

        if (isInEditMode()) {
            needInsertDefaultGroups = true;
        } else {
            List<ChannelGroup> channelGroups = GlobalDataCache.getInstance().getUserData().getGroups();
            if (channelGroups != null && channelGroups.size() > 0) {
                groups.add(channelGroups.get(0));
                if (channelGroups.size() > 1) {
                    groups.add(channelGroups.get(1));
                }
                needInsertDefaultGroups = false;
            }
        }

        if (needInsertDefaultGroups) {
            ChannelManager.getInstance().ensureChannelsLoaded(true);
            addDefaultGroupItems();
            ChannelManager.getInstance().createDefaultGroups();
            ChannelManager.getInstance().notifyUpdateListeners();
        }
        // Keeps the two fixed tabs at the end of the list; the index arithmetic in
        // updateHolderStates depends on this.
        if (!groups.contains(followGroup)) {
            groups.add(followGroup);
            groups.add(profileGroup);
        }
    }

    private void addDefaultGroupItems() {
        ChannelGroup group1 = new ChannelGroup();
        group1.groupId = "g90";
        group1.fromId = "g90";
        group1.name = "创意设计";
        group1.icon = String.valueOf(R.drawable.tab_home);
        group1.iconHighlight = String.valueOf(R.drawable.tab_home_h);
        groups.add(group1);

        ChannelGroup group2 = new ChannelGroup();
        group2.groupId = "g184";
        group2.fromId = "g184";
        group2.name = "视频";
        group2.icon = String.valueOf(R.drawable.tab_video);
        group2.iconHighlight = String.valueOf(R.drawable.tab_video_h);
        groups.add(group2);
    }

    /**
     * updateCurrentSelectedGroup: picks the group that should be shown as selected
     */
    private void updateCurrentSelectedGroup() {
        // Follow and profile selections map directly to their fixed groups. Otherwise the group is
        // looked up by the device token only when the user data holds a group for that token pair,
        // and by null otherwise. If the lookup yields nothing, the first entry of groups is used.
        // currentGroup stays null only when groups is empty.
        if (selectedTabType == 3) {
            currentGroup = followGroup;
        } else if (selectedTabType == 2) {
            currentGroup = profileGroup;
        } else {
            String matchingId = null;
            if (GlobalDataCache.getInstance().getUserData().hasGroup(CommonBusinessModule.getInstance().deviceToken, CommonBusinessModule.getInstance().pushToken)) {
                matchingId = CommonBusinessModule.getInstance().deviceToken;
            }

            currentGroup = ChannelManager.getInstance().getChannelGroup(matchingId);
        }
        if ((currentGroup == null) && (groups.size() > 0)) {
            currentGroup = groups.get(0);  //set first into current item when null data
            if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                Log.d(TAG, "updateGroups: mCurrentSelectedGroup is null");
            }
        }
        if (currentGroup != null) {
            LogUtils.d2(TAG, "updateCurrentSelectedGroup: " + currentGroup.name);
        }
    }

    /**
     * groups holds the shown channel groups plus the two fixed tabs, hence the size - 2. Large
     * caches are exempt from the size test because only two groups are shown. For example, 5
     * cached groups against 4 entries falls through to the id checks, while 1 cached group against
     * 4 entries counts as changed. A different id in either of the first two slots also posts
     * GroupSwitchEvent.
     */
    private boolean isAppListChanged() {
        boolean changed = true;
        if (groups == null) {
            changed = true;
        } else {
            CopyOnWriteArrayList<ChannelGroup> channels = GlobalDataCache.getInstance().getUserData().getGroups();
            if ((channels.size() != groups.size() - 2)
                    && (!((channels.size() >= 2) && (groups.size() >= 4)))) {
                changed = true;
            } else if ((channels.size() > 0) && (groups.size() > 0)
                    && (channels.get(0) != null) && (channels.get(0).groupId != null)
                    && (!channels.get(0).groupId.equals(groups.get(0).groupId))) {
                changed = true;
                EventBus.getDefault().post(new GroupSwitchEvent());
            } else if ((channels.size() > 1) && (groups.size() > 1)
                    && (channels.get(1) != null) && (channels.get(1).groupId != null)
                    && (!channels.get(1).groupId.equals(groups.get(1).groupId))) {
                changed = true;
                EventBus.getDefault().post(new GroupSwitchEvent());
            } else {
                if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                    Log.d(TAG, "isAppListChanged: false");
                }
                changed = false;
            }
        }
        return changed;
    }


    /**
     * Synchronized on this view. A changed list is fully rebuilt and its views are reattached.
     * Otherwise holders are resized only if their count drifted, and checkGroupChanged may mark
     * the data dirty. Both paths recompute currentGroup before the dirty check visits it.
     */
    public synchronized void refreshGroups() {
        if (groups == null) {
            groups = new LinkedList<>();
        }
        if (appViewHolders == null) {
            appViewHolders = new ArrayList<>();
        }

        if (isAppListChanged()) {
            loadGroups();
            updateAppViewHolderList();//one holder per group
            updateCurrentSelectedGroup();
            resetAppTabViews();//app_tab gets the views of all holders
        } else {
            if (groups == null || appViewHolders == null || (groups.size() != appViewHolders.size())) {
                updateAppViewHolderList();
            }
            updateCurrentSelectedGroup();
            checkGroupChanged();
        }

        // visit the selected group when it changed
        if (dataDirty) {
            visitGroup(currentGroup);
            dataDirty = false;
        }
    }


    // grows or shrinks the holder list to the number of groups, then rebinds them
    private void updateAppViewHolderList() {
        if (appViewHolders == null) {
            if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                Log.d(TAG, "updateAppViewHolderList: mAppViewHolderList is null");
            }
            appViewHolders = new ArrayList<AppViewHolder>();
        }
        int numberOfGroups = groups.size();
        int holderCount = appViewHolders.size();
        if (numberOfGroups <= holderCount) {
            for (; numberOfGroups < holderCount; holderCount--) {
                appViewHolders.remove(holderCount - 1);
            }
        } else {
            for (int i = holderCount; i < numberOfGroups; i++) {
                AppViewHolder holder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false));
                appViewHolders.add(holder);
            }
        }

        updateAppViews();
    }

    /**
     * selectedTabType is updated before the listener runs, so any rebinding the listener triggers
     * already sees the new type. The listener's boolean result is not used.
     */
    private void doAppClickEvent(ChannelGroup group, boolean fromSwipe) {

        if (group != null) {
            if (clickListener == null) {
                if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                    Log.d(TAG, "doAppClickEvent: is null");
                }
                currentGroup = null;
            } else {
                setCurrentGroup(group);
                if ("wellatro_hao".equals(group.groupId)) {
                    selectedTabType = 3;
                    clickListener.onFollowClicked();
                } else if ("profile".equals(group.groupId)) {
                    selectedTabType = 2;
                    clickListener.onProfileClicked();
                } else {
                    selectedTabType = 0;
                    clickListener.onAppClicked(group, fromSwipe);
                }
            }
        }
    }

    /**
     * Counts both a null list and an empty list as missing data.
     */
    private boolean isDataCacheNull() {
        CopyOnWriteArrayList<ChannelGroup> gl = GlobalDataCache.getInstance().getUserData().getGroups();
        boolean ret = false;
        if (gl == null || gl.size() == 0) {
            if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                Log.d(TAG, "isDataCacheNull: true");
            }
            ret = true;
        } else {
            if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                Log.d(TAG, "isDataCacheNull: false");
            }
            ret = false;
        }
        return ret;
    }

    /**
     * The anonymous listener is wrapped in NBSEventTraceEngine enter and exit calls for click
     * tracing. A real tap always reports fromSwipe as false.
     */
    private void setItemClickListener(final AppViewHolder holder, final ChannelGroup finalGroup) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                handleItemClick(holder, finalGroup, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Returns without effect when TimeFormatter.isFastClick(500L) is true. Because visitGroup also
     * routes here, a visit that closely follows a tap can be dropped as well. Groups of type
     * groupurl are reported to the listener but leave the highlight where it was.
     */
    private void handleItemClick(final AppViewHolder holder, ChannelGroup finalGroup, boolean fromSwipe) {
        final ChannelGroup f_finalGroup = finalGroup;
        final boolean f_fromSwipe = fromSwipe;
        if (f_finalGroup != null) {
            if (TimeFormatter.isFastClick(500L)) {
                return;
            } else {
                //clear red point from this channel
                RedPointManager.getInstance().markResponded(f_finalGroup);

                // indexOfGroup returns 0 for an unknown id, so in that case the first holder's red
                // dot is the one cleared.
                int position = indexOfGroup(finalGroup.groupId);
                //clear red point view
                if (position < appViewHolders.size()) {
                    AppViewHolder tmpHolder = appViewHolders.get(position);
                    if (tmpHolder.redDot.getVisibility() == VISIBLE) {
                        tmpHolder.redDot.setVisibility(GONE);
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                        tmpHolder.redDot.startAnimation(anim);
                    }
                }

                doAppClickEvent(finalGroup, f_fromSwipe);
                if (!"groupurl".equals(f_finalGroup.groupType)) {
                    updateHolderStates(holder, f_finalGroup);
                }
            }
        }
    }


    private void setCurrentGroup(ChannelGroup group) {
        currentGroup = group;
    }

    /**
     * removeAllViews must run first, because a view that still has a parent cannot be added again.
     * It also removes the tabs that init added directly.
     */
    private void resetAppTabViews() {
        appTabLayout.removeAllViews();
        for (AppViewHolder holder : appViewHolders) {
            appTabLayout.addView(holder.itemView);
        }
    }

    /**
     * Uses the first selected holder. If its group's fromId differs from currentGroup's, the data
     * is marked dirty so refreshGroups visits currentGroup. Nothing changes when no holder is
     * selected.
     */
    private void checkGroupChanged() {
        int position = -1;
        for (int i = 0; i < appViewHolders.size(); i++) {
            if (appViewHolders.get(i).selected) {
                position = i;
                break;
            }
        }
        if (position > groups.size() - 1 || position < 0) {
            return;
        }
        ChannelGroup group = groups.get(position);

        if (group != null && currentGroup != null && group.fromId != null && !group.fromId.equals(currentGroup.fromId)) {
            dataDirty = true;
        }
    }


    /**
     * Slides the bar back in first. With an empty groups list, index 0 fails the bounds check and
     * nothing happens. groupurl groups skip handleItemClick, so they bypass the fast-click guard
     * and the red-dot clearing. Both paths report fromSwipe as true.
     */
    public void visitGroup(ChannelGroup group) {
        if (group != null) {
            if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                Log.d(TAG, "visitGroup: " + group.name);
            }

            showBar();

            int position = indexOfGroup(group.groupId);
            if (position < groups.size()) {
                ChannelGroup finalGroup = groups.get(position);
                AppViewHolder holder = getHolder(position);
                if ("groupurl".equals(finalGroup.groupType)) {
                    doAppClickEvent(finalGroup, true);
                } else {
                    handleItemClick(holder, finalGroup, true);
                }
            }
        }
    }

    /**
     * deactivateHolder gives a holder the selected look and activateHolder restores the plain
     * look. The follow and profile tabs exist both as standalone holders and as the last two list
     * holders, so each change is applied to both copies. For an ordinary group, the fixed tabs are
     * unselected before the tapped holder is highlighted.
     */
    private void updateHolderStates(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            //cancel other selected items except holder
            deselectOtherHolders(group);

            int total = appViewHolders.size();
            AppViewHolder profile = null;
            AppViewHolder follow = null;
            if (total > 0) {
                // Assumes the list ends with follow and then profile, as loadGroups arranges.
                follow = appViewHolders.get(total - 2);
                profile = appViewHolders.get(total - 1);
            }
            if ("wellatro_hao".equals(group.groupId)) {
                deactivateHolder(followHolder);
                deactivateHolder(follow);

                followHolder.selected = true;
                followHolder.redDot.setVisibility(GONE);
                if (follow != null) {
                    follow.selected = true;
                    follow.redDot.setVisibility(View.GONE);
                }

                // deselect the profile tab if it was selected
                if (profileHolder.selected) {
                    activateHolder(profileHolder);
                    activateHolder(profile);

                    profileHolder.selected = false;
                    if (profile != null) {
                        profile.selected = false;
                    }
                }
                GlobalPreference.getInstance().setOldVersionCode(41001);
                updateFollowRedDot();
            } else if ("profile".equals(group.groupId)) {
                deactivateHolder(profileHolder);
                deactivateHolder(profile);

                profileHolder.selected = true;
                if (profile != null) {
                    profile.selected = true;
                }

                if (followHolder.selected) {
                    activateHolder(followHolder);
                    activateHolder(follow);

                    followHolder.selected = false;
                    if (follow != null) {
                        follow.selected = false;
                    }
                }
                updateProfileRedDot();
            } else {
                if (followHolder.selected) {
                    activateHolder(followHolder);
                    activateHolder(follow);

                    followHolder.selected = false;
                    if (follow != null) {
                        follow.selected = false;
                    }
                }
                if (profileHolder.selected) {
                    activateHolder(profileHolder);
                    activateHolder(profile);

                    profileHolder.selected = false;
                    if (profile != null) {
                        profile.selected = false;
                    }
                }
                deactivateHolder(holder);
                holder.selected = true;
            }

            if (followHolder == holder) {
                currentHolder = follow;
            } else if (profileHolder == holder) {
                currentHolder = profile;
            } else {
                currentHolder = holder;
            }
        }
    }

    /**
     * Resets only the first selected holder whose group differs and then stops, which relies on at
     * most one holder being selected. groups and appViewHolders must have the same length here, as
     * updateAppViewHolderList ensures.
     */
    private void deselectOtherHolders(ChannelGroup group) {
        if (group != null) {
            int movableCount = getMovableAppCount();
            for (int i = 0; i < movableCount; i++) {
                AppViewHolder tmpHolder = appViewHolders.get(i);
                ChannelGroup tmpGroup = groups.get(i);
                if (tmpGroup.groupId != null && (!tmpGroup.groupId.equals(group.groupId)) && tmpHolder.selected) {
                    activateHolder(tmpHolder);
                    tmpHolder.selected = false;
                    break;
                }
            }
        }
    }

    /**
     * Stops any refresh rotation on the icon container. It then fades the plain icon in and the
     * highlighted icon out over 300 ms and animates the name from the highlight color to the day
     * or night name color. Below Honeycomb the color is set without animation.
     */
    private void activateHolder(AppViewHolder holder) {
        if (holder != null) {
            holder.iconContainer.clearAnimation();
            ViewAnimHelper.fadeIn(holder.icon, 300, null);
            ViewAnimHelper.fadeOutGone(holder.highlightIcon, 300, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false,
                            getResources().getColor(FeedPreloader.getHighlightTextColor()),
                            getResources().getColor(R.color.bottom_app_name_nt));
                } else {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false,
                            getResources().getColor(FeedPreloader.getHighlightTextColor()),
                            getResources().getColor(R.color.bottom_app_name));
                }
            } else {
                if (ThemeManager.getInstance().isNightMode()) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.bottom_app_name_nt));
                } else {
                    holder.nameView.setTextColor(getResources().getColor(R.color.bottom_app_name));
                }
            }
            holder.nameView.disableAttrFlags(2l, 4l);
        }
    }

    /**
     * Mirrors activateHolder: it fades the highlighted icon in and animates the name toward the
     * highlight color. Below Honeycomb the highlight color is set directly in both day and night
     * mode.
     */
    private void deactivateHolder(AppViewHolder holder) {
        if (holder != null) {
            ViewAnimHelper.fadeIn(holder.highlightIcon, 300, null);
            ViewAnimHelper.fadeOutGone(holder.icon, 300, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300,
                            false, getResources().getColor(R.color.bottom_app_name_nt),
                            getResources().getColor(FeedPreloader.getHighlightTextColor()));
                } else {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300,
                            false, getResources().getColor(R.color.bottom_app_name),
                            getResources().getColor(FeedPreloader.getHighlightTextColor()));
                }
            } else {
                holder.nameView.setTextColor(getResources().getColor(FeedPreloader.getHighlightTextColor()));
            }
            holder.nameView.enableAttrFlags(4l, 2l);
        }
    }

    private int getMovableAppCount() {
        return appViewHolders.size();
    }


    /**
     * Returns the first match. A null or unknown id yields 0, the same as the first tab.
     */
    private int indexOfGroup(String groupID) {
        int index = 0;
        if (groupID != null) {
            for (int i = 0; i < groups.size(); i++) {
                ChannelGroup item = groups.get(i);
                if (item != null && groupID.equals(item.groupId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private AppViewHolder getHolder(int index) {
        return appViewHolders.get(index);
    }

    // for Android 3.0 or higher
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setVisibility(View.VISIBLE);
        } else {
            if (selectedTabType != 3 && selectedTabType != 2) {
                if (!visible) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getHeight(), 0);
                    animator.setInterpolator(new DecelerateInterpolator(0.8f));
                    animator.setDuration(300);
                    animator.start();
                    visible = true;
                }
            }
        }
    }

    // for Android 3.0 or higher
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideBar() {
        // The reverse of showBar. For example, a 150 px tall bar moves its translationY from 0 to
        // 150.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setVisibility(View.GONE);
        } else {
            if (selectedTabType != 3 && selectedTabType != 2) {

                if (visible) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, getHeight());
                    animator.setInterpolator(new DecelerateInterpolator(0.8f));
                    animator.setDuration(300);
                    animator.start();
                    visible = false;
                }
            }
        }

    }


    public void setOnAppClickListener(OnAppClickListener clickListener) {
        if (LogUtils.getLogLevel() <= Log.VERBOSE) {
            Log.d(TAG, "setOnAppClickListener: ");
        }
        this.clickListener = clickListener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        if (!FeedPreloader.isSkinEnabled()) {
            if (ThemeManager.getInstance().isNightMode()) {
                int appViewHolderSize = appViewHolders.size();
                for (int i = 0; i < appViewHolderSize; i++) {
                    appViewHolders.get(i).icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
                }
                followHolder.icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
            } else {
                int appViewHolderSize = appViewHolders.size();
                for (int i = 0; i < appViewHolderSize; i++) {
                    appViewHolders.get(i).icon.clearColorFilter();
                }
                followHolder.icon.clearColorFilter();
            }
        }
    }

    @Override
    public boolean isAttrStable(long mask) {
        return (attrFlags & mask) != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event == null) {
            return;
        }

        if (event instanceof ReloadEvent) {
            dataDirty = true;
            currentGroup = null;
        }

        if (event instanceof ColorEvent) {
            refreshAllHolders();
        }

        if (event instanceof RefreshStateEvent) {
            final boolean clickByUser = ((RefreshStateEvent) event).isFromUser();
            if (appViewHolders == null || appViewHolders.size() == 0) {
                return;
            }

            LogUtils.d2(TAG, "in P2RStateEvent");
            AppViewHolder holder = appViewHolders.get(0);
            ChannelGroup group = holder.group;
            ImageView refreshView = holder.highlightIcon;

            if (!HipuApplication.getInstance().mNeedShowRefresh) {
                return;
            }

            // Only animates when the first tab is the current one. A null currentGroup, as set by
            // a ReloadEvent, also skips it.
            if (currentGroup == null || !TextUtils.equals(group.fromId, currentGroup.fromId)) {
                return;
            }

            // Only spins while the highlighted refresh icon is showing. A user-triggered refresh
            // starts one rotation; any other refresh stops the rotation.
            if (refreshView.getVisibility() == View.VISIBLE) {
                holder.icon.setVisibility(View.GONE);
                LogUtils.d2(TAG, "refresh animation");
                if (clickByUser) {
                    startRotateAnimation(holder.iconContainer);
                } else {
                    holder.iconContainer.clearAnimation();
                }
            }
        }

    }

    /**
     * The loaded animation is given a 500 ms linear duration. fillAfter false returns the
     * container to its original angle afterwards. If the resource sets repeats, the listener
     * clears the animation at the first repeat, so at most one turn plays.
     */
    private void startRotateAnimation(final View view) {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_cw_360);
        rotate.setFillAfter(false);
        rotate.setDuration(500);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        view.startAnimation(rotate);
    }

    /**
     * Rebinds every list holder after a color change and stops at the first holder that has no
     * group. Unlike bindTab, it leaves click listeners as they are. The bind methods don't set the
     * name color, so selected holders get the highlight color here.
     */
    private void refreshAllHolders() {
        int total = appViewHolders.size();

        for (int i = 0; i < total; i++) {
            AppViewHolder holder = appViewHolders.get(i);
            ChannelGroup group = holder.group;
            if (group == null) {
                break;
            }

            if (ThemeManager.getInstance().isNightMode()) {
                if (FeedPreloader.isSkinEnabled()) {
                    holder.icon.clearColorFilter();
                } else {
                    holder.icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
                }
            }
            if ("wellatro_hao".equals(group.groupId)) {
                bindFollowTab(holder, group);
            } else if ("profile".equals(group.groupId)) {
                bindProfileTab(holder, group);
            } else {
                bindAppTab(holder, group);
            }

            if (holder.selected) {
                holder.nameView.setTextColor(getResources().getColor(FeedPreloader.getHighlightTextColor()));
            }
        }
    }


    /**
     * Unregisters this view from the channel manager and the event bus.
     */
    public void release() {
        // The onAttachedToWindow and onDetachedFromWindow overrides don't touch these
        // registrations, so the owner must call this; otherwise both singletons keep referencing
        // the view.
        ChannelManager.getInstance().removeUpdateListener(this);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUpdated() {
        if (LogUtils.getLogLevel() <= Log.VERBOSE) {
            Log.d(TAG, "onGroupListChanged: ");
        }
        refreshGroups();
    }

    /**
     * Despite its name, profileTmp is the holder at size - 2, which loadGroups fills with the
     * follow tab. The follow red dot is mirrored on both follow copies.
     */
    public void updateFollowRedDot() {
        int total = appViewHolders.size();
        AppViewHolder profileTmp = null;
        if (total > 0) {
            profileTmp = appViewHolders.get(total - 2);
        }
        if (RedPointManager.getInstance().shouldShow(followGroup)) {
            followHolder.redDot.setVisibility(View.VISIBLE);
            if (profileTmp != null) {
                profileTmp.redDot.setVisibility(View.VISIBLE);
            }
        } else {
            followHolder.redDot.setVisibility(View.GONE);
            if (profileTmp != null) {
                profileTmp.redDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decided by RedPointManager.isRedPointVisible rather than per group as in bindProfileTab, and
     * mirrored on both profile copies.
     */
    public void updateProfileRedDot() {
        int total = appViewHolders.size();
        AppViewHolder profileTmp = null;
        if (total > 0) {
            profileTmp = appViewHolders.get(total - 1);
        }
        if (RedPointManager.getInstance().isRedPointVisible()) {
            profileHolder.redDot.setVisibility(View.VISIBLE);
            if (profileTmp != null) {
                profileTmp.redDot.setVisibility(VISIBLE);
            }
        } else {
            profileHolder.redDot.setVisibility(View.GONE);
            if (profileTmp != null) {
                profileTmp.redDot.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fewer than 4 entries means fewer than two channel tabs besides follow and profile. For
     * example, [c0, follow, profile] has 3 entries and triggers a refresh, as does an empty cache.
     */
    public void checkDataAndRefresh() {
        int groupCount = groups.size();
        List<ChannelGroup> mList = GlobalDataCache.getInstance().getUserData().getGroups();
        int channelCount = mList == null ? 0 : mList.size();
        if (groupCount < 4 || channelCount < 1) {
            refreshGroups();
        }
    }

    /**
     * Only switches the flag from false to true; passing false never clears it. The icon is
     * swapped before the flag is stored.
     */
    public void setShowRefresh(boolean showRefresh) {
        if (!HipuApplication.getInstance().mNeedShowRefresh && showRefresh) {
            applyRefreshIcon();
            HipuApplication.getInstance().mNeedShowRefresh = showRefresh;
        }
    }

    /**
     * Acts on the first tab only and overwrites its group's iconHighlight with iconRefresh. g90
     * uses the skin's refresh icon. Other groups load by URL or by resource id, and with no
     * highlight icon the plain icon gets tab_home_h. Visibility is then matched to
     * holder.selected.
     */
    private void applyRefreshIcon() {
        if (appViewHolders == null || appViewHolders.size() == 0) {
            return;
        }
        AppViewHolder holder = appViewHolders.get(0);
        ChannelGroup group = holder.group;
        if (group != null) {
            group.iconHighlight = group.iconRefresh;
            SkinResource about = FeedPreloader.getCurrentSkin().getResources();
            if ("g90".equals(group.fromId)) {
                holder.highlightIcon.setImageResource(about.getRefreshIconSelected());
                holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
            } else {
                if (!TextUtils.isEmpty(group.iconHighlight)) {
                    if (group.iconHighlight.startsWith("http")) {
                        holder.highlightIcon.setImageUrl(group.iconHighlight, 8, true);
                    } else {
                        holder.highlightIcon.setImageResource(Integer.valueOf(group.iconHighlight));
                        holder.highlightIcon.setColorFilter(getResources().getColor(about.getTextColor()));
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.tab_home_h);
                }
            }

            //check selected current
            if (holder.selected) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.highlightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.highlightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to carry itemView; it is used outside any RecyclerView.
     * The item view must already have layout params, which holds because every item is inflated
     * against this view, so its width can be set to itemWidth.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout iconContainer;
        public RelativeLayout appItem;
        public YdNetworkImageView icon;
        public YdTextView nameView;
        public YdNetworkImageView highlightIcon;
        public ImageView redDot;
        /**
         * True for the tab drawn highlighted; set and cleared by updateHolderStates and
         * deselectOtherHolders.
         */
        public boolean selected;
        /**
         * The group most recently bound. refreshAllHolders and applyRefreshIcon read it back.
         */
        public ChannelGroup group;

        public AppViewHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams().width = itemWidth;
            iconContainer = (FrameLayout) itemView.findViewById(R.id.app_icon_container);
            appItem = (RelativeLayout) itemView.findViewById(R.id.app_item);
            icon = (YdNetworkImageView) itemView.findViewById(R.id.app_icon);
            icon.setBackgroundColor(0);
            // Images stay loaded across detach. This matters because resetAppTabViews detaches and
            // re-adds every item view.
            icon.setDisposeImageOnDetach(false);
            icon.setCancelRequestOnDetach(false);
            if (!FeedPreloader.isSkinEnabled()) {
                if (ThemeManager.getInstance().isNightMode()) {
                    icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
                } else {
                    icon.clearColorFilter();
                }
            }
            nameView = (YdTextView) itemView.findViewById(R.id.app_name);
            nameView.disableAttrFlags(4l, 2l);
            highlightIcon = (YdNetworkImageView) itemView.findViewById(R.id.app_icon_highlight);
            highlightIcon.setBackgroundColor(0);
            highlightIcon.setDisposeImageOnDetach(false);
            highlightIcon.setCancelRequestOnDetach(false);
            redDot = (ImageView) itemView.findViewById(R.id.redDot);
        }

    }


    /**
     * fromSwipe is true when the selection came from visitGroup and false for a direct tap.
     */
    public interface OnAppClickListener {
        public boolean onAppClicked(ChannelGroup group, boolean fromSwipe);

        public void onFollowClicked();

        public void onProfileClicked();
    }

}
