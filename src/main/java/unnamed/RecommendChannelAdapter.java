/*
 * Feeds a ListView of channel buttons. setChannels supplies the list, and getCount and getView
 * render one button per channel. A click reports the action, opens the channel's content list and
 * finishes the hosting activity. The activity reference is shared by every row's listener and
 * cleared after the first handled click, so at most one click per adapter takes effect.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.util.List;

/*
 * 搜索无结果界面用于加载频道数据的ListView的Adapter
 */
public class RecommendChannelAdapter extends BaseAdapter {
    private static final String TAG = RecommendChannelAdapter.class.getSimpleName();

    /**
     * Stored as given, not copied. setChannels does not notify observers, so the caller must
     * refresh the list view after changing it.
     */
    private List<ChannelInfo2> channels = null;
    private LayoutInflater inflater = null;

    /**
     * Passed as the source type when a channel click is reported.
     */
    public int fromType = 204; // 搜索无结果的情况值为204

    /**
     * Needed on click for reporting, launching and finishing. It becomes null after the first
     * handled click.
     */
    private Activity activity;

    /**
     * Caches the button of an inflated row in the row's tag, so recycled rows skip findViewById.
     */
    static class ChannelViewHolder {
        TextView channelButton;
    }

    /**
     * A null activity leaves inflater null, which makes getView return null views.
     */
    public RecommendChannelAdapter(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            inflater = LayoutInflater.from(activity);
        }
    }

    public void setChannels(List<ChannelInfo2> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are reached only through the channels list; getItem always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws if setChannels was never called, though getCount reports 0 in that case.
        ChannelInfo2 channel = channels.get(position);
        ChannelViewHolder channelViewHolder = null;
        if (convertView == null) {
            // Without an inflater nothing can be created, so null is returned.
            if (inflater == null) {
                convertView = null;
                return convertView;
            } else {
                // Inflated without a parent, so the layout parameters on the row's root in XML are
                // not applied against the list.
                convertView = inflater.inflate(R.layout.item_recommend_channel, null);
            }
            channelViewHolder = new ChannelViewHolder();
            channelViewHolder.channelButton = (TextView) convertView.findViewById(R.id.btnChannel);
            convertView.setTag(channelViewHolder);
        } else {
            channelViewHolder = (ChannelViewHolder) convertView.getTag();
        }
        channelViewHolder.channelButton.setText(channels.get(position).name);
        // A new listener is attached on every bind so a recycled row opens the channel of its
        // current position.
        channelViewHolder.channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);//统计点击频道代码
                // This branch is reached when an earlier click already finished the activity. The
                // trace exit call still runs so that it pairs with the enter call.
                if (activity == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // A copy with only these five fields is what gets reported and launched.
                ChannelInfo2 channelInfo = new ChannelInfo2();
                channelInfo.name = channel.name;
                channelInfo.fromId = channel.fromId;
                channelInfo.channelId = channel.channelId;
                channelInfo.type = channel.type;
                channelInfo.image = channel.image;

                ContentValues v2 = new ContentValues();
                // actionSrc is sent only with the search-source report below. The clickChannel
                // event does not receive it.
                v2.put("actionSrc", "NoSearchResult");
                // This event is recorded for any host activity. The detailed report needs a
                // HipuBaseAppCompatActivity to supply its page id.
                ReportTracker.onEvent(v.getContext(), "clickChannel");
                if (activity != null && (activity instanceof HipuBaseAppCompatActivity)) {
                    UserActionReporter.reportSearchItemSource(((HipuBaseAppCompatActivity) activity).getPageEnumid(), fromType, channelInfo, null, null, null, v2);
                }

                // A channel without an id opens through the search launch path.
                if (channelInfo.channelId == null) {
                    // 搜索频道的渠道
                    ContentListActivity.launchForSearch(activity, channelInfo, 4, channelInfo.name);
                } else {
                    ContentListActivity.launch(activity, channelInfo, 1);
                }
                // Clearing the activity after finishing means later clicks on this adapter see a
                // null activity.
                activity.finish();
                activity = null;

                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }
}
