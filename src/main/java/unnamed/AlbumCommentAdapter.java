/*
 * Feeds a list of comments into the album comment rows of a RecyclerView. setComments swaps the
 * list and redraws everything. onBindViewHolder fills a row's name, time, text and round avatar
 * from the comment at that position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

import java.util.List;

/**
 * comments stays null until setComments is called, and the count is 0 until then.
 */
public class AlbumCommentAdapter extends RecyclerView.Adapter<CommentHolder> {
    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's own list as given; changes to it show only after a notify such as the one
     * in setComments.
     */
    private List<Comment> comments;

    public AlbumCommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        // Redraws every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.item_album_detail_comment, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, final int position) {
        // Only reached when getItemCount is above 0, so comments is set by this point.
        Comment comment = comments.get(position);
        // The action pad is always hidden in this list.
        holder.actionPad.setVisibility(View.GONE);
        // Uses the nickname and falls back to the alias, cut to 20 by truncate. An empty name is
        // set to a space so a recycled row never shows the previous name.
        String name = TextUtils.isEmpty(comment.nickname) ? comment.alias : comment.nickname;
        if(!TextUtils.isEmpty(name)) {
            String dispName = TextLengthUtil.truncate(name, 20, true);
            holder.nameView.setText(dispName);
        } else {
            holder.nameView.setText(" ");
        }

        // The time is shown relative to lastSaveTime.
        holder.timeView.setText(TimeFormatter.formatDisplayTime(comment.createdAt, context, GlobalDataCache.getInstance().lastSaveTime));

        holder.commentView.setText(comment.content);

        // Set on every bind, since a recycled holder may still carry another comment's image.
        holder.avatar.setImageUrl(comment.profileIcon, 4, true);
        holder.avatar.setOval(true);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }
}
