/*
 * Binds the three shortcut entries of a followed-items header row to an EntrancesCallback. Each
 * click is wrapped in the tracing engine's enter and exit calls and forwarded only when a callback
 * was given. The stock entry is wired up but hidden as soon as it is created.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class FollowedEntrancesViewHolder extends RecyclerView.ViewHolder {
  public interface EntrancesCallback {
    void onMyStockClick();

    void onAppEntryClick();

    void onBooksClick();
  }

  private View appEntryView;
  private View myStockView;
  private View booksView;

  private EntrancesCallback entryListener;

  public FollowedEntrancesViewHolder(View itemView, EntrancesCallback entryListener) {
    super(itemView);
    this.entryListener = entryListener;

    appEntryView = itemView.findViewById(R.id.yingyonghao);
    appEntryView.setOnClickListener(
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          // A null callback is allowed; the click is then only traced.
          if ((FollowedEntrancesViewHolder.this.entryListener != null)) {
            FollowedEntrancesViewHolder.this.entryListener.onAppEntryClick();
          }
          NBSEventTraceEngine.onClickEventExit();
        }
      });
    myStockView = itemView.findViewById(R.id.mystock);
    myStockView.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          if ((FollowedEntrancesViewHolder.this.entryListener != null)) {
            FollowedEntrancesViewHolder.this.entryListener.onMyStockClick();
          }
          NBSEventTraceEngine.onClickEventExit();
        }
      });
    // Hidden after its listener is set, so making it visible again needs no further wiring.
    myStockView.setVisibility(View.GONE);
    booksView = itemView.findViewById(R.id.books);
    booksView.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NBSEventTraceEngine.onClickEventEnter(v, this);
          if ((FollowedEntrancesViewHolder.this.entryListener != null)) {
            FollowedEntrancesViewHolder.this.entryListener.onBooksClick();
          }
          NBSEventTraceEngine.onClickEventExit();
        }
      });
  }
}
