/*
 * Edits which channels an app group holds. When the group comes as an extra, the edit is returned
 * to the caller; when only an id comes, the group is read from the user data cache. Channels
 * already in the group are copied into mSelectedChannels. A GroupChannelsRequest then fills
 * offered with every channel, each tagged with its category, and the list refreshes. The save
 * button writes mSelectedChannels into the group. It either returns the group in the result or
 * saves it locally and sends it to ChannelManager, closing only when that succeeds.
 */
package com.wellatro.news.ui.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import unnamed.ChannelGroup;
import unnamed.ChannelGroupAdapter;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.GlobalDataCache;
import unnamed.GroupChannelsRequest;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ToastUtils;

/**
 * Edits the channels of an app group: the channels the server offers for the group, by category,
 * each booked or not (ChannelGroupAdapter adds and removes them in mSelectedChannels). Opened from
 * the channel editor with the group, it hands the group with the chosen channels back as "group";
 * opened from an app group's header card with the group's id, it saves the group itself.
 */
public class EditAppGroupActivity extends HipuBaseAppCompatActivity {

    /**
     * The group being edited: either the caller's copy from the intent or the group cached under
     * "group_id".
     */
    private ChannelGroup group;
    /**
     * True when the group came as an extra, meaning the caller expects a result instead of this
     * screen saving.
     */
    private boolean forResult;
    /** The channels the group will hold; ChannelGroupAdapter adds and removes them as they are ticked. */
    public List<ChannelInfo2> mSelectedChannels = new ArrayList<>();
    /** The channels offered, each with its category. */
    private ChannelGroup offered = new ChannelGroup();
    private ChannelGroupAdapter adapter;

    public static void launchForEditAppGroup(Activity activity, ChannelGroup group, int requestCode) {
        Intent intent = new Intent(activity, EditAppGroupActivity.class);
        intent.putExtra("group", group);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForEditAppGroup(Activity activity, String groupId, String groupName) {
        Intent intent = new Intent(activity, EditAppGroupActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageTag = "uiEditAppGroup";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_app_group_layout);

        Intent intent = getIntent();
        group = (ChannelGroup) intent.getSerializableExtra("group");
        forResult = group != null;
        if (group == null) {
            // A missing or unknown id leaves group null, and the activity closes just below.
            group = GlobalDataCache.getInstance().getUserData().getGroup(intent.getStringExtra("group_id"));
        }
        if (group == null) {
            finish();
            return;
        }

        // Falls back to the name passed by the header card when the group has none.
        setTitleText(TextUtils.isEmpty(group.name) ? intent.getStringExtra("group_name") : group.name);
        setRightButtonText(getString(R.string.edit_app_group_save));
        if (group.channels != null) {
            // Copied rather than shared, so the group's own list changes only when the edit is
            // saved.
            mSelectedChannels.addAll(group.channels);
        }
        adapter = new ChannelGroupAdapter(this, offered);
        ((StickyListHeadersListView) findViewById(R.id.lsvGroupChannels)).setAdapter(adapter);
        loadChannels();
    }

    private void loadChannels() {
        GroupChannelsRequest request = new GroupChannelsRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                GroupChannelsRequest done = (GroupChannelsRequest) result;
                // Both the transport and the API status must succeed; otherwise offered stays
                // empty and only a toast shows.
                if (!done.getRequestStatus().isSuccessful() || !done.getApiResult().isSuccessful()) {
                    ToastUtils.showToastRes(R.string.operation_fail, false);
                    return;
                }
                List<ChannelGroup> categories = done.getGroupChannels();
                // The i-th group of the response pairs with the i-th category name. For example,
                // if the first group has three channels, all three get getCategories().get(0).
                for (int i = 0; i < categories.size(); i++) {
                    for (ChannelInfo2 channel : categories.get(i).channels) {
                        channel.category = done.getCategories().get(i);
                        offered.channels.add(channel);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }
        });
        request.setGroupId(group.groupId);
        // every channel, the group's own ones too: they show as booked
        request.setMode(1);
        request.dispatch();
    }

    @Override
    public void onRightButtonClick(View v) {
        // A fresh copy, so later ticks in the adapter do not change the group that was handed on.
        group.channels = new ArrayList<>(mSelectedChannels);
        if (forResult) {
            setResult(RESULT_OK, new Intent().putExtra("group", group));
            finish();
            return;
        }
        // The local save happens before the server call. If the call fails, the toast shows, the
        // screen stays open, and the cached group already holds the new channels.
        GlobalDataCache.getInstance().getUserData().saveGroup(group);
        ChannelManager.getInstance().updateGroups(Collections.singletonList(group),
                new ChannelManager.GroupEditListener() {
                    @Override
                    public void onSuccess(ChannelGroup result) {
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        ToastUtils.showToastRes(R.string.operation_fail, false);
                    }
                });
    }
}
