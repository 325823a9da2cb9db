/*
 * Shows channels for groupext3 groups and chooses between two layouts, two toolbars and two
 * background rules by whether groupFromId equals ChannelGroup.groupKeyV. That field is read from
 * the "f" argument in onCreate. onCreateView, getCustomToolbarLayoutId and getBgColor all branch
 * on it, so it has to be set before they run. The top bar is enabled, without logo, search box,
 * profile icon or group color.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.TopInfoBar;

public class GroupExt3Fragment extends NaviChannelFragment {
    private static final String TAG = GroupExt3Fragment.class.getSimpleName();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be supplied when the fragment is created; without them getArguments
        // returns null and this line throws.
        Bundle args = getArguments();
        groupFromId = args.getString("f");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviChn";
        View view;
        // The comparison ignores case; a null groupFromId selects the common layout because
        // equalsIgnoreCase returns false for null.
        if (ChannelGroup.groupKeyV.equalsIgnoreCase(groupFromId))
            view = createView(inflater, container, R.layout.app_group_ext3_fragment_movie);
        else
            view = createView(inflater, container, R.layout.app_group_ext3_fragment_common);
        initNaviViews((LinearLayout) view, new TopInfoBar.StyleConfig() {
            @Override
            public boolean isEnabled() {
                return true;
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
            public boolean usesGroupColor() {
                return false;
            }

            @Override
            public int getBgColor() {
                // The groupKeyV variant uses one fixed color from the fragment's resources. The
                // other variant follows the night-mode setting and reads its color from the
                // application's base context.
                if (ChannelGroup.groupKeyV.equalsIgnoreCase(groupFromId))
                    return getResources().getColor(R.color.app_group_bg_nt);
                else {
                    boolean isNightMode = ThemeManager.getInstance().isNightMode();
                    if (isNightMode)
                        return HipuApplication.getInstanceApplication().getBaseContext().getResources().getColor(com.wellatro.ad.R.color.navi_bar_bg_nt);
                    else
                        return HipuApplication.getInstanceApplication().getBaseContext().getResources().getColor(com.wellatro.ad.R.color.navi_bar_bg);
                }
            }

            @Override
            public boolean showsProfileIcon() {
                return false;
            }
        });
        return view;
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        if (ChannelGroup.groupKeyV.equalsIgnoreCase(groupFromId))
            return R.layout.toolbar_fragment_group_ext3_movie_layout;
        else
            return R.layout.toolbar_fragment_group_ext3_common_layout;
    }

    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // All three conditions must hold: the group has type groupext3, its fromId is not
        // groupKeyV, and this fragment's own groupFromId is not groupKeyV. As a result the
        // groupKeyV variant accepts no group.
        return group != null && !ChannelGroup.groupKeyV.equalsIgnoreCase(groupFromId) && !ChannelGroup.groupKeyV.equalsIgnoreCase(group.fromId) && "groupext3".equalsIgnoreCase(group.groupType);
    }
}
