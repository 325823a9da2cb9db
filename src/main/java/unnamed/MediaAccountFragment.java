/*
 * Shows a followed-media list under a toolbar, passing the channel id, name and url from its
 * argument to a child fragment. After recreation it reuses the child already in the container
 * instead of adding a second one. A broadcast receiver, registered once and released in onDestroy,
 * reapplies the status bar mode on each broadcast. On each resume it clears the application flag,
 * applies the status bar mode and reports itself to the activity as selected. isEnabled launches
 * the home activity to group g90 on this channel.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

public class MediaAccountFragment extends ContentFragment implements BackInterceptor {

    private FollowedWeMediaFragment contentFragment;
    private BroadcastReceiver networkReceiver;
    private ChannelInfo2 channel;

    public MediaAccountFragment() {
    }

    /**
     * The channel is stored as a Serializable under "channel" and read back in onCreateView; a
     * null channel leaves the child fragment without arguments.
     */
    public static MediaAccountFragment newInstance(ChannelInfo2 channel) {
        MediaAccountFragment fragment = new MediaAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = createView(inflater, container, R.layout.fragment_wellatro_hao);

        // Without translucent status bar support the title bar's top margin is set to zero; its
        // layout params must be FrameLayout params.
        if (!StatusBarUtil.isTranslucentSupported()) {
            TextView titleBar = (TextView) root.findViewById(R.id.yidianhao_title);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
            params.topMargin = 0;
            titleBar.setLayoutParams(params);
        }

        channel = (ChannelInfo2) getArguments().getSerializable("channel");
        // A fresh child is built on every call but only added when the container holds none;
        // otherwise the existing instance replaces it and keeps its state.
        contentFragment = new FollowedWeMediaFragment();
        if (channel != null) {
            Bundle bundle = new Bundle();
            bundle.putString("channelid", channel.channelId);
            bundle.putString("channelname", channel.name);
            bundle.putString("url", channel.url);
            contentFragment.setArguments(bundle);
        }

        if (getChildFragmentManager().findFragmentById(R.id.yidianhao_content_container) instanceof FollowedWeMediaFragment) {
            contentFragment = (FollowedWeMediaFragment) getChildFragmentManager().findFragmentById(R.id.yidianhao_content_container);
        } else {
            // Adds the child synchronously, so findFragmentById sees it at once, and does not
            // throw if state was already saved.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.yidianhao_content_container, contentFragment)
                    .commitNowAllowingStateLoss();
        }

        // The receiver is registered on the first view creation and unregistered only in onDestroy.
        if (networkReceiver == null) networkReceiver = BroadcastHelper.register(getActivity(),
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        applyStatusBarMode(
                                ThemeManager.getInstance().isNightMode());
                    }
                });

        return root;
    }

    @Override
    protected int getCustomToolbarLayoutId() {
        return R.layout.toolbar_fragment_my_followed;
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Matches the single registration made in onCreateView.
        BroadcastHelper.unregister(getActivity(),
                networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on every resume of this fragment.
        HipuApplication.getInstance().isInYidianhaoChannel = false;

        applyStatusBarMode(
                ThemeManager.getInstance().isNightMode());

        // Only activities implementing FragmentSelectionListener are told this fragment is
        // selected.
        if (getActivity() instanceof FragmentSelectionListener) {
            ((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public boolean isEnabled() {
        if (getActivity() != null && channel != null) {
            NavibarHomeActivity.launchToGroup(getActivity(), "g90", channel.channelId, false);
            return true;
        }
        return false;
    }
}
