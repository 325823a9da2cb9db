/*
 * Backs an expandable list in which each group is a channel group and each child is a channel the
 * user can tick for offline download. loadChannels fills two parallel lists: the entry at index i
 * in children is the list of OfflineItem objects under the GroupItem at index i in groups. An
 * item's finished flag holds its tick state. Group and child clicks flip these flags, except while
 * the probe reports the service running, and getSelectedChannels reads them back. setInflater and
 * loadChannels must run before the list builds its views.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class OfflineChannelAdapter extends BaseExpandableListAdapter {
    /**
     * After a child click, checked is true only when every child of the group is ticked; a group
     * click pushes its own new state down to all of its children.
     */
    class GroupItem {
        GroupItem(String title, String url) {
            this.title = title;
            this.checked = false;
            this.imageUrl = url;
        }

        String title;
        boolean checked;
        String imageUrl;
    }

    /**
     * Overwritten on every getChildView call, so these two fields hold only the row bound most
     * recently.
     */
    private ArrayList<OfflineSettings.OfflineItem> currentChildren;
    private OfflineSettings.OfflineItem currentChild;
    private LayoutInflater inflater;
    private ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
    /**
     * Each entry is an ArrayList of OfflineItem and is cast on every read; its index matches the
     * same index in groups.
     */
    private ArrayList<Object> children = new ArrayList<Object>();
    /**
     * Read during loadChannels and on every click; while it returns true, no tick can change and
     * nothing is preselected.
     */
    private ServiceRunningProbe serviceChecker;

    public interface ServiceRunningProbe {
        boolean isServiceRunning();
    }

    public OfflineChannelAdapter(ServiceRunningProbe probe) {
        serviceChecker = probe;
    }

    /**
     * Both view methods inflate rows with this inflater, so it must be set before the list draws.
     */
    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
    }

    /**
     * Maps each group title to the names of its ticked channels and leaves out groups with none
     * ticked; the LinkedHashMap keeps the groups in list order.
     */
    public LinkedHashMap<String, ArrayList<String>> getSelectedChannels() {
        LinkedHashMap<String, ArrayList<String>> groupsMap = new LinkedHashMap<String, ArrayList<String>>();
        for (int i = 0; i < groups.size(); i++) {
            GroupItem group = groups.get(i);
            ArrayList<String> _children = new ArrayList<String>();
            for (OfflineSettings.OfflineItem child : (ArrayList<OfflineSettings.OfflineItem>) children.get(i)) {
                if (child.finished) {
                    _children.add(child.name);
                }
            }
            if (_children.size() > 0) {
                groupsMap.put(group.title, _children);
            }
        }
        return groupsMap;
    }

    /**
     * Rebuilds both lists from the cached user groups and the channel manager, and preselects
     * defaults only when the service is not running.
     */
    public void loadChannels() {
        groups.clear();
        children.clear();
        List<ChannelGroup> channelGroups = new ArrayList<ChannelGroup>();
        channelGroups = GlobalDataCache.getInstance().getUserData().getGroupList();
        // The default channels always come from the first group in the list, even if
        // isGroupVisible later hides that group; this group needs at least two channels for both
        // lookups.
        ChannelGroup channelGroup = GlobalDataCache.getInstance().getUserData().getGroupList().get(0);
        String channelId = ChannelManager.getInstance().getAllChannels(channelGroup.groupId).get(0).channelId;
        String secondchannelId = ChannelManager.getInstance().getAllChannels(channelGroup.groupId).get(1).channelId;

        // at most the first two channels of the first group are preselected
        int checkCount = 0;

        for (ChannelGroup channelGroup2 : channelGroups) {
            if (!isGroupVisible(channelGroup2)) {
                continue;
            }

            // A group whose fromId is g184 gets a fixed display name, and the change is written
            // onto the cached ChannelGroup object itself.
            if ("g184".equalsIgnoreCase(channelGroup2.fromId)) {
                channelGroup2.name = "视频";
            }

            groups.add(new GroupItem(channelGroup2.name, channelGroup2.imageUrl));

            ArrayList<OfflineSettings.OfflineItem> oneGroupChildren = new ArrayList<OfflineSettings.OfflineItem>();
            for (ChannelInfo2 info : ChannelManager.getInstance().getAllChannels(channelGroup2.groupId)) {
                if (!isChannelVisible(info)) {
                    continue;
                }
                if (serviceChecker.isServiceRunning()) {
                    oneGroupChildren.add(new OfflineSettings.OfflineItem(info.channelId, info.name, false));
                } else {
                    // Once two defaults are ticked, every later channel is added unticked without
                    // any further comparison.
                    if (checkCount == 2) {
                        oneGroupChildren.add(new OfflineSettings.OfflineItem(info.channelId, info.name, false));
                    } else {
                        boolean firstDefaultOne = false;
                        // The match uses group names, not ids, so any visible group that shares
                        // the first group's name can also have a channel ticked here, up to the
                        // limit of two.
                        if (TextUtils.equals(channelGroup.name, channelGroup2.name) &&
                                (TextUtils.equals(channelId, info.channelId) || TextUtils.equals(secondchannelId, info.channelId))) {
                            firstDefaultOne = true;
                            checkCount++;
                        }
                        oneGroupChildren.add(new OfflineSettings.OfflineItem(info.channelId, info.name, firstDefaultOne));
                    }
                }
            }
            // Hidden groups skip both adds, which keeps children index-aligned with groups.
            children.add(oneGroupChildren);
        }

    }

    /**
     * Every channel item of every group, in list order: the items the screen's select-all sets.
     */
    public LinkedList<OfflineSettings.OfflineItem> getAllChannels() {
        // The items are the adapter's own objects, so setting finished on them changes what
        // getSelectedChannels and the row views report.
        LinkedList<OfflineSettings.OfflineItem> items = new LinkedList<OfflineSettings.OfflineItem>();
        for (Object oneGroupChildren : children) {
            items.addAll((ArrayList<OfflineSettings.OfflineItem>) oneGroupChildren);
        }
        return items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ArrayList) children.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row view is reused; a new one is inflated only when none is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offline_download_group_item_common, null);
        }
        final GroupItem channelGroup = groups.get(groupPosition);

        ((YdNetworkImageView) convertView.findViewById(R.id.titleImage)).setImageUrl(channelGroup.imageUrl, 8, true);
        YdImageView imageView = (YdImageView) convertView.findViewById(R.id.expand_icon);
        TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
        title.setText(channelGroup.title);
        ImageView button = (ImageView) convertView.findViewById(R.id.btnChoose);
        if (channelGroup.checked) {
            button.setImageResource(R.drawable.checked);
        } else {
            button.setImageResource(R.drawable.check);
        }

        // The expand icon's left margin is the screen width minus 205 dp; for example, at 1080 px
        // and density 3 it is 1080 - 615 = 465 px.
        int maxWidth = ScreenUtil.getScreenWidth();
        float density = ScreenUtil.getDensity();
        int width = ((int) (maxWidth - 175 * density));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.leftMargin = maxWidth - (int) (205 * density);

        imageView.setLayoutParams(params);
        if (isExpanded) {
            imageView.setImageResource(R.drawable.up);
        } else {
            imageView.setImageResource(R.drawable.down);
        }
        // Each bind attaches a new listener that captures this row's groupPosition and GroupItem.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (serviceChecker.isServiceRunning()) {
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    // Flips the group's tick and copies it to every child, then redraws the list
                    // so the child rows pick up the change.
                    channelGroup.checked = !channelGroup.checked;
                    ArrayList<OfflineSettings.OfflineItem> channels = (ArrayList<OfflineSettings.OfflineItem>) children.get(groupPosition);
                    for (OfflineSettings.OfflineItem channel : channels) {
                        channel.finished = channelGroup.checked;
                    }
                    notifyDataSetChanged();
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        currentChildren = (ArrayList<OfflineSettings.OfflineItem>) children.get(groupPosition);
        currentChild = currentChildren.get(childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offline_download_channel_item_common, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
        title.setText(currentChild.url);
        ImageView button = (ImageView) convertView.findViewById(R.id.btnChoose);
        // Only unticked rows clear the progress text and hide the progress bar; ticked rows keep
        // whatever a recycled view already shows.
        if (currentChild.finished) {
            button.setImageResource(R.drawable.checked);
        } else {
            button.setImageResource(R.drawable.check);
            TextView progress = (TextView) convertView.findViewById(R.id.txtProgress);
            progress.setText("");
            ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            bar.setVisibility(View.INVISIBLE);
            bar.setProgress(0);
            TextView progressText = (TextView) convertView.findViewById(R.id.progressTxt);
            progressText.setText("");
            progressText.setVisibility(View.INVISIBLE);
        }
        // One listener is shared by every child row and finds its item through the tags set below.
        convertView.setOnClickListener(childClickListener);

        View lineView = convertView.findViewById(R.id.itemLine);

        float density = ScreenUtil.getDensity();
        // The first child's divider is indented 27 dp and the others 49 dp; at density 2 that is
        // 54 px and 98 px.
        int lineMarginLeftPx = childPosition == 0 ? (int) (density * 27) : (int) (49 * density);
        int rightMarginPx = (int) (density * 20);
        setViewMargins(lineView, lineMarginLeftPx, 0, rightMarginPx, 0);

        // The group and child positions stored here are what childClickListener reads back as
        // Integer values.
        convertView.setTag(R.id.tag_first, groupPosition);
        convertView.setTag(R.id.tag_second, childPosition);
        String groupTitle = groups.get(groupPosition).title;
        OfflineSettings.OfflineItem item = ((ArrayList<OfflineSettings.OfflineItem>) children.get(groupPosition)).get(childPosition);
        convertView.setTag(R.id.tag_third, groupTitle);
        convertView.setTag(R.id.tag_fourth, item);
        return convertView;
    }

    /**
     * Toggles one channel and recomputes its group's tick so the group shows ticked only when all
     * of its channels are ticked.
     */
    View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            NBSEventTraceEngine.onClickEventEnter(arg0, this);
            if (serviceChecker.isServiceRunning()) {
                NBSEventTraceEngine.onClickEventExit();
            } else {
                int groupPosition = (Integer) arg0.getTag(R.id.tag_first);
                int childPosition = (Integer) arg0.getTag(R.id.tag_second);
                GroupItem group = groups.get(groupPosition);
                OfflineSettings.OfflineItem item = ((ArrayList<OfflineSettings.OfflineItem>) children.get(groupPosition)).get(childPosition);
                // Both branches reset attempts to 0, so each toggle starts the channel's attempt
                // count over.
                if (item.finished) {
                    item.finished = false;
                    item.attempts = 0;
                } else {
                    item.finished = true;
                    item.attempts = 0;
                }

                // Ticking a channel ticks the group only if no sibling is still unticked; for
                // example, with two of three ticked the group stays unticked.
                if (item.finished) {
                    group.checked = true;
                    for (OfflineSettings.OfflineItem child : (ArrayList<OfflineSettings.OfflineItem>) children.get(groupPosition)) {
                        if (!child.finished) {
                            group.checked = false;
                            break;
                        }
                    }
                } else {
                    group.checked = false;
                }
                notifyDataSetChanged();
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false, so child rows are not selectable through the list; taps reach the row's
        // own click listener instead.
        return false;
    }

    /**
     * Does nothing unless the view's layout params are MarginLayoutParams; otherwise it sets all
     * four margins and requests a new layout.
     */
    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Hides the picture, joke, video, audio and url_channel types, comparing them
     * case-insensitively, and also any channel that isExcluded flags.
     */
    private boolean isChannelVisible(ChannelInfo2 info) {
        return !"picture".equalsIgnoreCase(info.type) &&
                !"joke".equalsIgnoreCase(info.type) &&
                !"video".equalsIgnoreCase(info.type) &&
                !"audio".equalsIgnoreCase(info.type) &&
                !"url_channel".equalsIgnoreCase(info.type) &&
                !ChannelInfo2.isExcluded(info);
    }

    /**
     * groupType is compared case-sensitively, while fromId is compared ignoring case.
     */
    private boolean isGroupVisible(ChannelGroup group) {
        return !"groupext3".equals(group.groupType) &&
                !"groupext4".equals(group.groupType) &&
                !"groupext5".equals(group.groupType) &&
                !"g203".equalsIgnoreCase(group.fromId) &&
                !"g216".equalsIgnoreCase(group.fromId);
    }
}
