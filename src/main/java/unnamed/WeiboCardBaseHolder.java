/*
 * Base holder for cards with a like and comment bar. The constructor hides the header panel and
 * the toggle, and wires the like and write-comment buttons to onClick. bindItem hands the item to
 * the presenter and keeps it as card when it is a VideoLiveItem. Only for a WeMediaCard does it
 * call the subclass's bindContent and then fill the counts. A like tap runs the shared thumb-up
 * handling and then redraws the like button and its count from card.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdTextView;

@NBSInstrumented
public abstract class WeiboCardBaseHolder extends PresenterHolder implements View.OnClickListener {

    /**
     * Set only by bindItem; the click handlers and count methods read it.
     */
    protected VideoLiveItem card;

    private YdTextView thumbDesc;
    private YdTextView commentDesc;

    private YdTextView thumbUp;
    private YdTextView writeComment;

    protected Context context;

    public WeiboCardBaseHolder(View view) {
        super(view);

        findView(R.id.weibo_header_panel_bg).setVisibility(View.GONE);
        findView(R.id.btnToggle).setVisibility(View.GONE);

        thumbDesc = findView(R.id.thumb_desc);
        commentDesc = findView(R.id.comment_desc);

        thumbUp = findView(R.id.thumb_up);
        writeComment = findView(R.id.write_comment);
        thumbUp.setOnClickListener(this);
        writeComment.setOnClickListener(this);
    }

    public void bindItem(FeedItemWrapper feedItem) {
        if (feedItem != null) {
            presenter.setItem(feedItem.item);
            if (feedItem.item instanceof VideoLiveItem) {
                card = (VideoLiveItem) feedItem.item;
            }

            if (card != null) {
                if (card instanceof WeMediaCard) {
                    bindContent();
                    updateCounts();
                }
            }

        }
    }

    private void updateCounts() {
        // Each count is shown as the number followed by a one-character suffix; for example, a
        // thumbCount of 12 gives "12赞".
        thumbDesc.setText(String.valueOf(card.thumbCount + "赞"));
        commentDesc.setText(String.valueOf(card.commentCount + "评"));
        // bindCountWithDrawable sets the button's look for the liked state first. The label is
        // then appended to whatever text that call left, so these two steps must stay in this
        // order.
        CardActionHelper.bindCountWithDrawable(thumbUp, card.liked, 0,
                R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup_h,
                R.drawable.weibo_card_thmubup, R.drawable.weibo_card_thmubup);
        if (card.liked) {
            thumbUp.setText(String.valueOf(thumbUp.getText() + "已赞"));
        } else {
            thumbUp.setText(String.valueOf(thumbUp.getText() + "赞一个"));
        }
    }

    public abstract void bindContent();

    @Override
	public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.thumb_up) {
            // Expects bindItem to have set card before the like button is tapped.
            refreshSocialBar();

        } else if (id == R.id.write_comment) {
            Bundle bundle = new Bundle();
            bundle.putInt("pop_write_comment_window", 1);
            // The bundle carries a flag with value 1 together with the request to open the comment
            // writer.
            presenter.openWriteComment(bundle);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void refreshSocialBar() {
        // The shared like handling runs first. The button and the count are then rebuilt from
        // card.liked and card.thumbCount, so they reflect card as that call left it.
        CardActionHelper.handleThumbUp(context, card, 98, "tweet_picture",
                thumbUp, thumbDesc, 0, 0, 0, 0);
        CardActionHelper.bindCountWithDrawable(thumbUp, card.liked, 0,
                R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup_h,
                R.drawable.weibo_card_thmubup, R.drawable.weibo_card_thmubup);

        if (card.liked) {
            thumbUp.setText(String.valueOf(thumbUp.getText() + "已赞"));
        } else {
            thumbUp.setText(String.valueOf(thumbUp.getText() + "赞一个"));
        }

        // The count text is written by setCountText first and then read back, so the suffix can be
        // appended to its result.
        CardActionHelper.setCountText(thumbDesc, card.thumbCount);
        String s = thumbDesc.getText().toString();
        if (TextUtils.isEmpty(s)) {
            // Empty count text becomes "0" plus the suffix, so the description never shows the
            // suffix alone.
            thumbDesc.setText("0赞");
        } else {
            thumbDesc.setText(String.valueOf(s + "赞"));
        }
    }

}
