/*
 * Footer holder that asks the CommentAdapter for more related audio when tapped. It reports both
 * the showing and the tap to two reporters. The title switches to a loading text while the load
 * runs, and the LoadFinishedListener that the adapter calls back switches it back.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class LoadMoreAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public View moreView;
  public CommentAdapter data;
  private TextView titleView;

  /**
   * Must be called before the first tap, because onClick uses data without a null check.
   */
  public void setData(CommentAdapter data) {
    this.data = data;
  }

  public LoadMoreAudioViewHolder(View itemView) {
    super(itemView);
    moreView = itemView.findViewById(R.id.more_audio);
    moreView.setOnClickListener(this);
    titleView = (TextView) itemView.findViewById(R.id.more_audio_title);
    // Reported once per holder creation, not on every bind, so rebinding a recycled holder is not
    // counted again.
    UserActionReporter.reportActionId(3033, "shown");
    ReportTracker.reportEvent(null, "moreRelatedAudio", "shown");
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    UserActionReporter.reportActionId(3033, "click");
    ReportTracker.reportEvent(null, "moreRelatedAudio", "click");
    // The title stays in its loading text until the adapter calls onLoadFinished. If the callback
    // never comes, the title is not reset.
    setLoading(true);
    data.loadMoreAudio(new LoadFinishedListener() {
      @Override
      public void onLoadFinished() {
        setLoading(false);
      }
    });
    NBSEventTraceEngine.onClickEventExit();
  }

  private void setLoading(boolean loading) {
    // Only the text changes here; the click listener stays in place while loading.
    if (loading) {
      titleView.setText(R.string.content_more_related_audio_loading);
    } else {
      titleView.setText(R.string.content_more_related_audio);
    }
  }

  /**
   * Called by the adapter once more audio has loaded, so the footer title can return to its normal
   * text.
   */
  public interface LoadFinishedListener {
    public void onLoadFinished();
  }
}
