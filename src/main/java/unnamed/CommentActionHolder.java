/*
 * Drives the like and comment controls shared by comment rows and joke rows. The constructor wires
 * four views to this listener, and bindComment or bindJoke stores one of the two items, then
 * refreshes the counts and the like icon. onClick sends likes and comment taps to the
 * ProfileFeedActions host. A holder is reused across rows, so each bind clears the other item and
 * sets the enabled state again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class CommentActionHolder implements View.OnClickListener {
    /**
     * Host that records upvotes, reports upvote state for comments and opens comment screens.
     */
    private ProfileFeedActions adapter;
    private ImageView likeIcon;
    private TextView likeCountView;
    private ImageView commentIcon;
    private TextView commentCountView;

    /**
     * After a bind only one of commentItem and jokeItem is non-null, and onClick and
     * updateLikeIcon branch on which one is set.
     */
    private CommentFeedItem commentItem;
    private JokeFeedItem jokeItem;

    public CommentActionHolder(View root, ProfileFeedActions adapter) {
        likeIcon = (ImageView) root.findViewById(R.id.like);
        likeCountView = (TextView) root.findViewById(R.id.likeCount);
        commentIcon = (ImageView) root.findViewById(R.id.comment_icon);
        commentCountView = (TextView) root.findViewById(R.id.comment_count);

        likeIcon.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        commentCountView.setOnClickListener(this);

        this.adapter = adapter;
    }

    public void bindComment(CommentFeedItem item) {
        this.jokeItem = null;
        this.commentItem = item;

        setCounts(item.likeCount, item.replyCount);
        updateLikeIcon();

        // Orphan replies get all four controls disabled, so they can't be liked or opened from
        // this row.
        if (item.isOrphanReply()) {
            setButtonsEnabled(false);

        } else {
            setButtonsEnabled(true);
        }
    }

    public void bindJoke(JokeFeedItem item) {
        this.jokeItem = item;
        this.commentItem = null;

        // Buttons are enabled again, since a row that last held an orphan comment or a tapped like
        // icon has them disabled.
        setCounts(item.likeCount, item.commentCount);
        updateLikeIcon();
        setButtonsEnabled(true);
    }

    private void setCounts(int likeCount, int commentCount) {
        // Counts below 1, including zero, show as blank text rather than a number. For example, 0
        // likes and 3 replies blank the like count and pass 3 to CommentFormatter for the comment
        // count.
        if (likeCount < 1) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(CommentFormatter.formatCount(likeCount));
        }
        if (commentCount < 1) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(CommentFormatter.formatCount(commentCount));
        }
    }

    private void updateLikeIcon() {
        if (jokeItem != null) {
            if (jokeItem.isUp) {
                likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
            } else {
                likeIcon.setImageResource(R.drawable.joke_thumb_up);
            }

        } else if (commentItem != null) {
            // Comment upvote state comes from the host, while jokes carry their own isUp flag.
            if (this.adapter.isUpvoted(commentItem)) {
                likeIcon.setImageResource(R.drawable.joke_thumb_up_hl);
            } else {
                likeIcon.setImageResource(R.drawable.joke_thumb_up);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.like) {
            ViewAnimHelper.pulse(likeIcon);
            // The tapped icon switches to a pressed image and is disabled, so it can't be tapped
            // again until a later bind enables the buttons.
            likeIcon.setImageResource(R.drawable.comment_up_h);
            likeIcon.setEnabled(false);
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setTextColor(likeCountView.getResources().getColor(R.color.thumb_text_color));
            // The host returns the new like count, which is shown as a plain number rather than
            // through CommentFormatter.
            int cnt = jokeItem != null ? adapter.upvoteJoke(jokeItem) : adapter.upvoteComment(commentItem);
            likeCountView.setText(String.valueOf(cnt));

        } else if (v.getId() == R.id.comment_icon) {
            if (jokeItem != null) {
                adapter.openNewsWithComment(v.getContext(), jokeItem.docId);

            } else {
                adapter.openCommentThread(v.getContext(), commentItem);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setButtonsEnabled(boolean enabled) {
        likeIcon.setEnabled(enabled);
        likeCountView.setEnabled(enabled);
        commentIcon.setEnabled(enabled);
        commentCountView.setEnabled(enabled);
    }
}
