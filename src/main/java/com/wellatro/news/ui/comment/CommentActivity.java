/*
 * Shows the comment list of one document, named by the docid extra, and opens the comment input
 * from a bottom box. onCreate sets up a CommentAdapter that loads the document and its first
 * comments. It then resolves the document card into mCard: first from the application's temporary
 * data source, and only if that misses, from a DocumentsRequest whose callback replaces mCard when
 * the server's first document has the same id. When the comment input returns RESULT_OK, the
 * card's comment count is raised. On back, the activity reports RESULT_OK to whoever started it.
 */
package com.wellatro.news.ui.comment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;
import com.wellatro.news.ui.widgets.listview.CommentRecyclerView;

import java.util.ArrayList;

import unnamed.CardItem;
import unnamed.CardListBuilder;
import unnamed.CommentAdapter;
import unnamed.Comment;
import unnamed.DataSource;
import unnamed.DocumentsRequest;
import unnamed.NewsItem;
import unnamed.ReportTracker;
import unnamed.RequestCallback;
import unnamed.RequestResult;

public class CommentActivity extends HipuBasedCommentActivity implements SwipableVerticalLinearLayout.OnSwipingListener {
    private TextView bottomCommentView;
    private CommentRecyclerView commentList;
    private CommentAdapter commentAdapter;
    /**
     * Card list built and flattened by loadCardFromCache; it is only read there, to find the card
     * for mDocId.
     */
    private ArrayList<CardItem> tempComments;


    public CommentActivity() {
        super("galleryComment");
    }

    @Override
    public int getPageEnumid() {
        return 59;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_layout);
        setTitleText(getString(R.string.comment));

        // forceCallback is a base-class flag, set here before isCommentLocked may start a
        // DocumentsRequest whose result goes to taskListener.
        forceCallback = true;
        ((SwipableVerticalLinearLayout) findViewById(R.id.rootView)).setOnSwipingListener(this);

        commentList = (CommentRecyclerView) findViewById(R.id.listView);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        // mDocId is read before the adapter loads the document and before isCommentLocked, since
        // both key on it; a missing extra leaves it null, and then no server fetch is made.
        mDocId = getIntent().getStringExtra("docid");
        commentAdapter = new CommentAdapter(CommentActivity.this, commentList,
                NewsItem.ItemType.News);
        commentList.setAdapter(commentAdapter);
        // Loads the document, then the first page of comments; comments are disabled in the
        // adapter after both calls.
        commentAdapter.loadSingleDoc(mDocId);
        commentAdapter.fetchNextComments();
        commentAdapter.setCommentsDisabled(true);
        setCommentListView(commentList);

        bottomCommentView = (TextView) findViewById(R.id.bottom_commment);

        bottomCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportTracker.reportEvent(CommentActivity.this, "replyComment",
                        "inputbox");
                ContentValues v = new ContentValues();
                v.put("from", "inputbox");
                onWriteComment(view);
            }
        });

        isCommentLocked();

        // After a new comment is posted, the adapter fetches further comments and redraws the
        // whole list.
        commentAddedListener = new CommentAddedListener() {
            @Override
            public void onCommentAdded(Comment newComment) {
                commentAdapter.fetchNextComments();
                commentAdapter.notifyDataSetChanged();
            }
        };
    }

    private void isCommentLocked() {
        loadCardFromCache();
        // Falls back to the network only when the cache missed and a doc id exists. A placeholder
        // card carrying just the id is set first, so mCard is non-null while the request runs and
        // onActivityResult can already count a new comment on it.
        if (mCard == null && !TextUtils.isEmpty(mDocId)) {
            mCard = new NewsItem();
            mCard.docId = mDocId;
            DocumentsRequest fullCard = new DocumentsRequest(taskListener);
            fullCard.setDocId(mDocId);
            addTaskToList(fullCard);
            fullCard.execute();
        }
    }

    /**
     * Accepts a response only when both the HTTP and API results succeed and the first returned
     * document's id matches mDocId, ignoring case. Anything else leaves the current mCard,
     * possibly the placeholder, in place. The task is removed from the task list first in every
     * case.
     */
    RequestCallback taskListener = new RequestCallback() {

        @Override
        public void onResponse(RequestResult result) {
            removeTaskFromList(result);
            if (result instanceof DocumentsRequest) {
                DocumentsRequest docRequest = (DocumentsRequest) result;
                if (docRequest.getHttpResult().isSuccessful() && docRequest.getApiResult().isSuccessful()) {
                    ArrayList<NewsItem> list = docRequest.getDocuments();
                    if (list != null && list.size() > 0) {
                        NewsItem cardFromServer = list.get(0);
                        if (!TextUtils.isEmpty(mDocId) && mDocId.equalsIgnoreCase(cardFromServer.docId)) {
                            mCard = cardFromServer;
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * The card list is built, then flattened so nested cards can be found by id, then searched. A
     * hit is accepted only if its docId equals mDocId exactly. A null source, a null list or a
     * negative index leaves mCard as it was.
     */
    private void loadCardFromCache() {
        DataSource ds = HipuApplication.getInstance().mTempDataSource;
        if (ds != null) {
            tempComments = CardListBuilder.buildCardList(ds.getCardList(), false);
            if (tempComments != null) {
                CardListBuilder.flattenCards(tempComments);
                int index = CardListBuilder.indexOfCardWithId(tempComments, mDocId);
                if (index >= 0) {
                    NewsItem card = tempComments.get(index).data;
                    if (card != null && TextUtils.equals(card.docId, mDocId)) {
                        mCard = card;
                    }
                }
            }
        }
    }

    @Override
    public void showPreviousItem() {
        // A swipe back closes the screen with the same slide-out animation as the back key, but
        // sets no result.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void showNextItem() {
    }

    @Override
    public void onDoubleClicked() {
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; otherwise the
        // caller that started this screen for result would get the default canceled result.
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COMMENT) {
                if (data != null) {
                    Comment newComment = (Comment) data
                            .getSerializableExtra("comment");
                    String requestId = data.getStringExtra("web_requestId");
                    if (requestId == null) {
                        if (mCard != null) {
                            // Only a new comment returned without a web_requestId is counted. A
                            // negative count gets 2 added, so -1 becomes 1, while 0 or more rises
                            // by one; with mCard null nothing changes.
                            if (mCard.commentCount < 0) {
                                mCard.commentCount = mCard.commentCount + 2;
                            }
                            else {
                                mCard.commentCount ++;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void launchActivity(Activity activity, String docId) {
        // A null or finishing activity starts nothing.
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("docid", docId);
        // Started for result so the caller is notified on back.
        activity.startActivityForResult(intent, REQUEST_CODE_COMMENT_ACTIVITY);
    }
}
