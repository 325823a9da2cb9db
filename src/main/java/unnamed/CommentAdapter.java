package unnamed;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.web.YdContentWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one document, paged from the server (contents/comments): the hot comments
 * first, then the others, newest last. Comments the user posts are put in at once.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PAGE_SIZE = 30;

    /** Told when the related videos of a video document have been fetched. */
    public interface RecommendListener {
        void onRecommendVideosFetched(ArrayList<NewsItem> videos);
    }

    /** Told when the head of the document (a video's title) is covered or shown again. */
    public interface StateListener {
        void onCoveredChanged(boolean isTitleVisible);
    }

    private final HipuBasedCommentActivity activity;
    private final RecyclerView listView;
    private final ArrayList<Comment> comments = new ArrayList<Comment>();
    private NewsItem newsItem;
    private String docId;
    private String docFrom;
    private String lastCommentId;
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean commentsDisabled = false;
    private boolean pendingUpdate = false;
    private int sourceType = 0;
    /** The web view of a joke document shown at the top of the list, when there is one. */
    public YdContentWebView jokeHeader;

    public CommentAdapter(HipuBasedCommentActivity activity, RecyclerView listView, int commentMode) {
        this.activity = activity;
        this.listView = listView;
    }

    public CommentAdapter(HipuBasedCommentActivity activity, RecyclerView listView, NewsItem.ItemType type) {
        this(activity, listView, 0);
    }

    /** Shows the comments of the item; docFrom is where the document was opened from. */
    public void bindContent(NewsItem item, String docFrom) {
        this.newsItem = item;
        this.docFrom = docFrom;
        loadSingleDoc(item == null ? null : item.docId);
    }

    /** Starts over with the comments of docId. */
    public void loadSingleDoc(String docId) {
        this.docId = docId;
        comments.clear();
        lastCommentId = null;
        hasMore = docId != null;
        notifyDataSetChanged();
    }

    /** Fetches the next page of comments, unless one is on its way or there are no more. */
    public void fetchNextComments() {
        if (loading || !hasMore || docId == null) {
            return;
        }
        loading = true;
        final boolean firstPage = lastCommentId == null;
        GetCommentsRequest request = new GetCommentsRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                loading = false;
                GetCommentsRequest r = (GetCommentsRequest) result;
                if (!(r.getStatus().isSuccess() && r.getResponse().isSuccess())) {
                    return;
                }
                ArrayList<Comment> page = new ArrayList<Comment>();
                if (firstPage && r.getHotComments() != null) {
                    page.addAll(r.getHotComments());
                }
                if (r.getComments() != null) {
                    page.addAll(r.getComments());
                    if (!r.getComments().isEmpty()) {
                        lastCommentId = r.getComments().get(r.getComments().size() - 1).commentId;
                    }
                }
                hasMore = r.getComments() != null && r.getComments().size() >= PAGE_SIZE;
                for (Comment c : page) {
                    if (!comments.contains(c)) {
                        comments.add(c);
                    }
                }
                updateDisplayList();
            }
        });
        request.requestComments(docId, lastCommentId, PAGE_SIZE);
        request.dispatch();
    }

    public void setCommentsDisabled(boolean disabled) {
        commentsDisabled = disabled;
    }

    public boolean isCommentsDisabled() {
        return commentsDisabled;
    }

    /** A comment the user has just posted goes to the top of the ordinary comments. */
    public void addComment(Comment comment) {
        insertNewComment(comment);
    }

    public void insertNewComment(Comment comment) {
        if (comment == null) {
            return;
        }
        comments.add(0, comment);
        updateDisplayList();
    }

    public void removeComment(Comment comment) {
        if (comments.remove(comment)) {
            updateDisplayList();
        }
    }

    /** Shows the current list; while the list scrolls the update waits (getPendingUpdate). */
    public void updateDisplayList() {
        if (listView != null && listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            pendingUpdate = true;
            return;
        }
        pendingUpdate = false;
        notifyDataSetChanged();
    }

    public boolean getPendingUpdate() {
        return pendingUpdate;
    }

    public void refreshCommentList() {
        notifyDataSetChanged();
    }

    /** Reloads the comments from the first page; items is not used. */
    public void refreshItems(List<NewsItem> items) {
        loadSingleDoc(docId);
        fetchNextComments();
    }

    /** Position of the first comment in the list. */
    public int findCommentsStartIndex() {
        return 0;
    }

    public int indexOfComment(Comment comment) {
        return comments.indexOf(comment);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void recordVisibleCard(RecyclerView.ViewHolder holder, int position) {
    }

    public void setHandler(Handler handler) {
        if (jokeHeader != null) {
            jokeHeader.setHandler(handler);
        }
    }

    public Comment getComment(int position) {
        return comments.get(position);
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment comment = comments.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(comment.nickname);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(comment.content);
        // the next page is asked for when the last comment comes into view
        if (position == comments.size() - 1) {
            fetchNextComments();
        }
    }
}
