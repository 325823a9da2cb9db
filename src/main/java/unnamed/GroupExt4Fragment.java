/*
 * Shows channels for groupext4 groups, with a fixed toolbar layout and an enabled top bar that has
 * a search box and uses the group color. The bar background follows the theme's night mode, which
 * is read each time getBgColor is called.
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

public class GroupExt4Fragment extends NaviChannelFragment {
    private static final String TAG = GroupExt4Fragment.class.getSimpleName();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // Only the type is checked, ignoring case; a null group is rejected.
        return group != null && "groupext4".equalsIgnoreCase(group.groupType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviChn";
        View view = createView(inflater, container, R.layout.app_group_ext4_fragment);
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
                return true;
            }

            @Override
            public boolean usesGroupColor() {
                return true;
            }

            @Override
            public int getBgColor() {
                // Night mode is read on each call, so after a theme switch the next request for
                // the color returns the matching one.
                boolean isNightMode = ThemeManager.getInstance().isNightMode();
                if (isNightMode)
                    return HipuApplication.getInstanceApplication().getBaseContext().getResources().getColor(com.wellatro.ad.R.color.navi_bar_bg_nt);
                else
                    return HipuApplication.getInstanceApplication().getBaseContext().getResources().getColor(com.wellatro.ad.R.color.navi_bar_bg);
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
        return R.layout.toolbar_fragment_group_ext4_layout;
    }
}
