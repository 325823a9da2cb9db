/*
 * A RecyclerView that shows an item's content and comments through CommentAdapter and answers the
 * comment activity's list callbacks. Call init first: it stores the activity that setNewsData
 * later passes to each new adapter. setNewsData posts a LabelEvent whose title is chosen by the
 * item's class, then builds and binds a fresh adapter. Every scroll listener goes through one
 * internal listener, which forwards events to the caller's listener and, once scrolling is idle,
 * lets the adapter apply a pending display update. The scroll methods look up an adapter position
 * and then either smooth-scroll or jump there, depending on the layout manager.
 */
package com.wellatro.news.ui.widgets.listview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.wellatro.news.R;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.YdLinearLayoutManager;
import com.wellatro.news.ui.content.YdRecyclerView;

import org.greenrobot.eventbus.EventBus;

import unnamed.AudioItem2;
import unnamed.BeautyItem;
import unnamed.CommentAdapter;
import unnamed.Comment;
import unnamed.GalleryDoc;
import unnamed.JokeItem;
import unnamed.LabelEvent;
import unnamed.NewsItem;
import unnamed.NewsItem2;
import unnamed.PKItem;

public class CommentRecyclerView extends YdRecyclerView implements HipuBasedCommentActivity.CommentListView {
    public final static String TAG = CommentRecyclerView.class.getSimpleName();
    public static int scrollDelayMillis = 2000;
    /**
     * Created in setNewsData, so it is null before then; the scroll and clear methods check for
     * that and return early.
     */
    public CommentAdapter adapter;
    protected NewsItem newsItem; //领域项
    private HipuBasedCommentActivity activity;
    /**
     * Always the listener actually installed on the view, because the setOnScrollListener override
     * registers this one whatever is passed in.
     */
    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(recyclerView, newState);
            }

            // A pending display-list update is held back while the list moves and is applied only
            // when scrolling comes to rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (adapter != null && adapter.getPendingUpdate()) {
                    adapter.updateDisplayList();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (externalScrollListener != null) {
                externalScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    private RecyclerView.OnScrollListener externalScrollListener;

    public CommentRecyclerView(Context context) {
        super(context);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(HipuBasedCommentActivity activity, NewsItem.ItemType articleType) {
        this.activity = activity;
        this.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
                super.onAnimationFinished(viewHolder);
            }
        });
    }

    /**
     * Each call replaces any earlier adapter with a new one. The title event is posted before the
     * adapter is bound.
     */
    public void setNewsData(NewsItem newsItem, String docFrom) {
        postTitleEvent(newsItem);

        this.newsItem = newsItem;
        adapter = new CommentAdapter(activity, this, newsItem.getCommentMode());
        this.setAdapter(adapter);
        adapter.bindContent(newsItem, docFrom);
    }

    /**
     * The first matching instanceof check sets the title, and -1 means no match. Example: a
     * NewsItem2 with displayType 3 leaves -1, so no LabelEvent is posted. Values 4 and 5 both give
     * title_topic.
     */
    protected void postTitleEvent(NewsItem newsItem) {
        int resTitle = -1;
        if (newsItem instanceof AudioItem2) {
            resTitle = R.string.audio_detail;
        } else if (newsItem instanceof JokeItem) {
            resTitle = R.string.joke_detail;
        } else if (newsItem instanceof BeautyItem) {
            resTitle = R.string.picture_detail;
        } else if (newsItem instanceof PKItem) {
            resTitle = R.string.title_yes_no_question;
        } else if (newsItem instanceof GalleryDoc) {
            resTitle = R.string.title_testing;
        } else if (newsItem instanceof NewsItem2) {
            NewsItem2 document = (NewsItem2) newsItem;
            if ((document).displayType == 4) {
                resTitle = R.string.title_topic;
            } else if ((document).displayType == 5) {
                resTitle = R.string.title_topic;
            }
        }


        if (resTitle != -1) {
            String title = getResources().getString(resTitle);
            LabelEvent labelEvent = new LabelEvent(title);
            EventBus.getDefault().post(labelEvent);
        }
    }

    /**
     * The caller's listener is kept as externalScrollListener and receives events through the
     * internal one. A null argument leaves any earlier external listener in place rather than
     * clearing it.
     */
    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener l) {
        super.setOnScrollListener(this.internalScrollListener);

        if (l != null) {
            externalScrollListener = l;
        }
    }

    /**
     * A -1 from the adapter means there is nothing to scroll to. YdLinearLayoutManager gets a
     * smooth scroll. Other linear managers jump so the row sits at the top, and non-linear
     * managers do nothing. When setFirstCommentPos is true, the adapter gets the index plus one,
     * so an index of 3 passes 4.
     */
    public void scrollToTarget(boolean setFirstCommentPos) {
        if (adapter == null) {
            return;
        }

        final int index = adapter.findCommentsStartIndex();
        if (index != -1) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                if (linearLayoutManager instanceof YdLinearLayoutManager) {
                    smoothScrollToPosition(index);
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(index, 0);
                }
                if (setFirstCommentPos) {
                    adapter.setSourceType(index + 1);
                }
            }
        }
    }

    public void scrollToComment(Comment cmt) {
        if (adapter == null) {
            return;
        }

        // A reply is looked up through its parent, so the scroll lands on the top comment of its
        // thread.
        if (cmt.parent != null) {
            cmt = cmt.parent;
        }

        final int index = adapter.indexOfComment(cmt);
        if (index != -1) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // The target is one row above the comment, so some context shows above it.
                // Example: index 5 scrolls to 4, and index 1 or 0 scrolls to 0.
                int target = (index > 1) ? index - 1 : 0;
                if (linearLayoutManager instanceof YdLinearLayoutManager) {
                    smoothScrollToPosition(target);
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(target, 0);
                }

                // After 1.5 seconds the comment's row is rebound, once the scroll has had time to
                // settle. Any exception from the adapter is swallowed, so a list that changed in
                // the meantime does not crash the view.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapter.notifyItemChanged(index);
                        } catch (Exception e) {
                        }
                    }
                }, 1500L);
            }
        }
    }

    /**
     * Uses the adapter currently set on the view rather than the field, and does nothing unless
     * that adapter is a CommentAdapter.
     */
    @Override
    public void addComment(Comment comment) {
        Adapter comApter = getAdapter();

        if (null != comApter && comApter instanceof CommentAdapter) {
            ((CommentAdapter) getAdapter()).insertNewComment(comment);
        }
    }

    /**
     * Applies the adapter's display list at once, without waiting for scrolling to go idle as the
     * internal listener does.
     */
    @Override
    public void refreshCommentList() {
        Adapter comApter = getAdapter();

        if (null != comApter && comApter instanceof CommentAdapter) {
            ((CommentAdapter) comApter).updateDisplayList();
        }
    }

    /**
     * Delegates to the adapter's refreshCommentList, and does nothing before setNewsData has run.
     */
    public void clearAdapter() {
        if (adapter != null) {
            adapter.refreshCommentList();
        }
    }
}
