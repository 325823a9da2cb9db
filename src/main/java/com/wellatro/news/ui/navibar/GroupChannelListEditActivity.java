/*
 * Lets the user edit the channel list of one group: a draggable top grid holds the group's
 * channels, and a bottom grid offers up to 15 unfollowed candidate channels from a network
 * request, with the rest of the response kept to refill it. Taps, drags, long presses and removals
 * update the adapters and are tallied in addedChannels, removedChannels, hasChanges and hasEdits.
 * Leaving the screen (back, swipe, tapping a channel or search) runs one exit path: submitChanges
 * sends any additions and removals in a batch request, then saveChannelOrder sends the order, and
 * finishWithResult picks the next screen. Without additions or removals, the batch step is
 * skipped; with no reorder either, the order step is skipped too.
 */
package com.wellatro.news.ui.navibar;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.explore.EditAppGroupActivity;
import com.wellatro.news.ui.search.SearchChannelActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.LockableScrollView;

import unnamed.GlobalDataCache;
import unnamed.CommonBusinessModule;
import unnamed.BadgeState;
import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.BatchModifyChannelsApi;
import unnamed.ChannelManager;
import unnamed.ChannelGridAdapter;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelListRequest;
import unnamed.DataManager;
import unnamed.NewsItem;
import unnamed.DisplayUtil;
import unnamed.Logger;
import unnamed.NightModeManager;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.AppToast;

/**
 * Registered as the top adapter's remove listener in setupChannelGrid, so removals made inside the
 * adapter reach onChannelRemove.
 */
