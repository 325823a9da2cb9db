/*
 * A "more videos" list row: a click on the more_video view reports a user action and asks the
 * CommentAdapter set through setData to load more recommended videos.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import org.json.JSONException;

@NBSInstrumented
public class MoreVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public View moreView;
  public CommentAdapter data;

  public void setData(CommentAdapter data) {
    this.data = data;
  }

  public MoreVideoViewHolder(View itemView) {
    super(itemView);

    moreView = itemView.findViewById(R.id.more_video);
    moreView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    // setData must have run before a click, since data is used here; a JSONException is only
    // printed, so the exit trace call below still runs.
    try {
      UserActionReporter.reportActionEntityType(209, 34, 103);
      data.loadMoreRecommendVideos();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    NBSEventTraceEngine.onClickEventExit();
  }
}
