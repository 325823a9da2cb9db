/*
 * Shows a navigation banner card: an optional network image, a shortened name, a subscriber count
 * and a grid of column entries. It opens the banner's channel when the enter area is tapped. bind
 * copies the item and source tag into fields that onClick later reads, so bind must run before any
 * tap. onClick picks one of two channel screens by the current user group's docBookable flag, then
 * reports the open with log metadata.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.cardWidgets.GridNaviTabCardView;

@NBSInstrumented
public class NaviTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private BannerCard item = null;
	private String sourceTag = null;
	private View rootView;
	private YdNetworkImageView imageView = null;
	private TextView nameView = null;
	private TextView subscriberView = null;
	private RelativeLayout enterView = null;
	private GridNaviTabCardView naviCardView = null;

	public NaviTabViewHolder(View rootView) {
		super(rootView);
		this.rootView = rootView;
		imageView = (YdNetworkImageView) rootView.findViewById(R.id.image);
		imageView.setDisposeImageOnDetach(false);
		nameView = (TextView) rootView.findViewById(com.wellatro.news.R.id.name);
		subscriberView = (TextView) rootView.findViewById(com.wellatro.news.R.id.subscriber);
		enterView = (RelativeLayout) rootView.findViewById(com.wellatro.news.R.id.enterChn);
		naviCardView = (GridNaviTabCardView) rootView.findViewById(com.wellatro.news.R.id.gridnavitabcardview);
		nameView.setTextSize(FontScaleUtil.unscaleFont(15));
		subscriberView.setTextSize(FontScaleUtil.unscaleFont(10));
		enterView.setOnClickListener(this);
	}

	public void bind(BannerCard item, String sourceChannelId) {
		if (item != null) {
			this.item = item;
			this.sourceTag = sourceChannelId;
			// When the application says images should not be downloaded, the image is hidden
			// whatever URL the item carries.
			if (!HipuApplication.getInstance().shouldDownloadImage()) {
				imageView.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(this.item.image)) {
				imageView.setVisibility(View.VISIBLE);
				// The third argument is true only for URLs beginning with http:, so an https: URL
				// or a relative path takes the false branch.
				if (this.item.image.startsWith("http:")) {
					imageView.setImageUrl(this.item.image, 1, true);
				} else {
					imageView.setImageUrl(this.item.image, 1, false);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(this.item.bannerName)) {
				nameView.setVisibility(View.GONE);
			} else {
				nameView.setVisibility(View.VISIBLE);
				String text = this.item.bannerName;
				// Names longer than seven characters are cut to seven plus an ellipsis; a
				// nine-character name shows as its first seven characters followed by "...".
				if (text.length() > 7) {
					text = text.substring(0, 7) + "...";
				}
				nameView.setText(text);
			}
			// bookCount is shown as given, without formatting.
			if (TextUtils.isEmpty(this.item.bookCount)) {
				subscriberView.setVisibility(View.GONE);
			} else {
				subscriberView.setVisibility(View.VISIBLE);
				subscriberView.setText(this.item.bookCount);
			}
			// columns must not be null. When it is empty, the grid keeps the data from the
			// previous bind.
			if (this.item.columns.size() > 0) {
				naviCardView.setInterestGraphContentCard();
				naviCardView.setData(this.item.columns);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		ChannelInfo2 chinfo = new ChannelInfo2();
		chinfo.name = item.bannerName;
		chinfo.channelId = item.channelId;
		chinfo.channelId = item.channelId;
		// With no channel id nothing is launched, but the open is still reported below.
		if (!TextUtils.isEmpty(chinfo.channelId)) {
            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup(CommonBusinessModule.getInstance().deviceToken);
			// A missing group counts as not bookable, so the tap goes to
			// BookedChannelContentActivity.
			if (group == null || !group.docBookable){
                BookedChannelContentActivity.launch((Activity) rootView.getContext(), chinfo, 1);
            }else {
                ContentListActivity.launch((Activity) rootView.getContext(), chinfo, 1);
            }

		}
		ContentValues dMap = new ContentValues();
		// logmeta and impid are added only when present, while itemid is put on every tap.
		if (!TextUtils.isEmpty(item.logMeta)) {
			dMap.put("logmeta", item.logMeta);
		}
		if (!TextUtils.isEmpty(item.impressionId)) {
			dMap.put("impid", item.impressionId);
		}
		dMap.put("itemid", item.docId);
		ReportTracker.onEvent(null, "openNaviBanner");
		UserActionReporter.reportSearchItemSource(34, 109, chinfo, item, "", sourceTag, dMap);
	    NBSEventTraceEngine.onClickEventExit();
	}
}
