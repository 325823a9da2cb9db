package com.wellatro.news.ui.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.GlobalDataCache;
import unnamed.ToastUtils;

/**
 * Edits an app group: its name and the channels it holds, opened from the channel editor
 * (with the group being edited) or from an app group's header card (with the group's id).
 * Saving sends the group to the server (ChannelManager.updateGroups) and finishes.
 */
public class EditAppGroupActivity extends HipuBaseAppCompatActivity {

    private ChannelGroup group;
    /** The channels the group will hold; ChannelGroupAdapter adds and removes them as they are ticked. */
    public List<ChannelInfo2> mSelectedChannels = new ArrayList<>();
    private EditText nameEdit;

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
        if (group == null) {
            group = GlobalDataCache.getInstance().getUserData().getGroup(intent.getStringExtra("group_id"));
        }
        if (group == null) {
            finish();
            return;
        }

        nameEdit = (EditText) findViewById(R.id.edtGroupName);
        nameEdit.setText(group.name);
        List<String> names = new ArrayList<>();
        if (group.channels != null) {
            mSelectedChannels.addAll(group.channels);
            for (ChannelInfo2 channel : group.channels) {
                names.add(channel.name);
            }
        }
        ListView channelList = (ListView) findViewById(R.id.lsvGroupChannels);
        channelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.btnSaveGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(R.string.edit_app_group_name_empty, false);
            return;
        }
        group.name = name;
        group.channels = new ArrayList<>(mSelectedChannels);
        ChannelManager.getInstance().updateGroups(Collections.singletonList(group),
                new ChannelManager.GroupEditListener() {
                    @Override
                    public void onSuccess(ChannelGroup result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        ToastUtils.showToastRes(R.string.operation_fail, false);
                    }
                });
    }
}
