/*
 * Row showing how many replies a comment has; setReplyCount fills the comment_reply_summary format
 * string with the count and sets it on the text view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * 显示回复数的ViewHolder
 */
public class ReplySummaryViewHolder extends BaseVideoViewHolder {
    private TextView summaryText;

    public ReplySummaryViewHolder(View itemView) {
        super(itemView);
        summaryText = ((TextView) itemView.findViewById(R.id.reply_summary));
    }

    public void setReplyCount(int replyCount) {
        summaryText.setText(String.format(summaryText.getContext().getResources().getString(R.string.comment_reply_summary), replyCount));
    }
}
