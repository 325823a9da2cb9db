/*
 * Shows channels for groupext5 and group_fake groups, with a fixed toolbar, a back button, a white
 * tab highlight and an enabled top bar that uses the group color. It also declares OnBackListener,
 * which the host activity implements: onAttach keeps the activity as listener, the back button
 * calls goBack, and onDetach drops it. GroupFakeFragment reuses this interface and layout.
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
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.TopInfoBar;

public class GroupWithoutTitleFragment extends NaviChannelFragment {
    private static final String TAG = GroupWithoutTitleFragment.class.getSimpleName();
    private ImageView backButton;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // Either type matches, ignoring case; null is rejected.
        return group != null && ("groupext5".equalsIgnoreCase(group.groupType) || "group_fake".equalsIgnoreCase(group.groupType));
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
                return true;
            }

            @Override
            public int getBgColor() {
                return 0;
            }

            @Override
            public boolean showsProfileIcon() {
                return false;
            }

        });

        // Init back button
        backButton = (ImageView) view.findViewById(com.wellatro.ad.R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // No action is taken while no listener is held.
                if (null != backListener) {
                    backListener.goBack();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Runs after initNaviViews; the highlight is applied only if tabStrip is non-null at this
        // point.
        updateHighlightColor(currentGroup);
        return view;
    }

    /**
     * Sets the tab strip's highlight text color to white.
     */
    private void updateHighlightColor(ChannelGroup group) {
        if (tabStrip != null) {
            int color = getResources().getColor(R.color.text_white);
            tabStrip.setHighLightTextColor(color);
        }
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_group_without_title;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    /**
     * Implemented by the host activity to leave the screen when the back button is clicked.
     */
    public interface OnBackListener {
        void goBack();
    }

    /**
     * Non-null only between onAttach with an implementing activity and onDetach.
     */
    OnBackListener backListener = null;

    @Override
    public void onAttach(Context activity) {
        // Taken before the base onAttach runs; any other activity leaves the field null.
        if (activity instanceof OnBackListener) {
            backListener = (OnBackListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        backListener = null;
        super.onDetach();
    }

}
