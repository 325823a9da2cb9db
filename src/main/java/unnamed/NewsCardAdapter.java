/*
 * Adapter for the news card grid that turns a DataSource's items into typed rows and builds a
 * holder for each type. rebuildItems fills the rows from ListItemBuilder, puts a spacer row first
 * when a header view is set, and always ends with a footer row whose text says whether loading has
 * finished. The type codes are 1 footer, 2 header, 3 picture, 4 image and 5 video. Only setKeyword
 * notifies after rebuilding; other callers must notify themselves.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.newslist.NewsRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NewsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Identity-compared sentinels for the footer and spacer rows; being static, they and the
     * footer text written into them are shared by every instance of this adapter.
     */
    public static final NewsItem2 FOOTER_MARKER = new NewsItem2();
    public static final NewsItem2 SPACER_MARKER = new NewsItem2();

    private DataSource dataSource;
    private int sourceType;
    private String channelId;
    private List<ListItem> items = new ArrayList<ListItem>();
    private TextView footerText;
    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    private NewsRecyclerView recyclerView;


    public NewsCardAdapter(NewsRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
        this.setHasStableIds(true);
    }




    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            if (position >= 0 && position < items.size()) {
                return items.get(position).viewType;
            } else {
                // A position outside the list gives type 0, which onCreateViewHolder answers with
                // a BaseVideoViewHolder.
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        boolean night = ThemeManager.getInstance().isNightMode();
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View v = null;
            if (night) {
                //加载底部的FootView的布局
                v = inflater.inflate(R.layout.card_image_cell_loading_night, parent, false);

            } else {
                v = inflater.inflate(R.layout.card_image_cell_loading, parent, false);
            }

            holder = new RecyclerView.ViewHolder(v) {
            };
        } else if (viewType == 2) {
            // The header row reuses the view given to setHeaderView rather than inflating a
            // layout.
            holder = new RecyclerView.ViewHolder(headerView) {
            };
        } else if (viewType == 3) {
            View v = inflater.inflate(R.layout.card_homeboy, parent, false);
            //加载homeboy类型的布局
            holder = new PictureViewHolder(v);

        } else if (viewType == 5) {
            View v = inflater.inflate(R.layout.kuaishou_video_normal, parent, false);
            holder = new StaggeredVideoViewHolder(v, recyclerView);
        } else if (viewType == 4) {
            //加载图片类型的布局
            View v = inflater.inflate(R.layout.card_image_cell, parent, false);
            holder = new StaggeredImageViewHolder(v);

        }

        if (holder != null) {
            return holder;
        }

        return new BaseVideoViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsItem newsItem;
        synchronized (items) {
            newsItem = items.get(position).data;
        }
        LogUtils.d("onBindViewHolder", "position = " + position);
        if (holder instanceof StaggeredImageViewHolder) {
            StaggeredImageViewHolder imageViewHolder = (StaggeredImageViewHolder) holder;
            // With a header at position 0, the index passed on counts only the rows below it; for
            // example the row at adapter position 1 is bound as 0, and the clamp stops it going
            // below 0.
            if (hasHeaderView()) {
                position--;
                position = position >= 0 ? position : 0;
            }

            imageViewHolder.bind(newsItem, dataSource, position);
        } else if (holder instanceof PictureViewHolder) {
            PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
            if (hasHeaderView()) {
                position--;
                position = position >= 0 ? position : 0;
            }
            pictureViewHolder.bind(newsItem, dataSource, position);
        } else if (holder instanceof StaggeredVideoViewHolder) {
            StaggeredVideoViewHolder videoViewHolder2 = (StaggeredVideoViewHolder) holder;
            // Video rows are bound without a position, so no header shift applies.
            videoViewHolder2.bind(newsItem);
        } else if (newsItem == FOOTER_MARKER) {
            //加载底部的FootView的布局
            footerText = (TextView) holder.itemView.findViewById(R.id.textTv);
            footerText.setText(newsItem.displayText);


            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Full span puts the footer under all columns of a staggered grid; other layout
            // managers leave it as is.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }


        }else if(newsItem == SPACER_MARKER){
            // Params are set only when the header view has none; full span keeps the header across
            // all columns.
            if(holder.itemView.getLayoutParams() == null) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(-12, 0, 12, 0);
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }



    /**
     * 根据dataSource重新生成Items
     */
    public void rebuildItems() {
        // Does nothing until a DataSource is bound.
        if (dataSource != null) {
            synchronized (items) {
                List<NewsItem> newsItems = dataSource.getItems();
                items.clear();
                items.addAll(ListItemBuilder.toListItems(newsItems));

                //判断当前是否需要添加view
                if (headerView != null) {
                    // The spacer is inserted at index 0 after the news rows, so every news row
                    // moves down by one, which onBindViewHolder undoes for picture and image rows.
                    items.add(0, new ListItem(2, SPACER_MARKER));
                }


                if (dataSource.isLoadFinished()) {
                    FOOTER_MARKER.displayText = context.getString(R.string.list_load_finished);
                } else {
                    FOOTER_MARKER.displayText = context.getString(R.string.list_loading);
                }

                // The footer is always the last row, and updateFooterText relies on that.
                items.add(new ListItem(1, FOOTER_MARKER));
            }
        }
    }

    /**
     * The footer gets 0 and the spacer 1; other rows use their title's hash, so rows with equal
     * titles share an ID.
     */
    @Override
    public long getItemId(int position) {
        NewsItem newsItem = items.get(position).data;
        if (newsItem == FOOTER_MARKER) {
            return 0L;
        } else if (newsItem == SPACER_MARKER) {
            return 1L;
        } else {
            return newsItem.title.hashCode();
        }
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    public void bindDataSource(DataSource dataSource, int sourceType, String channelId,
                               boolean enableIterestListSettings,
                               boolean enableMultiChannelCity) {
        this.dataSource = dataSource;
        this.sourceType = sourceType;
        this.channelId = channelId;
        // Rebuilds the rows at once without notifying the RecyclerView.
        rebuildItems();
    }

    public void updateFooterText() {
        synchronized (items) {
            // Assumes the last row is the footer added by rebuildItems; on an empty list get(-1)
            // throws.
            int lastIndex = items.size() - 1;
            NewsItem footerItem = items.get(lastIndex).data;
            footerItem.displayText = context.getString(R.string.list_load_finished);
            // RecyclerView throws if notified while computing layout, so the notify is skipped
            // then and the new text shows at the next bind.
            if (recyclerView != null && !recyclerView.getRefreshableView().isComputingLayout()) {
                notifyItemChanged(lastIndex);
            }
        }
    }

    public void setKeyword(String keyword) {
        // A null keyword or missing DataSource makes this a no-op; otherwise rows are rebuilt and
        // fully refreshed.
        if (dataSource != null && keyword != null) {
            dataSource.setKeyword(keyword);
            rebuildItems();
            notifyDataSetChanged();
        }
    }


    /**
     * Adds a row at the given index without notifying; the next rebuildItems drops it.
     */
    public void insertItem(int position,NewsItem2 item , int viewType) {
        items.add(position, new ListItem(viewType, item));
    }

    /**
     * Takes effect at the next rebuildItems, which then adds the spacer row.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }
}
