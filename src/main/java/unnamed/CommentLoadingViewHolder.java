/*
 * Renders the comment list's footer row in one of two states and, while more comments remain, asks
 * the adapter for the next page from inside the bind itself. The adapter passes itself and its
 * hasMore flag on every call, so this holder keeps no paging state of its own.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.ad.R;

/**
 * Footer showing either progress or an all-loaded message.
 */
public class CommentLoadingViewHolder extends RecyclerView.ViewHolder {
  private ProgressBar progressBar;
  private TextView messageView;

  public CommentLoadingViewHolder(View itemView) {
    super(itemView);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    messageView = (TextView) itemView.findViewById(com.wellatro.news.R.id.messageTxt);
  }

  /**
   * Showing the footer with hasMore true also triggers the next fetch, so every bind of this
   * holder can start a request.
   */
  public void showLoadingState(CommentAdapter adapter, boolean hasMore) {
    if (hasMore) {
      progressBar.setVisibility(View.VISIBLE);
      messageView.setText(itemView.getResources().getString(
          com.wellatro.news.R.string.comment_loading));
    } else {
      progressBar.setVisibility(View.GONE);
      messageView.setText(itemView.getResources().getString(
          com.wellatro.news.R.string.all_comment_loaded));
    }
    // With hasMore false the footer only shows the all-loaded text and starts nothing.
    if (hasMore) {
      adapter.fetchNextComments();
    }
  }
}
