/*
 * Fills the author header of a comment or joke row (avatar, nickname and formatted time) and sends
 * taps on the more button to the host. bindComment and bindJoke each keep only their own item and
 * pass their differently named fields into bindProfile. The constructor makes the more button
 * visible, and a tap on it calls the host's long-click handler for whichever item is bound.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;

@NBSInstrumented
public class ProfileHolder implements View.OnClickListener {
    private YdRoundedImageView avatarView;
    private ImageView moreButton;
    private TextView nameView;
    private TextView timeView;

    private ProfileFeedActions adapter;
    /**
     * At most one of these is set. onClick treats a null commentItem as a joke row, so a bind must
     * happen before any tap.
     */
    private CommentFeedItem commentItem;
    private JokeFeedItem jokeItem;

    public ProfileHolder(View root, ProfileFeedActions adapter) {
        avatarView = (YdRoundedImageView) root.findViewById(R.id.profile_icon);
        avatarView.setDisposeImageOnDetach(false);
        avatarView.setOval(true);

        moreButton = (ImageView) root.findViewById(R.id.profile_more_btn);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);

        nameView = (TextView) root.findViewById(R.id.profile_name);
        nameView.setTextSize(FontScaleUtil.unscaleFont(16.0F));
        timeView = (TextView) root.findViewById(R.id.comment_time);
        timeView.setTextSize(FontScaleUtil.unscaleFont(11.0F));

        this.adapter = adapter;
    }

    public void bindComment(CommentFeedItem item) {
        this.commentItem = item;
        this.jokeItem = null;
        bindProfile(item.profileIcon, item.nickname, item.createdAt);
    }

    public void bindJoke(JokeFeedItem item) {
        this.jokeItem = item;
        this.commentItem = null;
        bindProfile(item.avatarUrl, item.nickname, item.date);
    }

    private void bindProfile(String avatarUrl, String nickname, String createTime) {
        avatarView.setImageUrl(avatarUrl, 3, true);
        nameView.setText(nickname);
        // TimeFormatter gets the raw time string together with GlobalDataCache's lastSaveTime.
        timeView.setText(TimeFormatter.formatTime(createTime, timeView.getContext(), GlobalDataCache.getInstance().lastSaveTime));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the more button is wired to this listener, and a tap on it calls the host's
        // long-click handler for the bound item.
        if (v.getId() == R.id.profile_more_btn) {
            if (commentItem != null) {
                adapter.onCommentLongClick(v.getContext(), commentItem);

            } else {
                adapter.onJokeLongClick(v.getContext(), jokeItem);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
