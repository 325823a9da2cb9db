/*
 * Shows one comment with its replies and lets the user reply, like, delete, or open the source
 * document. isCommentLocked first reads the intent extras into fields, and for push launches it
 * also reports the click; onCreate then fetches the document if no card came in, builds the
 * CommentDetailAdapter and shows the known top comment. Each onResume asks for the first page of
 * replies through CommentRepliesRequest until one succeeds. taskListener routes document and reply
 * results to handleNewsFetchResult and handleCommentReplies, which retry within shared counters,
 * swap in the server's top comment and fill or append the reply list. Replies posted from the
 * input screen come back through onActivityResult and are attached to the comment they answer.
 */
package com.wellatro.news.ui.comment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.report.protoc.EnumNames;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActionPopup;
import unnamed.ActionReporter;
import unnamed.ThemeManager;
import unnamed.Comment;
import unnamed.CommentRepliesRequest;
import unnamed.DeviceUtils;
import unnamed.DocStore;
import unnamed.DocumentsRequest;
import unnamed.FtueManager;
import unnamed.LikeCommentRequest;
import unnamed.NamedPriorityEvent;
import unnamed.NewsItem;
import unnamed.PrefsStore;
import unnamed.CommentDetailAdapter;
import unnamed.ReportParams;
import unnamed.ReportTracker;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.TencentWeiboHelper;
import unnamed.TimeFormatter;
import unnamed.UserActionReporter;

