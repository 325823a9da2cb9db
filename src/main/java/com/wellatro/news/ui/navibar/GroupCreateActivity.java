/*
 * Lets the user name a channel group and pick its channels, then creates a new group or updates an
 * existing one through ChannelManager. onCreate reads the extras that launchForCreate or
 * launchForEdit put in the intent and builds two views over one selection: a list of candidate
 * channels and a grid of the picked ones. Taps in either view toggle the choice in
 * groupChannelAdapter, and updateSelectedGridHeight then copies that selection into the grid.
 * saveGroup checks the name, duplicates, the pending flag and whether anything changed before it
 * sends the request. The isCreating flag and the loading view are shared with the request
 * callbacks, which reset them when the answer arrives.
 */
package com.wellatro.news.ui.navibar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.app.AddAppActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.ChannelGroup;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.TypedItem;
import unnamed.ChannelListAdapter;
import unnamed.GroupCreateChannelAdapter;
import unnamed.ChannelManager;
import unnamed.ToastUtils;
import unnamed.ScreenUtil;
import unnamed.TextLengthUtil;
import unnamed.ThemeManager;

/**
 * 应用号创建页
 */
public class GroupCreateActivity extends HipuBaseAppCompatActivity implements
        SwipableVerticalLinearLayout.OnSwipingListener{

    private static String TAG = GroupCreateActivity.class.getSimpleName();
    private EditText groupNameEdit;
    private ListView groupListView;
    private GroupCreateChannelAdapter groupChannelAdapter;
    private GridView selectedChannelGrid;
    private ChannelListAdapter selectedChannelAdapter;
    private View loadingView;
    private volatile boolean isCreating = false;
    /**
     * Chosen by launchForEdit. It picks the title, and in saveGroup it picks updateGroups over
     * modifyChannels.
     */
    private boolean isEdit;
    /**
     * True only when launchForCreate was given a group. In create mode it lets the group's own
     * name skip the duplicate check, and it picks the label reported for a search tap.
     */
    private boolean isDefaultGroup;
    /**
     * Name passed in the intent. saveGroup declares a local of the same name, so it reaches this
     * one through this.groupName to tell whether the user renamed the group.
     */
    private String groupName;
    private String source;
    private String groupId;
    private ChannelManager.GroupResultListener saveListener; // ChannelManager holds it weakly: kept till the answer comes


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, presumably so the base class already sees them when it
        // starts.
        pageTag = "uiCreateGroup";
        pageEnumId = 18;

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        isEdit = intent.getBooleanExtra("is_edit", false);
        isDefaultGroup = intent.getBooleanExtra("is_default_group", false);
        source = intent.getStringExtra("source");
        groupName = intent.getStringExtra("group_name");

        // The group id comes from the "group_id" the launcher put in the intent, or from the
        // "g90" group when none is given. The list adapter and the create request both use this id.
        groupId = intent.getStringExtra("group_id");
        if (groupId == null) {
            groupId = GlobalDataCache.getInstance().getUserData().getGroup("g90").groupId;
        }

        // Night mode is read once here, so the layout and the right-button colour do not follow a
        // theme change while the page is open.
        boolean isNt = ThemeManager.getInstance().isNightMode();
        if (isNt) {
            setContentView(R.layout.channel_group_create_layout_nt);
        } else {
            setContentView(R.layout.channel_group_create_layout);
        }
        SwipableVerticalLinearLayout rootView = (SwipableVerticalLinearLayout) findViewById(R.id.rootView);
        rootView.setOnSwipingListener(this);

        if (isEdit){
            setTitleText(getString(R.string.channel_group_edit));
        }else {
            // Only create mode gets a right-button label, and it starts in the disabled colour
            // because the name field is still empty. onRightButtonClick still calls saveGroup in
            // both modes.
            setTitleText("创建");
            setRightButtonText("完成");
            if (!isNt) {
                setRightButtonTextColor(getResources().getColor(R.color.channel_group_finish_disable));
            }
        }

        loadingView = findViewById(R.id.loadingAnimation);
        groupListView = (ListView) findViewById(R.id.listview);
        // The adapter gets the resolved group id plus the "g90" group, and it keeps the selection
        // that every click handler and saveGroup read back.
        groupChannelAdapter = new GroupCreateChannelAdapter(this, groupId, "g90");
        groupListView.setAdapter(groupChannelAdapter);
        groupListView.setOnItemClickListener(channelClickListener);
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change, including the start of a drag, hides the keyboard so
                // the list is not covered.
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        groupNameEdit = (EditText) findViewById(R.id.groupNameTv);
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            private final int maxLength = 12;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断输入的长度
                while (TextLengthUtil.getTextLength(s) > maxLength) {
                    s.delete(s.length() - 1, s.length());
                }

                // The right button is coloured as disabled only while the field is empty.
                // saveGroup still does its own empty check on the trimmed text.
                if (TextUtils.isEmpty(s)) {
                    setRightButtonTextColor(getResources().getColor(R.color.channel_group_finish_disable));
                } else {
                    setRightButtonTextColor(getResources().getColor(R.color.navi_tab_color_h));
                }
            }
        });
        // Replacing the text fires the watcher above, so a name longer than the limit is trimmed
        // and the button colour is set.
        if (!TextUtils.isEmpty(groupName)) {
            groupNameEdit.getEditableText().clear();
            groupNameEdit.getEditableText().append(groupName);
        }
        // Uses the trimmed text, so a name of only spaces still gets focus and the keyboard.
        if (TextUtils.isEmpty(groupNameEdit.getText().toString().trim())) {
            groupNameEdit.requestFocus();
            showKeyboard();
        }

        selectedChannelGrid = (GridView) findViewById(R.id.gdv_selected_channel);
        selectedChannelAdapter = new ChannelListAdapter(this);
        selectedChannelGrid.setAdapter(selectedChannelAdapter);
        selectedChannelGrid.setOnItemClickListener(selectedChannelClickListener);

        // Fills the grid once so a group opened with channels already picked shows them straight
        // away.
        updateSelectedGridHeight();

        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    /**
     * Title-bar right button; it only forwards to saveGroup.
     */
    @Override
    public void onRightButtonClick(View v) {
		saveGroup(v);
    }
    
    
    /**
     * 动态判断grid的高度
     */
    private void updateSelectedGridHeight() {
        // Pulls the current selection from groupChannelAdapter each time, so the grid always
        // mirrors the list. Every path that changes the selection must call this method
        // afterwards.
        selectedChannelAdapter.setChannels(groupChannelAdapter.getSelectedChannels());
        // The height grows in steps with the count: up to 3 gives 30 dp, up to 6 gives 70 dp and
        // more gives 110 dp. For example, 5 channels at density 2.0 give (int)(2.0 × 70) = 140 px.
        if (selectedChannelAdapter.getCount() <= 3) {
            ViewGroup.LayoutParams params = selectedChannelGrid.getLayoutParams();
            params.height = (int) (ScreenUtil.getDensity() * 30);
            selectedChannelGrid.setLayoutParams(params);
        } else if (selectedChannelAdapter.getCount() <= 6) {
            ViewGroup.LayoutParams params = selectedChannelGrid.getLayoutParams();
            params.height = (int) (ScreenUtil.getDensity() * 70);
            selectedChannelGrid.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = selectedChannelGrid.getLayoutParams();
            params.height = (int) (ScreenUtil.getDensity() * 110);
            selectedChannelGrid.setLayoutParams(params);
        }
        selectedChannelAdapter.notifyDataSetChanged();
        // Scrolls to the last item so a newly added channel comes into view.
        selectedChannelGrid.smoothScrollToPosition(selectedChannelAdapter.getCount() - 1);
    }

    @Override
    public void showPreviousItem() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void showNextItem() {
        // NOP
    }

    @Override
    public void onDoubleClicked() {
        // NOP
    }

    /**
     * Handles taps in the candidate list. Only ChannelInfo2 rows toggle, and any other row type is
     * ignored.
     */
    private AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            hideKeyboard();
            Object o = parent.getAdapter().getItem(position);
            if (o instanceof ChannelInfo2) {
                ChannelInfo2 channel = (ChannelInfo2) o;
                groupChannelAdapter.toggleSelection(channel);
                groupChannelAdapter.notifyDataSetChanged();
                updateSelectedGridHeight();

            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * Handles taps in the picked-channel grid. Tapping a picked channel removes it again through
     * the same toggle.
     */
    private AdapterView.OnItemClickListener selectedChannelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            hideKeyboard();
            Object o = parent.getAdapter().getItem(position);
            if (o instanceof ChannelInfo2) {
                ChannelInfo2 channel = (ChannelInfo2) o;
                // An entry whose name equals the search menu string is treated as a search button,
                // not a channel. It opens the channel search, and the report label depends on
                // whether this page came from a default group.
                if (getString(R.string.menu_search).equals(channel.name)) {
                    SearchChannelForGroupActivity.launchForGroup(GroupCreateActivity.this);
                    if (isDefaultGroup){
                        ReportTracker.reportEvent(HipuApplication.getInstanceApplication(), "clickSearchInGroup", "emptyGroup");
                    } else {
                        ReportTracker.reportEvent(HipuApplication.getInstanceApplication(), "clickSearchInGroup", "normalGroup");
                    }

                } else {
                    groupChannelAdapter.toggleSelection(channel);
                    groupChannelAdapter.notifyDataSetChanged();
                    updateSelectedGridHeight();
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    @Override
    public void onBackPressed() {
        // The animation must be overridden after super.onBackPressed has started the finish, or it
        // would not take effect.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
        hideKeyboard();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    //创建应用号；编辑时有改动才保存
    private void saveGroup(View v) {
        // Reads the trimmed name, which hides the this.groupName field for the rest of the method.
        String groupName = groupNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showToastRes(R.string.channel_group_name_empty_warning, false);
            return;
        } else {
            if (isEdit) {
                //当名字修改了的时候，check是否重名
                if (!groupName.equals(this.groupName)) {
                    ChannelGroup saveGroup = new ChannelGroup();
                    saveGroup.name = groupName;
                    if (GlobalDataCache.getInstance().getUserData().isGroupNameDuplicated(saveGroup.name, saveGroup.groupId)) {
                        ToastUtils.showToastRes(R.string.channel_group_duplicated_name, false);
                        return;
                    }
                }
            }else {
                ChannelGroup group = new ChannelGroup();
                group.name = groupName;
                // When creating from a default group, keeping its given name skips the duplicate
                // check. Any other name is checked against the user's groups.
                if (!(isDefaultGroup && groupName.equals(this.groupName))
                        && GlobalDataCache.getInstance().getUserData().isGroupNameDuplicated(group.name, group.groupId)) {
                    ToastUtils.showToastRes(R.string.channel_group_duplicated_name, false);
                    return;
                }
            }
        }

        // Only one create or edit request may be pending at once. The flag is set just before
        // modifyChannels or updateGroups and cleared in its callback.
        if (isCreating) {
            ToastUtils.showToast("前一个应用号还未成功创建~", false);
            return;
        }

        List<ChannelInfo2> selectedChannels = groupChannelAdapter.getSelectedChannels();

        // Creating needs at least one channel, but an edit may save an empty selection.
        if (!isEdit && (selectedChannels == null || selectedChannels.isEmpty())) {
            ToastUtils.showToastRes(R.string.channel_empty_warning, false);
            return;
        }

        /*判断修改是否有变动*/
        if( isEdit ){
            //先看名字是否有改动
            boolean isConbine = !groupName.equals(this.groupName);
            //看频道有没有改动
            List<ChannelInfo2> oldChannels = ChannelManager.getInstance().getAllChannels(groupId);
            // With no stored channels for the group, the page closes without saving.
            if( oldChannels == null){
                onBackPressed();
                return;
            }
            ArrayList<ChannelInfo2> copyList = new ArrayList<ChannelInfo2>();
            copyList.addAll(selectedChannels);
            boolean isChangeChannels = true;
            // Order does not matter, only the ids. For example, old {a,b,c} and new {c,a,b} count
            // as unchanged, while new {a,b,d} fails on d, and any size difference counts as
            // changed.
            if( copyList.size() == oldChannels.size() ){
                //判断频道
                isChangeChannels = false;
                int oldListSize = oldChannels.size();
                int newListSize = copyList.size();
                for( int i = 0; i < newListSize ; i++ ){
                    ChannelInfo2 channelInfo = copyList.get( i );
                    Boolean hasSame = false;
                    for( int j = 0 ; j < oldListSize ; j++ ){
                        ChannelInfo2 old_One = oldChannels.get( j );
                        if( old_One.channelId.equals(channelInfo.channelId) ){
                            hasSame = true;
                            break;
                        }
                    }
                    if( !hasSame ){
                        isChangeChannels = true;
                        break;
                    }
                }
            }
            // With neither the name nor the channels changed, the page closes without a request.
            if( !isChangeChannels && !isConbine ){
                finish();
                return;
            }
            // The changed name and the picked channels are sent as an update of this group. On
            // success the stored group is replaced by the server's and the page closes.
            ChannelGroup editedGroup = new ChannelGroup();
            editedGroup.groupId = groupId;
            editedGroup.name = groupName;
            // The update sends a copy of the selection, so later changes to the adapter's list do
            // not alter the request.
            editedGroup.channels = copyList;
            isCreating = true;
            ChannelManager.getInstance().updateGroups(Collections.singletonList(editedGroup), new ChannelManager.GroupEditListener() {
                @Override
                public void onSuccess(ChannelGroup result) {
                    loadingView.setVisibility(View.GONE);
                    isCreating = false;
                    GlobalDataCache.getInstance().getUserData().saveGroup(result);
                    finish();
                }

                @Override
                public void onFailure(int statusCode) {
                    loadingView.setVisibility(View.GONE);
                    isCreating = false;
                    ToastUtils.showToastRes(R.string.communication_error, false);
                }
            });
        } else {
            List<String> groupIds = new ArrayList<>();
            groupIds.add(groupId);

            isCreating = true;
            // Builds the report for a successful create. Recommended channels add their
            // recommendId to "recommend" and the rest add their searchId to "search", joined with
            // commas. For example, picks r1 and r2 (recommended) and s1 give recommend="r1,r2" and
            // search="s1". A key with no entries is left out.
            ContentValues reportValues = new ContentValues();
            String  reportValuesReco = null;
            String reportValuesOil = null;
            for (ChannelInfo2 channel : selectedChannels) {
                if (channel.isRecommended){
                    if (TextUtils.isEmpty(reportValuesReco)){
                        reportValuesReco = channel.recommendId;
                    } else {
                        reportValuesReco = reportValuesReco + "," + channel.recommendId;
                    }
                } else {
                    if (TextUtils.isEmpty(reportValuesOil)){
                        reportValuesOil = channel.searchId;
                    } else {
                        reportValuesOil = reportValuesOil + "," + channel.searchId;
                    }
                }
            }
            if (!TextUtils.isEmpty(reportValuesReco)){
                reportValues.put("recommend", reportValuesReco);
            }
            if (!TextUtils.isEmpty(reportValuesOil)){
                reportValues.put("search", reportValuesOil);
            }

            // The new group is sent with its name, the picked channels and a single parent group
            // id. The callback is also stored in saveListener so it lives until the answer comes.
            ChannelManager.getInstance().modifyChannels(groupName, null, selectedChannels, groupIds, saveListener = new ChannelManager.GroupResultListener() {
                @Override
                public void onGroupChanged(int result, ChannelGroup changedGroup) {
                    loadingView.setVisibility(View.GONE);
                    isCreating = false;
                    // On result 0 the new group is posted on EventBus for other screens, and the
                    // result is set with AddAppActivity.REQUEST_CODE_CREATE_GROUP as the result
                    // code before the page closes. Result -1 shows a network error, 241 asks for
                    // another name, and any other result shows a generic failure toast.
                    if (result == 0) {
                        EventBus.getDefault().post(TypedItem.createNormal(changedGroup));
                        Intent intent = new Intent();
                        intent.putExtra("intentName", "It's invalid");
                        GroupCreateActivity.this.setResult(AddAppActivity.REQUEST_CODE_CREATE_GROUP,intent);
                        finish();
                        UserActionReporter.reportDocAction(1100, pageEnumId, (NewsItem) null, (String) null, reportValues);
                    } else if (result == -1){
                        ToastUtils.showToastRes(R.string.communication_error, false);
                    }else if (result == 241) {
                        ToastUtils.showToast("该应用号名称不可用，请更换名称",false);
                    }else {
                        ToastUtils.showToast("创建失败, 请稍后再试~", false);
                    }
                }
            });
        }
        // Shown while the create or edit request is pending; its callback hides it again.
        loadingView.setVisibility(View.VISIBLE);

    }
	
    /**
     * Uses the name field's window token, so it works whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED makes the keyboard open even though the field got focus in code rather than
        // from a touch.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer with request code 1234 and a ChannelInfo2 under "channel_result"
        // is used.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234 && data != null) {
            Serializable result = data.getSerializableExtra("channel_result");
            if (result instanceof ChannelInfo2) {
                ChannelInfo2 channel = (ChannelInfo2) result;
                // A channel the user already follows is dropped. Otherwise it is selected rather
                // than toggled, so it cannot be unselected by mistake, and the grid is refreshed.
                if (!ChannelManager.getInstance().isChannelFollowed(channel)) {
                    groupChannelAdapter.selectChannel(channel);
                    updateSelectedGridHeight();
                }
            }
        }
    }

    /**
     * Opens the page in edit mode for an existing group. It does nothing for a null or finishing
     * activity or a null group, and a failure to start is only printed.
     */
    public static void launchForEdit(Activity activity, ChannelGroup group) {
        if (activity == null || activity.isFinishing() || group == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupCreateActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("group_id", group.groupId);
        intent.putExtra("group_name", group.name);

        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void launchForCreate(Activity activity, ChannelGroup group, int requestCode) {
        launchForCreate(activity, group, null, requestCode);
    }

    /**
     * Opens the page in create mode. A given group supplies the id and name and marks it as a
     * default group. Request code 0 starts the page without asking for a result, and any other
     * code uses startActivityForResult so the caller gets the result set on success.
     */
    public static void launchForCreate(Activity activity, ChannelGroup group, String source, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, GroupCreateActivity.class);

        if (group != null) {
            intent.putExtra("group_id", group.groupId);
            intent.putExtra("group_name", group.name);
            intent.putExtra("is_default_group", true);
        }

        try {
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("source", source);
            }
            if (requestCode == 0) {
                activity.startActivity(intent);
            } else{
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
