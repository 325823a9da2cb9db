/*
 * Feeds a RecyclerView with an optional profile header, then joke and comment rows, and ends with
 * either a loading footer or, when only the header exists, an empty-feed row. Each row is wrapped
 * in an IndexedItem whose index is the view type, and that number also picks the holder in
 * createHolder and the branch in getItemId. setData inserts or updates the header, appends wrapped
 * items and rebuilds the footer before a full refresh. The update and remove methods search for
 * one matching row and notify only that position. The data listener's hasMore sets the footer
 * flag, and the one ProfileFeedActions instance is handed to every holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order: position 0 holds the header once one is set, and rebuildFooter keeps
     * the footer or the empty-feed row last.
     */
    private final List<IndexedItem> items = new ArrayList<>();
    /**
     * Queried by rebuildFooter on every setData call, so it must be non-null whenever setData
     * runs.
     */
    private FeedCallbacks.ItemCallback dataListener;
    private ProfileFeedActions itemBinder;
    private RecyclerView recyclerView;
    /**
     * One footer row of type 4, reused across calls; its item is a Boolean that tells the loading
     * holder whether more can be loaded.
     */
    private IndexedItem loadingFooter;
    /**
     * Passed to the header holder's setEditMode on every bind and to ProfileFeedActions.
     */
    private boolean showHeader;
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds.
        bindHolder((BaseFeedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
        return createHolder(group, type);
    }

    public FeedAdapter(RecyclerView recyclerView,  FeedCallbacks.ItemCallback dataSource,
                       boolean showHeader, int addedTop) {
        // The footer starts with FALSE and only gets its real flag when rebuildFooter runs.
        loadingFooter = new IndexedItem<>(4, Boolean.FALSE);
        this.recyclerView = recyclerView;
        this.dataListener = dataSource;
        this.showHeader = showHeader;
        this.itemBinder = new ProfileFeedActions(this, addedTop, this.showHeader);
        // Set in the constructor, before the adapter is attached, because RecyclerView rejects
        // this change once observers are registered; getItemId supplies the ids.
        setHasStableIds(true);
    }

    public BaseFeedViewHolder createHolder(ViewGroup parent, int type) {

        BaseFeedViewHolder holder;

        // The numbers match the indexes assigned elsewhere: 1 header (setHeader), 2 comment and 3
        // joke (wrapItem), 4 loading footer and 5 empty-feed row (rebuildFooter); any other type
        // gets an invalid holder.
        switch (type) {
            case 1:
                holder = new UserCardViewHolder(itemBinder, parent);
                break;
            case 2:
                holder = new CommentViewHolder(itemBinder, parent);
                break;
            case 3:
                holder = new JokeViewHolder(itemBinder, parent);
                break;
            case 4:
                holder = new LoadingViewHolder(itemBinder, parent);
                break;
            case 5:
                holder = new NoFeedsViewHolder(itemBinder, parent);
                break;
            default:
                holder = new InvalidFeedViewHolder(itemBinder, parent);
        }

        return holder;
    }

    public void bindHolder(BaseFeedViewHolder holder, int position) {
        IndexedItem wrap = items.get(position);
        //reset edit mode according to current state
        if(wrap.index == 1) {
            // Only type 1 rows are built as UserCardViewHolder, so the cast matches.
            UserCardViewHolder cardHolder = ((UserCardViewHolder)holder);
            cardHolder.setEditMode(showHeader);
        }
        holder.setData(wrap.item);
    }

    /**
     * Rows are only added here and never cleared, so pages accumulate. Example: a first call with
     * a profile and no data gives [header, empty-feed row]; a second call with one joke gives
     * [header, joke, footer], because rebuildFooter removes the empty row before it adds the
     * footer.
     */
    public synchronized void setData(UserProfile profile, List data) {
        //update header
        if (profile != null) {
            setHeader(profile);
        }
        //append new items
        if (data != null) {
            for (Object o : data) {
                IndexedItem item = wrapItem(o);
                // A null wrapper means the object is neither a joke nor a comment, so it is
                // skipped.
                if (item != null) {
                    items.add(item);

                }
            }
        }

        rebuildFooter();

        // A full refresh is used because the header, the appended rows and the footer may all have
        // changed.
        notifyDataSetChanged();
    }

    private void rebuildFooter() {
        // A header alone with no feed items gets an empty-feed row instead of the loading footer.
        // Any earlier empty-feed row is dropped first, so it is rebuilt on each call.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).index == 5) {
                items.remove(i);
            }
        }
        // A lone header row means there are no feed items, so the empty-feed row goes in and the
        // loading footer is left out.
        if(items.size() == 1 && items.get(0).index == 1) {
            items.add(new IndexedItem(5, new Object()));
        } else {
            //add special item as footer at then end of list
            int lastIndex = items.indexOf(loadingFooter);
            // If the footer is missing it is appended; if it is present but no longer last,
            // because new rows followed it, it is moved back to the end.
            if(lastIndex == -1) {
                items.add(loadingFooter);
            } else if(lastIndex != items.size() - 1){
                items.remove(lastIndex);
                items.add(loadingFooter);
            }
            //mark whether more items can be loaded
            if(dataListener.hasMore()) {
                loadingFooter.item = Boolean.TRUE;
            } else {
                loadingFooter.item = Boolean.FALSE;
            }
        }
    }

    /**
     * Joke is tested before comment; any other object maps to null and is dropped by the caller.
     */
    private IndexedItem wrapItem(Object data) {
        int itemType = -1;
        if(data instanceof JokeFeedItem) {
            itemType = 3;
        } else if(data instanceof CommentFeedItem) {
            itemType = 2;
        }
        return (itemType == -1) ? null : new IndexedItem(itemType, data);
    }

    private void setHeader(UserProfile data) {
        // The header always occupies position 0: it is inserted there when missing, and an
        // existing header is updated in place so its position does not move.
        IndexedItem headerCard = new IndexedItem(1, data);
        if (items.size() > 0) {
            IndexedItem itemOld = items.get(0);
            if (itemOld.index != 1) {
                items.add(0, headerCard);
            } else {
                //update old header
                itemOld.item = data;
            }
        } else {
            items.add(headerCard);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapper's index is the view type that createHolder switches on.
        return items.get(position).index;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the data: the user id for the header, and the hash of sourceId or id for
        // comments and jokes; other rows return their type number, so the footer's id is 4 and the
        // empty-feed row's id is 5.
        IndexedItem wrap = items.get(position);
        long stableId;
        switch (wrap.index) {
            case 1:
                stableId = ((UserProfile)wrap.item).userId;
                break;
            case 2:
                stableId = ((CommentFeedItem)wrap.item).sourceId.hashCode();
                break;
            case 3:
                stableId = ((JokeFeedItem)wrap.item).id.hashCode();
                break;
            default:
                stableId = wrap.index;
                break;
        }
        return stableId;
    }

    /**
     * Sets likeCount to status on the first comment whose commentId equals docId; only that row is
     * notified.
     */
    public void updateStatus(String docId, boolean result, int status) {
        inner:
        for(int i = 0; i < items.size(); i++) {
            IndexedItem wrap = items.get(i);
            if (wrap.index != 2) {
                continue;
            }
            CommentFeedItem commentItem = (CommentFeedItem)wrap.item;
            if (commentItem.commentId.equals(docId)) {
                //update the like count
                commentItem.likeCount = status;
                //stop scrollable action while updating
                recyclerView.stopScroll();
                // RecyclerView throws if notified while it computes layout, so in that case the
                // value is changed without a notify and shows on the next bind.
                if(recyclerView.isComputingLayout()) {
                    break inner;
                }
                notifyItemChanged(i);
                break inner;
            }
        }
    }

    /**
     * Writes sortType into upCount and refreshes that one row, with the same layout check as
     * updateStatus.
     */
    public void updateSortOrder(boolean result, int sortType) {
        inner:
        for(int i = 0; i < items.size(); i++) {
            IndexedItem wrap = items.get(i);
            if (wrap.index != 3) {
                continue;
            }
            JokeFeedItem feedItem = (JokeFeedItem)wrap.item;
            // Only the first joke whose up count differs is updated; the rest keep their old
            // value until another call.
            if (feedItem.upCount != sortType) {
                //update the up count
                feedItem.upCount = sortType;
                //stop scrollable action
                recyclerView.stopScroll();
                if(recyclerView.isComputingLayout()) {
                    break inner;
                }
                notifyItemChanged(i);
                break inner;
            }
        }
    }

    /**
     * Stores height as the matching comment's replyCount and refreshes only that row.
     */
    public void updateHeight(String docId, int height) {
        inner:
        for(int i = 0; i < items.size(); i++) {
            IndexedItem wrap = items.get(i);
            if (wrap.index != 2) {
                continue;
            }
            CommentFeedItem commentItem = (CommentFeedItem)wrap.item;
            if (commentItem.commentId.equals(docId)) {
                //update the reply count
                commentItem.replyCount = height;
                //stop any scrollable action
                recyclerView.stopScroll();

                if(recyclerView.isComputingLayout()) {
                    break inner;
                }
                notifyItemChanged(i);
                break inner;
            }
        }
    }

    public void removeItem(String sourceId) {
        // TextUtils.isEmpty is true for null as well as "", so both are ignored.
        if(!TextUtils.isEmpty(sourceId)) {
            // Jokes match on id and comments match on sourceId; only the first match is removed,
            // and the same index is passed to notifyItemRemoved.
            inner: for(int i = 0; i < items.size(); i++) {
                IndexedItem wrap = items.get(i);
                if(wrap.item instanceof JokeFeedItem) {
                    if(sourceId.equals(((JokeFeedItem)wrap.item).id)) {
                        items.remove(i);
                        recyclerView.stopScroll();
                        notifyItemRemoved(i);
                        break inner;
                    }
                } else if(wrap.item instanceof CommentFeedItem) {
                    if(sourceId.equals(((CommentFeedItem)wrap.item).sourceId)) {
                        items.remove(i);
                        recyclerView.stopScroll();
                        notifyItemRemoved(i);
                        break inner;
                    }
                }
            }
        }

    }
    
    /**
     * Copies the current account's nickname, avatar and intro into every joke, comment and header
     * row, then refreshes the whole list.
     */
    public void applyTheme() {
        if(null == items || items.size() < 1) {
            return;
        }
        // With no account in the cache, nothing is changed and no refresh happens.
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        if(null == userInfo) {
            return;
        }
        for(int i = 0; i < items.size(); i++) {
            Object object = items.get(i).item;
            if(object instanceof JokeFeedItem) {
                ((JokeFeedItem) object).nickname = userInfo.nickname;
                ((JokeFeedItem) object).avatarUrl = userInfo.profileUrl;
            } else if(object instanceof CommentFeedItem) {
                ((CommentFeedItem) object).nickname = userInfo.nickname;
                ((CommentFeedItem) object).profileIcon = userInfo.profileUrl;
            } else if(object instanceof UserProfile) {
                ((UserProfile) object).intro = userInfo.introduction;
                ((UserProfile) object).nickname = userInfo.nickname;
                ((UserProfile) object).avatarUrl = userInfo.profileUrl;
            }
        }
        notifyDataSetChanged();
    }
}
