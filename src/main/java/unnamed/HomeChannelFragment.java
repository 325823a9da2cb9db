package unnamed;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.ui.event.IBaseAdEvent;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.navibar.TopInfoBar;
import com.wellatro.news.ui.widgets.dialog.PushOpenTipDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Channel navigation screen that adds a red dot on the channel editor button, push-permission
 * prompts and floating ads on top of NaviChannelFragment.
 */
public class HomeChannelFragment extends NaviChannelFragment {
    private View newChannelDot;
    private static final String TAG = HomeChannelFragment.class.getSimpleName();

    private PopupWindow channelTipPopup;
    private PopupWindow channelGuidePopup;
    private View expandButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        title = "uiNaviChn";
        View v = createView(inflater, container, R.layout.navi_channel);

        // The background colour is resolved once, when the view is created, and captured by the
        // style config below, so a later change to FeedPreloader's colour only shows after the
        // view is rebuilt.
        int bgColor = HipuApplication.getInstanceApplication().getResources().getColor(FeedPreloader.getBgColorRes());
        // The style config turns on the logo and search box, turns off the profile icon and group
        // colour, and always returns the colour resolved above.
        initNaviViews((LinearLayout) v, new TopInfoBar.StyleConfig() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean showsLogo() {
                return true;
            }

            @Override
            public boolean showsSearchBox() {
                return true;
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
                return bgColor;
            }
        });

        // The dot and the expand button share this listener, so tapping either one opens channel
        // editing. The trace engine enter and exit calls wrap the real handler.
        View.OnClickListener onEditClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                onChannelEditClick(v);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        newChannelDot = v.findViewById(R.id.imv_channel_new);
        // The dot starts hidden. onResume decides whether it should show, after the channel flags
        // have been read.
        newChannelDot.setVisibility(View.INVISIBLE);
        newChannelDot.setOnClickListener(onEditClick);

        expandButton = v.findViewById(R.id.imv_channel_expand);

        // The density is cast to int, so on a 1.5x screen it becomes 1 and the margins below
        // shrink to 7, 20, 3 and 3 px.
        int dipValue = (int) ScreenUtil.getDensity();
        // The touch delegate lives on the parent, so a tap inside the enlarged rect but outside
        // the button is still sent to the button.
        final View parentView = (View) expandButton.getParent();
        // Posted, so the button's bounds are read once layout has run and not while still 0.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                //TouchDelegate表示扩大父容器的点击范围，默认的一般都很小
                Rect rect = new Rect();
                //将子控件重新定义点击范围，这里分别给每个边添加一个偏移量
                rect.top = expandButton.getTop() -7 *dipValue;
                rect.bottom = expandButton.getBottom() +20*dipValue;
                rect.left = expandButton.getLeft() -3 *dipValue;
                rect.right = expandButton.getRight() + 3*dipValue;
                parentView.setTouchDelegate(new TouchDelegate(rect, expandButton));
            }
        });

        // Returning false lets the normal click handling run, so the click listener set below
        // still fires.
        expandButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //always false
                return false;
            }
        });
        expandButton.setOnClickListener(onEditClick);

        // Opening the screen is reported once per view creation, not once per resume.
        new UserActionReporter.ActionSender(3009).send();
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "NaviChannelFragment");
        return v;
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_navi_channel_layout;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is checked on every resume so the dot follows flags that other screens may have
        // changed while this one was hidden.
        if (shouldShowChannelDot()) {
            newChannelDot.setVisibility(View.VISIBLE);
        } else {
            newChannelDot.setVisibility(View.INVISIBLE);
        }

        // At most one of the two dialogs appears. One asks for system notifications when they are
        // off but in-app push is on. The other asks to turn on in-app push when it is off but
        // system notifications are on.
        if (PushNotificationHelper.shouldShowPushGuide()) {
            // Both buttons of a dialog share this one map, so "click_btn" is simply overwritten
            // with whichever button was pressed last.
            final HashMap<String, String> params = new HashMap<String, String>();

            if (!PushNotificationHelper.isNotificationEnabled() && HipuApplication.getInstance().mbEnablePush) {
                // prompt user to open
                new PushOpenTipDialog.PushOpenTipBuilder().setListener(new PushOpenTipDialog.PushOpenTipListener() {

                    @Override
                    public void onOpen(Dialog dialog) {
                        // Status 1 means the open button and status 2 means close. The action id
                        // "system" or "app" tells the two dialogs apart. The cast assumes the host
                        // activity is a HipuBaseAppCompatActivity.
                        new UserActionReporter.ActionSender(1904).setPage(((HipuBaseAppCompatActivity)getActivity()).getPageEnumid())
                                .setCard(79).setStatus(1).setActionId("system").send();
                        params.put("click_btn", "ok");
                        ReportTracker.reportEventMap(getContext(), "openPushDialog", params);
                        dialog.dismiss();
                        // This opens the general system settings screen, not the app's own
                        // notification page.
                        Intent intent =  new Intent( android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onClose(Dialog dialog) {
                        new UserActionReporter.ActionSender(1904).setPage(((HipuBaseAppCompatActivity)getActivity()).getPageEnumid())
                                .setCard(79).setStatus(2).setActionId("system").send();
                        params.put("click_btn", "cancel");
                        ReportTracker.reportEventMap(getContext(), "openPushDialog", params);
                        dialog.dismiss();
                    }

                }).setImageRes(1).setText1(getString(R.string.tip_system_push_open_title1))
                        .setText2(getString(R.string.tip_system_push_open_title2))
                        .setButtonText(getString(R.string.tip_system_push_open_btn)).build(getContext()).show();

                // The show time and the shown flag are saved as soon as the dialog is shown,
                // whatever the user then picks, so the prompt is rate-limited either way.
                HipuApplication.getInstance().saveLastShowDialogTime();
                GlobalPreference.getInstance().setAlreadyShowPushTipDialog(true);

                PopupTipManager.getInstance().recordHomeTip();

            } else if (PushNotificationHelper.isNotificationEnabled() && !HipuApplication.getInstance().mbEnablePush
                    && canShowPushRemind()) {
                // prompt user to open inner switch
                new PushOpenTipDialog.PushOpenTipBuilder().setListener(new PushOpenTipDialog.PushOpenTipListener() {

                    @Override
                    public void onOpen(Dialog dialog) {
                        new UserActionReporter.ActionSender(1904).setPage(((HipuBaseAppCompatActivity)getActivity()).getPageEnumid())
                                .setCard(79).setStatus(1).setActionId("app").send();
                        params.put("click_btn", "ok");
                        ReportTracker.reportEventMap(getContext(), "openPushDialog", params);
                        dialog.dismiss();
                        // The in-memory flag and the saved preference are both set, so the change
                        // lasts across restarts.
                        HipuApplication.getInstance().mbEnablePush = true;
                        UserPreference.getInstance().setEnablePush(true);

                        // The debug-only token bind is sent with a null argument before the JPush
                        // token is bound and the push service is resumed.
                        if (AppConfig.debug) {
                            BindXiaomiTokenRequest request = new BindXiaomiTokenRequest(null);
                            request.send();
                        }
                        HipuApplication.getInstance().bindJpushTokenForService();

                        HipuApplication.getInstance().resumePushService();

                        ContentValues cv = new ContentValues();
                        cv.put("on", "true");
                        cv.put("source", "openPushDialog");
                        UserActionReporter.reportValues(3094, cv);
                        ReportTracker.reportEventPair(getActivity(), "enablePush", "on", "true");
                    }

                    @Override
                    public void onClose(Dialog dialog) {
                        new UserActionReporter.ActionSender(1904).setPage(((HipuBaseAppCompatActivity)getActivity()).getPageEnumid())
                                .setCard(79).setStatus(2).setActionId("app").send();
                        params.put("click_btn", "cancel");
                        ReportTracker.reportEventMap(getContext(), "openPushDialog", params);
                        dialog.dismiss();
                    }

                }).setImageRes(2).setText1(getString(R.string.tip_push_open_title1))
                        .setText2(getString(R.string.tip_push_open_title2))
                        .setButtonText(getString(R.string.tip_push_open_btn)).build(getContext()).show();

                HipuApplication.getInstance().saveLastShowDialogTime();
                GlobalPreference.getInstance().setAlreadyShowPushTipDialog(true);
                PopupTipManager.getInstance().recordHomeTip();

            }
        }
        // Floating-ad listening restarts on every resume. It is stopped only in onDetach.
        startFloatingAdListening();
    }

    /**
     * The last push-close time must be more than 3 days ago: 3 × 24 × 3600 × 1000 = 259200000 ms.
     */
    private boolean canShowPushRemind() {
        // 距上次关闭超过3天, 才允许提示
        return System.currentTimeMillis() - UserPreference.getInstance().getPushCloseTime() > 259200000L;
    }

    /**
     * The dot shows if either flag is set and has not yet been processed. With both flags unset it
     * stays hidden.
     */
    private boolean shouldShowChannelDot() {
        boolean showChannelDot = false;

        if (!HipuApplication.getInstance().mbHasNewUpdatedChannelFlagProcessed) {
            if (HipuApplication.getInstance().mbHasNewUpdatedChannelFlag) {
                showChannelDot = true;
            }
        }

        if (!HipuApplication.getInstance().mChannelEditBtnNeedFlagProcessed) {
            if (HipuApplication.getInstance().mChannelEditBtnNeedFlag) {
                showChannelDot = true;
            }
        }

        return showChannelDot;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Popups are dismissed and their references cleared here, so a popup never outlives its
        // view.
        dismissChannelTip();

        dismissChannelGuide();

        // This clears the shared CacheManager every time the view is destroyed.
        CacheManager.clear();
    }


    private void dismissChannelTip() {
        if (channelTipPopup != null) {
            channelTipPopup.dismiss();
            channelTipPopup=null;
        }
    }

    private void dismissChannelGuide() {
        if (channelGuidePopup != null) {
            channelGuidePopup.dismiss();
            channelGuidePopup = null;
        }
    }


    /**
     * Returns false for a null group, for group types groupext3 and groupext4, and for groups
     * whose fromId matches ChannelGroup.groupKeyW, ignoring case. Any other group refreshes.
     */
    @Override
    public boolean shouldRefreshForGroup(ChannelGroup group) {
        boolean refresh = true;
        if (group == null) {
            refresh = false;
        } else if ("groupext3".equalsIgnoreCase(group.groupType)
                || "groupext4".equalsIgnoreCase(group.groupType)) {
            refresh = false;
        } else if (ChannelGroup.groupKeyW.equalsIgnoreCase(group.fromId)) {
            refresh = false;
        }
        return refresh;
    }

    /** The channel editor button belongs to the home group's channels. */
    void onEnterHomeGroup() {
        if (expandButton != null) {
            expandButton.setVisibility(View.VISIBLE);
        }
    }

    void onEnterOtherGroup() {
        if (expandButton != null) {
            expandButton.setVisibility(View.GONE);
        }
        if (newChannelDot != null) {
            newChannelDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Runs on the main thread. Only EditorTopicEvent instances trigger a floating ad, and only
     * while the activity is alive and not finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseAdEvent event) {
        if (event != null && event instanceof EditorTopicEvent && getActivity() != null
                && !getActivity().isFinishing()) {
            AdView adCard = AdRenderer.showFloatingAd(getActivity());
            if (adCard != null) {
                // The ad is recorded only if one was actually shown.
                AdRenderer.recordAdInfo(adCard, getCurrentChannelId(), groupId);
            }
        }
    }

    @Override
    protected boolean shouldUseLightStatusBarOnExit() {
        return false;
    }

    /**
     * The controller's context is the current activity, so it is null while the fragment is
     * detached. Ads go into frag_content.
     */
    private FloatingAdController floatingAdController = new FloatingAdController() {
        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public int getContainerId() {
            return R.id.frag_content;
        }
    };

    public void stopFloatingAdListening() {
        if (floatingAdController != null) {
            floatingAdController.stopListening();
        }
    }

    public void startFloatingAdListening() {
        if (floatingAdController != null) {
            floatingAdController.startListening();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopped on detach to balance the start in onResume.
        stopFloatingAdListening();
    }
}
