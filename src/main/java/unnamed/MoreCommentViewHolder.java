/*
 * Footer row under a reply list that either loads the next page of replies or states that all are
 * loaded. setLoadMoreState picks the state on each bind: with more pages the row gets a click
 * handler that swaps the button for the spinner, asks the presenter for the next reply page and
 * reports a moreComment event; without, the click handler is removed. The presenter is built from
 * the item view at construction and exposed through getPresenter.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

/**
 * 点击查看更多评论的ViewHolder
 */
public class MoreCommentViewHolder extends BaseVideoViewHolder {

    private CommentActions presenter;
    public ProgressBar progressBar;
    public TextView moreButton;

    public MoreCommentViewHolder(View itemView) {
        super(itemView);
        presenter = CommentActions.create(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        moreButton = (TextView) itemView.findViewById(R.id.btnMore);
    }

    public void setLoadMoreState(boolean hasMore) {
        if (hasMore) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The spinner replaces the button until the next bind resets
                    // them.
                    progressBar.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    presenter.loadNextReplyPage();
                    ReportTracker.onEvent(itemView.getContext(), "moreComment");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            moreButton.setText(itemView.getResources().getString(R.string.comment_more));
            moreButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            // Clearing the listener stops a load handler left from an earlier bind from firing on
            // a row with no more pages.
            itemView.setOnClickListener(null);
            moreButton.setText(itemView.getResources().getString(R.string.all_comment_loaded));
            moreButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public CommentActions getPresenter() {
        return presenter;
    }
}
