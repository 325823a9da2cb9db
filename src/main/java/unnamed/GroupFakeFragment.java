/*
 * Shows channels for group_fake groups in the layout shared with GroupWithoutTitleFragment, with
 * an enabled top bar, a fixed toolbar and a back button. The host activity supplies the back
 * action: onAttach keeps the activity when it implements GroupWithoutTitleFragment.OnBackListener,
 * the button's click calls it, and onDetach drops it. GroupWithoutTitleFragment's own check also
 * accepts the group_fake type.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.TopInfoBar;

public class GroupFakeFragment extends NaviChannelFragment {
    private static final String TAG = GroupWithoutTitleFragment.class.getSimpleName();
    private ImageView backButton;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // Only the group type is compared, ignoring case; null is rejected.
        return group != null && "group_fake".equalsIgnoreCase(group.groupType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviChn";
        View view = createView(inflater, container, R.layout.app_group_without_title_fragment);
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

        // Init back button
        backButton = (ImageView) view.findViewById(com.wellatro.ad.R.id.backBtn);
        // A click while no listener is held, as with a host that does not implement the interface,
        // does nothing apart from the trace calls.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (null != backListener) {
                    backListener.goBack();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return view;
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_group_fake;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    // The back button click listener
    GroupWithoutTitleFragment.OnBackListener backListener = null;

    @Override
    public void onAttach(Context activity) {
        // Captured before the base onAttach runs; an activity that does not implement the
        // interface leaves the field null.
        if (activity instanceof GroupWithoutTitleFragment.OnBackListener) {
            backListener = (GroupWithoutTitleFragment.OnBackListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        backListener = null; // Free back button listener.
        super.onDetach();
    }
}
