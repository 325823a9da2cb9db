/*
 * Builds one pager page per channel of the selected group and keeps those pages matched to their
 * channels as the list changes. Channels come from ChannelManager, the filtered list first and the
 * full list as fallback. reloadChannels loads them at construction and refreshChannels afterwards.
 * refreshChannels runs on setGroup and whenever ChannelManager reports a group result to the
 * registered listener. createFragment picks a fragment class and its arguments from the channel's
 * type and id. getItemPosition and realignFragments move existing fragments along with their
 * channels, matched by source tag. The listener stays registered until unregisterChannelListener
 * is called.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.navibar.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one page per channel of the current group. The fragments and their saved
 * states are kept index-aligned with channels, which is why realignFragments runs on every data
 * change.
 */
public class GroupChannelPagerAdapter extends SafeFragmentStatePagerAdapter implements PagerSlidingTabStrip.PageIconProvider {

    /**
     * Starts null, so the constructor's load uses a null group id until setGroup runs.
     */
    private String groupId = null;
    private String groupFromId = null;
    /**
     * The list object is never replaced, only cleared and refilled in place, so getCount and the
     * pages always read the same instance.
     */
    private List<ChannelInfo2> channels = new ArrayList<ChannelInfo2>();
    /**
     * Supplies the selected tab index that createFragment uses to decide which pages load at once.
     */
    NaviChannelFragment tabState;
    Activity activity;

    public interface RefreshCallback {
        void onChannelsRefreshed();
    }

    public interface SelectionListener {
        void onGroupChanged();
    }

    private RefreshCallback refreshCallback;
    private SelectionListener selectionListener;

    /**
     * Every group result, whatever its code or group, triggers a full refresh.
     */
    private ChannelManager.GroupListener channelListener = new ChannelManager.GroupListener() {
        @Override
        public void onGroupResult(int result, ChannelGroup g) {
            refreshChannels();
        }
    };

    public GroupChannelPagerAdapter(FragmentManager fragmentManager, Activity activity, NaviChannelFragment tabState) {
        super(fragmentManager);
        this.activity = activity;
        // Channels are loaded before the listener is registered, so an early group callback
        // refreshes an already populated list. tabState is assigned afterwards, so createFragment
        // must not run during construction.
        reloadChannels();
        ChannelManager.getInstance().addGroupListener(channelListener);
        this.tabState = tabState;
    }

    @Override
    public String getPageIconUrl(int position) {
        return null;
    }

