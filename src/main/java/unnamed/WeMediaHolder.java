/*
 * Binds one recommended channel row: avatar, badge, name, category, summary, and a follow button
 * whose state the presenter drives. bind stores the channel. When the channel has an id, bind asks
 * the adapter's ActionListener to register followCallback with the presenter, and that callback
 * later updates the button for matching ids. Taps on the row and on the follow button go back
 * through the listener as open-detail and follow actions carrying the adapter position.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.widget.YdProgressButton;

@NBSInstrumented
public class WeMediaHolder extends RecyclerViewHolder implements View.OnClickListener {
    private RecommendAdapter.ActionListener listener;
    /**
     * The channel last bound. followCallback reads it at call time, so after a rebind it matches
     * updates against the new channel.
     */
    private ChannelInfo2 item;

    private YdRoundedImageView avatarView;
    private YdNetworkImageView verifiedIcon;
    private TextView nameView;
    private TextView categoryView;
    private TextView summaryView;
    private YdProgressButton followButton;

    public WeMediaHolder(View view, RecommendAdapter.ActionListener listener) {
        super(view);
        this.listener = listener;
        avatarView = (YdRoundedImageView) findView(R.id.wemedia_icon);
        verifiedIcon = (YdNetworkImageView) findView(R.id.wemedia_v_icon);
        nameView = (TextView) findView(R.id.wemedia_name);
        categoryView = (TextView) findView(R.id.wemedia_category);
        summaryView = (TextView) findView(R.id.wemedia_summary);
        followButton = (YdProgressButton) findView(R.id.book_wemedia);
        view.setOnClickListener(this);
    }

    public void bind(ChannelInfo2 item) {
        // A null channel leaves the previous item and all views unchanged.
        if (item == null) {
            return;
        }
        this.item = item;
        if (TextUtils.isEmpty(item.name)) {
            nameView.setText("");
        } else {
            nameView.setText(item.name);
        }
        avatarView.setVisibility(View.VISIBLE);
        // Setting a fixed URL first means the previous channel's URL is replaced, even when this
        // channel has no icon and only the default resource is set.
        avatarView.setImageUrl("no_such_url", 3, true);
        if (!TextUtils.isEmpty(item.icon)) {
            avatarView.setImageUrl(item.icon, 8, true, true);
        } else {
            avatarView.setDefaultImageResId(R.drawable.card_icon_placeholder);
        }
        verifiedIcon.setImageResource(BadgeDrawables.getBigRoundBadgeRes(item.badgeType));

        if (TextUtils.isEmpty(item.category)) {
            categoryView.setText("");
        } else {
            // A non-empty category gets the suffix "领域" appended.
            categoryView.setText(item.category + "领域");
        }
        if (TextUtils.isEmpty(item.summary)) {
            // The summary always ends with a line break, so an empty summary still sets one blank
            // line of text.
            summaryView.setText("" + '\n');
        } else {
            summaryView.setText(item.summary + "\n");
        }
        // The button is hidden with INVISIBLE, which keeps its space, only when the channel has
        // neither channelId nor fromId.
        if (TextUtils.isEmpty(this.item.channelId) && TextUtils.isEmpty(this.item.fromId)) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (listener != null) {
                // The adapter turns this into presenter.setFollowCallback for the channel at this
                // position. If the position is outside 0 to 8, for instance -1 when the holder has
                // none, the adapter drops the action.
                listener.onAction(RecommendAdapter.ActionListener.MSG_TOGGLE_STATE, getAdapterPosition(), followCallback);
            }
        }
        // The click listener is set on every bind, even when the button is invisible.
        followButton.setOnClickListener(this);
    }

    private WellatroHaoContract.Presenter.FollowStateCallback followCallback = new WellatroHaoContract.Presenter.FollowStateCallback() {
        @Override
        public void onFollowStateChanged(String id, boolean loading, boolean failed) {
            // With no id at all, the button is reset to enabled, unselected and not loading.
            if (TextUtils.isEmpty(item.fromId) && TextUtils.isEmpty(item.channelId)) {
                followButton.setEnabled(true);
                followButton.setSelected(false);
                followButton.stopLoading();
                return;
            }
            // Updates for any other id are ignored, so a holder rebound to another channel does
            // not react to the old channel's changes.
            if (TextUtils.equals(item.fromId, id) || TextUtils.equals(item.channelId, id)) {
                // Loading disables the button and starts its progress. When the third flag is set
                // instead, the button stays disabled and unselected, and finishLoading is called.
                // Otherwise it is re-enabled and unselected, and loading stops.
                if (loading) {
                    followButton.setEnabled(false);
                    followButton.start();
                } else if (failed) {
                    followButton.setEnabled(false);
                    followButton.setSelected(false);
                    followButton.finishLoading();
                } else {
                    followButton.setEnabled(true);
                    followButton.setSelected(false);
                    followButton.stopLoading();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Row taps open the detail only when the clicked view's id is
            // channel_news_normal_item.
            case R.id.channel_news_normal_item:
                listener.onAction(RecommendAdapter.ActionListener.MSG_OPEN_DETAIL,
                        getAdapterPosition());
                break;
            case R.id.book_wemedia:
                // The follow action carries followCallback, so the presenter can report progress
                // for this channel back to the button.
                listener.onAction(RecommendAdapter.ActionListener.MSG_FOLLOW,
                        getAdapterPosition(), followCallback);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
