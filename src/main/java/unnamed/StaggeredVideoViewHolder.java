/*
 * Binds a video card in a staggered list and handles taps on the whole card. Binding shows the
 * cover at the item's own height-to-width ratio and a duration label. A tap first checks the
 * network, then sends a report for the stored VideoItem. It then opens either the regular detail
 * or the immersive page, chosen from the item's videoType and the hosting activity. The click path
 * reads the last VideoItem passed to bind, so bind must have run with one before any tap.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.favorite.perspectives.favoritesList.FavoritesListActivity;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;

@NBSInstrumented
public class StaggeredVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Stays null until a VideoItem is bound; a tap before that would fail in openVideo.
     */
    private VideoItem videoItem;

    private Context context;
    // for card callback
    private NewsListHost callback;

    private YdRatioImageView thumbImage;
    private TextView durationView;

    public StaggeredVideoViewHolder(View itemView, NewsListHost callback) {
        super(itemView);
        this.context = itemView.getContext();
        this.callback = callback;

        thumbImage = (YdRatioImageView)itemView.findViewById(R.id.image);
        durationView = (TextView)itemView.findViewById(com.wellatro.news.R.id.video_duration);
        // The whole card is the click target, so every tap on it reaches onClick.
        itemView.setOnClickListener(this);
    }

    public void bind(NewsItem dataItem) {
        // Items that are not VideoItem, or are not valid, leave the views showing the previous
        // card's content.
        if(dataItem instanceof VideoItem){
            videoItem = (VideoItem)dataItem;

            if(videoItem.isValid()){
                // height / width ratio
                thumbImage.setLengthWidthRatio(1.0f * videoItem.height / videoItem.width);
                thumbImage.setImageUrl(videoItem.coverUrl, 7, false);
                String timeStr = TimeFormatter.formatDuration(videoItem.duration);
                // An empty formatted duration hides the label instead of showing an empty one.
                if(TextUtils.isEmpty(timeStr)){
                    durationView.setVisibility(View.GONE);
                } else {
                    durationView.setText(timeStr);
                    durationView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every way out of this method closes the trace with onClickEventExit, including the early
        // return when offline.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Without a connection, a toast is shown and no report is sent or page opened.
        if(!NetworkUtils.isConnected()){
            ToastUtils.showToast(context.getResources().getString(R.string.network_disconnected), false);
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        openVideo();
        NBSEventTraceEngine.onClickEventExit();
    }

    private void openVideo(){
        // A new reporter is made on each tap, and the report is sent before any page is opened.
        ActionReporter actionReporter = new ActionReporter(null);
        actionReporter.setNewsData(null, videoItem, 0, null, "video_live");
        actionReporter.report();

        int type = videoItem.videoType;
        // videoType 2 opens the immersive video page outside the special lists
        launchVideo(NewsItem.ItemType.Video, type);
    }


    protected void launchVideo(NewsItem.ItemType templateId, int videoType) {
        // Only videoType 2 opened from outside favorites, push news or reading history goes to the
        // immersive page; everything else opens the regular detail.
        if(videoType != 2 || !isOutsideSpecialList()){
            CardActionHelper.openDetail(this.context, videoItem, templateId, callback, false);
        } else {
            CardActionHelper.openVideoImmerse(this.context, videoItem, templateId, callback, false);
        }
    }

    /**
     * True only when the holder's context, taken from the item view, is none of the favorites,
     * push news or reading history activities.
     */
    private boolean isOutsideSpecialList() {
        return !(this.context instanceof FavoritesListActivity) && !(this.context instanceof PushNewsListActivity)
            && !(this.context instanceof ReadingHistoryActivity);
    }


}
