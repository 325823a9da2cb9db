/*
 * Shows one sports match row: host and guest names and logos, a score or schedule line, a status
 * button and two labels. The constructor finds the views and sets both click listeners once. bind
 * only stores the current match and source id, which the listeners read at tap time, so a recycled
 * row opens whatever match was bound last. Tapping the row opens the match's article and sends a
 * usage report with channel details, while tapping the status button opens the article only.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdTextView;

public class SportsMatchHolder {
    private View itemView;
    private YdNetworkImageView hostIcon;
    private YdNetworkImageView guestIcon;
    private YdTextView hostName;
    private YdTextView guestName;
    private YdTextView matchInfo;
    private YdTextView matchStatus;
    private YdTextView reportType;
    private YdTextView sportsType;
    /**
     * This stays null until the first bind with a non-null item, and both click handlers
     * dereference it.
     */
    private SportsMatch match;
    /**
     * The source channel id reported on row clicks; it stays empty until bind supplies one.
     */
    private String sourceId = "";

    public SportsMatchHolder(View itemView) {
        this.itemView = itemView;
        hostName = (YdTextView) itemView.findViewById(R.id.lst_host_name);
        hostIcon = (YdNetworkImageView) itemView.findViewById(R.id.lst_host_icon);
        guestName = (YdTextView) itemView.findViewById(R.id.lst_guest_name);
        guestIcon = (YdNetworkImageView) itemView.findViewById(R.id.lst_guest_icon);
        matchInfo = (YdTextView) itemView.findViewById(R.id.lst_match_info);
        matchStatus = (YdTextView) itemView.findViewById(R.id.lst_match_status);
        reportType = (YdTextView) itemView.findViewById(R.id.lst_report_type);
        sportsType = (YdTextView) itemView.findViewById(R.id.lst_sports_type);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                NewsActivity.launchActivity((Activity) itemView.getContext(), match.docId, 0, 0, null, null, null, null, match.impId, NewsItem.ItemType.News, -1, 0);
                String channelId = "";
                String channelName = "";
                // The channel is looked up by sourceId and the device token. When none is found,
                // the channel id and name are sent as empty strings.
                ChannelInfo2 channelInfo2 = GlobalDataCache.getInstance().getChannel(sourceId, CommonBusinessModule.getInstance().deviceToken);
                if (channelInfo2 != null) {
                    channelId = channelInfo2.channelId;
                    channelName = channelInfo2.name;
                }
                new UserActionReporter.ActionSender(801).setPage(17).setCard(1002).setChannelFromId(sourceId)
                        .setChannelId(channelId).setChannelName(channelName)
                        .setGroupId(CommonBusinessModule.getInstance().deviceToken)
                        .setGroupFromId("g90").send();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The status button has its own listener, so a tap on it opens the article without sending
        // the report.
        matchStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                NewsActivity.launchActivity((Activity) itemView.getContext(), match.docId, 0, 0, null, null, null, null, match.impId, NewsItem.ItemType.News, -1, 0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void bind(SportsMatch item, String sourceId) {
        // A null item leaves the previous match, source id and views in place.
        if (item != null) {
            this.match = item;
            this.sourceId = sourceId;
            loadIcon(hostIcon, match.hostLogo, 4);
            loadIcon(guestIcon, match.guestLogo, 4);
            hostName.setText(match.hostName);
            guestName.setText(match.guestName);
            // Only the not-started case recolors matchInfo and shows the displayStatus text. Live
            // and finished matches both show the score as host-guest, so 2 and 1 give "2-1". Any
            // other status leaves matchInfo and matchStatus as they were last set.
            if (this.match.status == SportsMatch.STATUS_NOT_STARTED) {
                matchInfo.setTextColor(itemView.getContext().getResources().getColor(R.color.text_blue));
                matchInfo.setText(match.displayStatus);
                matchStatus.setText("未开始");
                matchStatus.setBackgroundResource(R.drawable.live_sports_unstart_btn);
            } else if (this.match.status == SportsMatch.STATUS_LIVE) {
                matchInfo.setText(match.hostScore + "-" + match.guestScore);
                matchStatus.setBackgroundResource(R.drawable.live_sports_live_btn);
                matchStatus.setText("Live");
            } else if (this.match.status == SportsMatch.STATUS_FINISHED) {
                matchInfo.setText(match.hostScore + "-" + match.guestScore);
                matchStatus.setBackgroundResource(R.drawable.live_sports_retrospect_btn);
                matchStatus.setText("已结束");
            }
            reportType.setText(match.liveTypeLabel);
            sportsType.setText(match.displayName);
        }
    }

    private void loadIcon(YdNetworkImageView imgBtn, String url, int round) {
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setmScaleType(ImageView.ScaleType.CENTER_CROP);
        // The URL is loaded only when the app allows image downloads and the URL is non-empty;
        // otherwise the default profile image is set. The third argument is true only for URLs
        // beginning with "http:", so an "https:" URL gets false because the prefix check is exact.
        if (HipuApplication.getInstance().shouldDownloadImage() && !TextUtils.isEmpty(url)) {
            if (url.startsWith("http:")) {
                imgBtn.setImageUrl(url, round, true);
            } else {
                imgBtn.setImageUrl(url, round, false);
            }
        } else {
            imgBtn.setDefaultImageResId(R.drawable.profile_default);
        }
        imgBtn.getBackground().setAlpha(0);
    }
}
