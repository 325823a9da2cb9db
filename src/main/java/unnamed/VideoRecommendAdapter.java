/*
 * Shows at most five recommended videos in a RecyclerView, each with a thumbnail, a title and a
 * duration, and hands clicks to a PlayerCallback. setData replaces the list and remembers the
 * origin tag of the current video's stream. A click stamps that tag onto the clicked item's
 * stream, if it is a VideoItem, before the callback runs. Every row uses one layout and the
 * VideoHolder defined here.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendAdapter extends RecyclerView.Adapter {
    public static final String TAG = VideoRecommendAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<VideoInfo> items;
    private PlayerCallback clickListener;
    private String sourceTag;

    public VideoRecommendAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setClickListener(PlayerCallback clickListener){
        this.clickListener = clickListener;
    }

    /**
     * currentVideo must not be null, and if its stream is null, sourceTag keeps the value from an
     * earlier call.
     */
    public void setData(List<VideoInfo> list, VideoInfo currentVideo){
        NewsItem currMedia = currentVideo.getStream();
        if (currMedia != null) {
            sourceTag = currMedia.originTag;
        }
        items.clear();
        items.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_recommend_item,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoInfo video = items.get(position);
        VideoHolder videoHolder = (VideoHolder) holder;
        // Every thumbnail requests a fixed 390 by 270 size.
        videoHolder.image.setCustomizedImageSize(390, 270);
        videoHolder.image.setImageUrl(video.getTag(), 5, false);

        if (!TextUtils.isEmpty(video.getSource())) {
            videoHolder.titleText.setText(video.getSource());
        }

        // Duration is split as seconds into mm:ss below an hour and into hh:mm:ss otherwise. For
        // example, 125 gives 02:05 and 3725 gives 01:02:05. A zero duration leaves the text view
        // as it was.
        if (video.getDuration() != 0) {
            int second = (int) video.getDuration() % 60;
            int min = (int) video.getDuration() / 60;
            if (min < 60) {
                videoHolder.durationText.setText(String.format("%02d:%02d", min, second));
            } else {
                int hour = min / 60;
                min = min % 60;
                videoHolder.durationText.setText(String.format("%02d:%02d:%02d", hour, min, second));
            }
        }

        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        videoHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trace engine's enter and exit calls bracket the handler body.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                NewsItem originVideo = video.getStream();
                if (originVideo instanceof VideoItem)
                    ((VideoItem)originVideo).sourceTag = sourceTag;

                if (clickListener != null){
                    clickListener.onVideoClicked(video);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // Caps the list at five rows even when more items are set.
        return count >= 5 ? 5 : count;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public YdNetworkImageView image;
        public TextView durationText;
        public TextView titleText;

        public VideoHolder(View view) {
            super(view);
            image = (YdNetworkImageView) view.findViewById(R.id.large_image);
            image.setDisposeImageOnDetach(false);
            durationText = (TextView) view.findViewById(R.id.video_duration);
            titleText = (TextView) view.findViewById(R.id.video_title);
        }
    }
}
