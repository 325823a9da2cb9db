/*
 * Shows the user's app groups in a three-column grid and lets the toolbar's right button switch
 * between normal and edit mode. onCreate sets up the views, registers a broadcast receiver and
 * EventBus, then dispatches a UserInfoRequest; its callback filters the returned groups and hands
 * them to the adapter, and onDestroy undoes both registrations. Groups matching the first one or
 * two groups in the GlobalDataCache user data are dropped, as are groups of type "group_fake", and
 * buildAppItems appends an addition tile after the rest. TypedItems posted on the default EventBus
 * are added to the adapter on the main thread.
 */
package com.wellatro.news.ui.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppManageAdapter;
import unnamed.AppManageFragment;
import unnamed.BroadcastHelper;
import unnamed.ChannelGroup;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.RedPointManager;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.StatusBarUtil;
import unnamed.TypedItem;
import unnamed.UserActionReporter;
import unnamed.UserInfoRequest;
import unnamed.WebAppManager;

/**
 * 应用管理页面
 */
public class APPManageActivity extends HipuBaseAppCompatActivity {

    /**
     * Shared by the load callback, the broadcast receiver, the EventBus handler and the mode
     * switches, so all of them change the same grid.
     */
    private AppManageAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Debug-only flag that starts false, so the first tap on the toggle selects remote.
     */
    private boolean useRemoteServer = false;
    private FrameLayout toolbarContainer;
    private FrameLayout baseToolbarContainer;
    /**
     * Null until initViews calls setStatus, so that first setStatus(STATUS_NORMAL) passes the
     * inequality check and applies normal mode.
     */
    private ManageStatus status;
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver groupReceiver;
    /**
     * Set to 66 in onCreate before initViews, which passes it to the adapter, so the assignment
     * has to stay ahead of that call.
     */
    private int sourceId;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, APPManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = getClass().getSimpleName();
        sourceId = 66;
        // Paired with the unregister in onDestroy; addNewGroup only receives items while
        // registered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_app_manage);
        // initViews must run first because loadAppList uses progressBar, emptyView and adapter.
        initViews();
        initDebugToggle();
        loadAppList();
        UserActionReporter.reportPageView(sourceId, null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregister(this, groupReceiver);
        super.onDestroy();
    }

