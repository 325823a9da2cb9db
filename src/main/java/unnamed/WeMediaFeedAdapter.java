/*
 * Shows a channel feed in a RecyclerView. setItems turns NewsItems into FeedItemWrapper rows
 * through FeedItemBuilder and may append the shared footer row. Each row's type picks a layout and
 * holder in onCreateViewHolder, every holder gets a CardPresenter built from the channel
 * presenter, and onBindViewHolder passes the row to the holder by its class. setItems does not
 * notify RecyclerView, so the caller must call a notify method afterwards for the new rows to
 * appear.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的Adapter
 */
public class WeMediaFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every adapter instance. The footer row is found by identity with this object, and
     * its displayText is rewritten in place.
     */
    public static final NewsItem footerItem = new NewsItem();
    /**
     * Final and also the lock object. Each wrapper's type is the view type, and its item is the
     * card.
     */
    private final ArrayList<FeedItemWrapper> items = new ArrayList<>();
    private Context context;
    private ExtraChannelPresenter presenter;
    private LayoutInflater inflater;

    /**
     * context is kept for string lookups in setItems and showLoadFinished and for
     * ChannelBatchHolder; the inflater is made from it once.
     */
    public WeMediaFeedAdapter(Context context, NewsListContract.NewsListPresenter presenter) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The cast means any presenter other than an ExtraChannelPresenter fails with a
        // ClassCastException when the adapter is built.
        this.presenter = (ExtraChannelPresenter) presenter;
        // Stable ids make getItemId part of RecyclerView's item identity, so its mapping must stay
        // consistent for an item across calls.
        setHasStableIds(true);
    }

    /**
     * Rebuilds all rows. The footer is added only to a non-empty list: loading text when more data
     * exists and the new count exceeds 1, finished text when no more exists, and no footer
     * otherwise.
     */
    public void setItems(List<NewsItem> newItems, boolean shouldClear) {
        synchronized (items) {
            items.clear();
            items.addAll(FeedItemBuilder.buildItems(newItems));

            // For example, hasCachedData true with getNewsCount 5 adds the loading footer,
            // hasCachedData true with count 1 adds none, and hasCachedData false adds the finished
            // footer. The footer row always has view type 2.
            if (items.size() > 0) {
                if (presenter.hasCachedData() && presenter.getNewsCount() > 1) {
                    // Because footerItem is static, this text change is seen by every adapter that
                    // currently shows the footer.
                    footerItem.displayText = context.getString(R.string.list_loading);
                    items.add(new FeedItemWrapper(2, footerItem));
                } else if (!presenter.hasCachedData()) {
                    footerItem.displayText = context.getString(R.string.list_load_finished);
                    items.add(new FeedItemWrapper(2, footerItem));
                }
            }
        }
    }

    /**
     * Fixed ids: the footer gets 0, type 0 rows get 1, contentType 22 gets 2, and all other items
     * use their docId hash.
     */
    @Override
    public long getItemId(int position) {
        FeedItemWrapper item = items.get(position);
        NewsItem card = item.item;
        if (card == footerItem) {
            return 0;
        }
        // Type 0 rows are the section dividers inflated by case 0 in onCreateViewHolder.
        if (item.type == 0) {
            return 1;
        } else {
            int type = card.contentType;
            if (type == 22) {
                return 2;
            } else {
                // Any other row must have a non-null docId, because its hash becomes the id.
                return card.docId.hashCode();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            // An out-of-range position gives -1, which onCreateViewHolder inflates as the loading
            // layout.
            return position >= 0 && position < items.size() ? items.get(position).type : -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PresenterHolder holder;
        // Night mode is read when the holder is created, so existing holders keep the loading
        // layout of the theme in effect at that time.
        boolean nightMode = ThemeManager.getInstance().isNightMode();

        // The footer's type 2 has no case and uses the default loading layout, which must contain
        // textTv for onBindViewHolder.
        switch (viewType) {
            case 0://分割线
                View separatorView = inflater.inflate(R.layout.card_news_item_section_divider, parent, false);
                holder = new PresenterHolder(separatorView);
                break;
            case 1:
                View entranceView = inflater.inflate(R.layout.yidianhao_attention_card_view, parent, false);
                holder = new WemediaEntranceHolder(entranceView);
                break;
            case 3:
                View sourceView = inflater.inflate(R.layout.yidianhao_header_layout, parent, false);
                holder = new WemediaSourceHolder(sourceView);
                break;
            case 4:
                View describeView = inflater.inflate(R.layout.yidianhao_big_image_card_view, parent, false);
                holder = new DescribeNewsHolder(describeView);
                break;
            case 5:
                View articleBigView = inflater.inflate(R.layout.card_news_item_imgline, parent, false);
                holder = new ThreeImageNewsHolder(articleBigView);
                break;
            case 6:
                View articleSmallView = inflater.inflate(R.layout.card_news_item, parent, false);
                holder = new ImageNewsHolder(articleSmallView);
                break;
            case 7:
                View liveView = inflater.inflate(R.layout.card_video_live_flow, parent, false);
                holder = new VideoLiveHolder(liveView);
                break;
            case 8:
                View ctrView = inflater.inflate(R.layout.card_news_item_text, parent, false);
                holder = new PlainNewsHolder(ctrView);
                break;
            case 9:
                View jointView = inflater.inflate(R.layout.card_picturegallery_outsidechannel_bigimage, parent, false);
                holder = new PictureGalleryHolder(jointView);
                break;
            case 10://上次读到这里(文字)
                View lastReadView = inflater.inflate(R.layout.card_news_last_read_pos_item, parent, false);
                holder = new TextOnlyHolder(lastReadView);
                break;
            case 11:
                View jokeView = inflater.inflate(R.layout.yidianhao_joke_card_view, parent, false);
                holder = new JokePicHolder(jokeView);
                break;
            case 12://推荐横条
                View hintView = inflater.inflate(R.layout.card_yidianhao_recommend, parent, false);
                holder = new ChannelBatchHolder(hintView, context);
                break;
            case 13:
                View weiboPicView = inflater.inflate(R.layout.card_weibo_celebrity_pic, parent, false);
                holder = new WeiboPicCardHolder(weiboPicView);
                break;
            default:
                View defaultView = nightMode ? inflater.inflate(R.layout.card_image_cell_loading_night, parent, false) :
                        inflater.inflate(R.layout.card_image_cell_loading, parent, false);
                holder = new PresenterHolder(defaultView);
                break;
        }

        // Every holder gets a CardPresenter with page token, channel and source. Only the type 10
        // last-read row also receives the list presenter.
        CardPresenter cardPresenter = new CardPresenter(
                holder, presenter.getPageToken(), presenter.getChannelName(), presenter.getSourceId());
        // The CardPresenter takes the holder in its constructor and is then bound to it, so each
        // holder and its presenter refer to each other.
        holder.bindPresenter(cardPresenter);
        if (viewType == 10) {
            cardPresenter.setListPresenter(presenter);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItemWrapper newsItem;
        NewsItem item;
        // The row is read under the lock, but binding happens outside it.
        synchronized (items) {
            // items.get throws IndexOutOfBoundsException when position is past the end, for
            // example after rows were changed without a notify.
            newsItem = items.get(position);
            item = newsItem.item;
        }
        // The specific holder types are checked before the footer, because the footer uses a plain
        // PresenterHolder. ImageNewsHolder is reset before each bind.
        if (holder instanceof WemediaSourceHolder) {
            ((WemediaSourceHolder)holder).bindItem(newsItem);
        } else if (holder instanceof DescribeNewsHolder) {
            ((DescribeNewsHolder)holder).bindData(newsItem);
        } else if (holder instanceof ThreeImageNewsHolder) {
            ((ThreeImageNewsHolder) holder).bindData(newsItem);
        } else if (holder instanceof ImageNewsHolder) {
            ((ImageNewsHolder) holder).resetView();
            ((ImageNewsHolder) holder).bindData(newsItem);
        } else if (holder instanceof VideoLiveHolder) {
            ((VideoLiveHolder) holder).bindData(newsItem);
        } else if (holder instanceof PlainNewsHolder) {
            ((PlainNewsHolder) holder).bindData(newsItem);
        } else if (holder instanceof PictureGalleryHolder) {
            ((PictureGalleryHolder) holder).bindData(newsItem);
        } else if (holder instanceof WemediaEntranceHolder) {
            ((WemediaEntranceHolder) holder).updateDivider(newsItem);
        } else if (holder instanceof ChannelBatchHolder) {
            ((ChannelBatchHolder) holder).updateChannel(item);
        } else if (holder instanceof JokePicHolder) {
            ((JokePicHolder) holder).bindData(newsItem);
        } else if (holder instanceof WeiboPicCardHolder) {
            ((WeiboPicCardHolder) holder).bindItem(newsItem);
        } else if (item == footerItem) {
            // The text set by setItems or showLoadFinished is read here at bind time, so a text
            // change appears only after the row is rebound.
            TextView textTv = (TextView) holder.itemView.findViewById(R.id.textTv);
            textTv.setText(item.displayText);
        } else if (holder instanceof TextOnlyHolder) {
            ((TextOnlyHolder) holder).bind(newsItem);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 加载完毕显示不再有文章的文案
     */
    public void showLoadFinished() {
        // Changes only the footer and redraws just that last row; if the last row is not the
        // footer, nothing happens.
        synchronized (items) {
            // For example, with 12 rows last is 11, and the text changes only if row 11 is
            // footerItem; an empty list gives -1 and returns.
            int last = items.size() - 1;
            if (last < 0) {
                return;
            }
            NewsItem item = items.get(last).item;
            if (footerItem == item) {
                item.displayText = context.getString(R.string.list_load_finished);
                // The rebind that follows reads the new displayText in onBindViewHolder.
                notifyItemChanged(last);
            }
        }
    }
}
