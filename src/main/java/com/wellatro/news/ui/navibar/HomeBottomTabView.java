/*
 * Builds a bottom tab bar of channel groups: a horizontally scrolling row of item views plus a
 * fixed item for a built-in manage group, where highlighting cross-fades a plain icon and a
 * highlighted icon. refreshGroups, run on ChannelManager updates, copies the cached group list
 * into groups with the manage group appended, sizes appViewHolders to match, binds holder i to
 * group i and re-adds the views. Taps and visitGroup both go through onAppClicked, which informs
 * the click listener, moves the highlight and records currentGroup. Touch handling snaps the row
 * to whole items after drags and flings, and EventBus events only set flags that the next
 * refreshGroups acts on.
 */
package com.wellatro.news.ui.navibar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;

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
import unnamed.ReloadEvent;
import unnamed.ChannelManager;
import unnamed.ViewAnimHelper;
import unnamed.LogUtils;
import unnamed.PopupTipManager;
import unnamed.RedPointManager;
import unnamed.TimeFormatter;
import unnamed.ThemeManager;
import unnamed.ThemeAware;
import unnamed.GroupUpdatedEvent;

/**
 * Registers with EventBus and as a ChannelManager update listener at construction and again on
 * attach, and drops both on detach; the ThemeAware methods retint the plain icons for night mode.
 */
public class HomeBottomTabView extends LinearLayout implements ChannelManager.UpdateListener, ThemeAware {
    public static final String LOG_TAG = HomeBottomTabView.class.getSimpleName();
    /**
     * Width of each item in pixels, a fifth of the shorter screen side; it is zero until the first
     * global layout, so holders built before then get width 0 until updateAppItemWidths runs.
     */
    private int itemWidth;
    private int appItemLayoutId;
    private AppClickListener appClickListener;
    private AppLongClickListener appLongClickListener;
    private AppCenterClickListener appCenterClickListener;
    private YdAppVisibilityListener visibilityListener;
    private HorizontalScrollView scrollView;
    private LinearLayout appTabLayout;
    private RelativeLayout groupTabLayout;
    private FrameLayout appCenterContainer;
    private View leftShadow;
    private View rightShadow;
    /**
     * Item for manageGroup shown in appCenterContainer, outside the scrolling row; it is
     * highlighted together with the last holder in appViewHolders, which is bound to the same
     * group.
     */
    private AppViewHolder manageViewHolder;
    /**
     * Holder last highlighted by updateSelection; updateAppViewHolderList moves this same object
     * to the current group's index when the list is rebuilt.
     */
    private AppViewHolder selectedViewHolder;
    /**
     * After updateAppViewHolderList it holds one holder per entry of groups, in the same order, so
     * index i binds groups[i]; the last entry is bound to manageGroup and is left out by
     * getMovableAppCount.
     */
    private List<AppViewHolder> appViewHolders;
    private ChannelGroup currentGroup;
    /**
     * Cached channel groups in cache order, with manageGroup always appended last by reloadGroups.
     */
    private List<ChannelGroup> groups;
    private ChannelGroup manageGroup;
    /**
     * Set by a ReloadEvent or by updateRefreshFlag; the next refreshGroups then calls visitGroup
     * on currentGroup and clears it.
     */
    private boolean needsRefresh;
    private GestureDetector gestureDetector;
    /**
     * Index of the item the row is scrolled to; updateShadows, updateScrollHint and slow flings
     * read it.
     */
    private int currentPosition = 0;
    /**
     * Gates the slide-in in showWithAnimation, which runs only while this is false.
     */
    private boolean isVisible = true;
    /**
     * True while the manage group is the chosen tab; it decides the manage icon state, makes
     * updateCurrentGroup use manageGroup and skips the slide-in.
     */
    private boolean manageGroupSelected = false;
    /**
     * True during the enter animation when there are more than five groups; it makes
     * onInterceptTouchEvent take every touch and scrollToPosition do nothing.
     */
    private boolean isAnimating = false;
    /**
     * Set by a GroupUpdatedEvent; refreshGroups then reloads groups and rebinds items in place.
     */
    private boolean groupsChanged = false;
    //theme
    private long attrFlags = 0;
    /**
     * Last state reported to visibilityListener, so onShow and onHide fire only on a change.
     */
    private boolean visibilityNotified = false;


    /**
     * Every constructor ends in initView, so the same setup runs however the view is created.
     */
    public HomeBottomTabView(Context context) {
        super(context);
        initView(context);
    }