public class GroupChannelListEditActivity extends HipuBaseAppCompatActivity
        implements ChannelGridAdapter.ChannelRemoveListener {

    private static final String TAG = GroupChannelListEditActivity.class.getSimpleName();

    public static final String CREATE_CHN_POSITION = "chnEdt";

    public static final int COLUMN_COUNT = 3;

    private DynamicGridView channelsGrid;
    private GridView addChannelsGrid;
    private ChannelGridAdapter channelsAdapter;
    private AddChannelAdapter addChannelAdapter;

    private View addChannelPanel;

    private TextView sortTextView;
    private View sortButton;
    private View dragNotice;
    private View createChannelButton;

    private LockableScrollView scrollView;
    private View myChannelView;

    private View contentPanel;
    private View progressBar;
    private View searchButton;

    /**
     * Activity-side edit flag, flipped by toggleEditMode and by the long-click handler; item taps
     * read it to choose between recording a removal and opening the channel. It is separate from
     * the grid's own state that isReorderEnabled reads.
     */
    private boolean inEditMode = false;
    /**
     * Set on the first back press that has pending changes, so further back presses only set the
     * transition and do not start a second submission.
     */
    private boolean exitPending = false;
    private String extraText = null;

    /**
     * Set by a drag that moves an item and by a recorded addition. It makes the exit path save the
     * channel order even when both change lists are empty, and stops onResume from reloading the
     * grid.
     */
    private boolean hasChanges = false;
    /**
     * Set by every recordChannelChange call with a non-null channel, even one that only cancels an
     * earlier change; onResume checks it so local edits are not overwritten.
     */
    private boolean hasEdits = false;

    private DataManager groupDataManager = null;
    private List<ChannelInfo2> channelList = null;

    private SwipableVerticalLinearLayout swipeLayout = null;

    /**
     * Holds the id passed to openChannel, which is null when leaving through back.
     * finishWithResult opens this channel when it is non-empty.
     */
    private String selectedChannelName = null;
    /**
     * Set only by openChannelSearch, so the exit path ends on the search screen instead of a plain
     * finish.
     */
    private boolean searchTriggered = false;

    /**
     * Net pending additions and removals. recordChannelChange cancels an entry in one list instead
     * of adding to the other, so adding then removing the same channel leaves both lists empty.
     */
    private List<ChannelInfo2> addedChannels = new LinkedList<>();
    private List<ChannelInfo2> removedChannels = new LinkedList<>();

    /**
     * Channel id taken from the launching intent. It is marked selected in the top grid and
     * reported when search is opened.
     */
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so they are already set while the base class creates the
        // page.
        pageTag = "uiChnList";
        pageEnumId = 39;

        super.onCreate(savedInstanceState);
        NightModeManager.getInstance().refresh();
        setContentView(R.layout.group_chnlist_edit);
        // When the intent has no group id, the activity edits the group keyed by the common
        // module's deviceToken and pushToken. Several lookups below always use that deviceToken
        // group, whatever group is being edited.
        currentGroupId = getIntent().getStringExtra("group_id");
        currentGroupFromId = getIntent().getStringExtra("group_from_id");
        if(TextUtils.isEmpty(currentGroupId)){
            currentGroupId = CommonBusinessModule.getInstance().deviceToken;
            currentGroupFromId = CommonBusinessModule.getInstance().pushToken;
        }

        groupDataManager = GlobalDataCache.getInstance().getUserData();
        // If the user data has no group under this id, a fetch of the user's channels is started.
        // Otherwise the group's channels are read straight away.
        if(groupDataManager.getGroup(currentGroupId)==null){
            ChannelManager.getInstance().fetchUserChannels();
        }else{
            channelList = ChannelManager.getInstance().getGroupChannels(currentGroupId);
        }
        scrollView = (LockableScrollView)findViewById(R.id.scrollView);
        myChannelView = findViewById(R.id.myChannel);
        swipeLayout = (SwipableVerticalLinearLayout)findViewById(R.id.channelEditContainer);
        // Swiping toward the previous item goes through onBackPressed, so pending changes are
        // submitted just as with the back button.
        swipeLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBackPressed();
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {

            }
        });

        addChannelPanel = findViewById(R.id.addChannelPanel);

        sortButton = findViewById(R.id.sortBtn);
        sortTextView = (TextView)findViewById(R.id.sortTv);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Analytics are logged only when the button enters reorder mode, not when it
                // finishes it.
                if (!isReorderEnabled()) {
                    AnalyticsLogger.logPageEvent(GroupChannelListEditActivity.this,"chnEdtReorderBtn","chnEdt");
                    ActionLogger.reportClick(3046,39,0);
                }

                // Passes -1 instead of an item position, unlike the long-click path, which passes
                // the pressed position.
                toggleEditMode(-1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        createChannelButton = findViewById(R.id.createChannelBtn);
        // Opens the group editor with request code 1024, which onActivityResult handles. It does
        // nothing if ChannelManager has no group for the current id.
        createChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ChannelGroup group = ChannelManager.getInstance().getChannelGroup(currentGroupId);
                if(group==null){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }else{
                    ChannelGroup newGroup = new ChannelGroup();
                    newGroup.groupId = currentGroupId;
                    newGroup.fromId = currentGroupFromId;
                    ContentValues trace = new ContentValues();
                    trace.put("groupId",newGroup.groupId);
                    trace.put("groupFromId",newGroup.fromId);
                    ActionLogger.reportAction(3056);
                    AnalyticsLogger.logEvent(GroupChannelListEditActivity.this,
                            "AppGroupAddChannel");
                    ArrayList<ChannelInfo2> channelList = new ArrayList<ChannelInfo2>();
                    List<ChannelInfo2> channels = channelsAdapter.getChannels();
                    // only create group with no group channel inside.
                    for(int i = 0;i<channels.size();i++){
                        ChannelInfo2 channel = channels.get(i);
                        // A channel is copied only when its fromId is non-empty and differs from
                        // the group's own fromId. For example, a channel with an empty fromId, or
                        // one whose fromId equals currentGroupFromId, is left out of the new
                        // group.
                        if(channel!=null&&!TextUtils.isEmpty(channel.fromId)
                                &&!channel.fromId.equals(currentGroupFromId)){
                            channelList.add(channel);
                        }
                    }
                    newGroup.channels = channelList;
                    newGroup.name = group.name;
                    EditAppGroupActivity.launchForEditAppGroup(GroupChannelListEditActivity.this, newGroup,1024);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        dragNotice = findViewById(R.id.dragNotice);
        // The drag hint stays hidden until toggleEditMode enters edit mode.
        dragNotice.setVisibility(View.GONE);
        contentPanel = findViewById(R.id.contentPanel);
        progressBar = findViewById(R.id.progressBar);
        searchButton = findViewById(R.id.tv_channel_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                openChannelSearch();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        loadChannels();

        // setupChannelGrid creates channelsAdapter, which selectChannelFromIntent uses, so it has
        // to run first.
        setupChannelGrid();

        selectChannelFromIntent();

        // On versions below Honeycomb, contentPanel keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            showContentPanel();
        }

        ContentValues trace = new ContentValues();
        trace.put("groupFromId",currentGroupFromId);
        trace.put("groupId",currentGroupId);
        AnalyticsLogger.logEvent(this, "PageChnEdt");
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_group_chnlist_edit_layout;
    }

    /**
     * The extra may be missing, in which case null is stored and passed to the adapter.
     */
    private void selectChannelFromIntent() {
        channelId = getIntent().getStringExtra("channelid");
        channelsAdapter.setSelectedChannelId(channelId);
    }

    /**
     * Shows the progress bar and requests candidate channels for this group. The request is
     * registered through addTaskToList before it is dispatched. On success, the callback fills the
     * bottom grid and keeps any leftover channels as a refill pool.
     */
    private void loadChannels() {
        progressBar.setVisibility(View.VISIBLE);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult response) {
                // The callback can run off the UI thread, which is why the progress bar is hidden
                // through runOnUiThread. The adapter updates further down are posted the same
                // way.
                ChannelListRequest request = (ChannelListRequest) response;

                if(request.getHttpResult().isSuccessful()&&request.getApiResult().isSuccessful()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                    final LinkedList<ChannelInfo2> channels = request.getChannels();
                    if (channels != null && channels.size() > 0) {
                        final LinkedList<ChannelInfo2> loadedChannels = new LinkedList<>();
                        int loadCount = 0;
                        int updateSwitch = -1;
                        // Consumes the response from its head until 15 unfollowed channels are
                        // taken or it runs out. Followed channels are dropped and not counted. For
                        // example, with 20 channels whose first 3 are followed, items 4 to 18 are
                        // loaded and items 19 and 20 stay in channels as the pending pool.
                        while(channels.size()>0&&loadCount<15){
                            ChannelInfo2 channel = channels.removeFirst();
                            if(ChannelManager.getInstance().isChannelFollowed(channel)){
                                continue;
                            }else{
                                loadedChannels.add(channel);
                                loadCount++;
                            }
                        }
                        // When every channel examined was already followed, nothing is shown. The
                        // progress bar has already been hidden at this point.
                        if (loadedChannels.size() == 0) {
                            return;
                        }

                        // special random channel highlight.
                        if (HipuApplication.getInstance().mbHasNewUpdatedChannelFlag) {
                            String id = BadgeState.getInstance().getLastUpdatedChannelId();
                            ChannelInfo2 si = GlobalDataCache.getInstance().getUserData().getChannel(id, CommonBusinessModule.getInstance().deviceToken);
                            if (si != null && ChannelManager.getInstance().isChannelFollowed(si)) {
                                updateSwitch = (int) (Math.random() * (5) + 1);
                            }
                        }
                        // The chosen index is used only if the list has more than updateSwitch+1
                        // items. For example, updateSwitch 3 needs at least 5 loaded channels and
                        // then highlights the fourth.
                        if (updateSwitch > 0&&loadedChannels.size()>updateSwitch + 1) {
                            loadedChannels.get(updateSwitch).highlighted = true;
                        }
                        // if random channel not set,set it any.
                        if (HipuApplication.getInstance().mbHasNewUpdatedChannelFlag) {
                            boolean isChannelUpdate = false;
                            for (ChannelInfo2 Channel : loadedChannels) {
                                if (Channel.highlighted) {
                                    isChannelUpdate = true;
                                    break;
                                }
                            }
                            if (!isChannelUpdate) {
                                int pos = (int) (Math.random() * (5) + 1) % loadedChannels.size();
                                ChannelInfo2 Channel = loadedChannels.get(pos);
                                Channel.highlighted = true;
                                HipuApplication.getInstance().mbHasNewUpdatedChannelFlag = false;
                            }
                        }

                        // Adapter and view changes are posted to the UI thread. Leftover channels
                        // are handed over only if some remain, so the candidate adapter's pending
                        // pool stays null otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        addChannelAdapter.addChannels(loadedChannels);
                        if (channels.size() > 0) {
                            addChannelAdapter.setPendingChannels(channels);
                        }
                        addChannelAdapter.notifyDataSetChanged();

                        channelsGrid.setFocusable(false);
                        scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
            }
            }


            @Override
            public void onCancel() {

            }
        };

        ChannelListRequest request = new ChannelListRequest(callback, 0,
                "navigator", currentGroupId, currentGroupFromId, null,null);
        addTaskToList(request);
        request.dispatch();
    }

    /**
     * Handles back button. If there are changes in channel edit,
     * submits them before leaving.
     */
    @Override
    public void onBackPressed() {
        // With no net additions, no removals and no reorder, the screen closes normally. hasEdits
        // is not checked here, so changes that cancelled each other out leave by this branch.
        if (addedChannels.size() < 1 && removedChannels.size() < 1 && !hasChanges) {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        } else {
            if (!exitPending) {
                exitPending = true;
                // Reorder mode is ended through exitEditMode rather than toggleEditMode.
                // openChannel(null) reports nothing and goes straight to submitChanges.
                if (isReorderEnabled()) {
                    exitEditMode();
                }
                openChannel(null);
            }
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showContentPanel() {
        contentPanel.setVisibility(View.VISIBLE);
    }

    private void setupChannelGrid() {
        channelsGrid = (DynamicGridView)findViewById(R.id.channels_grid);
        // The adapter is built with 3 columns and the current group id.
        channelsAdapter = new ChannelGridAdapter(channelsGrid, 3,currentGroupId);
        channelsAdapter.setChannelRemoveListener(this);
        channelsGrid.setWobbleInEditMode(false);
        ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().deviceToken);
        // The grid's setCanmov flag is false only when the deviceToken group's name equals one of
        // the two listed names. It is true otherwise, including when that group is missing or has
        // no name. enterEditMode checks the same names to decide whether the second item is
        // locked.
        if(channelGroup != null && !TextUtils.isEmpty(channelGroup.name)){
            if(channelGroup.name.equals("一点资讯") ||
                    channelGroup.name.equals("新闻资讯")){
                channelsGrid.setCanmov(false);
            }else{
                channelsGrid.setCanmov(true);
            }
        }else{
            channelsGrid.setCanmov(true);
        }
        channelsGrid.setAdapter(channelsAdapter);
        channelsGrid.setScrollViewIntegation(scrollView);
        channelsGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Swipe gestures are turned off when a drag starts and back on at the drop, so a
                // vertical drag inside the grid is not read as a swipe back.
                if (swipeLayout != null) {
                    swipeLayout.setGestureEnabled(true);
                }
            }
        });
        channelsGrid.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragStarted(int position) {
                if (swipeLayout != null) {
                    swipeLayout.setGestureEnabled(false);
                }
                Logger.d2(TAG, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int originalPosition, int newPosition) {
                // The item now at newPosition gets sortOrder 0x7fff and hasChanges is set, so
                // leaving the screen saves the new order through saveChannelOrder.
                if (originalPosition != newPosition) {
                    ChannelInfo2 info = channelsAdapter.getItem(newPosition);
                    info.sortOrder = 0x7fff;
                    hasChanges = true;
                }
                Logger.d2(TAG, String.format("drag item position changed from %d to %d",
                        originalPosition, newPosition));
            }
        });
        channelsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the first item never starts edit mode. Any other item starts it
                // at the pressed position, and the flag is flipped here directly, so the drag hint
                // and create button are left unchanged. Returning true consumes the long press, so
                // no item click follows it.
                if (position != 0 && !inEditMode) {
                    AnalyticsLogger.logPageEvent(GroupChannelListEditActivity.this,"chnEdtReorderLong","chnEdit");
                    ActionLogger.reportActionFrom(3068,"chnEdit");
                    enterEditMode(position);
                    inEditMode = !inEditMode;
                    return true;
                }

                return false;
            }
        });
        channelsGrid.setOnItemClickListener(itemClickListener);
        channelsGrid.setOnSelectedItemBitmapCreationListener(new DynamicGridView.OnSelectedItemBitmapCreationListener() {
            @Override
            public void onPreSelectedItemBitmapCreation(View item, int position, long id) {
                // The close button is hidden while the dragged item's image is made and shown
                // again afterwards, so the floating image is drawn without it.
                changeRemovalButtonView(item, false);
            }

            @Override
            public void onPostSelectedItemBitmapCreation(View item, int position, long id) {
                changeRemovalButtonView(item, true);
            }

            private void changeRemovalButtonView(View item, boolean showButton) {
                if (item != null) {
                    View deleteButton = item.findViewById(R.id.closeBtn);
                    if (deleteButton != null) {
                        if (showButton) {
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            deleteButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        addChannelsGrid = (GridView)findViewById(R.id.add_channels_grid);
        addChannelAdapter = new AddChannelAdapter(this);
        addChannelsGrid.setAdapter(addChannelAdapter);
        addChannelsGrid.setOnItemClickListener(addChannelClickListener);
    }

    /**
     * In edit mode, a tap only records the channel as removed. Outside edit mode, it opens the
     * channel, using fromId when channelId is empty, and opening goes through submitChanges first.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long arg3) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);
            ChannelInfo2 info = channelsAdapter.getItem(position);
            if(info == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }
            if (inEditMode) {
                recordChannelChange(info, false);
            } else {
                String cid = info.channelId;
                if(TextUtils.isEmpty(cid)) {
                    cid = info.fromId;
                }
                openChannel(cid);
                AnalyticsLogger.logLabeledEvent(GroupChannelListEditActivity.this,
                        "chnEdtClick",
                        "chnEdit",
                        info.name);
            }

            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Moves a tapped candidate into the top grid. The candidate adapter refills its slot from the
     * pending pool, and the change is recorded as an addition.
     */
    AdapterView.OnItemClickListener addChannelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // process to remove it
            ChannelInfo2 channel = addChannelAdapter.removeChannelAt(position);
            // backup the changes
            recordChannelChange(channel, true);
            NewsItem contentItem = new NewsItem();
            contentItem.groupId = currentGroupId;
            contentItem.groupFromId = currentGroupFromId;

            ActionLogger.reportChannelAction(3051,pageEnumId,channel,null,null,null,null);
            AnalyticsLogger.logLabeledEvent(GroupChannelListEditActivity.this,
                    "chnEditAdd",
                    "chnEdit",
                    channel.name);
            int size = channelsAdapter.getChannels().size();
            // Inserts at index min(size, 4): with 2 channels the new one goes last at index 2, and
            // with 10 it lands at index 4.
            int newPos = (size < 4) ? size : 4;

            channelsAdapter.addItem(newPos, channel);
            HipuApplication.getInstance().addNewChannel(channel.channelId);
            channelsAdapter.notifyDataSetChanged();
            addChannelAdapter.notifyDataSetChanged();

            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * The flag flips after the branch runs, so each branch sees the state from before the toggle.
     * When entering, the create button becomes INVISIBLE rather than GONE, so it keeps its space
     * in the layout.
     */
    private void toggleEditMode(int trySorting) {
        if (inEditMode) {
            exitEditMode();
            dragNotice.setVisibility(View.GONE);

            addChannelAdapter.notifyDataSetChanged();

            if (createChannelButton != null) {
                createChannelButton.setVisibility(View.VISIBLE);
            }
        } else {
            enterEditMode(trySorting);
            dragNotice.setVisibility(View.VISIBLE);

            if (createChannelButton != null) {
                createChannelButton.setVisibility(View.INVISIBLE);
            }
        }
        // flip switch
        inEditMode = !inEditMode;
    }

    /**
     * Shows close buttons from the second item on and starts the grid's edit mode. The first
     * visible child is always locked, and the second is locked only when the deviceToken group has
     * one of the two listed names. The add panel is hidden, with a fade on Honeycomb and later.
     */
    private void enterEditMode(int trySorting) {
        sortTextView.setText(getResources().getString(R.string.nav_finish_btn));
        setItemsVisibility(View.VISIBLE);
        channelsGrid.startEditMode(trySorting);
        channelsAdapter.setItemLocked(channelsGrid.getChildAt(0), true);
        ChannelGroup homeGroup = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().deviceToken);
        String homeGroupName = homeGroup != null ? homeGroup.name : null;
        if (!"一点资讯".equalsIgnoreCase(homeGroupName)
                && !"新闻资讯".equalsIgnoreCase(homeGroupName)) {
            channelsAdapter.setItemLocked(channelsGrid.getChildAt(1), false);
        } else {
            channelsAdapter.setItemLocked(channelsGrid.getChildAt(1), true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fadeOutAddPanel();
        } else {
            addChannelPanel.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadeOutAddPanel() {
        Animation animation = AnimationUtils.loadAnimation(GroupChannelListEditActivity.this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the fade ends, so the panel stays drawn while it
                // fades out.
                addChannelPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        addChannelPanel.startAnimation(animation);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadeInAddPanel() {
        Animation animation = AnimationUtils.loadAnimation(GroupChannelListEditActivity.this, R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addChannelPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        addChannelPanel.startAnimation(animation);
    }

    /**
     * Reverses enterEditMode. Passing INVISIBLE to setItemsVisibility also brings back the red
     * dots of new channels, and both locked children are unlocked whatever the group name.
     */
    private void exitEditMode() {
        sortTextView.setText(getResources().getString(R.string.nav_sort_btn));
        channelsGrid.stopEditMode();
        setItemsVisibility(View.INVISIBLE);
        channelsAdapter.setItemLocked(channelsGrid.getChildAt(0), false);
        channelsAdapter.setItemLocked(channelsGrid.getChildAt(1), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fadeInAddPanel();
        } else {
            addChannelPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the grid's own edit state, which can differ from inEditMode.
     */
    private boolean isReorderEnabled() {
        return channelsGrid.isEditMode();
    }

    private void setItemsVisibility(int visibility) {
        int count = channelsGrid.getChildCount();
        // Red dots take the opposite state of the close buttons: hiding the buttons (INVISIBLE or
        // GONE) shows the dots, and showing them hides the dots. A dot changes only for a channel
        // the app reports as new. The channel is read from the close button's tag under
        // R.id.channelName.
        int newIconVisibility = (visibility == View.INVISIBLE || visibility == View.GONE) ? View.VISIBLE : View.GONE;
        // skip first item
        for (int i = 1; i < count; i++) {
            View item = channelsGrid.getChildAt(i);
            ChannelGridAdapter.ViewHolder iconHolder = (ChannelGridAdapter.ViewHolder) item.getTag();
            if (iconHolder.closeButton != null) {
                iconHolder.closeButton.setVisibility(visibility);
            }
            if (iconHolder.redDot != null && iconHolder.closeButton != null) {
                ChannelInfo2 info = (ChannelInfo2) iconHolder.closeButton.getTag(R.id.channelName);
                if (info != null) {
                    if (HipuApplication.getInstance().isChannelNew(info.channelId)) {
                        iconHolder.redDot.setVisibility(newIconVisibility);
                    }
                }
            }
        }

        // The same visibility value is also handed to the adapter.
        channelsAdapter.setDisplayMode(visibility);
    }

    /**
     * Adapter for the candidate grid. It shows channels and refills removed slots from
     * pendingChannels, while allChannels keeps every channel ever added. It reuses the top grid's
     * ViewHolder, filling only title and redDot.
     */
    public static class AddChannelAdapter extends BaseAdapter {
        private ArrayList<ChannelInfo2> channels = new ArrayList<ChannelInfo2>();
        private LinkedList<ChannelInfo2> pendingChannels = null;
        private ArrayList<ChannelInfo2> allChannels = new ArrayList<ChannelInfo2>();
        private LayoutInflater inflater;

        public AddChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ChannelGridAdapter.ViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.channel_item_add, parent,false);
                holder = new ChannelGridAdapter.ViewHolder();
                holder.title = (TextView)view.findViewById(R.id.channelName);
                holder.redDot = view.findViewById(R.id.redDot);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChannelGridAdapter.ViewHolder) view.getTag();
            }

            ChannelInfo2 data = (ChannelInfo2) getItem(position);
            if (data != null) {
                // Text size is scaled from 14 on each bind, and the red dot marks channels
                // highlighted by the load callback.
                holder.title.setTextSize(DisplayUtil.scaleTextSize(14.0f));
                holder.title.setText(data.name);
                if (holder.redDot != null) {
                    holder.redDot.setVisibility(data.highlighted ? View.VISIBLE : View.GONE);
                }
            }
            return view;
        }

        /**
         * Appends to both lists without checking for duplicates.
         */
        public void addChannels(LinkedList<ChannelInfo2> channels) {
            this.channels.addAll(channels);
            this.allChannels.addAll(channels);
        }

        /**
         * After removing the tapped channel, it appends the head of the pending pool, so the count
         * stays the same while the pool lasts. For example, with 15 shown and 2 pending, three
         * taps leave 15, 15, then 14. An invalid position throws from ArrayList.remove.
         */
        public ChannelInfo2 removeChannelAt(int position) {
            ChannelInfo2 channel = channels.remove(position);
            if(pendingChannels!=null){
                if (pendingChannels != null && pendingChannels.size() > 0) {
                    channels.add(pendingChannels.remove());
                    this.notifyDataSetChanged();
                }
            }
            return channel;
        }

        public void setPendingChannels(LinkedList<ChannelInfo2> pendingChannels) {
            this.pendingChannels = pendingChannels;
        }


    }

    // called when a channel is removed from the channel grid
    @Override
    public void onChannelRemove(ChannelInfo2 channel, int position) {
        recordChannelChange(channel, false);
        addChannelAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // The top grid is reloaded only when there are no unsaved changes or edits, so coming back
        // from another screen does not drop local edits.
        super.onResume();
        if (channelsAdapter != null) {
            if (!hasChanges && !hasEdits) {
                channelsAdapter.loadChannels();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onCreate got as far as setupChannelGrid, since channelsAdapter is used without a
        // null check.
        channelsAdapter.unregisterListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the group returned by EditAppGroupActivity. The cast below needs getChannels to
        // return an ArrayList.
        if(requestCode==1024&&data!=null){
        ChannelGroup group =  (ChannelGroup)data.getSerializableExtra("group");
            if(group!=null){
                ChannelGroup originGroup = new ChannelGroup();
                originGroup.channels = (ArrayList<ChannelInfo2>) channelsAdapter.getChannels();
                // no current channels to compare with, just return.
                if(originGroup.channels==null||originGroup.channels.size()==0){
                    super.onActivityResult(requestCode,resultCode,data);
                    return;
                }
                // remove ungrouped channels out of channel list first.
               List<ChannelInfo2> removedChannels =  group.getNewChannels(originGroup);
                // Each entry of this list is removed from the grid and recorded as removed, but
                // only if its fromId is non-empty and differs from the group's own fromId.
                for(int i = 0;i<removedChannels.size();i++){
                    ChannelInfo2 channel = removedChannels.get(i);
                    if(!TextUtils.isEmpty(channel.fromId)&&!channel.fromId.equals(currentGroupFromId)){
                        channelsAdapter.removeItem(channel);
                        recordChannelChange(channel, false);
                    }
                }
                // add channels.
               List<ChannelInfo2> addedChannel = originGroup.getNewChannels(group);
                int size = channelsAdapter.getChannels().size();
                // Additions go in one after another, starting at min(size, 4). The size is taken
                // after the removals above, so with 6 channels left and 2 added, they land at
                // indices 4 and 5.
                int initpos = (size >= 4) ? 4: size;
                for(ChannelInfo2 channelInfo:addedChannel){
                    channelsAdapter.addItem(initpos,channelInfo);
                    initpos++;
                    recordChannelChange(channelInfo, true);
                }
            }
            channelsAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Null input is ignored. Matching is by equal name or equal channelId, and TextUtils.equals
     * treats two nulls as equal, so two channels that both lack a channelId match. Each list is
     * changed while it is being iterated, so the return right after remove is what prevents a
     * ConcurrentModificationException. Only an addition that cancels nothing sets hasChanges and
     * marks the channel as new.
     */
    private void recordChannelChange(ChannelInfo2 channel, boolean added) {
        if (channel != null) {
            hasEdits = true;
            if (added) {
                for (ChannelInfo2 info : removedChannels) {
                    if (TextUtils.equals(channel.name, info.name)
                            || TextUtils.equals(channel.channelId, info.channelId)) {
                        removedChannels.remove(info);
                        return;
                    }
                }
                addedChannels.add(channel);
                HipuApplication.getInstance().addNewChannel(channel.channelId);
                hasChanges = true;
            } else {
                for (ChannelInfo2 info : addedChannels) {
                    if (TextUtils.equals(channel.name, info.name)
                            || TextUtils.equals(channel.channelId, info.channelId)) {
                        addedChannels.remove(info);
                        return;
                    }
                }
                removedChannels.add(channel);
            }
        }
    }

    /**
     * Reports the event with the deviceToken and pushToken group ids, whatever group is being
     * edited, then runs the exit path. Because searchTriggered is set, that path ends on the
     * search screen.
     */
    private void openChannelSearch() {
        searchTriggered = true;
        Entity entity = new Entity();
        entity.groupFromId = CommonBusinessModule.getInstance().pushToken;
        entity.actionId = "from_channel_edit";
        entity.groupId = CommonBusinessModule.getInstance().deviceToken;
        entity.channelId = channelId;
        ActionLogger.reportEntity(pageEnumId, entity);

        submitChanges();
    }

    /**
     * A null or empty id only stores itself and submits. Otherwise the channel is looked up in the
     * deviceToken group, and if it is not found, a placeholder whose fromId is the id is reported
     * instead.
     */
    private void openChannel(String channelId) {
        selectedChannelName = channelId;

        if (!TextUtils.isEmpty(channelId)) {
            ChannelInfo2 info = GlobalDataCache.getInstance().getUserData().getChannel(selectedChannelName, CommonBusinessModule.getInstance().deviceToken);
            if (info == null) {
                info = new ChannelInfo2();
                info.fromId = selectedChannelName;
            }
            NewsItem contentItem = new NewsItem();
            contentItem.groupId = currentGroupId;
            contentItem.groupFromId = currentGroupFromId;
            ActionLogger.reportChannelClick(getPageEnumid(), 400, info, contentItem, null, null, null);
        }
        submitChanges();
    }

    /**
     * If no channels were added or removed, it either exits at once or, when there was a reorder,
     * only saves the order. super.onBackPressed calls the parent method directly, so this class's
     * onBackPressed does not run again. Otherwise it reports the added ids, sends both lists in
     * one batch, and then saves the order.
     */
    private void submitChanges() {
        if (addedChannels.size() < 1 && removedChannels.size() < 1) {
            if (!hasChanges) {
                if (TextUtils.isEmpty(selectedChannelName) && !searchTriggered) {
                    super.onBackPressed();
                } else {
                    finishWithResult();
                }
            } else {
                saveChannelOrder();
            }
        } else {
            if (addedChannels.size() > 0) {
                // Report added channels
                NewsItem contentItem = new NewsItem();
                contentItem.groupId = currentGroupId;
                contentItem.groupFromId = currentGroupFromId;
                String channel_ids = "";
                for (int i = 0; i < addedChannels.size(); i++) {
                    if (!TextUtils.isEmpty(addedChannels.get(i).channelId)) {
                        channel_ids += addedChannels.get(i).channelId + ",";
                    }
                }
                // Joins non-empty ids with commas and trims the final comma. For example, ids "a",
                // "" and "b" give "a,b".
                if (channel_ids.endsWith(",")) {
                    channel_ids = channel_ids.substring(0, channel_ids.length() - 1);
                }
                ContentValues extra = new ContentValues();
                extra.put("channelIds", channel_ids);
                ActionLogger.reportContentAction(getPageEnumid(), 0, contentItem, null, null, extra);
            }
            BatchModifyChannelsApi request = new BatchModifyChannelsApi( new RequestCallback() {
                @Override
                public void onResponse(RequestResult response) {
                    BatchModifyChannelsApi request = (BatchModifyChannelsApi) response;
                    // On success, channels the server reports as deleted are taken out of
                    // ChannelManager's list for this group and lose their new mark. The inner
                    // break right after remove keeps the loop valid.
                    if(request.getHttpResult().isSuccessful()&&request.getApiResult().isSuccessful()){
                        List<String> ids =  request.getDeletedChannelIds();
                        List<ChannelInfo2> allChannels = ChannelManager.getInstance().getChannels(
                                currentGroupId);
                        if(ids!=null){
                        for(String id:ids){
                            for(ChannelInfo2 info:allChannels){
                                if(TextUtils.equals(info.channelId,id)){
                                    allChannels.remove(info);
                                    HipuApplication.getInstance().removeNewChannel(info.channelId);
                                    break;
                                }
                            }
                         }
                        }
                        // Each created channel is matched to the first grid channel with the same
                        // name, the same fromId, or a channelId equal to its fromId. That grid
                        // channel takes the server's channelId, and the new mark moves to the new
                        // id.
                        List<ChannelInfo2> updatedChannels =  request.getCreatedChannels();
                        List<ChannelInfo2> channelList = channelsAdapter.getChannels();
                        if(updatedChannels!=null){
                            for(ChannelInfo2 info : updatedChannels){
                                for (ChannelInfo2 si : channelList) {
                                    if (TextUtils.equals(info.name, si.name) || TextUtils.equals(info.fromId, si.fromId) || TextUtils.equals(info.fromId, si.channelId)) {
                                        HipuApplication.getInstance().removeNewChannel(si.channelId);
                                        HipuApplication.getInstance().addNewChannel(info.channelId);
                                        si.channelId = info.channelId;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Runs whether or not the batch succeeded, so the order is still saved and the
                    // screen can still finish.
                    saveChannelOrder();
                }

                @Override
                public void onCancel() {

                }

            });
            request.submitChannelChanges(addedChannels, removedChannels, "homeChnListEdit",currentGroupId);
            request.dispatch();
        }
    }

    /**
     * Collects the grid's channel ids in display order. It skips null entries, the ids "-999" and
     * "-998", and channels whose fromId is the group's own fromId. The array is sized to the full
     * list, so each skipped channel leaves a null at the end: 6 channels with one skipped give 5
     * ids followed by one null.
     */
    private void saveChannelOrder() {
        // Insert the various navis.
        List<ChannelInfo2> channels = channelsAdapter.getChannels();
        String[] order = new String[channels.size()];
        int pos = 0;

        for (ChannelInfo2 channel : channels) {
            if (channel != null) {
                if (TextUtils.equals("-999", channel.channelId) || TextUtils.equals("-998", channel.channelId)
                        || TextUtils.equals(currentGroupFromId,channel.fromId)) {
                    continue;
                }
                order[pos++] = channel.channelId;
            }
        }
        ChannelManager.getInstance().fetchChannelsByIds(currentGroupId,order, operationCallback);
    }

    /**
     * Tries the choices in order: open the chosen channel, passing whether anything changed, then
     * open search, then just finish.
     */
    private void finishWithResult() {
        if (!TextUtils.isEmpty(selectedChannelName)) {
            NavibarHomeActivity.launchToChannel(this, selectedChannelName, hasChanges, false);
            finish();
        } else if (searchTriggered) {
            SearchChannelActivity.launchFromChannelEditor(this, 1);
            finish();
        } else {
            finish();
        }
    }

    ChannelManager.ChannelListListener operationCallback = new ChannelManager.ChannelListListener() {
        @Override
        public void onResult(int operationError, List<ChannelInfo2> channels) {
            // A non-zero error only shows a toast, and the screen finishes either way.
            if (operationError != 0) {
                AppToast.showToastRes(R.string.operation_fail, false);
            }
            finishWithResult();
        }
    };
}
