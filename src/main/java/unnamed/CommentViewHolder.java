/*
 * Renders one comment in the profile feed. The author header and the like and comment controls go
 * to ProfileHolder and CommentActionHolder, while this holder fills in the comment text, the
 * replied-to comment and the linked article. Taps on the comment, reply or article area go to the
 * ProfileFeedActions host. onClick reads the bound data, so setData must run before any tap. For
 * orphan replies, setData shows a fixed notice in place of the reply and removes the comment and
 * reply listeners.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

@NBSInstrumented
public class CommentViewHolder extends BaseFeedViewHolder<ProfileFeedActions, CommentFeedItem> implements View.OnClickListener {
    private TextView commentView;
    private TextView replyView;
    private YdNetworkImageView coverView;
    private TextView newsTitleView;
    private ProfileHolder profileHolder;
    private CommentActionHolder likeHolder;

    public CommentViewHolder(ProfileFeedActions uiHost, ViewGroup root) {
        super(uiHost, R.layout.profile_feed_item_comment, root);
        initViews();
    }

    /**
     * Fixed text sizes of 16 for the comment and 15 for the reply and title pass through
     * FontScaleUtil.unscaleFont.
     */
    private void initViews() {
        profileHolder = new ProfileHolder(view, host);
        likeHolder = new CommentActionHolder(view, host);

        commentView = (TextView) findView(R.id.comment_content);
        commentView.setTextSize(FontScaleUtil.unscaleFont(16.0F));
        commentView.setOnClickListener(this);
        replyView = (TextView) findView(R.id.reply_content);
        replyView.setTextSize(FontScaleUtil.unscaleFont(15.0F));
        replyView.setOnClickListener(this);

        findView(R.id.article_entrance).setOnClickListener(this);
        newsTitleView = (TextView) findView(R.id.news_title);
        newsTitleView.setTextSize(FontScaleUtil.unscaleFont(15.0F));
        coverView = (YdNetworkImageView) findView(R.id.news_cover);
        coverView.setDisposeImageOnDetach(false);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.comment_content) {
            host.openCommentDetail(v.getContext(), data);

        } else if (v.getId() == R.id.reply_content) {
            host.openReplyDetail(v.getContext(), data);

        } else if (v.getId() == R.id.article_entrance && data.docInfo != null) {
            // setData allows docInfo to be null, so this branch checks it before opening
            // the article.
            host.openNews(v.getContext(), data.docInfo.docId);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setData(CommentFeedItem data) {
        super.setData(data);

        profileHolder.bindComment(data);
        likeHolder.bindComment(data);

        commentView.setText(data.content);
        // This text is replaced below whenever rootCommentId is set, and the view is hidden when
        // it isn't.
        replyView.setText(data.reply);

        NewsItem2 doc = data.docInfo;
        // When docInfo is null, the title and cover keep whatever the previously bound item left
        // in them.
        if (doc != null) {
            String title;
            // Jokes without an image get a prefixed title, and pictures without a title get a
            // fixed one. Only the last branch sets the cover and makes it visible; the other
            // branches hide it.
            if ("joke".equals(doc.type) && TextUtils.isEmpty(doc.imageUrl)) {
                title = "段子|" + doc.title;
                coverView.setVisibility(View.GONE);
            } else if ("picture".equals(doc.type) && TextUtils.isEmpty(doc.title)) {
                title = "晨光精选美女图";
                coverView.setVisibility(View.GONE);
            } else {
                title = doc.title;

                coverView.setImageUrl(doc.imageUrl, 3, false);
                coverView.setVisibility(View.VISIBLE);
            }
            newsTitleView.setText(title);
        }

        // With no rootCommentId the reply view is hidden. Otherwise it shows either the
        // deleted-root notice or the replied-to comment as "nickname: content", so nickname A with
        // content hi gives "A: hi".
        if (TextUtils.isEmpty(data.rootCommentId)) {
            replyView.setVisibility(View.GONE);

        } else {
            replyView.setVisibility(View.VISIBLE);

            if (data.isOrphanReply()) {
                replyView.setText(view.getResources().getString(R.string.root_comment_delete));

            } else {
                // replyInfo is read without a null check, so any non-orphan item that has a
                // rootCommentId must carry it.
                Comment comment = data.replyInfo;
                String reply = comment.nickname + ": " + comment.content;
                replyView.setText(reply);
            }
        }

        // Listeners are added back for non-orphan items because an earlier orphan item may have
        // cleared them on this recycled holder.
        if (data.isOrphanReply()) {
            replyView.setOnClickListener(null);
            commentView.setOnClickListener(null);

        } else {
            replyView.setOnClickListener(this);
            commentView.setOnClickListener(this);
        }
    }
}
