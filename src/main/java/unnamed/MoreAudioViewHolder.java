/*
 * Renders a link to more audio or more video, the kind being fixed at construction. bind supplies
 * the activity, the source tag and the matching title text. onClick looks up the matching channel
 * among the user's channels, reports the tap and opens a content list for that channel. The
 * activity from bind is used both as the launch context and to get the page id for reporting.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

@NBSInstrumented
public class MoreAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private boolean isAudio;
	private TextView titleView;
	private View moreView;
	private Activity activity;
	private String sourceTag;
	/**
	 * Starts at 102, but onClick overwrites it with 106 for audio or 107 for video before
	 * reporting.
	 */
	public int actionId = 102;

	public MoreAudioViewHolder(View itemView, boolean isAudio) {
		super(itemView);
		this.isAudio = isAudio;
		titleView = (TextView) itemView.findViewById(R.id.more_audio_title);
		moreView = itemView.findViewById(R.id.more_audio);
		// The null check lets layouts without a more_audio view use this holder.
		if (moreView != null) {
			moreView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		String channelName;
		if (isAudio) {
			channelName = "电台";
		} else {
			channelName = "视频";
		}
		actionId = isAudio ? 106 : 107;

		ChannelInfo2 channelInfo = GlobalDataCache.getInstance().getUserData().getChannelByName(channelName, ChannelManager.getInstance().getCurrentChannelId());

		String id = null;
		if (channelInfo == null) {
			// not booked: use a placeholder channel carrying only the name
			channelInfo = new ChannelInfo2();
			channelInfo.name =	channelName;
			// With no channel found and no activity bound, the tap is dropped.
			if (activity == null) {
		        NBSEventTraceEngine.onClickEventExit();
		        return;
			}
		} else {
			id = channelInfo.channelId;
		}

		ContentValues contentValues = new ContentValues();
		// An empty id means no real channel was found, so the report marks it as not booked
		// instead of sending a blank id.
		if (TextUtils.isEmpty(id)) {		//未订阅的更多
			contentValues.put("chnId", "notBookedBefore");
		} else {
			contentValues.put("chnId", id);
		}
		if (activity != null && activity instanceof HipuBaseAppCompatActivity) {
			UserActionReporter.reportSearchItemSource(((HipuBaseAppCompatActivity)activity).getPageEnumid(), actionId, channelInfo, null, null, sourceTag, contentValues);
		}
		String event = isAudio ? "relatedAudios" : "allCommendVideos";
		ReportTracker.reportEvent(null, "clickChannel", event);
		ContentListActivity.launchForSearch(activity, channelInfo, 4, channelInfo.name,true);
	    NBSEventTraceEngine.onClickEventExit();
	}


	public void bind(Activity activity, String sourceTag) {
		if (activity != null) {
			this.activity = activity;
			this.sourceTag = sourceTag;
			if (isAudio) {
				titleView.setText(activity.getString(R.string.content_click_to_fm));
			} else {
				titleView.setText(activity.getString(R.string.content_click_more_video));
			}
		}
	}
}
