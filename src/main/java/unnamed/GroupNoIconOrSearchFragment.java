/*
 * Shows channels for groups whose fromId equals ChannelGroup.groupKeyW, with a top bar that shows
 * only the profile icon. An expand icon opens GroupChannelListEditActivity for the current
 * channel. Its click handler debounces taps, marks pending channel-update flags on the application
 * object as processed, looks up the channel under the pager's current page and passes the group
 * and channel ids to the new activity. A TouchDelegate on the icon's parent widens the area that
 * reaches the icon.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.GroupChannelListEditActivity;
import com.wellatro.news.ui.navibar.TopInfoBar;

public class GroupNoIconOrSearchFragment extends NaviChannelFragment {
    private static final String TAG = GroupNoIconOrSearchFragment.class.getSimpleName();
    private View expandView;
    /**
     * Time of the last accepted expand click in milliseconds; because it starts at 0, the first
     * click always passes the debounce.
     */
    private long lastClickTime2;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        // Matching is on fromId, not on the group type, and ignores case.
        return group != null && ChannelGroup.groupKeyW.equalsIgnoreCase(group.fromId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "uiNaviChn";
        View view = createView(inflater, container, R.layout.app_group_no_icon_or_search_fragment_common);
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
                return true;
            }
        });

        // Init the expand icon
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Clicks arriving after the fragment has left its activity are ignored, since
                // getActivity and startActivity need an attached fragment.
                if (isAdded()) {
                    long currentTime = System.currentTimeMillis();
                    // A tap less than 1000 ms after the last accepted one is dropped without
                    // updating the time. For example, taps at 5000, 5600 and 6100 open the editor
                    // at 5000 and 6100 only. Every return path calls onClickEventExit so the trace
                    // calls stay paired.
                    if (currentTime - lastClickTime2 < 1000) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    lastClickTime2 = currentTime;

                    // Each processed flag is set only while its matching flag is set.
                    if (HipuApplication.getInstance().mbHasNewUpdatedChannelFlag)
                        HipuApplication.getInstance().mbHasNewUpdatedChannelFlagProcessed = true;
                    if (HipuApplication.getInstance().mChannelEditBtnNeedFlag)
                        HipuApplication.getInstance().mChannelEditBtnNeedFlagProcessed = true;

                    Intent intent = new Intent(getActivity(), GroupChannelListEditActivity.class);
                    String id = null;
                    // A null adapter, pager or channel raises NullPointerException here; it is
                    // caught and leaves id null, so the check below ends the click.
                    try {
                        id = channelAdapter.getChannel(viewPager.getCurrentItem()).channelId;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(id)) { // Return if no channel ID is got.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    // The edit screen receives the group id, the group's from id and the id of the
                    // channel on the current page.
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("group_from_id", groupFromId);
                    intent.putExtra("channelid", id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(com.wellatro.ad.R.anim.fade, com.wellatro.ad.R.anim.stay);
                    UserActionReporter.reportAction(3097);
                    ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "channel_edit_click");
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        expandView = view.findViewById(R.id.imv_channel_expand);

        // For enlarging the expand-click-area of the layout.
        int minTouchAreaUnit = (int) ScreenUtil.getDensity();
        View parentView = (View) expandView.getParent();
        Rect rect = new Rect();

        // With a unit of 2, the area reaches 14 px above the icon's bounds, 40 px below them and 6
        // px to each side.
        rect.top = expandView.getTop() - 7 * minTouchAreaUnit;
        rect.bottom = expandView.getBottom() + 20 * minTouchAreaUnit;
        rect.left = expandView.getLeft() - 3 * minTouchAreaUnit;
        rect.right = expandView.getRight() + 3 * minTouchAreaUnit;
        // The parent forwards touches inside rect to the icon, so a tap just below it still
        // reaches the click listener.
        parentView.setTouchDelegate(new TouchDelegate(rect, expandView));
        // Returning false leaves the touch unconsumed, so normal click handling still runs.
        expandView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        expandView.setOnClickListener(listener);

        return view;
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_group_no_icon_or_search_layout;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

}