public class CommentDetailActivity extends HipuBasedCommentActivity implements
        ActionPopup.PopActionListener, SwipableVerticalLinearLayout.OnSwipingListener {

    /**
     * Values of the coment_source_type extra. mSource selects titles, reporting, which empty
     * results show the tip, and whether back leads home (SOURCE_PUSH).
     */
    public static final int SOURCE_MESSAGE_CENTER = 0;
    public static final int SOURCE_NEWS = 1;
    public static final int SOURCE_PROFILE_UPDATE = 2;
    public static final int SOURCE_COMMENT_DETAIL = 3;
    public static final int SOURCE_GALLERY = 4;
    public static final int SOURCE_PUSH = 5;

    /**
     * Defaults to SOURCE_MESSAGE_CENTER when the extra is absent.
     */
    public int mSource;

    private static final String logTag = CommentDetailActivity.class
            .getSimpleName();
    private TextView bottomCommentView;
    /**
     * The top comment. It is replaced by the server's copy on the first successful reply page, and
     * it is the parent of posted replies unless another reply is targeted.
     */
    private Comment comment;
    private String commentId;
    private RecyclerView replyList;
    private CommentDetailAdapter replyAdapter;
    /**
     * Reply id to select in the adapter, from the highlightId extra; empty or null selects
     * nothing.
     */
    private String highlightId;
    /**
     * Cursor for queryReplyNextPage: the id of the last reply in the most recent page. It is
     * cleared when a reply fetch fails.
     */
    private String lastReplyId;
    private ActionPopup popupMenu;
    /**
     * True until the first reply page succeeds. It gates queryCommentDetailData, so later onResume
     * calls do not reload, and it is set back to true when a fetch fails.
     */
    private boolean isFirstPage = true;
    private boolean popupShowing = false;
    /**
     * One-shot flag from the intent; onResume clears it after opening the input box.
     */
    private boolean launchInputBox = false;

    private View loadingView;
    private View emptyTipView;
    private TextView emptyTextView;

    /**
     * Retry budgets. Each request first checks that the counter is at least 0 and then decrements
     * it, so starting from 4 at most five requests go out (at 4, 3, 2, 1, 0); a success resets the
     * counter to 4. replyRetryCount is shared by first-page and next-page reply requests.
     */
    private int newsRetryCount = 4;
    private int replyRetryCount = 4;
    /**
     * Replies asked for per page.
     */
    public static final int FETCH_COUNT = 50;


    public CommentDetailActivity() {
        super("uiCommentDetail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.getInstance().isNightMode();
        setContentView(R.layout.comment_detail_new_layout);

        // Must run before everything below, since it fills mDocId, comment, commentId, mCard,
        // mSource and highlightId from the intent.
        isCommentLocked();

        pageEnumId = mSource == SOURCE_PROFILE_UPDATE ? 102 : 33;
        setTitleText(mSource == SOURCE_PROFILE_UPDATE ? getString(R.string.profile_update_detail)
                : getString(R.string.comment_detail));
        setRightButtonText(getString(R.string.comment_detail_src));

        ((SwipableVerticalLinearLayout) findViewById(R.id.rootView)).setOnSwipingListener(this);

        // The document is fetched only when its id is known, no card came with the intent, and the
        // source is not a profile update, whose reply response may carry the document. Without an
        // id, the id is taken from a passed card.
        if (!TextUtils.isEmpty(mDocId)) {
            if (mCard == null && mSource != SOURCE_PROFILE_UPDATE) {
                fetchNewsWithRetry(mDocId);
            }
        }
        else if (mCard != null) {
            mDocId = mCard.docId;
        }

        // An intent comment's id takes precedence over the commentId extra.
        if (comment != null) {
            commentId = comment.commentId;
        }

        replyList = (RecyclerView) findViewById(R.id.listView);

        bottomCommentView = (TextView) findViewById(R.id.bottom_commment);
        bottomCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bottom-box click targets the top comment, replacing any reply target set
                // earlier. With no comment or an empty nickname, nothing opens.
                replyComment = comment;
                if (replyComment != null && !TextUtils.isEmpty(replyComment.nickname)) {
                    ReportTracker.reportEvent(CommentDetailActivity.this, "replyComment",
                            "inputbox");
                    UserActionReporter.reportDocActionDetail(
                            903, pageEnumId,
                            mCard, "inputbox", null, 0, null, 0);
                    onWriteComment(v, replyComment,
                            getString(R.string.comment_re, replyComment.nickname),
                            "CommentDetailActivity_inputbox");
                }
            }
        });

        loadingView = findViewById(R.id.loadingAnimation);

        maskView = findViewById(R.id.mask);

        emptyTipView = findViewById(R.id.emptyTip);
        emptyTextView = (TextView) findViewById(R.id.txtEmpty);

        replyList.setLayoutManager(new LinearLayoutManager(this));
        // Created only after mCard, mDocId and commentId are resolved. mCard may still be null
        // here; it is supplied later through setHelper.
        replyAdapter = new CommentDetailAdapter(this, mCard, mDocId, commentId);
        replyAdapter.commentItemListener = new CommentDetailAdapter.CommentItemListener() {
        };
        // Needs replyAdapter to exist, so it follows the adapter's creation.
        highlightComment(highlightId);
        replyList.setAdapter(replyAdapter);

        // Shows the intent's comment, if any, right away, before the server copy arrives.
        updateTopComment(comment);

        // The list stays hidden behind the loading view until handleCommentReplies runs.
        loadingView.setVisibility(View.VISIBLE);
        replyList.setVisibility(View.GONE);
        if (mSource == SOURCE_MESSAGE_CENTER) {
            onEnterFromMessageCenter();
        }
        else {
            onEnterFromContent();
        }
        ReportTracker
                .reportEventPair(
                        this,
                        mSource == SOURCE_PROFILE_UPDATE ? "PageProfileDetailActivity"
                                : "PageCommentDetailActivity", "fromMsgCenter",
                        String.valueOf(mSource == SOURCE_MESSAGE_CENTER));

        // A comment posted elsewhere is added to the adapter and the whole list is redrawn.
        commentAddedListener = new CommentAddedListener() {
            @Override
            public void onCommentAdded(Comment newComment) {
                replyAdapter.addComment(newComment);
                replyAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Reads the launch intent into fields. For SOURCE_PUSH it also sends the push click through
     * ActionReporter and UserActionReporter; the latter gets commentid, replyid and the push meta
     * fields.
     */
    private void isCommentLocked() {
        Intent intent = getIntent();
        mDocId = intent.getStringExtra("docid");
        comment = (Comment) intent.getSerializableExtra("comment");
        commentId = intent.getStringExtra("commentId");
        replyComment = (Comment) intent
                .getSerializableExtra("coment_reply_to_comment");
        mCard = (NewsItem) intent.getSerializableExtra("newsData");
        mSource = intent.getIntExtra("coment_source_type", SOURCE_MESSAGE_CENTER);
        pageEnumId = mSource == SOURCE_PROFILE_UPDATE ? 35 : 33;
        pageTag = EnumNames.fromPage(pageEnumId);
        highlightId = intent.getStringExtra("highlightId");

        String replyId = intent.getStringExtra("replyId");
        launchInputBox = intent.getBooleanExtra(
                "comment_detail_launch_input_box", false);

        if (mSource == SOURCE_PUSH) {
            // Log push reply click
            ReportParams sinceTo = (ReportParams) intent
                    .getSerializableExtra("push_meta");
            ActionReporter reporter = new ActionReporter(null);
            reporter.setPushClickParams(mDocId, sinceTo, "clickPushCommentReply", commentId, replyId);
            reporter.execute();
            UserActionReporter.reportCommentReply(
                    33, mDocId,
                    commentId, replyId, sinceTo);

            ContentValues v1 = new ContentValues();
            v1.put("commentid", commentId);
            v1.put("replyid", replyId);
            ContentValues v2 = new ContentValues();
            v2.put("PT", sinceTo.pageType);
            v2.put("PID", sinceTo.pid);
            v2.put("log", sinceTo.log);
            v2.put("rstype", sinceTo.resourceType);
            v2.put("date", TimeFormatter.formatNow());
            // v2's keys are copied into v1, so one value set carries both the ids and the push
            // meta.
            v1.putAll(v2);
            ReportTracker.onEvent(this, "clickPushCommentReply");
            UserActionReporter.reportDocActionDetail(
                    908, 33,
                    mCard, null, mDocId, 0, v1, 0);
        }
    }

    private void highlightComment(String commentId) {
        if (!TextUtils.isEmpty(commentId)) {
            replyAdapter.setSelectedId(commentId);
        }
    }

    /**
     * Both request kinds share this callback. The task is removed from the list first, then
     * dispatched by type; other result types are only removed.
     */
    RequestCallback taskListener = new RequestCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onResponse(RequestResult result) {
            removeTaskFromList(result);
            if (result instanceof DocumentsRequest) {
                handleNewsFetchResult(result);
            }
            else if (result instanceof CommentRepliesRequest) {
                handleCommentReplies(result);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The mask is hidden in day mode only; in night mode it is left as it is.
        if (!ThemeManager.getInstance().isNightMode() && maskView != null) {
            maskView.setVisibility(View.GONE);
        }
        // Opens the input box once, addressed to replyComment, for launches that asked for it.
        if (launchInputBox && replyComment != null) {
            launchInputBox = false;
            onWriteComment(bottomCommentView, replyComment,
                    getString(R.string.comment_re, replyComment.nickname),
                    "CommentDetailActivity_inputbox");
        }
        // Runs on every resume, but only sends a request while the first page has not loaded and
        // budget remains.
        queryCommentDetailData();
    }

    @Override
    public void showPreviousItem() {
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
        // super.onBackPressed finishes this screen. A push launch then opens the home screen;
        // other launches play the slide-out animation and report the back action, noting whether
        // it came from the message center.
        super.onBackPressed();
        if (mSource == SOURCE_PUSH) {
            navigateToHome();
        }
        else {
            overridePendingTransition(0, R.anim.slide_out_right);
            ContentValues v = new ContentValues();
            v.put("frmMsgCenter", String.valueOf(mSource == SOURCE_MESSAGE_CENTER));
            UserActionReporter.reportValues(3029, v);
            ReportTracker.reportEventPair(this, "backCmtDetail",
                    "frmMsgCenter", String.valueOf(mSource == SOURCE_MESSAGE_CENTER));
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        onSourceNews();
    }

    public void onSourceNews() {
        Intent intent = new Intent(this, NewsActivity.class);
        intent.putExtra("docid", mDocId);
        // Galleries open NewsActivity with the gallery page type and display type 56; other
        // documents get only the doc id.
        if (mCard != null && NewsItem.ItemType.PictureGallery.equals(mCard.getItemType())) {
            intent.putExtra("pageType", NewsItem.ItemType.PictureGallery);
            intent.putExtra("displayType", 56);
        }
        startActivity(intent);
        ReportTracker.onEvent(this, "viewSrcNews");
    }

    public static void launchActivity(Activity activity, String commentId,
            String docId, int pageSource) {
        // Passes an empty highlightId, which the overload below leaves out of the intent.
        launchActivity(activity, commentId, docId, "", pageSource);
    }

    public static void launchActivity(Activity activity, String commentId,
            String docId, String highlightId, int pageSource) {
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("commentId", commentId);
        if (!TextUtils.isEmpty(highlightId)) {
            intent.putExtra("highlightId", highlightId);
        }
        intent.putExtra("coment_source_type", pageSource);
        activity.startActivity(intent);
    }

    public static void launchActivity(Activity activity, Comment comment,
            NewsItem card, int pageSource) {
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("newsData", card);
        intent.putExtra("comment", comment);
        intent.putExtra("coment_source_type", pageSource);
        activity.startActivity(intent);
    }

    /**
     * Like the overload above, but also asks onResume to open the input box at once, replying to
     * replyToComment.
     */
    public static void launchActivity(Activity activity,
            Comment comment, Comment replyToComment, NewsItem card,
            int pageSource) {
        if (activity == null || activity.isFinishing()) return;

        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("newsData", card);
        intent.putExtra("comment", comment);
        intent.putExtra("coment_source_type", pageSource);
        intent.putExtra("comment_detail_launch_input_box", true);
        intent.putExtra("coment_reply_to_comment", replyToComment);
        activity.startActivity(intent);
    }

    /**
     * Does nothing once newsRetryCount is below 0.
     */
    private void fetchNewsWithRetry(String docId) {
        if (newsRetryCount >= 0) {
            newsRetryCount--;
            forceCallback = true;
            DocumentsRequest fullCard = new DocumentsRequest(taskListener);
            fullCard.setDocId(docId);
            addTaskToList(fullCard);
            fullCard.execute();
        }
    }

    /**
     * On success the budget is reset. If the first document matches mDocId, ignoring case, it
     * becomes mCard and the adapter's helper, and row 0 is redrawn. A success with an empty or
     * mismatching list changes nothing. Any failure calls fetchNewsWithRetry again, which stops
     * once the budget runs out.
     */
    public void handleNewsFetchResult(RequestResult result) {
        forceCallback = false;
        DocumentsRequest docRequest = (DocumentsRequest) result;
        if (docRequest.getHttpResult().isSuccessful() && docRequest.getApiResult().isSuccessful()) {
            newsRetryCount = 4;

            ArrayList<NewsItem> list = docRequest.getDocuments();
            if (list != null && list.size() > 0) {
                NewsItem cardFromServer = list.get(0);
                if (!TextUtils.isEmpty(mDocId)
                        && mDocId.equalsIgnoreCase(cardFromServer.docId)) {
                    mCard = cardFromServer;
                    replyAdapter.setHelper(mCard);
                    replyAdapter.notifyItemChanged(0);
                }
            }
        }
        else {
            fetchNewsWithRetry(mDocId);
        }
    }

    /**
     * Opened from the message center: only the comment's id is known. Its first page is fetched
     * by onResume, which follows onCreate, so it is not asked for here too.
     */
    private void onEnterFromMessageCenter() {
    }

    /**
     * Opened from a document's comment list: the comment is shown at once (updateTopComment); its
     * first page is fetched by onResume.
     */
    private void onEnterFromContent() {
    }

    /**
     * Clears the adapter's items, then asks for the first FETCH_COUNT replies by commentId.
     * Profile updates pass homepage_detail as the last argument.
     */
    public void queryCommentDetailData() {
        if (isFirstPage && replyRetryCount >= 0) {
            replyRetryCount--;
            replyAdapter.clearItems();
            CommentRepliesRequest taskQuery = new CommentRepliesRequest(taskListener);
            taskQuery.requestRepliesById(commentId, FETCH_COUNT, mSource == SOURCE_PROFILE_UPDATE ? "homepage_detail" : "");
            addTaskToList(taskQuery);
            taskQuery.execute();
        }
    }

    /**
     * Asks for the page after lastReplyId under the top comment, drawing on the same retry budget
     * as the first page.
     */
    public void queryReplyNextPage() {
        if (replyRetryCount >= 0) {
            replyRetryCount--;
            CommentRepliesRequest taskQuery = new CommentRepliesRequest(taskListener);
            taskQuery.requestReplies(comment, FETCH_COUNT, lastReplyId, mSource == SOURCE_PROFILE_UPDATE ? "homepage_detail" : "");
            addTaskToList(taskQuery);
            taskQuery.execute();
        }
    }

    public void handleCommentReplies(RequestResult result) {
        // Results that arrive after the activity is finishing or destroyed are dropped.
        // isDestroyed exists only from API 17, so it is checked only there.
        if (isFinishing() || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && isDestroyed()) {
            return;
        }

        // Whatever the outcome, the loading view goes away and the list is shown; the failure
        // paths below hide the list again.
        replyList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        CommentRepliesRequest taskQuery = (CommentRepliesRequest) result;
        if (taskQuery.getHttpResult().isSuccessful() && taskQuery.getApiResult().isSuccessful()) {
            // A success restores the full reply retry budget.
            replyRetryCount = 4;

            if (replyAdapter.progressBar != null) {
                replyAdapter.progressBar.setVisibility(View.GONE);
            }

            if (replyAdapter.moreView != null) {
                replyAdapter.moreView.setVisibility(View.VISIBLE);
            }

            Comment commentFromServer = taskQuery.getComment();
            // A successful response with no comment shows the empty tip only for message-center,
            // push and profile-update launches; other sources keep the comment passed in.
            if (commentFromServer == null) {
                if (mSource == SOURCE_MESSAGE_CENTER
                        || mSource == SOURCE_PUSH
                        || mSource == SOURCE_PROFILE_UPDATE) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    replyList.setVisibility(View.GONE);
                }
            }
            else {
                // Profile updates take the document from the reply response: it fills mCard if
                // that is still null and becomes the adapter helper. On the first page without a
                // document, the document is fetched by mDocId instead.
                if (mSource == SOURCE_PROFILE_UPDATE) {
                    if (taskQuery.getDocument() != null || !isFirstPage) {
                        if (mCard == null) {
                            mCard = taskQuery.getDocument();
                        }
                        replyAdapter.setHelper(taskQuery.getDocument());
                    }
                    else if (!TextUtils.isEmpty(mDocId)) {
                        fetchNewsWithRetry(mDocId);
                    }
                }
                // The server's copy replaces the top comment once. This also makes
                // comment.replyCount, read below, the server's count.
                if (isFirstPage) {
                    isFirstPage = false;
                    updateTopComment(commentFromServer);
                }

                ArrayList<Comment> replies;
                // Load-more responses are appended. The redrawn range starts at the old last row:
                // for example, 10 rows plus 5 new gives start 9 and count 15.
                if (taskQuery.isLoadMore()) {
                    int originLastItem = replyAdapter.getItemCount();
                    replies = taskQuery.getReplies();
                    if (replyAdapter.appendItems(replies)) {
                        replyAdapter.notifyItemRangeChanged(
                                originLastItem - 1,
                                replyAdapter.getItemCount());
                    }
                }
                else {
                    // Otherwise the comment's embedded replies replace the list.
                    replies = commentFromServer.replies;
                    replyAdapter.setItems(replies,
                            comment.replyCount);
                    replyAdapter.notifyDataSetChanged();
                }
                // The last reply of this page becomes the cursor for the next page; an empty page
                // leaves the cursor as it was.
                if (replies.size() > 0) {
                    lastReplyId = replies.get(replies.size() - 1).commentId;
                }
            }
        }
        else {
            // 165: the comment has been deleted
            if (taskQuery.getApiResult().getErrorCode() == 165) {
                emptyTextView.setText(R.string.comments_is_deleted);
            }
            else {
                emptyTextView.setText(R.string.fetch_comments_failed);
            }
            // A failure resets paging, so the next onResume asks for the first page again.
            emptyTipView.setVisibility(View.VISIBLE);
            replyList.setVisibility(View.GONE);
            replyAdapter.clearItems();
            lastReplyId = null;
            isFirstPage = true;
        }
    }

    /**
     * Puts newComment at row 0. If the current top comment is in the adapter, it is removed first
     * and row 0 is redrawn as changed; otherwise row 0 is reported as inserted. newComment then
     * becomes the top comment and sets the reply hint on the bottom box. A null argument does
     * nothing.
     */
    private void updateTopComment(Comment newComment) {
        if (newComment != null) {
            boolean swap = false;
            if (replyAdapter.containsItem(comment)) {
                swap = replyAdapter.removeItem(comment);
            }
            replyAdapter.addItem(0, newComment);
            if (swap) {
                replyAdapter.notifyItemChanged(0);
            }
            else {
                replyAdapter.notifyItemInserted(0);
            }
            comment = newComment;
            replyHint = getString(R.string.comment_re, comment.nickname);
            if (bottomCommentView != null) {
                bottomCommentView.setText(replyHint);
            }
        }
    }

    /**
     * The popup is created once, with this activity as its listener; a popup still showing is
     * dismissed before the new one opens.
     */
    public void showPopupMenu(View anchor, int position, Comment value, boolean isHot) {
        if (popupMenu == null) {
            popupMenu = new ActionPopup(this, mDocId);
            popupMenu.setActionListener(this);
        }
        if (popupShowing) {
            popupMenu.dismissPopup();
            popupShowing = false;
        }
        popupMenu.showPopup(anchor, position, value, isHot);
        popupShowing = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, before dispatch.
        removeBgMask();
        // Other request codes, or a null data, go to the base class; comment results are handled
        // here whatever the resultCode.
        if (requestCode == REQUEST_CODE_COMMENT && data != null) {
            // The posted reply is marked justPosted. It is hung under replyComment if one was
            // targeted, or else under the top comment, and is given the top comment as root. Its
            // parent's reply count rises by one before it is added.
            Comment newComment = (Comment) data.getSerializableExtra("comment");
            String replyId = data.getStringExtra("replyId");
            if (newComment != null) {
                newComment.justPosted = true;
                if (replyComment != null) {
                    newComment.parent = replyComment;
                }
                else {
                    newComment.parent = comment;
                }
                newComment.root = comment;
                newComment.parent.replyCount++;
                replyAdapter.addComment(newComment);
                replyAdapter.notifyDataSetChanged();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * CLEAR_TOP brings an existing home screen to the top instead of stacking a new one; this
     * screen is then finished.
     */
    private void navigateToHome() {
        Intent intent =
                new Intent(this, NavibarHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        finish();
    }

    /**
     * Builds a push-source intent without starting it; isCommentLocked then reports the push
     * click, and back leads home.
     */
    public static Intent generateLaunchIntentForReplyPush(Context context, String docId, String commentId, String replyId) {
        Intent i = new Intent(context, CommentDetailActivity.class);
        i.putExtra("docid", docId);
        i.putExtra("commentId", commentId);
        i.putExtra("replyId", replyId);
        i.putExtra("backToNavibar", true);
        i.putExtra("coment_source_type",
                CommentDetailActivity.SOURCE_PUSH);
        return i;
    }

    @Override
    public void onActionPerformed(int action, Comment comment) {
        // Deleting the top comment, which has no replyTo, closes the screen; deleting a reply only
        // removes it from the list.
        if (R.id.deleteBtn == action) {
            if (comment != null) {
                if (comment.replyTo == null) {
                    finish();
                }
                else {
                    replyAdapter.removeItem(comment);
                }
                replyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Likes a comment, keyed by document: the id comes from mDocId or, failing that, from mCard.
     * It returns false only for a null comment or when neither id source exists. An earlier like
     * returns true without sending a request. Otherwise the like is stored, the count is raised
     * locally, the request is sent, and an event carrying the comment id and new count is posted.
     */
    public boolean thumbUpComment(Comment comment) {
        if (comment == null || TextUtils.isEmpty(mDocId) && mCard == null) {
            return false;
        }
        String docId = !TextUtils.isEmpty(mDocId) ? mDocId : (mCard != null ? mCard.docId : null);
        if (DocStore.isCommentUp(docId, comment.commentId)) {
            return true;
        }
        // save the up info
        DocStore.saveCommentUp(docId, comment.commentId);
        LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
        comment.likeCount++;
        likeCommentRequest.setComment(comment.commentId,
                null);
        likeCommentRequest.execute();

        EventBus.getDefault().post(new NamedPriorityEvent(comment.commentId, true, comment.likeCount));

        ReportTracker.onEvent(this, "thumbUpReply");
        new UserActionReporter.ActionSender(902)
                .setPage(getPageEnumid())
                .setChannelId(mCard != null ? mCard.channelId : "")
                .setChannelFromId(mCard != null ? mCard.channelFromId : "")
                .setDocId(mCard != null && !TextUtils.isEmpty(mCard.docId) ? mCard.docId : mDocId)
                .setGroupId(mCard != null ? mCard.groupId : "")
                .setGroupFromId(mCard != null ? mCard.groupFromId : "")
                .setImpressionId(mCard != null ? mCard.impressionId : "")
                .send();

        this.lastThumbUpComment = comment;
        // Reads as: (no share preference yet, or neither a Tencent Weibo token nor Weibo
        // authorization) and the tip is due. The tip's last time is recorded after it is shown.
        if ((!PrefsStore.hasKey("thumb_up_comment_share") || !TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized())
                && FtueManager.getInstance().shouldShowTip("thumb_up_comments_share")) {
            showThumbUpShareDialog();
            FtueManager.getInstance().updateLastOptTime("thumb_up_comments_share");
        }

        // With sharing switched on, every new like is also shared.
        if (PrefsStore.getBoolean("thumb_up_comment_share", false)) {
            shareThumbUpToWeibo();
        }

        return true;
    }

    /**
     * Like thumbUpComment, but likes are keyed by the root comment's id, so a reply without a root
     * returns false. For profile updates the report carries document and channel fields; other
     * sources only mark it as coming from the dialog.
     */
    public boolean thumbUpReply(Comment comment) {
        if (comment == null || comment.root == null) {
            return false;
        }
        if (DocStore.isCommentUp(comment.root.commentId, comment.commentId)) {
            return true;
        }
        // save the up info
        DocStore.saveCommentUp(comment.root.commentId, comment.commentId);
        LikeCommentRequest likeCommentRequest = new LikeCommentRequest(null);
        comment.likeCount++;
        likeCommentRequest.setComment(
                comment.commentId,
                comment.root != null ? comment.root.commentId : null);
        likeCommentRequest.execute();

        if (mSource == SOURCE_PROFILE_UPDATE) {
            ReportTracker.onEvent(this, "thumbUpReply");
            new UserActionReporter.ActionSender(902)
                    .setPage(getPageEnumid())
                    .setChannelId(mCard != null ? mCard.channelId : "")
                    .setChannelFromId(mCard != null ? mCard.channelFromId : "")
                    .setDocId(mCard != null && !TextUtils.isEmpty(mCard.docId) ? mCard.docId : mDocId)
                    .setGroupId(mCard != null ? mCard.groupId : "")
                    .setGroupFromId(mCard != null ? mCard.groupFromId : "")
                    .setImpressionId(mCard != null ? mCard.impressionId : "")
                    .send();
        } else {
            ContentValues extraValues = new ContentValues();
            extraValues.put("from", "dialog");
            ReportTracker.onEvent(this, "thumbUpReply");
            new UserActionReporter.ActionSender(902)
                    .setPage(getPageEnumid())
                    .setExtras(extraValues)
                    .send();
        }
        return true;
    }

}