    @Override
    public int[] getPageIconResIds(int position) {
        // getChannel returns null out of range and fromId is read right away, so position must be
        // valid. The fromId check wins over the new-channel dot, and null means no icon.
        ChannelInfo2 channel = getChannel(position);
        if ("u7175".equalsIgnoreCase(channel.fromId))
            return new int[]{R.drawable.double11, R.drawable.double11};
        if (HipuApplication.getInstance().isChannelNew(channel.channelId))
            return new int[]{R.drawable.red_dot, R.drawable.red_dot};
        return null;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public Fragment createFragment(int position) {
        // Out-of-range positions and null channels produce a null fragment.
        if (position >= 0 && position < getCount()) {
            ChannelInfo2 channel = channels.get(position);
            if (channel != null) {
                boolean isLayoutRecyclerview = false;
                ContentFragment f;
                Bundle b = new Bundle();
                // The types are tested in order: picture_beauty, url_channel, then the gallery and
                // WeMedia checks, and otherwise a plain news list.
                if ("picture_beauty".equals(channel.type)) {
                    // isLayoutRecyclerview stays false here, so unless its id or extra status says
                    // otherwise, this page gets source_type 1, not 29.
                    f = new LayoutRecyclerFragment();
                    b.putInt("listview_layout_type", 1);
                } else if ("url_channel".equals(channel.type)) {
                    // URL channels return early with their own setup, so none of the common
                    // arguments below, such as source_type or group ids, are applied to them.
                    if (ChannelInfo2.isExtraChannel(channel)) {
                        f = WeMediaFeedFragment.newInstance();
                        ExtraChannelPresenter presenter = new ExtraChannelPresenter((WeMediaFeedFragment) f);
                        presenter.setChannelType(32);
                        // The presenter is only handed the fragment and is not stored here. The
                        // fragment is returned without arguments.
                        return f;
                    } else {
                        f = new YdWebViewFragment();
                        b.putString("url", channel.url);
                        b.putBoolean("from_news_feeds", true);
                        b.putString("channelid", channel.channelId);
                        ((YdWebViewFragment) f).setArguments(b);
                        return f;
                    }
                } else if (ChannelInfo2.isGalleryChannel(channel)) {
                    f = new LayoutRecyclerFragment();
                    // Only the gallery branch sets this flag, which later selects source_type 29
                    // and skips the sharing header.
                    isLayoutRecyclerview = true;
                    b.putInt("listview_layout_type", 3);
                } else if (ChannelInfo2.isWeMediaChannel(channel)) {
                    f = new LayoutRecyclerFragment();
                    b.putInt("listview_layout_type", 4);
                } else {
                    f = new NewsListFragment();
                    // Matched on the exact display name in the literal, so channel.name must not
                    // be null here.
                    if (channel.name.equals("推荐")) {
                        ((NewsListFragment) f).setEditMode(true);
                    }
                }

                // source_type is chosen by precedence: special channel ids first, then extra
                // channels, then the gallery layout, and otherwise 1.
                if ("-999".equals(channel.channelId)) {
                    // Example: a gallery channel with id -999 gets 2, not 29, because the id
                    // checks come first.
                    b.putInt("source_type", 2);
                } else if ("-998".equals(channel.channelId)) {
                    b.putInt("source_type", 5);
                } else if (ChannelInfo2.isExtraChannel(channel)) {
                    b.putInt("source_type", 32);
                } else if (isLayoutRecyclerview) {
                    b.putInt("source_type", 29);
                } else {
                    b.putInt("source_type", 1);
                }

                b.putString("channelid", channel.channelId);
                b.putString("channelname", channel.name);
                b.putBoolean("channel_unshare_flag", channel.unshared);
                b.putString("channeltype", channel.type);
                b.putString("channelimage", channel.image);
                b.putString("from_id", channel.fromId);
                // These are the group ids current when the page is created. A page that survives a
                // later realignment keeps the ids it was created with.
                b.putString("group_id", groupId);
                b.putString("group_from_id", groupFromId);

                // Pages other than the first and the currently selected tab defer loading their
                // content until later.
                if (position > 0) {
                    // Example: with tab 2 selected, pages 1 and 3 get loadContentWhenInit false,
                    // while pages 0 and 2 get no such key. tabState must be set by this point.
                    if (tabState.getCurrentTabIndex() != position) {
                        b.putBoolean("loadContentWhenInit", false);
                    }
                }
                f.setArguments(b);
                // The sharing header is only considered for non-local, non-gallery channels.
                // isShareable currently always returns false.
                if (!"local".equals(channel.type) && !isLayoutRecyclerview) {
                    if (isShareable(channel)) {
                        addSharingHeader((BaseListFragment) f, channel);
                    }
                }
                return f;
            }

        }
        return null;
    }

    /**
     * Fragments must be realigned to the new channel order before the superclass consults
     * getItemPosition. Otherwise pages would keep stale indexes.
     */
    @Override
    public void notifyDataSetChanged() {
        realignFragments();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment is matched to a channel by its source tag, either by id or, for the "u25582"
        // tag only, by fromId. Fragments with no matching channel are reported as POSITION_NONE so
        // that they get removed.
        if (object == null) {
            // A null object is left where it is rather than removed.
            return POSITION_UNCHANGED;
        }
        if (object instanceof ListStatusCallback) {
            ListStatusCallback f = (ListStatusCallback) object;
            String channelId = f.getSourceTag();
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelInfo2 channel = channels.get(i);
                    // The first match wins, so when ids repeat, the fragment goes to the earliest
                    // such channel. channel.channelId must not be null.
                    if (channel.channelId.equals(channelId) || ("u25582".equals(channelId) && TextUtils.equals(channelId, channel.fromId))) {
                        return i;
                    }
                }
            }
        }
        // Any object that is not a ListStatusCallback also ends here, so it is removed and its
        // page rebuilt on every data change.
        return POSITION_NONE;
    }

    @SuppressWarnings("unchecked")
    private void realignFragments() {
        //if we use notifyDataSetChanged() to refresh the pager adapter, the fragments indexes will be mismatched.
        //At the time getItemPosition() is called, we have already rebuilt the channel list.

        ArrayList<Fragment> newFragments = new ArrayList<Fragment>();
        // Both new lists start filled with nulls at the new size, so set(j) below stays in range.
        ArrayList<Fragment.SavedState> newSavedState = new ArrayList<Fragment.SavedState>();
        for (int i = 0; i < getCount(); i++) {
            newFragments.add(null);
            newSavedState.add(null);
        }

        // savedStates is padded to fragments' length so that savedStates.get(i) below cannot go
        // out of range.
        for (int j = savedStates.size(); j < fragments.size(); j++) {
            savedStates.add(null);
        }

        // Each surviving fragment and its saved state move together to the new index of their
        // channel. Unmatched fragments are dropped, and new slots stay null so they get created
        // fresh.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment oldF = fragments.get(i);
            if (oldF == null) {
                continue;
            }
            if (oldF instanceof ListStatusCallback) {
                ListStatusCallback f = (ListStatusCallback) oldF;
                String channelId = f.getSourceTag();
                if (channels != null) {
                    for (int j = 0; j < channels.size(); j++) {
                        ChannelInfo2 channel = channels.get(j);
                        // Same matching rule as getItemPosition, so the two agree on where each
                        // fragment goes.
                        if (channel.channelId.equals(channelId) || ("u25582".equals(channelId) && channelId.equals(channel.fromId))) {
                            newFragments.set(j, oldF);
                            // Example: a fragment at old index 0 whose channel moved to index 2
                            // lands at 2 with its saved state. Slot 0 then stays null until a
                            // fragment is created for the channel now there.
                            newSavedState.set(j, savedStates.get(i));
                            break;
                        }
                    }
                }
            }
        }

        // Both inherited lists are replaced whole, so they again have exactly one slot per
        // channel.
        this.fragments = newFragments;
        this.savedStates = newSavedState;
    }

    private void addSharingHeader(BaseListFragment f, final ChannelInfo2 channel) {
        View externalView;
        LayoutInflater li = LayoutInflater.from(activity);
        if (ThemeManager.getInstance().isNightMode()) {
            // The layout is chosen once, at inflation, so the header keeps the day or night look
            // current at that moment.
            externalView = li.inflate(R.layout.list_header_channel_sharing_nt, null);
        } else {
            externalView = li.inflate(R.layout.list_header_channel_sharing, null);
        }
        TextView titleTV = (TextView) externalView.findViewById(R.id.shareTitle);
        titleTV.setTextSize(FontScaleUtil.adjustForFontScale(12.0f));

        externalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click handler; any new click code belongs
                // between them so the pair stays balanced.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                showSharingPopup(activity, channel);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        f.addHeaderView(externalView);
    }

    private void showSharingPopup(final Activity activity, ChannelInfo2 channel) {

        // The mask is shown only for NavibarHomeActivity, and the dismiss listener removes it
        // under the same test, so showing and removing stay paired.
        if (activity instanceof NavibarHomeActivity) {
            ((NavibarHomeActivity) activity).showMask();
        }
        ReportTracker.onEvent(HipuApplication.getInstanceApplication(), "clickChannelSharing");
        SharePopup sharePopup = new SharePopup(activity,
                new ChannelShareData(channel),
                -1,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (activity instanceof NavibarHomeActivity) {
                            ((NavibarHomeActivity) activity).removeMask();
                        }
                    }
                },
                null,
                false,
                false
        );
        sharePopup.executeTask(0, ItemWrapperFactory.wrap(channel), true);
        sharePopup.show();
    }

    private boolean isShareable(ChannelInfo2 channel) {
        return false;
    }

    public ListStatusCallback getChannelFragment(int position) {
        ListStatusCallback f = null;
        // Returns null for an out-of-range position, an empty slot, or a fragment that is not a
        // ListStatusCallback.
        if (position >= 0 && position < getCount()) {
            Fragment objFragment = fragments.get(position);
            if (objFragment instanceof ListStatusCallback) {
                f = (ListStatusCallback) objFragment;
            }
        }
        return f;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     * An unknown or null channel id falls back to index 0, never -1. Matching is by id or fromId.
     */
    public int indexOfChannel(String channelId) {
        if (channels != null) {
            int i = 0;
            for (ChannelInfo2 channe : channels) {
                // Example: for channels [a, b], id b gives 1, while id z runs the loop to 2, which
                // becomes 0. Callers cannot tell the first channel from not found.
                if (TextUtils.equals(channe.channelId, channelId) || TextUtils.equals(channe.fromId, channelId))
                    break;
                i++;
            }

            if (i >= channels.size()) {
                return 0;
            }

            return i;
        }
        return 0;
    }

    public ChannelInfo2 getChannel(int position) {
        ChannelInfo2 c = null;
        if (position >= 0 && position < channels.size()) {
            return channels.get(position);
        }

        return c;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check is done here, so an invalid position throws.
        return channels.get(position).name;

    }

    public void reloadChannels() {
        // Unlike refreshChannels, this notifies neither the callback nor the pager. Callers that
        // need the pages updated must call notifyDataSetChanged themselves.
        channels.clear();

        List<ChannelInfo2> list = ChannelManager.getInstance().getFilteredChannels(
                groupId);
        if (list == null) {
            list = ChannelManager.getInstance().getChannels(groupId);
        }
        if (list != null) {
            channels.addAll(list);
        }

        // too few channels loaded: fetch the user's channels when online
        if (channels.size() < 3) {
            // Example: a group with two channels while connected calls fetchUserChannels. Offline,
            // the short list is kept as it is.
            if (NetworkUtils.isConnected()) {

                ChannelManager.getInstance().fetchUserChannels();
            }
        }
    }

    /**
     * The channel list is rebuilt, the callback is notified, and then the pager is notified. The
     * callback therefore sees the new channels before the pages are realigned.
     */
    public void refreshChannels() {
        channels.clear();

        List<ChannelInfo2> list = ChannelManager.getInstance().getFilteredChannels(
                groupId);
        // The full list is used only when the filtered one is null, not when it is empty.
        if (list == null) {
            list = ChannelManager.getInstance().getChannels(groupId);
        }


        if (list != null) {
            channels.addAll(list);
        }
        if (refreshCallback != null) {
            refreshCallback.onChannelsRefreshed();
        }
        notifyDataSetChanged();
    }

    public void unregisterChannelListener() {
        // Pairs with the addGroupListener call in the constructor. Until it runs, group results
        // keep refreshing this adapter.
        ChannelManager.getInstance().removeGroupListener(channelListener);
    }

    public void setGroup(String groupId, String groupFromId) {
        // A repeat call for the same group is skipped only when more than one channel is already
        // loaded. Otherwise the group is reloaded, so a nearly empty list can be retried.
        if (TextUtils.equals(this.groupId, groupId) && channels.size() > 1) {
            return;
        }
        // groupFromId changes only when the early return is not taken. A skipped repeat keeps the
        // old value even if a different one is passed.
        this.groupId = groupId;
        this.groupFromId = groupFromId;
        refreshChannels();
        if (selectionListener != null) {
            // The listener is told only after the new channels and the pager notification are in
            // place.
            selectionListener.onGroupChanged();
        }
    }
}
