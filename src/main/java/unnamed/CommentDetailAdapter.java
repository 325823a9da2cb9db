/*
 * Feeds a RecyclerView that shows one top comment followed by its replies, plus two shared
 * sentinel rows: a summary row at index 1 and a more row kept last. setItems builds the list, and
 * addComment and appendItems extend it; each takes the more row off, appends, then puts it back so
 * it stays last. getItemViewType maps position 0 and sentinel identity to an ItemType ordinal,
 * onCreateViewHolder turns that ordinal back into a holder, and onBindViewHolder fills the holder
 * with the activity, helper and docId. Only appendItems on an empty page notifies, so callers must
 * notify after every other change.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.wellatro.news.R;
import com.wellatro.news.ui.comment.CommentDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * These sentinels are static, so every adapter instance shares them. Rows are matched against
	 * them by identity.
	 */
	public static Comment moreItem = new Comment();
	public static Comment summaryItem = new Comment();
	/**
	 * Layout kept by the mutators: index 0 is the top comment, index 1 is summaryItem when
	 * present, and moreItem is last when present.
	 */
	private ArrayList<Comment> items = new ArrayList<Comment>();
	private CommentDetailActivity activity;
	private NewsItem helper;
	private String selectedId;
	private boolean loggedIn;
	public CommentItemListener commentItemListener;
	private String docId;
	private String sourceTag;
	public View moreView;
	public ProgressBar progressBar;
	/**
	 * Set by an empty page in appendItems and cleared only by clearItems; once set, the more row
	 * stops offering to load.
	 */
	private boolean noMoreData = false;
	/**
	 * Written by setItems and compared in onBindViewHolder against the number of non-sentinel
	 * rows.
	 */
	private int totalCount;

	public CommentDetailAdapter(CommentDetailActivity activity, NewsItem helper,
			String docId, String sourceTag) {
		this.activity = activity;
		this.sourceTag = sourceTag;
		this.docId = docId;
		this.helper = helper;
		ThemeManager mThemeMgr = ThemeManager.getInstance();
		// The value stored here is the theme's night-mode flag.
		loggedIn = mThemeMgr.isNightMode();
		// Every new adapter rewrites these ids on the shared sentinels, so they are the ids a
		// selectedId would have to match to highlight a sentinel row.
		moreItem.commentId = "comment_more";
		summaryItem.commentId = "reply_summary";
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
		RecyclerView.ViewHolder vh;
		// viewType is always an ItemType ordinal from getItemViewType. VALUES is cached because
		// values() returns a new array each call.
		ItemType itemType = ItemType.VALUES[viewType];
		LayoutInflater inflater = LayoutInflater.from(activity);
		switch (itemType) {
			case COMMENT:
				View commentLayout = inflater.inflate(
						R.layout.card_comment_detail, parent, false);
				vh = new CommentDetailViewHolder(commentLayout);
				break;
			case REPLY:
				View replyLayout = inflater.inflate(
						R.layout.card_comment_reply, parent, false);
				vh = new CommentReplyViewHolder(replyLayout);
				break;
			case COMMENT_MORE:
				View moreLayout = inflater.inflate(
						R.layout.comment_detail_item_more_layout, parent, false);
				vh = new MoreCommentViewHolder(moreLayout);

				// Only the most recently created more-row holder is kept in these fields.
				progressBar = ((MoreCommentViewHolder) vh).progressBar;
				moreView = ((MoreCommentViewHolder) vh).moreButton;
				break;
			case REPLY_SUMMARY:
				final View summaryLayout = inflater.inflate(R.layout.card_reply_summary_layout,parent,false);
				vh = new ReplySummaryViewHolder(summaryLayout);
				break;
			default:
				vh = new BaseVideoViewHolder(parent.getContext());
				break;

		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Comment comment = getItem(position);
		if (holder instanceof CommentDetailViewHolder) {
			CommentDetailViewHolder vh = (CommentDetailViewHolder) holder;
			vh.getActions().setData(comment, helper, docId, activity);
			// The top comment shows the article entrance only when the activity's mSource equals
			// 2.
			vh.bind(activity.mSource == 2);
		} else if (holder instanceof CommentReplyViewHolder) {
			CommentReplyViewHolder vh = (CommentReplyViewHolder) holder;
			vh.getPresenter().setData(comment, helper, docId, activity);
			vh.bind();
		} else if (holder instanceof ReplySummaryViewHolder) {
			ReplySummaryViewHolder vh = (ReplySummaryViewHolder) holder;
			// The summary row shows the reply count of the top comment at position 0, not
			// summaryItem's own count.
			Comment topComment = getItem(0);
			vh.setReplyCount(topComment.replyCount);
		} else if (holder instanceof MoreCommentViewHolder) {
			MoreCommentViewHolder vh = (MoreCommentViewHolder ) holder;
			vh.getPresenter().setData(comment, helper, docId, activity);
			// Three rows are not replies: the top comment, the summary and the more row. Top +
			// summary + 5 replies + more gives 8 - 3 = 5. Loading stays on while that is below
			// totalCount and noMoreData is unset.
			vh.setLoadMoreState(!((items.size()-3)>=totalCount || noMoreData));
		}

		if (holder instanceof BackgroundThemeViewHolder) {
			BackgroundThemeViewHolder vh = (BackgroundThemeViewHolder) holder;
			// comment is null for an out-of-range position, and it is never highlighted then.
			if (comment != null && comment.commentId.equals(selectedId)) {
				vh.applyCommentBackground();
			} else {
				vh.applyPanelBackground();
			}
		}
	}

	public void setSelectedId(String id) {
		selectedId = id;
	}

	/**
	 * Inserts at a raw index without moving the sentinels, so the caller must keep the top,
	 * summary and more layout intact.
	 */
	public void addItem(int index, Comment comment) {
		items.add(index, comment);
	}


	/**
	 * The more row is taken off, the comment is appended and the more row is put back last. The
	 * summary is inserted at index 1 if absent.
	 */
	public boolean addComment(Comment comment) {
		// Worked case: with [top], nothing is removed, r is appended, the more row is added, and
		// the summary goes in at 1, giving [top, summary, r, more].
		if (items.size() > 1) {
			items.remove(moreItem);
		}
		boolean result = items.add(comment);
		if (result) {
			// The parent's replyCount is copied onto every row with the same commentId; that
			// updates the top comment, which the summary row reads at position 0.
			Comment parent = comment.parent;
			if (parent != null) {
				for (Comment c : items) {
					if (c != null
							&& TextUtils.equals(parent.commentId, c.commentId)) {
						c.replyCount = parent.replyCount;
					}
				}
			}
		}
		if (items.size() > 1) {
			items.add(moreItem);
		}
		if (!items.contains(summaryItem)) {
			items.add(1, summaryItem);
		}
		return result;
	}

	public boolean appendItems(List<Comment> commentList) {
	    // A null or empty page marks the end and refreshes the last row so it shows that state.
	    // The success path does not notify, so the caller must.
	    if (commentList == null || commentList.size() == 0) {
	        noMoreData = true;
	        // The last row is normally the more row, so rebinding it makes it read noMoreData and
	        // stop loading.
	        int pos = getItemCount() - 1;
            notifyItemChanged(pos);
            return false;
        }
		if (items.size() > 1) {
			items.remove(moreItem);
		}
		boolean result = items.addAll(commentList);
		if (items.size() > 1) {
			items.add(moreItem);
		}
		return result;
	}

	/**
	 * Does not notify; the caller must.
	 */
	public boolean removeItem(Comment comment) {
		return items.remove(comment);
	}

	public boolean containsItem(Comment comment) {
		return items.contains(comment);
	}

	@Override
	public int getItemViewType(int position) {
		int ret;
		// Position 0 is always rendered as the top comment, whatever it holds.
		if (position == 0) {
			ret = ItemType.COMMENT.ordinal();
		}else {
			Comment comment = getItem(position);
			if (comment == moreItem) {
				ret = ItemType.COMMENT_MORE.ordinal();
			} else if(comment == summaryItem){
				ret = ItemType.REPLY_SUMMARY.ordinal();
			}else{
				ret = ItemType.REPLY.ordinal();
			}
		}

		return ret;
	}

	/**
	 * Out-of-range positions give null rather than throwing, and onBindViewHolder relies on that.
	 */
	public Comment getItem(int position) {
		return (position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}



	public void setHelper(NewsItem helper) {
		this.helper = helper;
	}

	/**
	 * Worked case: with [top], 3 comments and totalCount 10, the summary goes in at 1 with
	 * replyCount 10, then c1 to c3 are appended and the more row is added because 3 < 10, giving 6
	 * rows. Binding the more row computes 6 - 3 = 3 < 10, so loading stays on.
	 */
	public void setItems(List<Comment> commentList, int totalCount) {
		if (items.size() > 1) {
			items.remove(moreItem);
			items.remove(summaryItem);
		}
		// Index 1 expects the top comment to already sit at index 0. commentList must be non-null.
		if (items.size() > 1 || commentList.size()>0) {
			summaryItem.replyCount = totalCount;
			items.add(1, summaryItem);
		}
		items.addAll(commentList);
		if (items.size() > 0) {
			// The more row is added only when fewer comments arrived than totalCount.
			if (commentList.size() < totalCount)
				items.add(moreItem);
		}
		// Stored only after the list is built, so the more-row decision above uses the argument,
		// not the old field.
		this.totalCount = totalCount;
	}

	/**
	 * Only the list and noMoreData are reset; totalCount and selectedId keep their last values.
	 */
	public void clearItems() {
		items.clear();
		noMoreData = false;
	}

	public enum ItemType {
		COMMENT, REPLY,
		COMMENT_MORE,REPLY_SUMMARY;
		public static final ItemType[] VALUES = values();
	}


	public interface CommentItemListener {
	}

}
