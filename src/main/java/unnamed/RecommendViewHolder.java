/*
 * Holds the views of one recommended-video row and fills them from a VideoInfo in bind.
 * setBottomPadding lets the caller adjust spacing per row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.video.R;

public class RecommendViewHolder extends RecyclerView.ViewHolder{
    private YdNetworkImageView thumbnail;
    private TextView timeText;
    private TextView titleText;
    private TextView approveText;
    private TextView commentText;

    public RecommendViewHolder(View view) {
        super(view);
        thumbnail = (YdNetworkImageView) view.findViewById(R.id.ivThumb);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        approveText = (TextView) view.findViewById(R.id.tvApprove);
        commentText = (TextView) view.findViewById(R.id.tvComment);
    }

    /**
     * Does nothing without a context or an item. The title comes from getSource, the approve and
     * comment strings are formatted from getWidth and getHeight, the duration goes through
     * TimeFormatter, and the thumbnail loads from getTag.
     */
    public void bind(Context context ,VideoInfo videoInfo){
        if (context == null || videoInfo == null)
            return;

        titleText.setText(videoInfo.getSource());
        approveText.setText(context.getString(R.string.video_recommend_approve, videoInfo.getWidth()));
        commentText.setText(context.getString(R.string.video_recommend_comment, videoInfo.getHeight()));
        String timeStr = TimeFormatter.formatDuration(videoInfo.getDuration());
        // The time view is hidden when empty and shown again otherwise, since holders are
        // recycled.
        if (TextUtils.isEmpty(timeStr))
            timeText.setVisibility(View.GONE);
        else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(timeStr);
        }

        thumbnail.setImageUrl(videoInfo.getTag(), 3, false);
    }

    /**
     * Only the bottom padding changes, and the other three sides are read back and kept.
     */
    public void setBottomPadding(int bottomPadding){
        itemView.setPadding(itemView.getPaddingLeft(),itemView.getPaddingTop(),itemView.getPaddingRight(),bottomPadding);
    }

}
