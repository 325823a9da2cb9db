/*
 * Shows a channel pager for every group that is not of the ext3 or ext4 type, with the top info
 * bar turned off and a toolbar layout of its own. onCreateView builds the layout and sets up the
 * expand icon, and switchGroup repeats the same visibility rule when the group changes, so both
 * read currentGroup through shouldRefreshForGroup. A click on the visible icon goes to
 * onChannelEditClick from the base class, wrapped in trace enter and exit calls.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.TopInfoBar;

public class GroupCommonFragment extends NaviChannelFragment {
    private static final String TAG = GroupCommonFragment.class.getSimpleName();
    private View channelExpandView;


    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_group_common_layout;
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Accepts every group that is neither of the ext3 nor of the ext4 type.
     */
    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // Type matching ignores case, so "GROUPEXT3" is also rejected; a null group is rejected
        // before its type is read.
        return group != null && !"groupext3".equalsIgnoreCase(group.groupType) && !"groupext4".equalsIgnoreCase(group.groupType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviChn";
        View view = createView(inflater, container, R.layout.app_group_common_fragment);
        // The style config reports the bar as disabled and asks for no logo, search box, profile
        // icon or group color, with 0 as the background value.
        initNaviViews((LinearLayout) view, new TopInfoBar.StyleConfig() {
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean showsLogo() {
                return false;
            }

            @Override
            public boolean showsSearchBox() {
                return false;
            }

            @Override
            public boolean showsProfileIcon() {
                return false;
            }

            @Override
            public boolean usesGroupColor() {
                return false;
            }

            @Override
            public int getBgColor() {
                return 0;
            }
        });

        // Init expand icon.
        channelExpandView = view.findViewById(R.id.imv_channel_expand);
        // The icon is hidden when the current group is rejected, for example a groupext4 group, or
        // is marked not visible; only otherwise is it shown and given the click listener.
        if (!shouldRefreshForGroup(currentGroup)) {
            channelExpandView.setVisibility(View.GONE);
        } else {
            if (currentGroup != null && !currentGroup.visible) {
                channelExpandView.setVisibility(View.GONE);
            } else {
                channelExpandView.setVisibility(View.VISIBLE);
                channelExpandView.setOnClickListener(expandClickListener);
            }
        }

        return view;
    }

    /**
     * Created along with the fragment, so the same listener instance is attached each time the
     * icon is shown.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            onChannelEditClick(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void switchGroup(String groupId, String groupFromId) {
        // The base call runs first so that the visibility check below reads the currentGroup it
        // leaves behind.
        super.switchGroup(groupId, groupFromId);

        // The field stays null until onCreateView assigns it, so a group switch before the view
        // exists skips this and onCreateView applies the rule later.
        if (channelExpandView != null) {
            if (!shouldRefreshForGroup(currentGroup)) {
                channelExpandView.setVisibility(View.GONE);
            } else {
                if (currentGroup != null && !currentGroup.visible) {
                    channelExpandView.setVisibility(View.GONE);
                } else {
                    channelExpandView.setVisibility(View.VISIBLE);
                    channelExpandView.setOnClickListener(expandClickListener);
                }
            }
        }
    }

}
