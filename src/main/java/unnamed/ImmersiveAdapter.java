/*
 * A RecyclerView adapter over a mixed list in which NewsItem entries become video cards and
 * Integer entries become a tip row showing that state. The view and presenter are passed to the
 * holders as listeners. refreshView is handed to video holders and is also checked so that
 * notifications are skipped while its RecyclerView is computing layout. firstBind lets the first
 * NewsItem bound after each setItems start playing, but only if it sits at position 0.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.List;

public class ImmersiveAdapter extends RecyclerView.Adapter {
    private ImmersiveContract.ImmersiveView videoView;
    private ImmersiveContract.ImmersivePresenter presenter;
    private List<Object> items = null;
    private NewsListHost refreshView;

    /**
     * 自动播放第一个
     */
    private boolean firstBind = true;

    /**
     * setItems runs before any refreshView exists, so this first notification is never skipped.
     */
    public ImmersiveAdapter(List<Object> items, ImmersiveContract.ImmersiveView videoView, ImmersiveContract.ImmersivePresenter presenter) {
        setItems(items);
        setVideoView(videoView);
        setPresenter(presenter);
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for NewsItem, 1 for Integer, and -1 for anything else, including null
        // entries.
        int viewType = -1;
        Object entity = items.get(position);
        if (entity instanceof Integer) {
            viewType = 1;
        } else if (entity instanceof NewsItem) {
            viewType = 0;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown types such as -1 keep this plain BaseVideoViewHolder.
        RecyclerView.ViewHolder holder = new BaseVideoViewHolder(parent.getContext());
        switch (viewType) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new VideoViewHolder(inflater.inflate(R.layout.layout_video_immerse_item, parent, false));
                ((VideoViewHolder) holder).setListener(videoView);
                ((VideoViewHolder) holder).setCard(refreshView);
                break;
            case 1:
                holder = new TipViewHolder(new TextView(parent.getContext()));
                ((TipViewHolder) holder).setListener(presenter);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stale positions past a shrunken list are skipped rather than throwing from get().
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        switch (getItemViewType(position)) {
            case 0:
                NewsItem item = (NewsItem) items.get(position);
                if (item == null) {
                    if (refreshView == null || !(refreshView.getRefreshableView() instanceof RecyclerView)
                            || !((RecyclerView) refreshView.getRefreshableView()).isComputingLayout()) {
                        items.remove(position);
                        notifyItemChanged(position);
                    }
                    return;
                }
                VideoViewHolder inner = (VideoViewHolder) holder;
                inner.bindCard(item);
                inner.setDividerVisible(position == 0);
                // Only the first card bind after setItems can autoplay. If position 0 is bound
                // first, it plays and the flag clears. If position 3 happens to bind first, the
                // flag clears without playing anything.
                inner.setPlaying(position == 0 && firstBind);
                if (firstBind) {
                    firstBind = false;
                }
                break;
            case 1:
                Integer state = (Integer) items.get(position);
                ((TipViewHolder) holder).bindState(state);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Object> items) {
        this.items = items;
        // Resetting here makes the head card autoplay again after each new list.
        this.firstBind = true;
        // RecyclerView throws IllegalStateException when notified during layout computation, so
        // notification is skipped in that state.
        if (refreshView == null || !(refreshView.getRefreshableView() instanceof RecyclerView)
                || !((RecyclerView) refreshView.getRefreshableView()).isComputingLayout()) {
            notifyItemChanged(0, getItemCount());
            notifyDataSetChanged();
        }
    }

    /**
     * Used only as the layout-state guard and as the card host for newly created video holders.
     */
    public void setRefreshView(NewsListHost refreshView) {
        this.refreshView = refreshView;
    }

    public void setVideoView(ImmersiveContract.ImmersiveView videoView) {
        this.videoView = videoView;
    }

    public void setPresenter(ImmersiveContract.ImmersivePresenter presenter) {
        this.presenter = presenter;
    }
}