    public HomeBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeBottomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeBottomTabView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * Order matters: inflateViews creates manageViewHolder and appCenterContainer, which
     * setupManageGroup binds and fills, and the touch listener needs scrollView. groups and
     * appViewHolders stay null until refreshGroups runs.
     */
    private void initView(Context context) {
        inflateViews(context);
        setupTouchListener();
        setupManageGroup();
        setupLayoutListener();
        EventBus.getDefault().register(this);
        ChannelManager.getInstance().addUpdateListener(this);
    }

    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_bottom_tab_view, this, true);
        appItemLayoutId = R.layout.home_bottom_tab_app_item;
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        appTabLayout = (LinearLayout) findViewById(R.id.app_tab);
        groupTabLayout = (RelativeLayout) findViewById(R.id.group_tab);
        appCenterContainer = (FrameLayout) findViewById(R.id.app_center);
        // The manage container and both edge shadows start hidden; rebuildTabViews and
        // updateShadows decide later when they show.
        appCenterContainer.setVisibility(View.GONE);
        // Inflating with this view as parent but not attached gives the item LinearLayout layout
        // params, which the AppViewHolder constructor needs because it writes their width.
        manageViewHolder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(appItemLayoutId, this, false));
        leftShadow = findViewById(R.id.left_shadow);
        leftShadow.setVisibility(View.GONE);
        rightShadow = findViewById(R.id.right_shadow);
        rightShadow.setVisibility(View.GONE);
    }

    private void setupTouchListener() {
        gestureDetector = new GestureDetector(new FlingListener());
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDispatch;
                // The gesture detector sees every event first; when it reports a fling,
                // FlingListener has already chosen and scrolled to a position, so the event is
                // consumed.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    // On lift or cancel after a drag, the row snaps to the item found by
                    // getPositionWhenNotFling, and returning true skips HorizontalScrollView's own
                    // handling of that event. Other actions return false so the scroll view still
                    // drags normally.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        currentPosition = getPositionWhenNotFling();
                        if (LogUtils.getLevel() <= Log.VERBOSE)
                            Log.d(LOG_TAG, "dispatchTouchEvent: curposition" + currentPosition);
                        scrollWhenReady(currentPosition);
                        isDispatch = true;
                    } else {
                        isDispatch = false;
                    }
                    return isDispatch;
                }
            }
        });
    }

    /**
     * Finds the first movable item with any visible part and keeps it when at least half of it
     * shows, else takes the next one. With itemWidth 216, a first visible item i showing 80 pixels
     * gives i + 1, while one showing 120 gives i. Returns 0 when no item is visible.
     */
    private int getPositionWhenNotFling() {
        Rect localVisibleRect = new Rect();
        int position = 0;
        for (int i = 0; i < getMovableAppCount(); i++) {
            if (appViewHolders.get(i).itemView.getLocalVisibleRect(localVisibleRect)) {
                position = i;
                if (LogUtils.getLevel() <= Log.VERBOSE)
                    Log.d(LOG_TAG, "onTouch: width=" + localVisibleRect.width());
                if (localVisibleRect.width() >= itemWidth / 2) {
                    break;
                } else {
                    position++;
                }
                if (position > getMovableAppCount()) {
                    position = getMovableAppCount();
                }
                break;
            }
        }
        return position;
    }

    /**
     * Turns a fling into a target item: a positive velocityX is passed on as right, which moves
     * back toward the first item, and a negative one as left, which moves forward. onFling always
     * returns true, so the touch listener consumes that lift without snapping again.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (velocityX > 0) {
                Log.d(LOG_TAG, "onFling: direction left");
                currentPosition = getPositionByDirection("right", velocityX);
            } else {
                Log.d(LOG_TAG, "onFling: direction right");
                currentPosition = getPositionByDirection("left", velocityX);
            }
            if (LogUtils.getLevel() <= Log.VERBOSE) {
                Log.d(LOG_TAG, "onFling: velocityX" + velocityX);
                Log.d(LOG_TAG, "onFling: curposition" + currentPosition);
            }
            scrollWhenReady(currentPosition);
            return true;
        }

    }

    /**
     * Builds the built-in group whose groupId and fromId both carry the manageGroup marker that
     * bindItem, dispatchGroupClick and updateSelection test for, and puts its item into
     * appCenterContainer.
     */
    private void setupManageGroup() {
        manageGroup = new ChannelGroup();
        manageGroup.groupId = "manageGroup";
        manageGroup.fromId = "manageGroup";
        manageGroup.name = "应用号";
        bindItem(manageViewHolder, manageGroup);
        appCenterContainer.addView(manageViewHolder.itemView);
    }

    private void setupLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only
                    // have removeGlobalOnLayoutListener.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Runs once after the first layout, then removes itself. itemWidth is a fifth of
                // the shorter screen side, so a 1080 by 1920 screen gives 216 in either
                // orientation and five items fill the shorter width.
                int screenWidth = HipuApplication.getInstance().mScreenWidth;
                int screenHeight = HipuApplication.getInstance().mScreenHeight;
                int baseWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
                itemWidth = baseWidth / 5;
                updateManageItemWidth();
                updateAppItemWidths();
            }
        });
    }

    private void updateManageItemWidth() {
        ViewGroup.LayoutParams layoutParams = manageViewHolder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
    }

    /**
     * Requires appViewHolders to be non-null, so refreshGroups must have run before the first
     * layout completes.
     */
    private void updateAppItemWidths() {
        for (RecyclerView.ViewHolder viewHolder : appViewHolders) {
            if (viewHolder instanceof AppViewHolder) {
                AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
                ViewGroup.LayoutParams layoutParams = appViewHolder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;
            }
        }
    }

    /**
     * Binds holder i to group i; appViewHolders must have at least as many entries as groups,
     * which updateAppViewHolderList keeps.
     */
    private void rebindAllItems() {
        for (int i = 0; i < groups.size(); i++) {
            bindItem(appViewHolders.get(i), groups.get(i));
        }
    }

    /**
     * The manage group is recognised by fromId; click and long-click listeners are set again on
     * every bind so they capture the current holder and group.
     */
    private void bindItem(final AppViewHolder holder, final ChannelGroup group) {
        if ("manageGroup".equals(group.fromId)) {
            bindManageItem(holder, group);
        } else {
            bindAppItem(holder, group);
        }
        setItemListeners(holder, group);
    }

    /**
     * A null group leaves the holder untouched, including its group field.
     */
    private void bindAppItem(AppViewHolder holder, ChannelGroup group) {
        if (group != null) {
            if (!TextUtils.isEmpty(group.name)) {
                TextView nameTextView = holder.nameView;
                // Names longer than six characters use 7dip text and others 9dip; a
                // seven-character name gets 7.
                if (group.name.length() > 6) {
                    nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                } else {
                    nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }
                // Groups with fromId g90 show a fixed label instead of their own name.
                if ("g90".equals(group.fromId)) {
                    nameTextView.setText("首页");
                } else {
                    nameTextView.setText(group.name);
                }
            }
            holder.icon.setImageUrl(group.icon, 8, true);
            holder.highlightIcon.setImageUrl(group.iconHighlight, 8, true);
            // Icon state follows holder.selected: the highlighted icon shows only for a selected
            // holder.
            if (holder.selected) {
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
            holder.group = group;
        }
    }

    /**
     * Uses bundled drawables instead of URLs, takes its highlight from manageGroupSelected rather
     * than holder.selected, and never shows a red dot.
     */
    private void bindManageItem(AppViewHolder holder, ChannelGroup group) {
        holder.nameView.setText(group.name);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        holder.icon.setImageResource(R.drawable.tab_follow);
        holder.highlightIcon.setImageResource(R.drawable.tab_follow_h);
        if (manageGroupSelected) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.highlightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.highlightIcon.setVisibility(View.INVISIBLE);
        }
        holder.redDot.setVisibility(View.GONE);
        holder.group = group;
    }

    private void setItemListeners(final AppViewHolder holder, final ChannelGroup group) {
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is wrapped in the trace engine's enter and exit calls and always
                // passes key false.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onAppClicked(holder, group, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onAppLongClicked(group);
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // click when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Nothing happens without a long-click listener; otherwise the tip is marked, the device
     * vibrates for 30 milliseconds and the listener gets the group.
     */
    private void onAppLongClicked(ChannelGroup group) {
        if (appLongClickListener != null) {
            PopupTipManager.getInstance().markAppCenterTipShown(false);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
            appLongClickListener.onAppLongClick(group);
        }
    }

    /**
     * Set current app as the selected app.
     *
     * @param holder viewholder
     * @param group  channel group
     */
    private void onAppClicked(AppViewHolder holder, ChannelGroup group, boolean key) {
        // TimeFormatter.isRapidClick(200) drops taps that come too close together, and the whole
        // click, listener call included, is skipped.
        if (!TimeFormatter.isRapidClick(200)) {
            RedPointManager.getInstance().markResponded(group);
            // After RedPointManager records the response, the red dot on the holder found by
            // groupId is hidden with a fade-out.
            int i = indexOfGroup(group.groupId);
            if (i < appViewHolders.size()) {
                AppViewHolder holder1 = appViewHolders.get(i);
                if (holder1.redDot.getVisibility() == View.VISIBLE) {
                    holder1.redDot.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                    holder1.redDot.startAnimation(animation);
                }
            }

            // The listener is told first, then the highlight moves; groupurl groups reach the
            // listener but leave the highlight where it was.
            dispatchGroupClick(group, key);
            if (!"groupurl".equals(group.groupType))
                updateSelection(holder, group);
        }
    }

    /**
     * Notify the app click listener about the selected group.
     *
     * @param group channel group
     */
    private void dispatchGroupClick(ChannelGroup group, boolean key) {
        // Without a listener the click only clears currentGroup, so resyncCurrentGroup and the
        // needsRefresh visit have no target afterwards.
        if (appClickListener == null) {
            if (LogUtils.getLevel() <= Log.VERBOSE)
                Log.d(LOG_TAG, "doAppClickEvent: is null");
            currentGroup = null;
        } else {
            setCurrentGroup(group);
            // The manage group goes to onManageSelected and sets manageGroupSelected; any other
            // group clears it and goes to onAppSelected, whose boolean result is not used here.
            if ("manageGroup".equals(group.groupId)) {
                manageGroupSelected = true;
                appClickListener.onManageSelected(group, key);
            } else {
                manageGroupSelected = false;
                appClickListener.onAppSelected(group, key);
            }
        }
    }

    /**
     * Set the current group to the given group.
     *
     * @param group channel group
     */
    private void setCurrentGroup(ChannelGroup group) {
        currentGroup = group;
    }

    /**
     * Update the highlighted state of the tab items.
     *
     * @param holder viewholder
     * @param group  channel group
     */
    private void updateSelection(AppViewHolder holder, ChannelGroup group) {
        // Despite the names, selectItem shows the plain icon and deselectItem shows the
        // highlighted one. Every other highlighted movable item is reset to plain first.
        clearOtherSelections(group);

        AppViewHolder lastHolder = null;
        if (appViewHolders.size() > 0) {
            lastHolder = appViewHolders.get(appViewHolders.size() - 1);
        }

        // Choosing the manage group highlights both of its copies, the fixed item and the last
        // holder in the row.
        if ("manageGroup".equals(group.groupId)) {
            deselectItem(manageViewHolder);
            deselectItem(lastHolder);
            manageViewHolder.selected = true;
            if (lastHolder != null) {
                lastHolder.selected = true;
            }
        } else {
            // Leaving the manage group resets both copies to plain and calls
            // consumeAppstoreCount(false) before highlighting the tapped holder.
            if (manageViewHolder.selected) {
                selectItem(manageViewHolder);
                selectItem(lastHolder);
                manageViewHolder.selected = false;
                if (lastHolder != null) {
                    lastHolder.selected = false;
                }
                RedPointManager.getInstance().consumeAppstoreCount(false);
            }
            deselectItem(holder);
            holder.selected = true;
        }
        // When the tapped holder is the fixed manage item, the row copy becomes
        // selectedViewHolder, so the object that updateAppViewHolderList reinserts is always one
        // from the row.
        if (manageViewHolder != holder) {
            selectedViewHolder = holder;
        } else {
            selectedViewHolder = lastHolder;
        }
    }

    /**
     * Clear the settings from the previous selected app.
     */
    private void clearOtherSelections(ChannelGroup group) {
        // Only movable items are checked, since the last row item belongs to the manage group. An
        // item is reset when it is selected for another group, or whenever its highlight is
        // visible; the tapped one is then highlighted again by updateSelection.
        for (int i = 0; i < getMovableAppCount(); i++) {
            AppViewHolder holder = appViewHolders.get(i);
            ChannelGroup g = groups.get(i);
            if ((g.groupId != null && (!g.groupId.equals(group.groupId)) && holder.selected)
                    || holder.highlightIcon.getVisibility() == View.VISIBLE) {
                selectItem(holder);
                holder.selected = false;
            }
        }
    }

    /**
     * Fades the plain icon in and the highlight out over 300, and animates the name from the
     * selected color to the day or night normal color; before Honeycomb the color is set at once.
     */
    private void selectItem(AppViewHolder holder) {
        if (holder != null) {
            ViewAnimHelper.fadeIn(holder.icon, 300, null);
            ViewAnimHelper.fadeOutGone(holder.highlightIcon, 300, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false, getResources().getColor(R.color.bottom_selected_app_name), getResources().getColor(R.color.bottom_app_name_nt));
                } else {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false, getResources().getColor(R.color.bottom_selected_app_name), getResources().getColor(R.color.bottom_app_name));
                }
            } else {
                if (ThemeManager.getInstance().isNightMode()) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.bottom_app_name_nt));
                } else {
                    holder.nameView.setTextColor(getResources().getColor(R.color.bottom_app_name));
                }
            }
        }
    }

    /**
     * Reverse of selectItem: the highlight fades in and the name moves to the selected color;
     * before Honeycomb that color is set directly with no night variant.
     */
    private void deselectItem(AppViewHolder holder) {
        if (holder != null) {
            ViewAnimHelper.fadeIn(holder.highlightIcon, 300, null);
            ViewAnimHelper.fadeOutGone(holder.icon, 300, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false, getResources().getColor(R.color.bottom_app_name_nt), getResources().getColor(R.color.bottom_selected_app_name));
                } else {
                    ViewAnimHelper.animateTextColor(holder.nameView, 300, false, getResources().getColor(R.color.bottom_app_name), getResources().getColor(R.color.bottom_selected_app_name));
                }
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.bottom_selected_app_name));
            }
        }
    }

    /**
     * Synchronize app tab views to the {@link #appViewHolders} view holder list.
     */
    private void rebuildTabViews() {
        // Every holder view, including the last one bound to the manage group, is re-added in list
        // order.
        appTabLayout.removeAllViews();
        for (AppViewHolder holder : appViewHolders) {
            appTabLayout.addView(holder.itemView);
        }
        // The fixed manage item shows only once the row has five or more items, for example four
        // groups plus the manage group.
        if (appViewHolders.size() < 5) {
            appCenterContainer.setVisibility(View.GONE);
        } else {
            appCenterContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the flag that indicates if a refresh is needed.
     */
    private void updateRefreshFlag() {
        // Compares the first holder marked selected with currentGroup by fromId; a mismatch means
        // the highlight no longer matches the current group, so needsRefresh is set. No selected
        // holder, or an index beyond groups, leaves the flag alone.
        int selectedIndex = -1;
        for (int i = 0; i < appViewHolders.size(); i++) {
            AppViewHolder viewHolder = appViewHolders.get(i);
            if (viewHolder.selected) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex > groups.size() - 1 || selectedIndex < 0) {
            return;
        }
        ChannelGroup selectedGroup = groups.get(selectedIndex);
        if (selectedGroup != null && currentGroup != null && selectedGroup.fromId != null
                && !selectedGroup.fromId.equals(currentGroup.fromId)) {
            needsRefresh = true;
        }
    }

    /**
     * Plays a staggered entry over at most the first five row items, 400 apart: offsets 0, 400,
     * 800 and 1200 for items 0 to 3, and 1600 for the shared animation at item 4.
     */
    private void playEnterAnimation() {
        leftShadow.setVisibility(View.GONE);
        rightShadow.setVisibility(View.GONE);
        // Only with more than five groups does the animation block touches; the listener attached
        // below clears the block.
        if (groups.size() > 5) {
            isAnimating = true;
        }
        int i = 0;
        while (i < appViewHolders.size() && i < 5) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.app_enter);
            animation.setStartOffset(i * 400);
            // The fifth item's animation also drives the right shadow and the fixed manage item;
            // with more than five groups its end clears isAnimating and scrolls back to
            // currentGroup. With fewer than five row items this branch is never reached.
            if (i != 4) {
                AppViewHolder holder = appViewHolders.get(i);
                holder.itemView.startAnimation(animation);
            } else {
                if (groups.size() > 5) {
                    updateShadows();
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimating = false;
                            resyncCurrentGroup();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rightShadow.startAnimation(animation);
                }
                appCenterContainer.startAnimation(animation);
                // The fifth row item fades in instead, over 500 starting at 2000, after the shared
                // animation has begun at 1600.
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                anim.setDuration(500);
                anim.setStartOffset((i + 1) * 400);
                AppViewHolder holder = appViewHolders.get(i);
                holder.itemView.startAnimation(anim);
            }
            i++;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While isAnimating, every touch is intercepted, so scrolling and taps on items are
        // blocked.
        if (isAnimating || super.onInterceptTouchEvent(ev)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects a group from outside: slides the bar in, swaps in the instance from groups with the
     * same groupId, and for ordinary groups taps it and scrolls to it. An id not in groups
     * resolves to index 0, and groupurl groups only reach the listener.
     */
    public void visitGroup(ChannelGroup group, boolean isTabSelect) {
        if (group != null) {
            if (LogUtils.getLevel() <= Log.VERBOSE)
                Log.d(LOG_TAG, "visitGroup: " + group.name);
            showWithAnimation();
            int index = indexOfGroup(group.groupId);
            if (index < groups.size()) {

                group = groups.get(index);

                // appViewHolders must have an entry at index, which holds after
                // updateAppViewHolderList since both lists have the same size.
                AppViewHolder holder = getViewHolder(index);
                if ("groupurl".equals(group.groupType)) {
                    dispatchGroupClick(group, isTabSelect);
                } else {
                    onAppClicked(holder, group, isTabSelect);
                    visitGroupById(group.groupId);
                }
            }
        }
    }

    /**
     * Linear search by groupId; a null id and an id that is not found both return 0, so callers
     * get the first item in those cases.
     */
    private int indexOfGroup(String id) {
        int i = 0;
        if (id != null) {
            for (; i < groups.size(); i++) {
                ChannelGroup g = groups.get(i);
                if (g != null && id.equals(g.groupId)) {
                    return i;
                }
            }
            return 0;
        } else {
            i = 0;
            return i;
        }
    }

    private AppViewHolder getViewHolder(int index) {
        return appViewHolders.get(index);
    }

    public void visitGroupById(String groupId) {
        // The index is stored as currentPosition before scrolling, so the shadows and the scroll
        // hint use it.
        currentPosition = indexOfGroup(groupId);
        scrollWhenReady(currentPosition);
    }

    public void visitGroupByItem(ChannelGroup group) {
        if (group != null) {
            visitGroupById(group.groupId);
        }
    }

    /**
     * Scrolls back to the item of currentGroup and does nothing when currentGroup is null.
     */
    public void resyncCurrentGroup() {
        visitGroupByItem(currentGroup);
    }

    /**
     * With fewer than five movable items all are counted as visible without checking layout;
     * otherwise it counts items showing any part. scrollWhenReady treats 0 as not ready and waits
     * for a layout.
     */
    private int getVisibleChildCount() {
        if (getMovableAppCount() < 5) {
            return getMovableAppCount();
        } else {
            Rect localVisibleRect = new Rect();
            int total = 0;
            for (int i = 0; i < getMovableAppCount(); i++) {
                if (appViewHolders.get(i).itemView.getLocalVisibleRect(localVisibleRect)) {
                    total++;
                }
            }
            return total;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showWithAnimation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setVisibility(View.VISIBLE);
        } else {
            // Slides the bar up from its own height to its resting place over 300 when it is
            // marked hidden and the manage group is not selected; before Honeycomb it is only made
            // visible.
            if (!manageGroupSelected && !isVisible) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{getHeight(), 0});
                objectAnimator.setInterpolator(new DecelerateInterpolator(0.8f));
                objectAnimator.setDuration(300);
                objectAnimator.start();
                isVisible = true;
            } else {
                return;
            }
        }
    }

    public void setOnAppClickListener(AppClickListener listener) {
        if (LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(LOG_TAG, "setOnAppClickListener: ");
        appClickListener = listener;
    }

    public void setOnAppLongClickListener(AppLongClickListener listener) {
        appLongClickListener = listener;
    }

    public void setOnAppCenterClickListener(AppCenterClickListener listener) {
        appCenterClickListener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        // Night mode is read from ThemeManager; only the plain icons of every holder and of the
        // fixed item are tinted, not the highlight icons.
        if (ThemeManager.getInstance().isNightMode()) {
            for (int i = 0; i < appViewHolders.size(); i++) {
                appViewHolders.get(i).icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
            }
            manageViewHolder.icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
        } else {
            for (int i = 0; i < appViewHolders.size(); i++) {
                appViewHolders.get(i).icon.clearColorFilter();
            }
            manageViewHolder.icon.clearColorFilter();
        }
    }

    @Override
    public boolean isAttrStable(long attr) {
        // True when any bit of attr is also set in attrFlags.
        return (attrFlags & attr) != 0;
    }

    /**
     * Holds the views of one item and its bound group; selected records the highlight that
     * bindAppItem and updateSelection rely on. As an inner class it reads itemWidth and resources
     * from the enclosing view.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ChannelGroup group;
        public RelativeLayout itemLayout;
        public FrameLayout container;
        public YdNetworkImageView icon;
        public TextView nameView;
        public ImageView redDot;
        public YdNetworkImageView highlightIcon;
        public boolean selected;

        public AppViewHolder(View v) {
            super(v);
            // Width is taken from itemWidth at creation; holders made before the first layout get
            // 0 until updateAppItemWidths.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = itemWidth;
            container = (FrameLayout) v.findViewById(R.id.app_icon_container);
            itemLayout = (RelativeLayout) v.findViewById(R.id.app_item);
            icon = (YdNetworkImageView) v.findViewById(R.id.app_icon);
            icon.setBackgroundColor(0);
            // rebuildTabViews detaches and re-adds every item view, and these calls set both icons
            // to keep their images and requests across a detach.
            icon.setDisposeImageOnDetach(false);
            icon.setCancelRequestOnDetach(false);
            // New holders start with the current night-mode tint, matching what setTheme gives
            // existing ones.
            if (ThemeManager.getInstance().isNightMode()) {
                icon.setColorFilter(getResources().getColor(R.color.bottom_app_name_nt));
            } else {
                icon.clearColorFilter();
            }
            nameView = (TextView) v.findViewById(R.id.app_name);
            highlightIcon = (YdNetworkImageView) v.findViewById(R.id.app_icon_highlight);
            highlightIcon.setBackgroundColor(0);
            highlightIcon.setDisposeImageOnDetach(false);
            highlightIcon.setCancelRequestOnDetach(false);
            redDot = (ImageView) v.findViewById(R.id.redDot);
        }
    }

    private void scrollWhenReady(final int position) {
        // Scrolls at once unless no item is visible; then it waits for a global layout that leaves
        // at least one item visible, scrolls once and removes the listener. During the enter
        // animation it goes straight to scrollToPosition, which does nothing then.
        if (getVisibleChildCount() == 0 && !isAnimating) {
            appTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (getVisibleChildCount() != 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        scrollToPosition(position);
                    }
                }
            });
        } else {
            scrollToPosition(position);
        }
    }

    private void scrollToPosition(int position) {
        if (!isAnimating) {
            // position must be a valid index into appViewHolders; the row scrolls so that item's
            // left edge sits at the start.
            scrollView.smoothScrollTo(appViewHolders.get(position).itemView.getLeft(), 0);
            updateShadows();
            updateScrollHint();
        }
    }

    /**
     * Index of the first movable item with any visible part, or 0 when none shows.
     */
    private int getFirstVisibleItem() {
        int firstVisibleItem = 0;
        Rect localVisibleRect = new Rect();
        for (int i = 0; i < getMovableAppCount(); i++) {
            if (appViewHolders.get(i).itemView.getLocalVisibleRect(localVisibleRect)) {
                firstVisibleItem = i;
                break;
            }
        }
        return firstVisibleItem;
    }

    /**
     * For left, the position comes from the second visible movable item, or the first when only
     * one shows; for right, from the first visible one. The result is clamped to 0 through
     * getMovableAppCount() - 1, so with 7 movable items a computed 8 becomes 6; with no visible
     * item it is 0.
     */
    private int getPositionByDirection(String direction, float v) {
        Rect localVisibleRect = new Rect();
        int visibleCount = 0;
        int position = 0;
        float velocityX = Math.abs(v);
        for (int i = 0; i < getMovableAppCount(); i++) {
            if (appViewHolders.get(i).itemView.getLocalVisibleRect(localVisibleRect)) {
                if (direction.equals("left")) {
                    visibleCount++;
                    position = getPositionWithVelocity(i, velocityX, direction);
                    if (visibleCount == 2) {
                        break;
                    }
                } else if (direction.equals("right")) {
                    position = getPositionWithVelocity(i, velocityX, direction);
                    break;
                }
            }
        }
        if (LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(LOG_TAG, "getVisibleViews: position" + position);
        if (position > getMovableAppCount() - 1) {
            position = getMovableAppCount() - 1;
        }

        if (position < 0) {
            return 0;
        }
        return position;
    }

    /**
     * Maps fling speed to whole-item steps from the given index: below 2 it stays at
     * currentPosition, below 1000 it snaps as after a drag, below 2000 it stays on the index, up
     * to 3000 it moves one item, up to 5000 two, and beyond that three. Left adds the step and
     * right subtracts it, so a right fling at 2500 from index 4 gives 3.
     */
    private int getPositionWithVelocity(int position, float velocityX, String direction) {
        int delta = 0;
        boolean isLeft = "left".equals(direction);
        if (velocityX < 2) {
            position = currentPosition;
        } else if (velocityX > 2 && velocityX < 1000) {
            position = getPositionWhenNotFling();
        } else if (velocityX > 1000 && velocityX < 2000) {
            delta = 0;
        } else if (velocityX >= 2000 && velocityX < 3000) {
            if (isLeft) {
                delta = 1;
            } else {
                delta = -1;
            }
        } else if (velocityX >= 3000 && velocityX < 5000) {
            if (isLeft) {
                delta = 2;
            } else {
                delta = -2;
            }
        } else {
            if (isLeft) {
                delta = 3;
            } else {
                delta = -3;
            }
        }

        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(LOG_TAG, "getPositionWithVelocity: delta=" + delta);
            Log.d(LOG_TAG, "getPositionWithVelocity: position=" + position);
        }
        return position + delta;
    }

    /**
     * Leaves out the last holder, bound to the manage group, from snapping and visibility
     * searches; gives -1 for an empty list.
     */
    private int getMovableAppCount() {
        return appViewHolders.size() - 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initView has already registered, and EventBus rejects registering the same subscriber
        // twice, so the check avoids that on the first attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ChannelManager.getInstance().addUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters both, so a detached bar gets no reload events or group updates until it is
        // attached again.
        EventBus.getDefault().unregister(this);
        ChannelManager.getInstance().removeUpdateListener(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {

        // Events only set flags and the work happens in the next refreshGroups; a ReloadEvent
        // clears currentGroup, and updateCurrentGroup sets it again there before the visit.
        if (event != null) {
            if (event instanceof ReloadEvent) {
                needsRefresh = true;
                currentGroup = null;
            } else if (event instanceof GroupUpdatedEvent) {
                groupsChanged = true;
            }
        }
    }

    /**
     * Update the group tab layout to the given group list.
     */
    public synchronized void refreshGroups() {

        // Creates empty lists on first use so the checks below always have lists to work on.
        if (groups == null) {
            groups = new LinkedList<ChannelGroup>();
        }
        if (appViewHolders == null) {
            appViewHolders = new ArrayList<AppViewHolder>();
        }

        // A changed group list, or an empty groupTabLayout, triggers a full rebuild;
        // updateCurrentGroup must come before updateAppViewHolderList, which places
        // selectedViewHolder at currentGroup's index. Otherwise only the current group is
        // refreshed and compared with the highlight.
        if (isAppListChanged() || !hasTabViews()) {
            reloadGroups();
            updateCurrentGroup();
            updateAppViewHolderList();
            rebuildTabViews();
            groupsChanged = false;
        } else {
            updateCurrentGroup();
            updateRefreshFlag();
        }

        // A GroupUpdatedEvent seen without a list change reloads group data and rebinds names,
        // icons and dots in place; a full rebuild has already cleared the flag.
        if (groupsChanged) {
            reloadGroups();
            rebindAllItems();
            groupsChanged = false;
        }

        if (needsRefresh) {
            visitGroup(currentGroup, false);
            needsRefresh = false;
        }
        // The enter animation runs once per request from the application flag, which is cleared
        // here.
        if (HipuApplication.getInstance().mShouldDoEnterAnimation) {
            playEnterAnimation();
            HipuApplication.getInstance().mShouldDoEnterAnimation = false;
        }
    }

    private void updateCurrentGroup() {
        // Looks the current group up from ChannelManager by the device token unless the manage
        // group is selected; with no result it falls back to the first group.
        if (!manageGroupSelected) {
            currentGroup = ChannelManager.getInstance().getChannelGroup(CommonBusinessModule.getInstance().deviceToken);
        } else {
            currentGroup = manageGroup;
        }
        if (currentGroup == null && groups.size() > 0) {
            currentGroup = groups.get(0);
            if (LogUtils.getLevel() <= Log.VERBOSE)
                Log.d(LOG_TAG, "updateGroups: mCurrentSelectedGroup is null");
        }
        if (currentGroup != null) {
            logDebug("updateCurrentSelectedGroup: " + currentGroup.name);
        }
    }

    /**
     * Compares the cache with groups minus the trailing manage group: sizes must differ by exactly
     * one and ids must match position by position. A cache of A, B, C against groups A, B, C,
     * manage gives false, while A, C, B gives true. Null cache entries or null groupIds are not
     * compared.
     */
    private boolean isAppListChanged() {
        if (groups == null) {
            return true;
        } else {
            CopyOnWriteArrayList<ChannelGroup> currentGroups = GlobalDataCache.getInstance().getUserData().getChannelGroups();
            if (currentGroups.size() == groups.size() - 1) {
                for (int i = 0; i < currentGroups.size(); i++) {
                    if (currentGroups.get(i) != null && currentGroups.get(i).groupId != null &&
                            ! currentGroups.get(i).groupId.equals(groups.get(i).groupId)) {
                        return true;
                    }
                }
                if (LogUtils.getLevel() <= Log.VERBOSE)
                    Log.d(LOG_TAG, "isAppListChanged: false");
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean hasTabViews() {
        return groupTabLayout.getChildCount() != 0;
    }

    private void reloadGroups() {
        if (groups == null) {
            groups = new LinkedList<ChannelGroup>();
        }
        groups.clear();
        // In the layout editor the cache is not read, leaving only the manage group.
        if ( ! isInEditMode())
            groups.addAll(GlobalDataCache.getInstance().getUserData().getChannelGroups());
        // An empty cache asks ChannelManager to load channels; the manage group is still appended,
        // so groups is never empty after this.
        if (groups.size()<1)
            ChannelManager.getInstance().ensureChannelsLoaded(true);
        groups.add(manageGroup);
        for (ChannelGroup g : groups) {
            if (g.name.length() > 6) {
                break;
            }
        }
        // Shadows and the scroll hint depend on the group count, so they follow the new list.
        updateShadows();
        updateScrollHint();
    }

    /**
     * The left shadow is always hidden; the right one shows when there are more than five groups
     * and items remain beyond the five starting at currentPosition. With 8 groups, position 2
     * gives 7 < 8 and shows it, while position 3 gives 8 and hides it.
     */
    private void updateShadows() {
        leftShadow.setVisibility(View.GONE);
        rightShadow.setVisibility(View.GONE);
        if (groups.size() > 5) {
            if (currentPosition + 5 < groups.size()) {
                rightShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateScrollHint() {
        // Reports visible only when the row can scroll, that is with more than five groups, and is
        // away from the first item.
        if (groups.size() > 5) {
            if (currentPosition == 0) {
                notifyHidden();
            } else {
                notifyVisible();
            }
        } else {
            notifyHidden();
        }
    }

    /**
     * Resizes the holder list to groups.size() while keeping selectedViewHolder and putting it at
     * currentGroup's index, so the highlighted view object moves with the selection.
     */
    private void updateAppViewHolderList() {
        if (appViewHolders == null) {
            if (LogUtils.getLevel() <= Log.VERBOSE)
                Log.d(LOG_TAG, "updateAppViewHolderList: mAppViewHolderList is null");
            appViewHolders = new ArrayList<AppViewHolder>();
        }
        int position = 0;
        if (currentGroup == null) {
            position = 0;
        } else {
            if (LogUtils.getLevel() <= Log.VERBOSE)
                Log.d(LOG_TAG, "updateAppViewHolderList: mCurrentSelectedGroup.id=" + currentGroup.groupId);
            position = indexOfGroup(currentGroup.groupId);
        }
        // selectedViewHolder is taken out first, or created if missing, so it is not counted in
        // oldCount.
        if (selectedViewHolder != null) {
            appViewHolders.remove(selectedViewHolder);
        } else {
            selectedViewHolder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(appItemLayoutId, this, false));
        }
        int newCount = groups.size();
        int oldCount = appViewHolders.size();
        // The list is trimmed or grown to newCount - 1, leaving one slot for selectedViewHolder.
        // With 7 holders and 4 groups, indices 6 down to 3 are removed and the insert makes 4;
        // with 0 holders and 6 groups, 5 are created and the insert makes 6.
        if (newCount <= oldCount) {
            for (int i = oldCount - 1; i > newCount - 2; i--)
                appViewHolders.remove(i);
        } else if (newCount > oldCount) {
            for (int i = oldCount; i < newCount - 1; i++) {
                AppViewHolder holder = new AppViewHolder(LayoutInflater.from(getContext()).inflate(appItemLayoutId, this, false));
                appViewHolders.add(holder);
            }
        }
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(LOG_TAG, "updateAppViewHolderList: position=" + position);
        }
        // indexOfGroup returns at most groups.size() - 1, which equals the current list size, so
        // the insert index is valid.
        appViewHolders.add(position, selectedViewHolder);
        rebindAllItems();
    }

    @Override
    public void onUpdated() {
        if (LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(LOG_TAG, "onGroupListChanged: ");
        refreshGroups();
    }

    private void logDebug(String msg) {
        if (LogUtils.getLevel() <= Log.VERBOSE)
            Log.d(LOG_TAG, msg);
    }

    public void setOnYdAppVisibilityChanged(YdAppVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Fires onShow only on a change from hidden to visible and only with a listener set; without
     * one the state is not recorded.
     */
    public void notifyVisible() {
        if (visibilityListener != null) {
            if (!visibilityNotified) {
                visibilityListener.onShow();
                visibilityNotified = true;
            }
        }
    }

    /**
     * Fires onHide only after a reported onShow, then records the hidden state.
     */
    public void notifyHidden() {
        if (visibilityListener != null) {
            if (visibilityNotified) {
                visibilityListener.onHide();
                visibilityNotified = false;
            }
        }
    }

    /**
     * dispatchGroupClick ignores the result of onAppSelected; key carries isTabSelect from
     * visitGroup and is false for taps.
     */
    public interface AppClickListener {
        boolean onAppSelected(ChannelGroup group, boolean key);

        void onManageSelected(ChannelGroup group, boolean key);
    }

    public interface AppLongClickListener {
        void onAppLongClick(ChannelGroup group);
    }

    public interface AppCenterClickListener {

    }

    /**
     * Told when the scrollable row moves away from or back to its first item, as decided in
     * updateScrollHint.
     */
    public interface YdAppVisibilityListener {
        void onShow();

        void onHide();
    }
}