    @Override
    public void onRightButtonClick(View view) {
        // Any status other than normal, sort included, goes back to normal, so the button
        // alternates between normal and edit.
        setStatus(status == ManageStatus.STATUS_NORMAL ? ManageStatus.STATUS_EDIT : ManageStatus.STATUS_NORMAL);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_appmanage);
        adapter = new AppManageAdapter(this, R.layout.item_app_manage, sourceId);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(R.id.pgbar_app_manage);
        emptyView = findViewById(R.id.empty_app_manage);
        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
        baseToolbarContainer = (FrameLayout) findViewById(R.id.base_toolbar_container);
        // On each broadcast the receiver rebinds the last grid cell, which after a load is the
        // addition tile, and reapplies the status bar adjustment.
        groupReceiver = BroadcastHelper.register(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int itemCount = adapter.getItemCount();
                // An empty adapter has no position to refresh, so nothing is rebound.
                if (itemCount > 0) {
                    adapter.notifyItemChanged(itemCount - 1);
                }
                StatusBarUtil.adjustStatusBar(APPManageActivity.this, toolbarContainer, baseToolbarContainer);
            }
        });
        ((TextView)findViewById(R.id.empty_tip)).setText(getResources().getString(R.string.network_error_not_commit));
        StatusBarUtil.adjustStatusBar(this, toolbarContainer, baseToolbarContainer);
        setTitleText(getResources().getString(R.string.app_center_text2));
        // status is still null here, so normal mode is applied and the button text is set.
        setStatus(ManageStatus.STATUS_NORMAL);
    }

    private void loadAppList() {
        // The spinner is shown and the empty view hidden before the request; the callback hides
        // the spinner once a UserInfoRequest result arrives.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onResponse(RequestResult requestResult) {
                if (requestResult instanceof UserInfoRequest) {
                    progressBar.setVisibility(View.GONE);
                    UserInfoRequest userInfoRequest = (UserInfoRequest) requestResult;
                    // Both the transport status and the API status must succeed; otherwise the
                    // empty view is shown and the adapter keeps its current items.
                    if (!(userInfoRequest.getRequestStatus().isSuccessful() && userInfoRequest.getApiStatus().isSuccessful())) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    List<ChannelGroup> channelGroups = userInfoRequest.getUserChannels();

                    // Groups matching the cache are removed only when the server returns at least
                    // two groups.
                    if (channelGroups != null && channelGroups.size() >= 2) {
                        List<ChannelGroup> tmpList = GlobalDataCache.getInstance().getUserData().getGroups();
                        if (tmpList != null && tmpList.size() > 0) {
                            int uiCount = tmpList.size();
                            for (int i = 0; i < channelGroups.size(); i++) {
                                // Example: the cache holds [A, B, C] and the server returns [A, X,
                                // B, Y]; uiCount is 3, so A and B are removed and [X, Y] remains,
                                // while i-- makes the loop re-check the element that slid into the
                                // removed slot.
                                if (uiCount >= 2) {
                                    if (channelGroups.get(i).fromId.equalsIgnoreCase(tmpList.get(1).fromId) || channelGroups.get(i).fromId.equalsIgnoreCase(tmpList.get(0).fromId)) {
                                        channelGroups.remove(i);
                                        i--;
                                    }
                                } else if (uiCount >= 1) {
                                    if (channelGroups.get(i).fromId.equalsIgnoreCase(tmpList.get(0).fromId)) {
                                        channelGroups.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                    }

                    // This runs even when the filter above was skipped, so a null group list is
                    // first replaced by an empty one.
                    if (channelGroups == null) {
                        channelGroups = new ArrayList<>();
                    }
                    // An iterator is used because removing from the list inside a for-each loop
                    // would throw ConcurrentModificationException.
                    Iterator<ChannelGroup> iter = channelGroups.iterator();
                    while (iter.hasNext()) {
                        ChannelGroup group = iter.next();
                        if ("group_fake".equals(group.groupType)) {
                            iter.remove();
                        }
                    }
                    List<TypedItem> items = buildAppItems(channelGroups);
                    adapter.replaceAll(items);
                }
            }

            @Override
            public void onCancel() {

            }
        };
        new UserInfoRequest(requestCallback).dispatch();
    }

    /**
     * Each group becomes a NORMAL item whose count is 1 if RedPointManager says to show its red
     * point, else 0, followed by one ADDITION item holding an empty ChannelGroup. Example: two
     * groups give three items, the last being the addition tile; an empty list gives only that
     * tile.
     */
    private List<TypedItem> buildAppItems(List<ChannelGroup> groupList) {
        List<TypedItem> items = new ArrayList<>();
        for (ChannelGroup group : groupList) {
            TypedItem item = new TypedItem(group, TypedItem.ItemType.NORMAL);
            item.count = RedPointManager.getInstance().shouldShow(group) ? 1 : 0;
            items.add(item);
        }
        items.add(new TypedItem(new ChannelGroup(), TypedItem.ItemType.ADDITION, RedPointManager.getInstance().isRedPointVisible() ? 1 : 0));
        return items;
    }


    /**
     * Main-thread EventBus subscriber that appends any posted TypedItem to the grid.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewGroup(TypedItem turple) {
        adapter.addItem(turple);
    }

    /**
     * Does nothing when the status is unchanged, so mode setup and the edit report don't run
     * twice.
     */
    private void setStatus(ManageStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            switch (status) {
                case STATUS_NORMAL:
                    enterNormalMode();
                    break;
                case STATUS_EDIT:
                    enterEditMode();
                    break;
                case STATUS_SORT:
                    enterSortMode();
                    break;
                default:
                    enterNormalMode();
                    break;
            }
        }
    }

    private void enterNormalMode() {
        setRightButtonText(getResources().getString(R.string.edit_channel));
        adapter.setStatus(AppManageFragment.Status.STATUS_NORMAL);
    }

    /**
     * Reports an "edit" page action each time edit mode is entered.
     */
    private void enterEditMode() {
        setRightButtonText(getResources().getString(R.string.finish_edit_channel));
        adapter.setStatus(AppManageFragment.Status.STATUS_EDIT);
        UserActionReporter.reportPageAction(sourceId, "edit");
    }

    private void enterSortMode() {
    }

    /**
     * The toggle is shown only when the test UI is enabled; otherwise it is hidden and not
     * clickable.
     */
    @SuppressLint("SetTextI18n")
    private void initDebugToggle() {
        final TextView debugView = (TextView) findViewById(R.id.debug);
        if (CommonBusinessModule.getInstance().isTestUiEnabled()) {
            debugView.setVisibility(View.VISIBLE);
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The label and toast describe the mode selected by the flip that follows.
                    if (useRemoteServer) {
                        debugView.setText("local");
                        Toast.makeText(APPManageActivity.this, "\u4f7f\u6e90", Toast.LENGTH_SHORT).show();
                    } else {
                        debugView.setText("remote");
                        Toast.makeText(APPManageActivity.this, "\u4f7f\u7528\u8fdc\u7a0b\u670d\u52a1\u5668", Toast.LENGTH_SHORT).show();
                    }
                    useRemoteServer = !useRemoteServer;
                    // AddAppActivity writes this same WebAppManager setting from its own flag.
                    WebAppManager.getInstance().setUseRemote(useRemoteServer);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            debugView.setVisibility(View.GONE);
            debugView.setClickable(false);
        }
    }

    /**
     * Only STATUS_NORMAL and STATUS_EDIT are reachable from the right button.
     */
    public enum ManageStatus {
        STATUS_NORMAL,
        STATUS_EDIT,
        STATUS_SORT
    }
}
