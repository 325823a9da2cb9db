/*
 * Drives a bookshelf grid of BookShelfItem entries, one of which may be a synthetic add button
 * that opens the novel channel instead of a book. The showCheck flag switches between browse mode,
 * where tapping a cover opens the book's info screen, and edit mode, where tapping toggles
 * isChecked. The selection, removal and check helpers all skip the add button. items and context
 * come from the base adapter, which calls createViewHolder and bindViewHolder.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.novel.BookInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class BookShelfAdapter extends ArrayListAdapter<BookShelfItem, BookShelfViewHolder> {

    private int sourceType;
    /**
     * The edit-mode flag is read both at bind time and inside the click handlers.
     */
    private boolean showCheck;

    public BookShelfAdapter(Context context, int layoutId, int sourceType) {
        super(context, layoutId);
        this.sourceType = sourceType;
    }

    protected BookShelfViewHolder createShelfHolder(View convertView, int viewType) {
        return new BookShelfViewHolder(convertView);
    }

    protected void bindShelfItem(BookShelfViewHolder holder, int pos) {
        final BookShelfItem item = items.get(pos);
        boolean nightMode = ThemeManager.getInstance().isNightMode();

        if (item.isAddButton) {
            holder.coverView.setImageResource(nightMode ? R.drawable.bookshelf_add_nt : R.drawable.bookshelf_add);
            // Add-button covers clear flag 512 while book covers set it, so a recycled cover view
            // always ends up with the value that fits its current item.
            holder.coverView.clearFlag(512L);
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ChannelInfo2 channel = GlobalDataCache.getInstance().findChannel("u32999", "g90");
                    // This casts the adapter's context, so the adapter must be built with an
                    // Activity or this click throws ClassCastException.
                    Activity activity = (Activity) context;
                    // With a cached channel that has an id, the app switches to that group.
                    // Otherwise a bare ChannelInfo2 carrying only the novel page URL is opened in
                    // a content list.
                    if (channel != null && !TextUtils.isEmpty(channel.channelId)) {
                        NavibarHomeActivity.launchToGroup(activity, "g90",
                                channel.channelId, false);
                    } else {
                        // Channel is not cached, open the novel page by its url
                        channel = new ChannelInfo2();
                        channel.url = "http://m.newsapp.example/hybrid/app/novel";
                        ContentListActivity.launch(activity, channel, 1, true);
                    }

                    new UserActionReporter.ActionSender(300).setPage(sourceType).setActionId("Ownbooks").send();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            holder.coverView.addFlag(512L);
            if (!TextUtils.isEmpty(item.coverUrl)) {
                holder.coverView.setImageUrl(item.coverUrl, 0, true);
            } else {
                // An empty cover URL only logs; no image is set for this row.
                Logger.log("BookShelf Image Url is Empty!");
            }

            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Edit mode toggles the item's own isChecked and redraws every row so the
                    // check mark updates. Browse mode opens the book by uuid and reports the
                    // action with the uuid and book name.
                    if (showCheck) {
                        item.isChecked = !item.isChecked;
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(context, BookInfoActivity.class);
                        intent.putExtra("bookinfo_uuid_key", item.uuid);
                        context.startActivity(intent);
                        new UserActionReporter.ActionSender(26).setPage(sourceType).setDocId(item.uuid).setWord(item.bookName).send();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }

        // The check mark shows only in edit mode and never on the add button; its image still
        // follows isChecked.
        holder.setCheckVisible(showCheck && !item.isAddButton);
        holder.setChecked(item.isChecked);

        if (item.isAddButton) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(item.bookName);
            holder.nameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws only when the mode actually changes. Checks made in edit mode stay on the items
     * until uncheckAll or removeCheckedBooks.
     */
    public void setEditMode(boolean showCheck) {
        if (this.showCheck != showCheck) {
            this.showCheck = showCheck;
            notifyDataSetChanged();
        }
    }

    /**
     * The add button is excluded, and so are checked books with an empty uuid.
     */
    public List<BookShelfItem> getSelectedBooks() {
        List<BookShelfItem> checkedBooks = new ArrayList<BookShelfItem>();

        for (BookShelfItem item : this.items) {
            if (!item.isAddButton && item.isChecked && !TextUtils.isEmpty(item.uuid)) {
                checkedBooks.add(item);
            }
        }

        return checkedBooks;
    }

    public boolean hasCheckedBook() {
        for (BookShelfItem item : this.items) {
            if (!item.isAddButton && item.isChecked) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each book is inserted at index 0, so the incoming order ends up reversed at the front:
     * adding [A, B] to [X] gives [B, A, X]. When hasAddButton is set, one add button is appended
     * at the end only if none is already present.
     */
    public void addBooks(List<BookShelfItem> books, boolean hasAddButton) {
        for (BookShelfItem book : books) {
            this.items.add(0, book);
        }

        if (hasAddButton) {
            boolean hasButton = false;
            for (BookShelfItem item : this.items) {
                hasButton = hasButton || item.isAddButton;
            }

            if (!hasButton) {
                BookShelfItem addButton = new BookShelfItem();
                addButton.isChecked = false;
                addButton.isAddButton = true;
                addButton.uuid = "addition";
                this.items.add(addButton);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The fresh add button is added to the caller's own list, so newItems itself changes before it
     * is handed to replaceAll.
     */
    public void appendWithAddButton(List<BookShelfItem> newItems) {
        BookShelfItem addButton = new BookShelfItem();
        addButton.isChecked = false;
        addButton.isAddButton = true;
        addButton.uuid = "addition";
        newItems.add(addButton);

        super.replaceAll(newItems);
    }

    public int removeCheckedBooks() {
        int count = 0;

        // Walking from the end keeps the indexes of unvisited items stable when one is removed.
        // For example, [A checked, B checked, add] visits the button, removes B, then removes A,
        // and returns 2.
        for (int i = items.size() - 1; i >= 0; --i) {
            BookShelfItem item = items.get(i);
            if (!item.isAddButton && item.isChecked) {
                items.remove(i);
                count += 1;
            }
        }

        notifyDataSetChanged();
        return count;
    }

    public boolean hasNormalBooks() {
        for (BookShelfItem item : this.items) {
            if (!item.isAddButton) {
                return true;
            }
        }

        return false;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void uncheckAll() {
        for (BookShelfItem item : this.items) {
            if (!item.isAddButton) {
                item.isChecked = false;
            }
        }
    }

    @Override
    protected BookShelfViewHolder createViewHolder(View convertView, int viewType) {
        return createShelfHolder(convertView, viewType);
    }

    @Override
    protected void bindViewHolder(BookShelfViewHolder holder, int pos) {
        bindShelfItem(holder, pos);
    }

}
